/*
 * Generic response wrapper whose ret and data are filled in by deserialization; only data has a
 * setter.
 */
package com.renroro.app.reader.v2.beans;

/**
 * Retrofit 接口的统一响应：ret 返回码，data 数据。
 */
public class ApiResponse<T> {

    private String ret;
    private T data;

    public String getRet() {
        return ret;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
