/*
 * Checks whether a pay number is bound, on a background AsyncTask, and reports the outcome to a
 * Handler. checkBindPay turns every entry of the constructor's map into a query parameter and
 * sends a GET with the saved cookie and, when a user ID exists, a Thirdparty_Uid header. It then
 * saves the client's cookies and merges the fields parsed from the JSON reply into the message
 * bundle. A Message with what 3072 is sent from the finally block and carries responseCode and
 * resultCode, plus isBind and payMsisdn when the reply supplies them.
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
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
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

public class BindPayMsisdnTask extends HttpTaskBase {
    
    HashMap<String, String> params = new HashMap<String, String>();
    
    Handler handler;
    
    Context context;
    
    public BindPayMsisdnTask(Context context, HashMap<String, String> params, Handler handler) {
        this.params = params;
        this.handler = handler;
        this.context = context;
    }

    public void checkBindPay(final String url) {
        
        LogUtil.verbose("[CheckBindPayMsisdn]", "url = " + url);
        
        new AsyncTask<Void, Integer, Void>() {
            
            @Override
            protected Void doInBackground(Void... params) {
                List<NameValuePair> paramList = new LinkedList<NameValuePair>();
                // The qualified name is needed because the params argument of doInBackground
                // shadows the field. HashMap iteration sets the parameter order, so {a=1, b=2} may
                // be encoded as "b=2&a=1".
                Iterator<Entry<String, String>> iter = BindPayMsisdnTask.this.params.entrySet().iterator();
                while (iter.hasNext()) {
                    Entry<String, String> entry = iter.next();
                    paramList.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
                }
                // An empty map yields an empty string, so the request url ends with a bare "?".
                String param = URLEncodedUtils.format(paramList,"UTF-8");
                HttpGet request = new HttpGet(url + "?" + param);

                String cookieValue = CookieUtil.getCookie(ObleTec.getInstance().getAppContext(), url);
                request.setHeader("Cookie", cookieValue);
                
                if (!TextUtils.isEmpty(ObleTec.getInstance().getUserID())) {
                    request.setHeader("Thirdparty_Uid", ObleTec.getInstance().getUserID());
                }
                
                // Each call builds a new client stored in the inherited httpClient field, using
                // the 12000 ms defaults from HttpTaskBase unless they are changed.
                httpClient = new DefaultHttpClient();
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
                HttpConnectionParams.setSoTimeout(httpParameters, readTimeout);
                httpClient.setParams(httpParameters);
                
                Message msg = Message.obtain();
                msg.what = 3072;
                Bundle bundle = new Bundle();
                // These defaults remain when the request or the parsing fails before they are
                // overwritten.
                bundle.putInt("responseCode", -1000);
                bundle.putInt("resultCode", -1);
                
                try {
                    HttpResponse resp = httpClient.execute(request);
                    int resCode = resp.getStatusLine().getStatusCode();
                    // The HTTP status replaces -1000 here; if a later step throws, a catch below
                    // replaces it with an error code.
                    bundle.putInt("responseCode", resCode);
                    
                    String result = EntityUtils.toString(resp.getEntity(), "utf-8");
                    LogUtil.info("[CheckBindPayMsisdn]", "resCode = " + resCode);
                    LogUtil.info("[CheckBindPayMsisdn]", "result json = " + result);
                    
                    // 保存session cookie
                    List<Cookie> cookies = ((AbstractHttpClient)httpClient).getCookieStore().getCookies();
                    // Every cookie is saved as a name=value pair, without its path.
                    for (Cookie cookie : cookies) {
                        CookieUtil.saveCookie(context, url, cookie.getName() + "=" + cookie.getValue());
                    }
                    
                    // putAll overwrites the default resultCode with the parsed one. For example, a
                    // reply {"resultCode":200,"isBind":false} yields resultCode 200 and isBind
                    // false, with no payMsisdn.
                    bundle.putAll(parseBindResult(result));
                    
                } catch (ConnectTimeoutException e) {
                    // Both timeout exceptions are IOException subclasses, so catching them first
                    // keeps -1003 and -1002 distinct from -1001.
                    bundle.putInt("responseCode", -1003);
                    e.printStackTrace();
                } catch (SocketTimeoutException e) {
                    bundle.putInt("responseCode", -1002);
                    e.printStackTrace();
                } catch (IOException e) {
                    bundle.putInt("responseCode", -1001);
                    e.printStackTrace();
                } catch (Exception e) {
                    // Unlike the other branches, this one stores responseCode as a long, replacing
                    // the int default under the same key.
                    bundle.putLong("responseCode", -1000L);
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
     * resultCode 200 means isBind is read, and payMsisdn is read only when isBind is true. If a
     * required field is missing, JSONException stores resultCode as an int -1, replacing any
     * resultCode written earlier.
     */
    protected Bundle parseBindResult(String result) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(result);
            int resultCode = json.getInt("resultCode");
            bundle.putInt("resultCode", resultCode);
            if(resultCode == 200) {
                boolean flag = json.getBoolean("isBind");
                bundle.putBoolean("isBind", flag);
                if(flag) {
                    bundle.putLong("payMsisdn", json.getLong("payMsisdn"));
                }
            }
            
        } catch (JSONException e) {
            bundle.putInt("resultCode", -1);
            e.printStackTrace();
        }
        return bundle;
    }
    
}
