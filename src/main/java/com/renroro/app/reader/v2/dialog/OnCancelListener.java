/*
 * Called before dismissal when an outside touch or Back cancels.
 */
package com.renroro.app.reader.v2.dialog;

public interface OnCancelListener {
    /**
     * Dialog被取消时的回调（点击Dialog外部或按Back键）
     */
    public void onCancel(ReadPageBaseDialog dialog);
}
