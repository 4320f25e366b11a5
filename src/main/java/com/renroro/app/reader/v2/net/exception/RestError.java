/*
 * Unchecked exception for API failures, carrying either a plain message or a separate code and
 * message pair.
 */
package com.renroro.app.reader.v2.net.exception;

/**
 * API自定义异常码
 */
public class RestError extends RuntimeException{

    private String code;
    private String msg;

    public RestError(String detailMessage) {
        super(detailMessage);
    }

    public RestError(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

}
