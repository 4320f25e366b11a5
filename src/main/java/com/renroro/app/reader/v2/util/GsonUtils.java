/*
 * Singleton that hands out one shared default Gson, so callers reuse it instead of building their
 * own.
 */
package com.renroro.app.reader.v2.util;

import com.google.gson.Gson;

public class GsonUtils {
    private static final GsonUtils instance = new GsonUtils();
    private final Gson gson = new Gson();

    public static GsonUtils getInstance() {
        return instance;
    }

    public Gson getGson() {
        return gson;
    }
}
