// Stand-in for the obletec SDK's DomainProvider: the content service's host name. The real service
// can't be had here; the app's own server host stands in for it.
package com.obletec.sdk.httpservice.net;

public class DomainProvider {

	public static String getDomain() {
		return "app.example";
	}
}
