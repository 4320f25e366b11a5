/*
 * Retrofit 1 declaration of the reader's GET endpoints, each taking its query parameters as a map
 * and delivering the result to a callback instead of returning it. Book info and the free-period
 * check decode JSON into ApiResponse wrappers, while catalog, captcha image and chapter downloads
 * take the raw Response so the body can be written to a file. Three methods share one path, so
 * only the query map and the expected result type tell them apart.
 */
package com.renroro.app.reader.v2.net.service;

import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.v2.beans.ApiResponse;
import com.renroro.app.reader.v2.beans.BookchargeInfoNew;
import com.renroro.app.reader.v2.net.callback.RestCallback;
import com.renroro.app.reader.v2.net.model.BookStateInfo;

import java.util.HashMap;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface ApiService {

    /**
     * 获取书籍详情
     */
    @GET("/android2/book/getBookInfo.jsp")
    void getBookInfo(@QueryMap HashMap<String,String> map, RestCallback<ApiResponse<BookStateInfo>> cb);


    /**
     * 获取书籍目录
     */
    @GET("/android/book/downloadbookinfo.jsp")
    void downCatalog(@QueryMap HashMap<String,String> map, RestCallback<Response> cb);


    /**
     * 查询书籍是否限免期
     */
    @GET("/android2/book/getIsLimitFree.jsp")
    void isLimitFree(@QueryMap HashMap<String,String> map, RestCallback<ApiResponse<BaseType>> cb);


    /**
     * 获取验证码图片
     */
    @GET("/android/registeredUser/getimagecode.jsp")
    void getPhoneCode(@QueryMap HashMap<String,String> map, RestCallback<Response> cb);


    /**
     * 下载章节，下载订阅章节，下载购买章节
     */
    @GET("/android/charge/downloadAndpay.jsp")
    void downChapter(@QueryMap HashMap<String,String> map, RestCallback<Response> cb);

    /**
     * 获取订单
     */
    @GET("/android/charge/downloadAndpay.jsp")
    void getOrder(@QueryMap HashMap<String,String> map, RestCallback<ApiResponse<BookchargeInfoNew>> cb);

    /**
     * 支付订单
     */
    @GET("/android/charge/downloadAndpay.jsp")
    void payOrder(@QueryMap HashMap<String,String> map, RestCallback<Response> cb);

}
