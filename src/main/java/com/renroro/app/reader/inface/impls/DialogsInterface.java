/*
 * Single-method callback used for an exit or cancel prompt.
 */
package com.renroro.app.reader.inface.impls;

public interface DialogsInterface {
	
	/**退出/取消提醒框*/
	void dialogExit();
}
