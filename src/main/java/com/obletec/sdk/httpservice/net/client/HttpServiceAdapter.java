/*
 * Implements HttpRequester by forwarding every call to one HttpClientManager created per adapter,
 * so each adapter has its own client, stored response and per-request headers.
 */
package com.obletec.sdk.httpservice.net.client;

import java.io.InputStream;
import java.util.Map;

import com.obletec.sdk.httpservice.net.api.HttpRequester;

public class HttpServiceAdapter implements HttpRequester
{
    
    private HttpClientManager params;
    
    public HttpServiceAdapter()
    {
        params = new HttpClientManager();
    }
    
    @Override
    public void setHeaders(Map headers)
    {
        params.setHeaders(headers);
    }
    
    /**
     * Returns 0 when no response has been received.
     */
    @Override
    public int getStatusCode()
    {
        return params.getStatusCode2();
    }
    
    @Override
    public void setListener(ResponseListener listener, Object body)
    {
        params.setListener(listener, body);
    }
    
    /**
     * The argument order differs: the interface takes url first, while the manager takes method
     * first.
     */
    @Override
    public boolean request(String url, HttpMethod method, boolean cacheable)
    {
        return params.request(method, url, cacheable);
    }
    
    @Override
    public InputStream getContent()
    {
        return params.getContent2();
    }
    
    @Override
    public String getHeader(String key)
    {
        return params.getHeader(key);
    }
    
    @Override
    public void setConnectTimeout(int mConnectTimeout)
    {
        params.setConnectTimeout(mConnectTimeout);
    }
    
    @Override
    public void setSoTimeout(int mSoTimeout)
    {
        params.setSoTimeout(mSoTimeout);
    }
    
}
