/*
 * Called before the dialog cancels itself when Back is released.
 */
package com.renroro.app.reader.v2.dialog;

public interface OnBackPressListener {
    /**
     * 按下系统Back键时的回调
     */
    public void onBackPressed(ReadPageBaseDialog dialog);
}
