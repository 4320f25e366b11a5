package com.renroro.app.reader.dataAdapter;

/**
 * 书架菜单的适配器；PageFragmentBookshelf只声明了这个类型的字段，菜单由bookshelf_menu_group_list直接构建。
 */
public class BookShelfMenuAdapter {
}
