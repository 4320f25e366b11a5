/*
 * Chapter entry for subscription: ids and price kept as text, plus an isSelected flag, all read
 * and written through public fields.
 */
package com.renroro.app.reader.model.bean;

/**
 * 订阅章节Bean
 *
 **/
public class ChapBean {
    public String id;
    public String chapterId;
    public String price;
    public boolean isSelected;
}
