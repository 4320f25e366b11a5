/*
 * Plain data holder for a book's state, as returned by getBookInfo inside an ApiResponse: author,
 * cover URL, description, chapter counts, free-period flags and times, update date and version.
 * Every field is a String with a matching getter and setter and no validation, so callers must
 * parse flags, counts and times themselves. Gson fills such fields by reflection, matching JSON
 * keys to these field names exactly.
 */
package com.renroro.app.reader.v2.net.model;

public class BookStateInfo {
    /**
     * Flag kept as text, like the other is-prefixed fields; this class never interprets its value.
     */
    private String autoBuy;
    private String bookAuthor;
    private String bookCoverDownUrl;
    private String bookDescription;
    private String bookId;
    private String bookName;
    private String bookType;
    private String isFinished;
    private String isLimitFree;
    private String isReward;
    /**
     * Both ends of the free period are plain strings, with no parsing and no check that start
     * comes before end.
     */
    private String limitFreeEndTime;
    private String limitFreeStartTime;
    /**
     * A chapter number stored as text; parse it before comparing, since string order puts "10"
     * before "9".
     */
    private String maxFreeChapter;
    /**
     * Same text form as maxFreeChapter, so a free-chapter limit and this total are only comparable
     * after both are parsed.
     */
    private String totalChapters;
    private String updateDate;
    /**
     * Kept as an opaque string; nothing here compares versions.
     */
    private String version;

    public String getAutoBuy() {
        return autoBuy;
    }

    public void setAutoBuy(String autoBuy) {
        this.autoBuy = autoBuy;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookCoverDownUrl() {
        return bookCoverDownUrl;
    }

    public void setBookCoverDownUrl(String bookCoverDownUrl) {
        this.bookCoverDownUrl = bookCoverDownUrl;
    }

    public String getBookDescription() {
        return bookDescription;
    }

    public void setBookDescription(String bookDescription) {
        this.bookDescription = bookDescription;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }

    public String getIsFinished() {
        return isFinished;
    }

    public void setIsFinished(String isFinished) {
        this.isFinished = isFinished;
    }

    public String getIsLimitFree() {
        return isLimitFree;
    }

    public void setIsLimitFree(String isLimitFree) {
        this.isLimitFree = isLimitFree;
    }

    public String getIsReward() {
        return isReward;
    }

    public void setIsReward(String isReward) {
        this.isReward = isReward;
    }

    public String getLimitFreeEndTime() {
        return limitFreeEndTime;
    }

    public void setLimitFreeEndTime(String limitFreeEndTime) {
        this.limitFreeEndTime = limitFreeEndTime;
    }

    public String getLimitFreeStartTime() {
        return limitFreeStartTime;
    }

    public void setLimitFreeStartTime(String limitFreeStartTime) {
        this.limitFreeStartTime = limitFreeStartTime;
    }

    public String getMaxFreeChapter() {
        return maxFreeChapter;
    }

    public void setMaxFreeChapter(String maxFreeChapter) {
        this.maxFreeChapter = maxFreeChapter;
    }

    public String getTotalChapters() {
        return totalChapters;
    }

    public void setTotalChapters(String totalChapters) {
        this.totalChapters = totalChapters;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
