package com.renroro.app;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** As on a device for the manifest's targetSdkVersion 19: a service (DownService) may be started by its action alone. */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ImplicitServices extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
