/*
 * Holds one set of reading preferences as a plain Serializable bean with no initial values set, so
 * every field is false, 0 or null until set. The accessors only read and write fields, and no
 * value is range-checked here.
 */
package com.renroro.app.reader.dao.beans;

import java.io.Serializable;

public class ReadSetting implements Serializable {

    /**
     * Because this id is fixed, adding a field keeps older serialized objects readable, and the
     * new field is left at its default.
     */
    private static final long serialVersionUID = -1179060775238066907L;

    /**
     * A plain int with a getter and setter; nothing here assigns or checks it.
     */
    private int id;

    /**
     * 是否竖屏
     */
    private boolean screenPortrait;
    /**
     * 字体尺寸
     */
    private int textSize;
    /**
     * 手机亮度
     */
    private int brightness;
    /**
     * 背景色
     */
    private int bg;
    /**
     * 翻页模式
     */
    private int pageTurnMode;
    /**
     * 是否夜间模式
     */
    private boolean isNight;
    /**
     * 翻页音量建功能
     */
    private boolean audioKeyEnable;
    /**
     * 手机锁屏时间
     */
    private int screenOffType;
    /**
     * 点击阅读界面下半部分将自动翻页
     */
    private boolean touchPageDown;
    /**
     * Null until set, and the class does not check the id against any list of fonts.
     */
    private String fontTypeId;
    /**
     * 是否使用系统亮度
     */
    private boolean isSysbrightNess;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isScreenPortrait() {
        return screenPortrait;
    }

    public void setScreenPortrait(boolean screenPortrait) {
        this.screenPortrait = screenPortrait;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public int getBg() {
        return bg;
    }

    public void setBg(int bg) {
        this.bg = bg;
    }

    public int getPageTurnMode() {
        return pageTurnMode;
    }

    public void setPageTurnMode(int pageTurnMode) {
        this.pageTurnMode = pageTurnMode;
    }

    public boolean isNight() {
        return isNight;
    }

    /**
     * The setter drops the is prefix while the getter keeps it as isNight, which follows the usual
     * bean naming for booleans.
     */
    public void setNight(boolean night) {
        isNight = night;
    }

    public int getScreenOffType() {
        return screenOffType;
    }

    public void setScreenOffType(int screenOffType) {
        this.screenOffType = screenOffType;
    }

    public boolean isAudioKeyEnable() {
        return audioKeyEnable;
    }

    public void setAudioKeyEnable(boolean audioKeyEnable) {
        this.audioKeyEnable = audioKeyEnable;
    }

    public boolean isTouchPageDown() {
        return touchPageDown;
    }

    public void setTouchPageDown(boolean touchPageDown) {
        this.touchPageDown = touchPageDown;
    }

    public String getFontTypeId() {
        return fontTypeId;
    }

    public void setFontTypeId(String fontTypeId) {
        this.fontTypeId = fontTypeId;
    }

    public boolean isSysbrightNess() {
        return isSysbrightNess;
    }

    /**
     * Stored apart from brightness; nothing here makes one depend on the other.
     */
    public void setSysbrightNess(boolean isSysbrightNess) {
        this.isSysbrightNess = isSysbrightNess;
    }
}
