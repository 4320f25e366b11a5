/*
 * Holds the client details given to bookstore pages; toString turns them into a JSON object with
 * keys appname, version, network, userid, username, platform and bridgetype.
 */
package com.renroro.app.reader.bookstore;

import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientInfo {
    public static final String CLIENT_INTERFACE_VERSION = "1";
    public  String appname = CommonUtil.getInstance().getSingleBookApplicationIdSuffix();
    public   String version=CLIENT_INTERFACE_VERSION;
    /**
     * Network type, user id and user name are read once, when the object is built, so a new
     * instance is needed to pick up later changes.
     */
    public  String network = CommonUtil.getNetworkType(PocketreadingApplication.getContext());
    public  String userid = StorageUtils.getUserLoginInfo(PocketreadingApplication.getContext(),
            "user_id");
    public  String username = StorageUtils.getUserLoginInfo(PocketreadingApplication.getContext(),
            "user_name");
    /**
     * The enum names are sent as text, which gives platform Android and bridgetype url.
     */
    public  String platform = PLATFORM.Android.name();
    public  String bridgetype = BRIDGETTYPE.url.name();

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("appname", appname);
            object.put("version", version);
            object.put("network", network);
            object.put("userid", userid);
            object.put("username", username);
            object.put("platform", platform);
            object.put("bridgetype", bridgetype);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    enum BRIDGETTYPE {
        url, json
    }

    enum PLATFORM {
        ios, Android
    }
}
