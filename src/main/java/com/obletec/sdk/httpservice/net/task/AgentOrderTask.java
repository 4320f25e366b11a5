/*
 * Checks an order for one piece of content on a background AsyncTask and reports the outcome to a
 * Handler. checkAgentOrder reads contentId and chapterId from the constructor's map and sends a
 * GET with them as query parameters, plus the saved cookie and, when a user ID exists, a
 * Thirdparty_Uid header. It then saves the cookies the client holds and parses the JSON "result"
 * flag. A Message with what 3071 is sent from the finally block, from the background thread,
 * carrying contentId, chapterId when non-empty, responseCode and result.
 */
package com.obletec.sdk.httpservice.net.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.obletec.sdk.ObleTec;
import com.obletec.sdk.util.CookieUtil;
import com.obletec.sdk.util.LogUtil;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AgentOrderTask extends HttpTaskBase {

    HashMap<String, String> params = new HashMap<String, String>();

    Handler handler;

    String contentId = "";

    String chapterId = "";

    Context context;

    public AgentOrderTask(Context context, HashMap<String, String> params, Handler handler) {
        this.params = params;
        this.handler = handler;
        this.context = context;
    }

    /**
     * Both ids are read from the map when this method is called, not when the background work
     * runs.
     */
    public void checkAgentOrder(final String url) {
        this.contentId = this.params.get("contentId");
        this.chapterId = this.params.get("chapterId");
        LogUtil.verbose("[CheckAgentOrder]", "url = " + url);
        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                List<NameValuePair> paramList = new LinkedList<NameValuePair>();
                paramList.add(new BasicNameValuePair("contentId", contentId));
                // A null or empty chapterId is left out of both the query and the bundle; for
                // example, contentId "c1" with chapterId "" gives url + "?contentId=c1".
                if (!TextUtils.isEmpty(chapterId)) {
                    paramList.add(new BasicNameValuePair("chapterId", chapterId));
                }
                // URL-encodes names and values as UTF-8 and joins the pairs with "&".
                String param = URLEncodedUtils.format(paramList, "UTF-8");
                HttpGet request = new HttpGet(url + "?" + param);

                String cookieValue = CookieUtil.getCookie(ObleTec.getInstance().getAppContext(), url);
                request.setHeader("Cookie", cookieValue);

                if (!TextUtils.isEmpty(ObleTec.getInstance().getUserID())) {
                    request.setHeader("Thirdparty_Uid", ObleTec.getInstance().getUserID());
                }

                // Each call builds a new client and stores it in the inherited httpClient field,
                // so the cookie store read below holds only what this exchange produced. Both
                // timeouts come from HttpTaskBase and are 12000 ms unless changed.
                httpClient = new DefaultHttpClient();
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
                HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
                httpClient.setParams(httpParameters);

                Message msg = Message.obtain();
                msg.what = 3071;
                Bundle bundle = new Bundle();
                bundle.putString("contentId", contentId);
                if (!TextUtils.isEmpty(chapterId)) {
                    bundle.putString("chapterId", chapterId);
                }
                // These defaults stay in the message when the request fails before the try block
                // overwrites them.
                bundle.putInt("responseCode", -1000);
                bundle.putBoolean("result", false);

                try {
                    HttpResponse resp = httpClient.execute(request);
                    int resCode = resp.getStatusLine().getStatusCode();
                    // The status is stored before the body is read; if a later step in the try
                    // throws, a catch replaces it with a negative code.
                    bundle.putInt("responseCode", resCode);

                    String result = EntityUtils.toString(resp.getEntity(), "utf-8");
                    LogUtil.info("[CheckAgentOrder]", "resCode = " + resCode);
                    LogUtil.info("[CheckAgentOrder]", "result json = " + result);

                    // 保存session cookie
                    CookieStore cookieStore = ((AbstractHttpClient) httpClient).getCookieStore();
                    List<Cookie> cookies = cookieStore.getCookies();
                    // Each cookie is saved against the request url as name=value;path=path; for
                    // example, a cookie s=1 with path / is saved as "s=1;path=/".
                    for (Cookie c : cookies) {
                        String cookieString = c.getName() + "=" + c.getValue() + ";path=" + c.getPath();
                        CookieUtil.saveCookie(context, url, cookieString);
                    }

                    boolean checkResult = parseOrderResult(result);
                    bundle.putBoolean("result", checkResult);

                } catch (ConnectTimeoutException e) {
                    // ConnectTimeoutException and SocketTimeoutException are both IOException
                    // subclasses, so they are caught first to keep -1003 and -1002 distinct from
                    // the general -1001.
                    bundle.putInt("responseCode", -1003);
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    bundle.putInt("responseCode", -1002);
                    e.printStackTrace();
                } catch (IOException e) {
                    bundle.putInt("responseCode", -1001);
                    e.printStackTrace();
                } catch (Exception e) {
                    bundle.putInt("responseCode", -1000);
                    e.printStackTrace();
                } finally {
                    msg.setData(bundle);
                    // The message is sent on failure too, carrying the default values or the error
                    // code.
                    handler.sendMessage(msg);
                }

                return null;
            }

        }.execute();
    }

    /**
     * Returns false when the text is not JSON or lacks a boolean "result"; for example,
     * {"result":true} gives true and {"ok":1} gives false.
     */
    protected Boolean parseOrderResult(String result) {
        JSONObject json = null;
        boolean checkResult = false;
        try {
            json = new JSONObject(result);
            checkResult = json.getBoolean("result");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return checkResult;
    }
}
