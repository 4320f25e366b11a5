// Stand-in for the obletec SDK's ServiceConfig: the content service's settings (none are read here).
package com.obletec.sdk.httpservice.config;

public class ServiceConfig {
}
