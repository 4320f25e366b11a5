package com.renroro.app.reader.v2.dialog;

/**
 * The reader's bottom dialogs: the listeners receive the dialog through this type.
 */
public interface ReadPageBaseDialog {
	void show();

	boolean isShowing();

	void dismiss();
}
