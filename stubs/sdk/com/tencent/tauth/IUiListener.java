// Stand-in for the QQ SDK's IUiListener: the result of a QQ / Qzone share.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
