/*
 * Builds Retrofit 1 RestAdapters on top of two OkHttp clients held by an eagerly created
 * singleton. The normal client has a 10 s connect timeout, a 30 s read timeout and a disk cache;
 * the stream client keeps the same connect timeout, stretches reads to 120 s and has no cache.
 * Both adapters point at the same host and attach a new SessionRequestInterceptor, but only the
 * normal one sets a Gson converter explicitly. Each create call builds a fresh adapter around the
 * shared client.
 */
package com.renroro.app.reader.v2.net.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.v2.net.SessionRequestInterceptor;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * 网络请求入口
 */
public class RestHelper {
    private static RestHelper ourInstance = new RestHelper();
    private OkHttpClient normalOkHttp;
    private OkHttpClient streamOkHttp;
    /**
     * Filled by createCache during construction and shared only with the normal client.
     */
    private Cache cache;

    int CONNECT_TIMEOUT_SECONDS = 10;
    int READ_TIMEOUT_SECONDS = 30;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes of disk cache.
     */
    long SIZE_OF_CACHE = 10 * 1024 * 1024; // 10 Mib
    int STREAM_READ_TIMEOUT_SECONDS = 120;

    public static RestHelper getInstance() {
        return ourInstance;
    }

    private RestHelper() {
        // Running this first creates the cache, because the cache field is still null at this
        // point.
        initNormalOkHttp();
        initStreamOkHttp();
    }

    private Cache createCache() {
        // Stored in an "http" folder under the application's cache directory, so it needs the
        // application context to exist before the singleton is built.
        cache = new Cache(new File(PocketreadingApplication.getContext().getCacheDir(), "http"), SIZE_OF_CACHE);
        return cache;
    }

    /**
     * 默认超时
     */
    private OkHttpClient initNormalOkHttp() {
        normalOkHttp = new OkHttpClient();
        normalOkHttp.setConnectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        normalOkHttp.setReadTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        normalOkHttp.setCache(cache != null ? cache : createCache());
        return normalOkHttp;
    }

    /**
     * 文件下载超时
     */
    private OkHttpClient initStreamOkHttp() {
        streamOkHttp = new OkHttpClient();
        streamOkHttp.setConnectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        streamOkHttp.setReadTimeout(STREAM_READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        return streamOkHttp;
    }

    /**
     * 创建默认Client
     */
    public RestAdapter createNormalRestClient() {
        Gson gson = new GsonBuilder().create();
        // A new default Gson is built on each call, so adapters share the client and its cache but
        // not the converter.
        return new RestAdapter.Builder()
                .setEndpoint(HttpRequestUrl.HTTP_IP_HOST)
                .setConverter(new GsonConverter(gson))
                .setClient(new OkClient(normalOkHttp != null ? normalOkHttp : initNormalOkHttp()))
                .setRequestInterceptor(new SessionRequestInterceptor())
                .build();
    }

    /**
     * 创建文件下载Client
     */
    public RestAdapter createStreamRestClient() {
        // This adapter sets no converter, so it suits endpoints whose callback takes the raw
        // Response body.
        return new RestAdapter.Builder()
                .setEndpoint(HttpRequestUrl.HTTP_IP_HOST)
                .setClient(new OkClient(streamOkHttp != null ? streamOkHttp : initStreamOkHttp()))
                .setRequestInterceptor(new SessionRequestInterceptor())
                .build();
    }
}
