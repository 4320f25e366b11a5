/*
 * Holds shared static request state: integer ids for request kinds, a reusable parameter list and
 * map, and a list of response bean classes filled once in a static initializer. Entries go into
 * beansList in a fixed order, and ids 0 through 9 equal the positions of the first ten classes.
 */
package com.renroro.app.reader.http;

import com.renroro.app.reader.model.bean.ExitAppNotification;
import com.renroro.app.reader.response.beans.BookDownInfoResp;
import com.renroro.app.reader.response.beans.BookStoreHomeResp;
import com.renroro.app.reader.response.beans.EditorListInfoResp;
import com.renroro.app.reader.response.beans.FeedbackInfoResp;
import com.renroro.app.reader.response.beans.MessageInfoResp;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.response.beans.PreferentialInfoResp;
import com.renroro.app.reader.response.beans.PushMessageResp;
import com.renroro.app.reader.response.beans.Resp;
import com.renroro.app.reader.response.beans.SynBookListInfoResp;
import com.renroro.app.reader.response.beans.VerUpdateResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class RequestManager {
    public final static String overage = "5050";

    // 定义请求api
    // 一些预置方法
    public static final int INIT = 0, REG = 1,  PERSONALINFO = 2,
            VERUPDATERESP = 3, BOOKDOWNINFO = 4, MESSAGEDATA = 5, PREFERENTIALINFORESP = 6
    		
    		, PUSHMESSAGERESP = 7, SYNBOOKRESP = 8, FEEDBACKRESP= 9, EDITORLISTINFORESP=16,REEDITORLISTINFORESP=17,BOOKSTOREHOMERESP=18,
    		EXIT_APP_NOTIFICATION = 19;

    /**
     * Static and mutable, so every caller shares this one list; 22 is only its initial capacity.
     */
    public static List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
            22);

    /**
     * Also a single shared static map whose contents persist between uses.
     */
    public static Map<String, String> paramsHash = new HashMap<String, String>();

    /**
     * Raw Class list whose entry order defines each class's position.
     */
    public static List<Class> beansList = new ArrayList<Class>();

    static {
        beansList.add(Resp.class);// 初始化

        // Registration reuses the generic Resp class, so positions 0 and 1 hold the same class.
        beansList.add(Resp.class);// 用户注册

        beansList.add(PersonalInfoResp.class);
        beansList.add(VerUpdateResp.class);
        beansList.add(BookDownInfoResp.class);
        beansList.add(MessageInfoResp.class);
        beansList.add(PreferentialInfoResp.class);
        beansList.add(PushMessageResp.class);
        beansList.add(SynBookListInfoResp.class);
        beansList.add(FeedbackInfoResp.class);
        
        // Positions 10 and 11 both hold EditorListInfoResp.
        beansList.add(EditorListInfoResp.class);
        beansList.add(EditorListInfoResp.class);
        beansList.add(BookStoreHomeResp.class);
        // ExitAppNotification comes from the model package rather than the response beans package,
        // yet sits last at position 13.
        beansList.add(ExitAppNotification.class);
    }

}
