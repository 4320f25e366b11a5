package com.renroro.app.reader.v2.dialog;

/**
 * Marker type through which the listeners receive the dialog.
 */
public interface ReadPageBaseDialog {
}
