// Stand-in for the obletec SDK's ServiceConfigProvider: hands out the content service's settings.
package com.obletec.sdk.httpservice.config;

public class ServiceConfigProvider {
	private static final ServiceConfig CONFIG = new ServiceConfig();

	public static ServiceConfig getConfig() {
		return CONFIG;
	}
}
