package com.renroro.app.reader.dataAdapter.beans;

/**
 * 书架菜单项
 */
public class BookShelfMenuInfo {
}
