/*
 * Called after the dialog's view has been removed from the window.
 */
package com.renroro.app.reader.v2.dialog;

public interface OnDismissListener {
    /**
     * Dialog隐藏结束之后的回调,如果想要无缝嵌套弹出多个具有动画效果的Dialog，那么请在Dialog被移除后再show另一个Dialog的实例化对象
     */
    public void onDismiss(ReadPageBaseDialog dialog);
}
