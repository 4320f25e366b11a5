/*
 * Hosts a book-store WebView page and turns its navigation into app actions. On activity creation,
 * refreshPageStatus checks login and connectivity, then passes the shared query parameters to the
 * subclass's loadWebData. The inner client classes are non-static, so they report title, progress,
 * errors and page completion back through the fragment's abstract hooks. Every link the page
 * follows goes through customUrl, which sends custom-scheme links to one handler per action path,
 * opens category links natively, and sends other addresses to a new store page or the browser.
 * Http(s) .jpg requests may be re-fetched through a fixed host address.
 */
package com.renroro.app.reader.bookstore;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.ui.TestViewPagerActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.Toaster;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseStoreWebFragment extends Fragment{

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refreshPageStatus is public, so it can be run again later to repeat the same login and
        // network checks.
        refreshPageStatus();
    }

    /**
     * The error page is shown when no user_id is stored or the network is down. Only when both
     * checks pass is it hidden and loadWebData called with the cver, gpid, userId and platform map
     * from BookStoreHelper. Both failures reach the same showErrorPage, so a subclass cannot tell
     * them apart here.
     */
    public void refreshPageStatus() {
        if (TextUtils.isEmpty(StorageUtils.getUserLoginInfo(PocketreadingApplication.getContext(), "user_id"))) {
            showErrorPage();
        }else {
            if(!CommonUtil.isConnectingToInternet(PocketreadingApplication.getContext())) {
                showErrorPage();
            }else{
                invisibleErrorPage();
                loadWebData(BookStoreHelper.getInstance().getCommonParamsMap());
            }
        }
    }

    /**
     * 加载数据
     */
    public abstract void loadWebData(Map<String,String> params);
    protected abstract void go2LoginPage();
    protected abstract void showErrorPage();
    protected abstract void invisibleErrorPage();

    protected abstract void setWebTitle(String title);
    protected abstract void onLoadProgressChanged(WebView view, int newProgress);
    protected abstract void setClientInfo();
    protected abstract void loadFinish();

    /**
     * A non-static inner class, so its callbacks can reach the fragment's abstract setWebTitle and
     * onLoadProgressChanged; it only forwards after the default handling.
     */
    public final class BaseWebViewChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            setWebTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            onLoadProgressChanged(view, newProgress);
        }
    }
    /**
     * Routes each link the page follows through customUrl, and ties both page finish and load
     * errors to loadFinish, so the subclass gets a completion signal either way.
     */
    public final class BaseWebViewClient extends WebViewClient{
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if(!TextUtils.isEmpty(url)){
                Uri uri = Uri.parse(url);
                if(uri.getScheme() != null){
                    String scheme = uri.getScheme().trim();
                    if (scheme.equalsIgnoreCase("http")
                            || scheme.equalsIgnoreCase("https")) {
                        // Only http or https URLs whose text ends in .jpg are taken over; a query
                        // string after the extension, or an upper-case .JPG, leaves the request to
                        // the WebView.
                        if(url.endsWith(".jpg") ){
                            try{
                                URL oldUrl = new URL(url);
                                URLConnection conn = oldUrl.openConnection();
                                boolean isRewriteIP = !HttpRequestUrl.IP_HOST.equals(oldUrl.getHost());
                                if(isRewriteIP){
                                    String temp = url.replaceFirst(oldUrl.getHost(),HttpRequestUrl.IP_HOST);
                                    URL newUrl = new URL(temp);
                                    conn = (HttpURLConnection) newUrl.openConnection();
                                    conn.setRequestProperty("Host",oldUrl.getHost());
                                }
                                // getContentType and getInputStream perform the request, and the
                                // content type comes from the server's response. A
                                // MalformedURLException or IOException falls through to return
                                // null, so the WebView then loads the image normally.
                                return new WebResourceResponse(conn.getContentType(), "UTF-8",conn.getInputStream());
                            }catch (MalformedURLException e){
                                e.printStackTrace();
                            }catch (IOException e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            return null;
        }

        @SuppressLint("NewApi")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                WebResourceRequest request) {
            if (request != null && request.getUrl() != null) {
                // Non-GET requests, such as form posts, are never intercepted.
                if(request.getMethod().equalsIgnoreCase("get")){
                    Uri uri = request.getUrl();
                    String scheme = uri.getScheme().trim();
                    String url = request.getUrl().toString();

                    if (scheme.equalsIgnoreCase("http")
                            || scheme.equalsIgnoreCase("https")) {
                        if(url.endsWith(".jpg")){
                            try{
                                URL oldUrl = new URL(url);
                                URLConnection conn = oldUrl.openConnection();
                                boolean isRewriteIP = !HttpRequestUrl.IP_HOST.equals(oldUrl.getHost());
                                if(isRewriteIP){
                                    String temp = url.replaceFirst(oldUrl.getHost(),HttpRequestUrl.IP_HOST);
                                    URL newUrl = new URL(temp);
                                    conn = (HttpURLConnection) newUrl.openConnection();
                                    conn.setRequestProperty("Host",oldUrl.getHost());
                                }
                                return new WebResourceResponse(conn.getContentType(), "UTF-8",conn.getInputStream());
                            }catch (MalformedURLException e){
                                e.printStackTrace();
                            }catch (IOException e){
                                e.printStackTrace();
                            }
                        }

                    }
                }
            }
            return null ;
        }

        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.e("BookWebStore","shouldOverrideUrlLoading-url:"+url);
            customUrl(url);
            return true;
		}

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtil.e("BookWebStore","shouldOverrideUrlLoading-onReceivedError:"+errorCode);
            super.onReceivedError(view, errorCode, description, failingUrl);
            showErrorPage();
            loadFinish();
        }

        @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtil.e("BookWebStore","onPageStarted-url:"+url);
            super.onPageStarted(view, url, favicon);
		}

        @Override
		public void onPageFinished(WebView view, String url) {
            LogUtil.e("BookWebStore","onPageFinished-url:"+url);
            super.onPageFinished(view, url);
            loadFinish();
		}
    }

    public void customUrl(String url) {
        String MAIN_SCHEME = BookStoreHelper.SCHEME + ":";
        String srcUrl = url;
        if(url.startsWith(MAIN_SCHEME)) {
            url = url.replaceAll(BookStoreHelper.SCHEME + "://", "");
            String[] uriArray = url.split("\\?");
            // split returns an empty array only when the remainder is made entirely of question
            // marks; the raw link then opens in a store page.
            if(uriArray == null || uriArray.length == 0) {
                Intent intent = BookStoreWebPageActivity.newIntent(getActivity(),srcUrl);
                startActivity(intent);
                return;
            }
            HashMap<String, String> map = BookStoreHelper.getInstance().getUrlParamsMap(srcUrl);
            LogUtil.e(BookStoreHelper.SCHEME, map.toString());
            String urlAction = uriArray[0];
            if(urlAction.equals(BookStoreHelper.AppUrl.APP+"/"+BookStoreHelper.AppUrl.Action.addtoshelf.name())){//将某本书加入到书架。
                LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.addtoshelf.name());
                addBookShelf(map);
            }else if(urlAction.equals(BookStoreHelper.AppUrl.APP+"/"+BookStoreHelper.AppUrl.Action.freetrail.name())){//将用户加入到某个活动中 或者将一个注册用户添加到用户组
                LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.freetrail.name());
                freetrail(map);
            }else if(urlAction.equals(BookStoreHelper.AppUrl.APP+"/"+BookStoreHelper.AppUrl.Action.openview.name())){//显示自定义内容
                LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.openview.name());
                openview(map);
            }else if(urlAction.equals(BookStoreHelper.AppUrl.APP+"/"+BookStoreHelper.AppUrl.Action.toast.name())){//弹出提示
                LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.toast.name());
                toast(map);
            }else if(urlAction.equals(BookStoreHelper.AppUrl.APP+"/"+BookStoreHelper.AppUrl.Action.openbrowser.name())){//打开浏览器
                LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.openbrowser.name());
                openbrowser(map);
            }else if(urlAction.equals(BookStoreHelper.AppUrl.APP+"/"+BookStoreHelper.AppUrl.Action.reward.name())){//送赏豆。
                LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.reward.name());
                reward(map);
            }else if(urlAction.equals(BookStoreHelper.AppUrl.APP+"/"+BookStoreHelper.AppUrl.Action.postcomment.name())){//评论/回复/追评。
                LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.postcomment.name());
                postcomment(map);
            }else if(urlAction.equals(BookStoreHelper.AppUrl.APP+"/"+BookStoreHelper.AppUrl.Action.share.name())){//分享
                LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.share.name());
                share(map);
            }else if(urlAction.equals(BookStoreHelper.AppUrl.APP+"/"+BookStoreHelper.AppUrl.Action.download.name())){//下载
                LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.download.name());
                download(map);
            }else if(urlAction.equals(BookStoreHelper.AppUrl.APP+"/"+BookStoreHelper.AppUrl.Action.delfromshelf.name())){//从书架删除某本书。
                LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.delfromshelf.name());
                delfromshelf(map);
            }else if(urlAction.equals(BookStoreHelper.AppUrl.APP+"/"+BookStoreHelper.AppUrl.Action.deldownloadedbook.name())){//删除本地的某本书。
                LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.deldownloadedbook.name());
                deldownloadedbook(map);
            }else if(urlAction.equals(BookStoreHelper.AppUrl.APP+"/"+BookStoreHelper.AppUrl.Action.openurl.name())){// 打开一个新网页
                LogUtil.e(BookStoreHelper.SCHEME, BookStoreHelper.AppUrl.Action.openurl.name());
                openurl(map);
            }else{
                Intent intent = BookStoreWebPageActivity.newIntent(getActivity(),srcUrl);
                startActivity(intent);
            }
        } else if(srcUrl.contains("category_books")){
            HashMap<String, String> map = new HashMap<>();
            map.put("view", "label");
            map.put("labelId", srcUrl);
            map.put("version", "1.0.0");
            openview(map);
        } else if (!CommonUtil.openOtherSite(getActivity(), url)) {
            // 别的网站已交给浏览器；本站的页面在书城页面里打开
            srcUrl = url;
            Intent intent = BookStoreWebPageActivity.newIntent(getActivity(),srcUrl);
            startActivity(intent);
        }
    }

    /*
     * 打开一个新网页
     */
    private void openurl(HashMap<String, String> map) {
        // The target comes from the url parameter, already URL-decoded by getUrlParamsMap; if the
        // parameter is absent, null is passed on.
        Intent intent = BookStoreWebPageActivity.newIntent(getActivity(),map.get("url"));
        startActivity(intent);
    }

    /*
     * 弹出提示
     */
    public void toast(HashMap<String, String> map) {
        // msg arrives URL-decoded, so %20 or + in the link shows as a space.
        Toaster.getInstance(PocketreadingApplication.getContext()).toast(PocketreadingApplication.getContext(), map.get("msg"), 1000);
    }
    /*
     * 将某本书加入到书架。
     */
    public void addBookShelf(HashMap<String, String> map) {

    }
    /**
     * 将用户加入到某个活动中 或者将一个注册用户添加到用户组
     * @param map
     */
    public void freetrail(HashMap<String, String> map) {

    }
    /**
     * Only the exact string 1.0.0 matches; null or any other version makes openview do nothing.
     */
    private boolean isVersionMatch(String version) {
        if("1.0.0".equals(version)){
            return true;
        }
        return false;
    }
    /*
     * 显示自定义内容
     */
    public void openview(HashMap<String, String> map) {
        String version = map.get("version");
        if(!isVersionMatch(version)){
            return;
        }
        // Only the label view is handled: it opens TestViewPagerActivity with curItem 0 and the
        // label id, and other view values are ignored.
        if(map.get("view").equals("label")){//label——打开书籍标签
            String labelId = map.get("labelId");//书籍标签id
            Intent mIntent = new Intent(getActivity(),TestViewPagerActivity.class);
            mIntent.putExtra("curItem", 0);
            mIntent.putExtra("labelId", labelId);
            startActivity(mIntent);

        }
    }
    /*
     * 打开浏览器
     */
    public void openbrowser(HashMap<String, String> map) {

    }
    /*
     * 送赏豆。
     */
    public void reward(HashMap<String, String> map) {

    }
    /*
     * 评论/回复/追评。
     */
    public void postcomment(HashMap<String, String> map) {

    }
    /*
     * 分享
     */
    public void share(HashMap<String, String> map) {

    }
    /*
     * 下载
     */
    public void download(HashMap<String, String> map) {

    }

    /*
     * 从书架删除某本书。
     */
    public void delfromshelf(HashMap<String, String> map) {

    }
    /*
     * 删除本地的某本书。
     */
    public void deldownloadedbook(HashMap<String, String> map) {

    }
    public final class JsListener{
         @JavascriptInterface
         public void addtoshelf(String data){
             LogUtil.e("BaseStore", "addtoshelf()"+data);
         }
        @JavascriptInterface
          public String queryClientInfo(){
              LogUtil.e("BaseStore", "JsListener--queryClientInfo()");
              // The client-info query also counts as a load completion: loadFinish runs before
              // BookStoreHelper's ClientInfo string is returned to the script.
              loadFinish();
              return BookStoreHelper.getInstance().getClientInfo();
          }
          @JavascriptInterface
          public void domready(){

          }
    }
}
