// Stand-in for the obletec SDK's HttpRequester: the HTTP request interface its HttpServiceAdapter implements.
package com.obletec.sdk.httpservice.net.api;

import java.io.InputStream;
import java.util.Map;

public interface HttpRequester {

	enum HttpMethod {
		HTTP_GET, HTTP_POST
	}

	interface ResponseListener {
	}

	void setHeaders(Map headers);

	int getStatusCode();

	void setListener(ResponseListener listener, Object body);

	boolean request(String url, HttpMethod method, boolean cacheable);

	InputStream getContent();

	String getHeader(String key);

	void setConnectTimeout(int connectTimeout);

	void setSoTimeout(int soTimeout);
}
