/*
 * Holds the HTTP client field and the 12000 ms connect and read timeouts that subclasses use.
 */
package com.obletec.sdk.httpservice.net.task;

import org.apache.http.impl.client.DefaultHttpClient;

public abstract class HttpTaskBase {
	
	protected DefaultHttpClient httpClient;
	protected int connectTimeout = 12000;
	protected int readTimeout = 12000;
 
}
