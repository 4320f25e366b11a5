package com.renroro.app.reader.inface.impls;

/**对话框监听器**/
public interface OnLoadingInterface {
	/**对话框点击消失**/
	public void onDismiss();
	/**对话框点击取消**/
	public void onCancle();
}
