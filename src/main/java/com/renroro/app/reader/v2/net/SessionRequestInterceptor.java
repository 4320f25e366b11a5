/*
 * Retrofit request interceptor that leaves every outgoing request unchanged.
 */
package com.renroro.app.reader.v2.net;

import retrofit.RequestInterceptor;

public class SessionRequestInterceptor implements RequestInterceptor {

	@Override
	public void intercept(RequestFacade req) {
	}

}
