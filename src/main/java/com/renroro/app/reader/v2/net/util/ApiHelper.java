/*
 * Singleton that builds the parameter maps sent with API requests. The common map holds the stored
 * user id and key, the client version and an application metadata value, read fresh on each call.
 * getSign is meant to yield extra signature parameters.
 */
package com.renroro.app.reader.v2.net.util;

import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;

import java.util.HashMap;

public class ApiHelper {

    private static ApiHelper ourInstance = new ApiHelper();

    public static ApiHelper getInstance() {
        return ourInstance;
    }

    public HashMap<String, String> getCommonMap() {
        // A new map on each call, so callers can add request-specific keys without affecting later
        // requests.
        HashMap<String, String> common = new HashMap<>();
        common.put("userId", StorageUtils.getUserLoginInfo(PocketreadingApplication.getContext(),"user_id"));
        common.put("mobilenumber", StorageUtils.getUserLoginInfo(PocketreadingApplication.getContext(),"user_id"));
        common.put("user_key", StorageUtils.getUserLoginInfo(PocketreadingApplication.getContext(),"user_key"));
        common.put("cver", CommonUtil.getCverInfo(PocketreadingApplication.getContext()));
        common.put("gpid", CommonUtil.getMetaValue(PocketreadingApplication.getContext(), "KONGAD_APPKEY"));
        return common;
    }

    /**
     * 签名参数，目前返回空集合
     */
    public HashMap<String, String> getSign(HashMap<String, String> map) {
        HashMap<String, String> common = new HashMap<>();
        return common;
    }
}
