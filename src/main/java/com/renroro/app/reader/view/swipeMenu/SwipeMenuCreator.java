package com.renroro.app.reader.view.swipeMenu;

/**
 * An interface helps to create swipeMenu.
 */
public interface SwipeMenuCreator {

    /**
     * Called to fill the given menu with its items.
     */
    void create(SwipeMenu menu);
}
