package com.renroro.app.reader.fragment.adapter;

/**
 * 主页底部Tab的适配器；ContentFragment只把它当作字段类型保存（用ViewPager切页），没有调用它的成员。
 */
public class FragmentTabAdapter {
}
