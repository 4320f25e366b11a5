// Stand-in for ShareSDK's OnekeyShare. No account or network of a share platform is here, so show()
// shares nothing and reports an error to the callback.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	private static final int ACTION_SHARE = 9;

	private String mPlatform;
	private PlatformActionListener mCallback;

	// The content is not kept: nothing is ever sent.
	public void setTitle(String title) {
	}

	public void setText(String text) {
	}

	public void setImagePath(String imagePath) {
	}

	public void setImageUrl(String imageUrl) {
	}

	public void setSilent(boolean silent) {
	}

	public void setDialogMode() {
	}

	public void disableSSOWhenAuthorize() {
	}

	public void setPlatform(String platform) {
		mPlatform = platform;
	}

	public void setCallback(PlatformActionListener callback) {
		mCallback = callback;
	}

	/**
	 * Only onError is ever called; onComplete and onCancel never run, and ShareSDK's share menu is
	 * never opened.
	 */
	public void show(Context context) {
		if (mCallback != null) {
			mCallback.onError(new Platform(), ACTION_SHARE,
					new IllegalStateException("cannot share to " + (mPlatform == null ? "any platform" : mPlatform)));
		}
	}
}
