package com.renroro.app.reader.view.internal;

import android.view.View;

/**
 * Allows setting of the empty view method. Necessary for lists that want to
 * provide a non-subclassed empty view.
 */
public interface EmptyViewMethodAccessor {
    /**
     * Public entry point used to attach a view shown when the list has no items.
     */
    public void setEmptyView(View emptyView);

    /**
     * Setter that a list implementation uses to attach the empty view directly.
     */
    public void setEmptyViewInternal(View emptyView);
}
