/*
 * Serializable data holder for a book charge response: one order-info object and a list of batch
 * entries, each a nested Serializable bean with plain getters and setters. No method checks or
 * converts its values, so nulls, empty lists and negative numbers pass through unchanged, and the
 * getters return the stored list references rather than copies. Java serialization of an instance
 * also requires every list assigned here to be a serializable List implementation.
 */
package com.renroro.app.reader.v2.beans;

import java.io.Serializable;
import java.util.List;

public class BookchargeInfoNew implements Serializable {
    private OrderInfoEntity orderInfo;
    /**
     * Null until set; callers must check before iterating.
     */
    private List<BatchListEntity> batchList;

    public OrderInfoEntity getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfoEntity orderInfo) {
        this.orderInfo = orderInfo;
    }

    public List<BatchListEntity> getBatchList() {
        return batchList;
    }

    public void setBatchList(List<BatchListEntity> batchList) {
        this.batchList = batchList;
    }

    /**
     * Both fields are kept as strings, so any numeric use of count needs parsing by the caller.
     */
    public static class BatchListEntity implements Serializable {
        private String discountInfo;
        private String count;

        public String getDiscountInfo() {
            return discountInfo;
        }

        public void setDiscountInfo(String discountInfo) {
            this.discountInfo = discountInfo;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }

    /**
     * Amounts and counts mix types: accountBalance is a String while price and discountPrice are
     * ints, which read as 0 when never set.
     */
    public static class OrderInfoEntity implements Serializable {
        private String accountBalance;
        private int price;
        private String bookId;
        private int chapterCount;
        private String discountInfo;
        private int discountPrice;
        private String autoBuy;
        private int wordNumber;
        /**
         * Null unless set; nothing ties its size to chapterCount.
         */
        private List<String> chapterTitle;

        public int getChapterCount() {
            return chapterCount;
        }

        public void setChapterCount(int chapterCount) {
            this.chapterCount = chapterCount;
        }

        public String getAccountBalance() {
            return accountBalance;
        }

        public void setAccountBalance(String accountBalance) {
            this.accountBalance = accountBalance;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getDiscountInfo() {
            return discountInfo;
        }

        public void setDiscountInfo(String discountInfo) {
            this.discountInfo = discountInfo;
        }

        public String getAutoBuy() {
            return autoBuy;
        }

        public void setAutoBuy(String autoBuy) {
            this.autoBuy = autoBuy;
        }

        public int getWordNumber() {
            return wordNumber;
        }

        public void setWordNumber(int wordNumber) {
            this.wordNumber = wordNumber;
        }

        public String getBookId() {
            return bookId;
        }

        public void setBookId(String bookId) {
            this.bookId = bookId;
        }

        public int getDiscountPrice() {
            return discountPrice;
        }

        public void setDiscountPrice(int discountPrice) {
            this.discountPrice = discountPrice;
        }

        public List<String> getChapterTitle() {
            return chapterTitle;
        }

        public void setChapterTitle(List<String> chapterTitle) {
            this.chapterTitle = chapterTitle;
        }
    }
}
