/*
 * Loads the book topic list from the server, or from a locally saved copy when offline, and hands
 * it to the view in pages of mCount items. getTopicList starts a load only while no list is held.
 * loadData runs the HTTP request on a new thread. The response handler then posts message 1 (data
 * ready) or 0 (failure) to mLoadingDialogHandler. That Handler is built with the no-argument
 * constructor, so it runs on the looper of the thread that created the presenter. It stores the
 * list in data and shows the first page, and loadMoreTopics later slices further pages out of
 * data.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookSpecialListHomeResp;
import com.renroro.app.reader.response.beans.SpecialDataInfoResp;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.view.TopicContact;

import java.util.ArrayList;
import java.util.List;

public class BookTopicPresenter implements TopicContact.TopicPresenter
{
    public Context context;
    
    public BookTopicPresenter(Context context, TopicContact.TopicView topicView)
    {
        this.topicView = topicView;
        this.context = context;
    }
    
    @Override
    public void titleClick()
    {
    }
    
    @Override
    public void setTitleInfo(String string)
    {
    }
    
    @Override
    public void searchClick()
    {
    }
    
    @Override
    public void setSearchIcon(int resourceId)
    {
    }
    
    @Override
    public void getTopicList()
    {
        
        // A load starts only when nothing is held yet, so calls after a successful load change
        // nothing.
        if (null == data || data.isEmpty())
        {
            topicView.showLayoutLoading();
            loadData();
        }
        
    }
    
    @Override
    public void loadMoreTopics(int offset)
    {
        if (null != data && !data.isEmpty())
        {
            boolean isEnd = false;
            List<SpecialDataInfoResp> res = new ArrayList<SpecialDataInfoResp>();
            // Takes at most mCount items starting at offset; for example, with 25 items and offset
            // 20, i runs 20 to 24, giving five items, and reaching index 24 sets isEnd. An offset
            // at or past the end yields an empty page without calling loadEnd.
            for (int i = offset; i < mCount + offset && i < data.size(); i++)
            {
                res.add(data.get(i));
                if (i == data.size() - 1)
                {
                    isEnd = true;
                }
            }
            topicView.showListLoadFinished(res);
            if (isEnd)
            {
                topicView.loadEnd();
            }
        }
        else
        {
            // With no list yet, paging falls back to a full first load.
            getTopicList();
        }
    }
    
    /**
     * Whole list from the last response, set only by handler case 1 and read by paging.
     */
    List<SpecialDataInfoResp> data;
    
    private void loadData()
    {
        
        // The key is computed before any request so the success callback can save the response
        // under it.
        key = Md5Util.getMD5Str(key_url);
        if (CommonUtil.isConnectingToInternet(context))
        {
            
            // The request runs off the calling thread, and its result reaches the view only
            // through mLoadingDialogHandler.
            new Thread(new Runnable()
            {
                
                @Override
                public void run()
                {
                    RequestHttpClient.getInstance().getBookSpecialListHome(new BookSpecialListHomeResponseHandler(context), context);
                }
            }).start();
        }
        else
        {
            // Offline, a saved response goes through the same message 1 path as a fresh one.
            if (!TextUtils.isEmpty(key) && PocketreadingApplication.mApp.isExistDataCache(key))
            {
                mBookSpecialListHomeResp = (BookSpecialListHomeResp)PocketreadingApplication.mApp.readObject(key);
                mLoadingDialogHandler.sendEmptyMessage(1);
            }
            else
            {
                topicView.showLayoutError();
            }
        }
    }
    
    /**
     * Page size shared by the first page and by loadMoreTopics.
     */
    private int mCount = 10;
    
    public TopicContact.TopicView topicView;
    
    // 服务器请求完成后的UI更新处理
    private Handler mLoadingDialogHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            
            switch (msg.what)
            {
                case 0:
                    Toast.makeText(context, "数据获取失败", Toast.LENGTH_SHORT).show();
                    topicView.showLayoutError();
                    break;
                case 1:
                    {
                        // The first page holds items 0 to mCount-1, and loadEnd fires when the
                        // whole list fits in it, such as 10 items or fewer with mCount 10.
                        data = mBookSpecialListHomeResp.specialDataList;
                        List<SpecialDataInfoResp> res = new ArrayList<SpecialDataInfoResp>();
                        for (int i = 0; i < mCount && i < data.size(); i++)
                        {
                            res.add(data.get(i));
                        }
                        topicView.displayTopicList();
                        topicView.showListLoadFinished(res);
                        if (data.size() <= mCount)
                        {
                            topicView.loadEnd();
                        }
                        
                    }
                    break;
            }
        }
    };
    
    // 本地缓存用到的key
    private String key_url = HttpRequestUrl.BOOKSPECIALLISTHOME_URL;
    
    private String key = "";
    
    BookSpecialListHomeResp mBookSpecialListHomeResp;
    
    class BookSpecialListHomeResponseHandler extends CommonResponseHandler
    {
        
        public BookSpecialListHomeResponseHandler(Context context)
        {
            super(context);
        }
        
        @Override
        public void onSuccess(String response)
        {
            super.onSuccess(response);
            LogUtil.e("reader", response);
            mBookSpecialListHomeResp = (BookSpecialListHomeResp)parserGson(response, BookSpecialListHomeResp.class);
            // Only infocode "0000" counts as success, and only then is the response cached for
            // offline use.
            if (null != mBookSpecialListHomeResp && !TextUtils.isEmpty(mBookSpecialListHomeResp.getInfocode())
                && "0000".equals(mBookSpecialListHomeResp.getInfocode()))
            {
                PocketreadingApplication.mApp.saveObject(mBookSpecialListHomeResp, key);
                // 通知更新
                mLoadingDialogHandler.sendEmptyMessage(1);
            }
            else
            {
                mLoadingDialogHandler.sendEmptyMessage(0);
            }
        }
        
        @Override
        public void onFailure(Throwable error, String content)
        {
            super.onFailure(error, content);
            // A network failure shows the same toast and error layout as a rejected infocode.
            mLoadingDialogHandler.sendEmptyMessage(0);
        }
    }
    
}
