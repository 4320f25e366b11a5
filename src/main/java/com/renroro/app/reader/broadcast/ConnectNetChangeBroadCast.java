/*
 * A broadcast receiver whose onReceive does nothing. It also has a path that fetches the user's
 * personal info: initServer sends the init request on a new thread. InitUserResponseHandler then
 * parses the reply into the mPersonalInfoResp field. When the reply carries the success code and
 * BusinessUtil reports no login, it passes the PersonalInfo to BookPersonalfActivity's static
 * setter. mContext serves both as the request context and as the context given to the handler and
 * to the login check.
 */
package com.renroro.app.reader.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.ui.BookPersonalfActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.LogUtil;

public class ConnectNetChangeBroadCast extends BroadcastReceiver
{

    private Context mContext;
    private PersonalInfoResp mPersonalInfoResp;
    PersonalInfo mPersonalInfo;
    BusinessUtil mBusinessUtil;

    @Override
    public void onReceive(Context context, Intent intent)
    {

    }

    /**
     * The request runs on its own thread, so the caller returns at once and the result arrives
     * later through the handler's callbacks.
     */
    private void initServer(){
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                RequestHttpClient.getInstance().initServer(
                        new InitUserResponseHandler(mContext), mContext);
            }
        }).start();
    }
    
    class InitUserResponseHandler extends
            CommonResponseHandler
    {

        public InitUserResponseHandler(Context mContext)
        {
            super(mContext);
        }

        public void onSuccess(String content)
        {
            super.onSuccess(content);
            LogUtil.e("reader", content);
            // The parse target is the third entry of RequestManager.beansList (index 2), and the
            // cast assumes that entry describes PersonalInfoResp.
            mPersonalInfoResp = (PersonalInfoResp) parserGson(
                    content, RequestManager.beansList.get(2));
            // A null parse result, an empty infocode, or any code other than API_RET_SUCCESS
            // ("0000") leaves mPersonalInfo untouched.
            if (mPersonalInfoResp != null
                    && !TextUtils.isEmpty(mPersonalInfoResp
                            .getInfocode())
                    && Constant.API_RET_SUCCESS
                            .equals(mPersonalInfoResp.getInfocode()))
            {
                mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
                // The info goes to BookPersonalfActivity only when BusinessUtil.isLogin is false;
                // a logged-in state drops it.
                if (mPersonalInfo != null
                        && !mBusinessUtil.isLogin(mContext))
                {
                	LogUtil.e("setPersonalInfo","setPersonalInfo");
                    BookPersonalfActivity
                            .setPersonalInfo(mPersonalInfo);
                }
            }

        }

        /**
         * Failure adds nothing beyond the base handler's behaviour.
         */
        public void onFailure(Throwable error, String content)
        {
            super.onFailure(error, content);
        }
    }

}
