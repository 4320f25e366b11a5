/*
 * Three states for a download button; the enum holds no behavior.
 */
package com.renroro.app.reader.utils;

public enum DownButtonState {
    UNKNOWN, ENABLE, UNENABLE,
}
