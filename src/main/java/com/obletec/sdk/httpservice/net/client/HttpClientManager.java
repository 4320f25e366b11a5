/*
 * Wraps one Apache DefaultHttpClient to send a single GET or POST per request() call, retrying
 * transport failures and keeping the last response for later reads. request() records the method,
 * builds a fresh HttpGet or HttpPost, then hands off to executeGet or executePost. Those set
 * timeouts, attach the stored headers (and, for POST, the body) and run up to three attempts. The
 * response field is shared state read afterwards by getContent2, getHeader and getStatusCode2
 * until the next request() clears it. Headers and body apply to one request only: setHeaders and
 * setListener must be called before each request(), because reset() drops them once it finishes.
 */
package com.obletec.sdk.httpservice.net.client;

import android.net.Uri;

import com.obletec.sdk.httpservice.net.DomainProvider;
import com.obletec.sdk.httpservice.net.api.HttpRequester;
import com.obletec.sdk.httpservice.config.ServiceConfig;
import com.obletec.sdk.httpservice.config.ServiceConfigProvider;
import com.obletec.sdk.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.RequestLine;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientManager
{
    /**
     * The current POST request. request() creates it, and it must exist before applyHeaders or
     * applyPostEntity run for a POST.
     */
    private HttpPost postRequest;
    
    /**
     * The current GET request. request() creates it, and it must exist before applyHeaders runs
     * for a GET.
     */
    private HttpGet getRequest;
    
    private DefaultHttpClient httpClient;
    
    /**
     * The last response returned by execute. It is nulled at the start of each request(), so the
     * accessors only report on that request, and it stays null when every attempt fails.
     */
    private HttpResponse response;
    
    /**
     * Headers for the next request only; reset() clears them after each request().
     */
    private Map<String, String> headers;
    
    private ServiceConfig config;
    
    private HttpRequester.ResponseListener listener;
    
    private HttpRequester.HttpMethod method;
    
    private boolean cacheable;
    
    private Uri uri;
    
    /**
     * POST payload, sent as the bytes of its toString(); reset() clears it after each request().
     */
    private Object body;
    
    private String host;
    
    private int port;
    
    private HttpHost httpHost;
    
    private HttpParams params;
    
    /**
     * Connect timeout in milliseconds. 0 selects the 12000 ms default in configureTimeouts, and
     * reset() does not clear it, so it carries over to later requests.
     */
    private int connectTimeout = 0;
    
    /**
     * Socket read timeout in milliseconds. 0 selects the 12000 ms default, and like connectTimeout
     * it survives reset().
     */
    private int soTimeout = 0;
    
    /**
     * One client is built per manager and reused for every request, so each configureTimeouts call
     * replaces the parameters set by the previous one.
     */
    public HttpClientManager(){
        httpClient = new DefaultHttpClient();
    }
    
    public void setHeaders(Map<String, String> headers)
    {
        this.headers = headers;
    }
    
    /**
     * Null headers means nothing is added; addHeaders picks the target request from the method
     * field.
     */
    private void addGetHeaders()
    {
        if (headers != null)
        {
            addHeaders(headers);
        }
    }
    
    private void addPostHeaders()
    {
        if (headers != null)
        {
            addHeaders(headers);
        }
    }
    
    /**
     * getBytes() without a charset uses the platform default encoding; for example, a body whose
     * toString() is "a=1" becomes a three-byte entity. executePost calls this again before each
     * retry that follows a failure.
     */
    private void applyPostEntity()
    {
        if (body != null)
        {
            LogUtil.warn("CM_ClientManager", body.toString());
            byte[] data = body.toString().getBytes();
            ByteArrayEntity entity = new ByteArrayEntity(data);
            postRequest.setEntity(entity);
        }
    }
    
    /**
     * With no host set, which is always the case after reset(), the target is
     * DomainProvider.getDomain() on port 80; otherwise the stored host and port are used.
     */
    private void resolveHost(){
        if (host == null)
        {
            httpHost = new HttpHost(DomainProvider.getDomain(), 80);
        }
        else
        {
            httpHost = new HttpHost(host, port);
        }
    }
    
    /**
     * Precondition: request() must have set method and created the matching request object; a null
     * method makes this switch throw NullPointerException.
     */
    private void applyHeaders()
    {
        switch (method)
        {
            case HTTP_GET:
                addGetHeaders();
                break;
            case HTTP_POST:
                addPostHeaders();
                break;
        }
    }
    
    /**
     * Builds a fresh BasicHttpParams on every call and installs it on the shared client. For
     * example, setConnectTimeout(5000) with soTimeout left at 0 gives a 5000 ms connect timeout
     * and a 12000 ms read timeout.
     */
    private void configureTimeouts(){
        params = new BasicHttpParams();
        if (connectTimeout != 0)
        {
            HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
        }
        else
        {
            HttpConnectionParams.setConnectionTimeout(params, 12000);
        }
        
        if (soTimeout != 0)
        {
            HttpConnectionParams.setSoTimeout(params, soTimeout);
        }
        else
        {
            HttpConnectionParams.setSoTimeout(params, 12000);
        }
        
        httpClient.setParams(params);
    }
    
    /**
     * Debug dump of a request: method, URI, every header and the protocol version. When params
     * exist it also prints the default-proxy and local-address route parameters, showing "none"
     * for unset values.
     */
    public static void logRequest(final String tag, HttpRequest request)
    {
        LogUtil.debug(tag, "Print Reques ###");

        RequestLine rLine = request.getRequestLine();
        LogUtil.debug(tag, "Print Reques RequestLine_Method : " + rLine.getMethod());
        LogUtil.debug(tag, "Print Reques RequestLine_Uri : " + rLine.getUri());

        for (Header headers : request.getAllHeaders())
        {
            LogUtil.debug(tag, "Print Reques header Name : " + headers.getName() + " : " + headers.getValue());
        }

        LogUtil.debug(tag, "Print Reques ProtocolVersion : " + request.getProtocolVersion());
        if (request.getParams() != null)
        {
            HttpParams params = request.getParams();
            HttpHost host = (HttpHost)params.getParameter(ConnRoutePNames.DEFAULT_PROXY);
            LogUtil.debug(tag, "Print Reques http.route.default-proxy : " + (host != null ? host.toHostString() : "none"));

            InetAddress localAddress = ConnRouteParams.getLocalAddress(params);
            LogUtil.debug(tag, "Print Reques http.route.local-address : " + (localAddress != null ? localAddress.toString() : "none"));
        }

        LogUtil.debug(tag, "###");
    }

    /**
     * Verbose dump of a response's headers, protocol version, route parameters and status line.
     * Any exception thrown during the dump is caught and logged, so it does not escape to the
     * caller.
     */
    public static void logResponse(final String tag, HttpResponse response)
    {
        LogUtil.verbose(tag, "Print response ###");

        try
        {
            for (Header headers : response.getAllHeaders())
            {
                LogUtil.verbose(tag, "Print response header Name : " + headers.getName() + " : " + headers.getValue());
            }

            LogUtil.verbose(tag, "Print response ProtocolVersion : " + response.getProtocolVersion());

            if (response.getParams() != null)
            {
                HttpParams params = response.getParams();

                HttpHost host = (HttpHost)params.getParameter(ConnRoutePNames.DEFAULT_PROXY);
                LogUtil.verbose(tag, "Print response http.route.default-proxy : " + (host != null ? host.toHostString() : "none"));

                InetAddress localAddress = ConnRouteParams.getLocalAddress(params);
                LogUtil.verbose(tag, "Print response http.route.local-address : " + (localAddress != null ? localAddress.toString() : "none"));
            }

            StatusLine sLine = response.getStatusLine();
            LogUtil.verbose(tag, "Print response StatusLine : " + sLine.toString());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LogUtil.warn(tag, "Print response error.");
        }

        LogUtil.verbose(tag, "###");
    }
    
    /**
     * Makes up to three attempts with a six-second sleep after each failed one.
     * ClientProtocolException, IOException and NullPointerException count as failures and are
     * retried. UnknownHostException leaves haveException false, so the loop ends at once and false
     * is returned. For example, two IOExceptions followed by success give three attempts, 12 s of
     * sleep and a result of true.
     */
    public boolean executeGet()
    {
        boolean success = false;
        boolean haveException;

        configureTimeouts();

        applyHeaders();
        
        for (int i = 0; i < 3; i++)
        {
            haveException = false;
            try
            {
                
                // A null getRequest is only logged here; logRequest then throws
                // NullPointerException, which the catch below treats as a failure to retry.
                if (null == getRequest)
                {
                    LogUtil.info("CM_ClientManager", "mHttpGet is NULL " + Thread.currentThread().getName());
                }
                LogUtil.info("CM_ClientManager", "Send Request of the thread is " + Thread.currentThread().getName());
                
                logRequest("newnet", getRequest);
                response = httpClient.execute(getRequest);
                success = true;
                logResponse("newnet", response);
            }
            catch (UnknownHostException e)
            {
                // UnknownHostException is an IOException subclass, so this clause must come before
                // the IOException one for this no-retry path to be taken.
                e.printStackTrace();
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                LogUtil.warn("CM_ClientManager", "sendGetRequest method exception message is " + e.toString());
                haveException = true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                LogUtil.warn("CM_ClientManager", "sendGetRequest method exception message is " + e.toString());
                haveException = true;
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
                haveException = true;
            }
            
            if(haveException)
            {
                try
                {
                    // The pause also follows a failure on the last attempt, so three failures add
                    // about 18 s of sleep on top of the timeouts.
                    Thread.sleep(6*1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                break;
            }
        }
        
        return success;
    }
    
    /**
     * Works like executeGet, except that the body is attached once before the loop and re-attached
     * before any attempt that follows a failure. UnknownHostException explicitly clears
     * haveException, which ends the loop with false.
     */
    public boolean executePost()
    {
        boolean success = false;
        boolean haveException = false;
        int count = 3;
        
        configureTimeouts();
        applyHeaders();
        applyPostEntity();
        
        for (int i = 0; i < count; i++)
        {
            try
            {
                if (haveException)
                {
                    // Re-attaching builds a new ByteArrayEntity from body. Clearing the flag means
                    // a later attempt only re-attaches after another failure.
                    applyPostEntity();
                    haveException = false;
                }
                
                logRequest("newnet", postRequest);
                response = httpClient.execute(postRequest);
                success = true;
                logResponse("newnet", response);
                
                LogUtil.warn("CM_ClientManager", "send request success");
                
            }
            catch (UnknownHostException e)
            {
                e.printStackTrace();
                haveException = false;
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                LogUtil.warn("CM_ClientManager", "sendPostRequest method exception message is " + e.toString());
                haveException = true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                LogUtil.warn("CM_ClientManager", "sendPostRequest method exception message is " + e.toString());
                haveException = true;
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
                haveException = true;
            }
            
            if (haveException)
            {
                try
                {
                    Thread.sleep(6 * 1000);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                break;
            }
        }
        
        return success;
    }
    
    /**
     * Parses the url, reads the config, stores method and cacheable, resolves the host and clears
     * the previous response. It then aborts any unfinished request of the same method, builds a
     * new one for url and runs it. reset() runs after either branch, so headers and body never
     * carry into the next call. The result is true whenever execute returned a response, whatever
     * its status code.
     */
    public boolean request(HttpRequester.HttpMethod method, String url, boolean cacheable)
    {
        boolean success = false;
        LogUtil.warn("CM_ClientManager", "request url = " + url);
        this.uri = Uri.parse(url);
        {
            config = ServiceConfigProvider.getConfig();
            
            this.cacheable = cacheable;
            this.method = method;
            
            resolveHost();
            
            if (null != response)
            {
                response = null;
            }
            
            // Any other method value skips both branches, so request() returns false without
            // sending anything.
            switch (this.method)
            {
                case HTTP_GET:
                    // 如果上次请求未能真正结束，则取消重来
                    if (null != getRequest && !getRequest.isAborted())
                    {
                        getRequest.abort();
                        getRequest.setURI(URI.create(url));
                    }
                    getRequest = new HttpGet(url);
                    success = executeGet();
                    break;
                case HTTP_POST:
                    if (null != postRequest && !postRequest.isAborted())
                    {
                        postRequest.abort();
                        postRequest.setURI(URI.create(url));
                    }
                    postRequest = new HttpPost(url);
                    success = executePost();
                    break;
            }
            reset();
        }
        return success;
    }
    
    /**
     * The map is raw: keys and values are cast to String, so a non-String entry throws
     * ClassCastException. addHeader appends, so a header already on the request stays alongside
     * the new one.
     */
    private void addHeaders(Map headers)
    {
        Iterator iter = headers.keySet().iterator();
        String key = null;
        while (iter.hasNext())
        {
            key = (String)iter.next();
            String value = (String)headers.get(key);
            switch (method)
            {
                case HTTP_GET:
                    getRequest.addHeader(key, value);
                    break;
                case HTTP_POST:
                    postRequest.addHeader(key, value);
                    break;
            }
        }
    }
    
    /**
     * Stores the listener and the POST payload; the payload is cleared by reset() after the next
     * request().
     */
    public void setListener(HttpRequester.ResponseListener listener, Object body)
    {
        this.listener = listener;
        this.body = body;
    }
    
    public void setConnectTimeout(int mConnectTimeout)
    {
        this.connectTimeout = mConnectTimeout;
    }
    
    public void setSoTimeout(int mSoTimeout)
    {
        this.soTimeout = mSoTimeout;
    }
    
    /**
     * Returns null when there is no response or the content cannot be read; the errors are
     * swallowed. A response with no entity also returns null.
     */
    public InputStream getContent2()
    {
        InputStream input = null;
        if (null != response && null != response.getEntity())
        {
            try
            {
                input = response.getEntity().getContent();
            }
            catch (IllegalStateException e)
            {
            }
            catch (IOException e)
            {
            }
        }
        return input;
    }
    
    /**
     * Returns the value of the first header named key in the last response, or null when there is
     * no response or no such header.
     */
    public String getHeader(String key)
    {
        String value = null;
        if (null != response && null != response.getFirstHeader(key))
        {
            value = response.getFirstHeader(key).getValue();
        }
        return value;
    }
    
    /**
     * Returns 0 when there is no response, either because request() has not run or because every
     * attempt failed; otherwise it returns the HTTP status, such as 404.
     */
    public int getStatusCode2()
    {
        int statusCode = 0;
        if (null != response)
        {
            statusCode = response.getStatusLine().getStatusCode();
        }
        return statusCode;
    }
    
    /**
     * Only per-request inputs are cleared; timeouts, method and the response remain, so the
     * accessors still work after request() returns.
     */
    private void reset()
    {
        headers = null;
        body = null;
        host = null;
        port = 0;
    }
}
