/*
 * Holds the app's server endpoint addresses as public static strings that callers read directly.
 * Almost all of them are built by joining a host string with fixed paths. The static initializer
 * fills them from a default host. setIpHost and resetIpHost change IP_HOST and then call loadUrl,
 * which repeats the same assignments so every host-based field moves to the new host. Each field
 * is either a ready address, a prefix ending in "?" or "=" that callers extend, or a template
 * whose %n$s slots are filled with String.format.
 */
package com.renroro.app.reader.http;

/**
 * The class has only static members and keeps no per-instance state. Strings are immutable, so a
 * caller that copies one of these fields into a local or a request keeps the old host even if
 * setIpHost runs later; only later reads of the field see the new value.
 */
public class HttpRequestUrl {
  /**
   * This is final and written as a literal, so it never follows IP_HOST and setIpHost leaves it
   * unchanged.
   */
  public static final String CMCC_READER_NOTIFY_URL="http://app.example/android/charge/obletecNotify.jsp";
  /**
   * A bare path segment with no scheme or host, so it has no meaning until a caller joins it to a
   * base.
   */
  public static final String PAY="pay.do";
  public static String IP_HOST,HTTP_IP_HOST,FONT_HOST;
  /**
   * Fields ending in "?" expect a query string appended by the caller. Fields containing %1$s,
   * %2$s and so on are String.format templates whose positional indexes pick the arguments.
   * Passing fewer arguments than the highest index throws MissingFormatArgumentException, and
   * extra arguments are ignored.
   */
  public static String INDEX,ANDROID_URL,ANDROID2_URL,BOOKSTORE_MAIN_URL,DISCOUNT_URL,BARGAIN_PRICE_URL,SORT_URL,RANKING_URL,REG_URL,FEEDBACK_URL,ADD_BOOK_SHARE_URL,
  INIT_USER_URL,LOGIN_AGAIN_URL,SEARCH_URL,SEARCH_RESULT_URL,SEARCH_BOOK_URL,USER_LOGOUT_URL,BIND_USER_URL,GET_USER_URL,UPDATE_USER_URL,CHECK_SING_STATUS_USER_URL,
  CHECKUPDATE_URL,BOOKINFO_URL,BOOK_DOWNLOAD_URL,BOOK_DOWNLOAD_URL_PARAMS,BOOK_DOWNLOADFRREE_URL,BOOK_DOWNLOADFRREE_URL_PARAMS,BOOK_VIPPAY_URL,BOOK_VIPPAY_URL_PARAMS,SEARCH_BOOK_KEY_URL,
  BOOK_CHAPTER_URL,ANSWER,BOOK_CHAPTER_URL_PARAMS,BOOK_CHEACK_CHAPTER_URL,BOOK_BUY_URL,BOOK_RECHARGE_URL,BOOK_RECHARGE_SUCCESS_URL,BOOK_RECHARGE_FAIL_URL,BOOK_RECHARGE_RECORD_URL,SMS_RECHARGE_RECORD_URL,ZFB_RECHARGE_RECORD_URL,
  BOOK_CONSUME_URL,BOOK_CONSUME_YD_URL,SEND_READ_LOG_URL,PUSHMESSAGE_URL,PUSHREPORT_URL,RECOMMEND_URL,BOOK_SHARE_URL,BOOK_COVER_URL,SOLR_SUGGEST,SIGNIN_URL,ACTIVITY_URL,GIF_URL,INVITEREG_URL,GET_SPLASHIMG_URL,MYFEEDBACK_URL,MYFEEDBACKANSWER_URL,VERIFICATIONCODE_URL,EDITORLIST_URL,REEDITORLIST_URL,
  FORGOT_PASSWORD_URL,MENULEFT_URL,WEB_BOOK_STORE_URL,CONNECTLOGIN_URL,MESSAGE_URL,SYNCLOUDBOOK_URL,BOOKRECOMMEND_URL,NOTIFICATIONCENTER_URL,BOOK_STORE_INDEX_URL,BOOK_STORE_CATEGORY_URL,BOOK_STORE_SEARCH_URL,BOOK_STORE_SEARCH_RESULT_URL,
  BOOK_STORE_BOOK_DETAIL_URL,BOOK_STORE_RANKS_URL,BOOK_STORE_SALE_URL,BOOK_STORE_REWARD_URL,BOOK_STORE_COMMENT_URL,BOOK_STORE_TOPIC_URL,BOOK_STORE_WEB_CATEGORY_URL,BOOK_STORE_WEB_CHANNEL_URL,BOOKSTOREHOME_URL,BOOKINFOHOME_URL,OTHERBOOKLIST_URL,BOOKCHANNELHOME_URL,BOOKCATEGORYHOME_URL,BOOKCATEGORYHOTLABEL_URL,BOOKSPRICEHOME_URL,BOOKNEWSPRICEHOME_URL,BOOKSPECIALLISTHOME_URL,BOOKSPECIALINFO_URL,BOOKRANKLIST_URL,BOOK_STORE_WEB_CHANNEL_URL1,BOOK_STORE_WEB_CHANNEL_URL2,BOOK_STORE_WEB_CHANNEL_URL3,BOOKBOUTIQUE_URL,CATALOGUE_STORE_LIST,PHOTO_URL_NEW,UPLOAD_PHOTO_URL,RANK_CHILD_LIST,RANK_ALL_LIST,SUGGEST,SEARCH_PAGE_URL,LABEL_COLUM_ALL_LIST,LABEL_COLUM_CHILD_LIST,FLLOWERS_COLUM_ALL_LIST,FLLOWERS_COLUM_CHILD_LIST,FLLOWERS_NUM_LIST,REWARD_COMMIT,COMMENT_LIST,PUBLISH_COMMENT_URL,AUTO_BUY_BOOK_LIST,CANCEL_AUTO_BUY,CHAPTER_FEED_BACK,FONT_LIST,IS_PROMOTION,IS_REWARD,RECORD_BOOKSHELF_LOG,INVITE_REG_URL;

  /**
   * These three are final and do not depend on any host, so neither setIpHost nor loadUrl touches
   * them.
   */
  public static final String WEBPAGE_VER="2.0";
  /**
   * The two archive names are plain file names with no host or path.
   */
  public static final String download_archive="ChapBatAuthWithPD.gz";
  public static final String download_chapter_archive="ChapBatAuthPD.gz";
  
  static {
    // Runs once when the class is first loaded, so every field has a value before any method is
    // called. The assignment order matters because later fields read earlier ones.
    IP_HOST = "app.example";
    // HTTP_IP_HOST must be set before the base paths, since each of them is built by concatenating
    // onto it.
    HTTP_IP_HOST = "http://" + IP_HOST;
    INDEX = HTTP_IP_HOST + "/index.jsp";
    // The base paths end with "/", so the relative paths joined to them below start without a
    // leading slash; adding one would produce "//" in the address.
    ANDROID_URL = HTTP_IP_HOST + "/android/";
    ANDROID2_URL = HTTP_IP_HOST + "/android2/";
    // The web store base uses the "/ios/" path even though it lives in this class with the Android
    // endpoints.
    WEB_BOOK_STORE_URL = HTTP_IP_HOST + "/ios/";
    FONT_HOST = HTTP_IP_HOST;

    SEARCH_URL = ANDROID_URL + "book/search.jsp";
    RECOMMEND_URL = ANDROID2_URL + "book/getRecommendBook.jsp?bookId=%1$s";
    // Written as a full literal rather than built from HTTP_IP_HOST, so it keeps the default host
    // after setIpHost.
    BOOK_SHARE_URL = "http://app.example/android2/share/share.jsp?bookId=%1$s&scheme=%2$s";
    SOLR_SUGGEST = HTTP_IP_HOST + "/solr/suggest/";
    // Ends in "id=", so the caller appends the id directly; BOOK_COVER_URL + "7" ends in
    // "img.jsp?id=7".
    BOOK_COVER_URL = HTTP_IP_HOST + "/kona/wap/cmsimg/img.jsp?id=";
    BOOKSTORE_MAIN_URL = ANDROID_URL + "new/index.jsp";
    BARGAIN_PRICE_URL = ANDROID_URL + "new/tj_list.jsp";
    SORT_URL = ANDROID_URL + "new/fenlei.jsp";
    RANKING_URL = ANDROID_URL + "new/paihang.jsp";
    // Ends in "?", so the caller appends parameters such as "a=1&b=2" with no extra separator.
    INIT_USER_URL = ANDROID_URL + "registeredUser/defaultreg.jsp?";
    LOGIN_AGAIN_URL = ANDROID_URL + "login/login_again.jsp?";
    USER_LOGOUT_URL = ANDROID_URL + "login/logout.jsp?";
    SEND_READ_LOG_URL = ANDROID_URL + "book/recordChapterRead.jsp";
    BIND_USER_URL = ANDROID_URL + "registeredUser/connectreg.jsp?";
    GET_USER_URL = ANDROID_URL + "registeredUser/queryuser.jsp?";
    UPDATE_USER_URL =  ANDROID_URL + "registeredUser/edituser.jsp?";
    CHECK_SING_STATUS_USER_URL =  ANDROID_URL + "new/getSignStatus.jsp?";
    VERIFICATIONCODE_URL =  ANDROID_URL + "registeredUser/verificationCode.jsp?";
    MENULEFT_URL =  ANDROID_URL + "book/drawerlayoutsubhead.jsp?";
    CONNECTLOGIN_URL =  ANDROID_URL + "login/connectlogin.jsp?";
    MESSAGE_URL =  ANDROID_URL + "feedback/feedmessage.jsp?";
    DISCOUNT_URL = ANDROID_URL + "book/discount.jsp";
    REG_URL = ANDROID_URL + "registeredUser/registered.jsp?";
    FEEDBACK_URL =  ANDROID_URL + "feedback/feedback.jsp?";
    FORGOT_PASSWORD_URL =  ANDROID_URL + "login/forgotPassword.jsp?";
    CHECKUPDATE_URL =  ANDROID_URL + "feedback/feedversion.jsp?";
    BOOKINFO_URL = ANDROID2_URL + "book/getBookInfo.jsp";
    BOOK_DOWNLOAD_URL =  ANDROID_URL + "charge/bookcharge.jsp?";
    // Takes nine arguments in the order user_key, bookId, chapId, type, downloadtype,
    // mobilenumber, userId, cver, gpid. The free-download template below uses a different order,
    // with bookId first.
    BOOK_DOWNLOAD_URL_PARAMS =  ANDROID_URL + "charge/bookcharge.jsp?user_key=%1$s&bookId=%2$s&chapId=%3$s&type=%4$s&downloadtype=%5$s&mobilenumber=%6$s&userId=%7$s&cver=%8$s&gpid=%9$s";
    BOOK_DOWNLOADFRREE_URL = ANDROID_URL + "book/downloadfeenew.jsp?";
    BOOK_DOWNLOADFRREE_URL_PARAMS = ANDROID_URL + "book/downloadfeenew.jsp?bookId=%1$s&type=%2$s&downloadtype=%3$s&user_key=%4$s&chapId=%5$s&mobilenumber=%6$s&userId=%7$s&cver=%8$s&gpid=%9$s";
    BOOK_VIPPAY_URL = ANDROID_URL + "charge/vippay.jsp?";
    // Takes ten arguments, and the tenth fills the %10$s slot for gpid. Passing only nine throws
    // at format time.
    BOOK_VIPPAY_URL_PARAMS = ANDROID_URL + "charge/vippay.jsp?user_key=%1$s&mobilenumber=%2$s&bookId=%3$s&chapId=%4$s&autoBuy=%5$s&downloadtype=%6$s&cc=%7$s&userId=%8$s&cver=%9$s&gpid=%10$s";
    SEARCH_BOOK_URL = ANDROID_URL + "book/search_list.jsp?";
    SEARCH_BOOK_KEY_URL = ANDROID_URL + "book/searchWord.jsp";
    BOOK_CHAPTER_URL = ANDROID_URL + "book/downloadbookinfo.jsp?";
    BOOK_CHAPTER_URL_PARAMS = ANDROID_URL + "book/downloadbookinfo.jsp?bookId=%1$s";
    BOOK_CHEACK_CHAPTER_URL = ANDROID_URL + "book/downloadupdate.jsp?";
    BOOK_BUY_URL =  ANDROID_URL + "new/mybuy.jsp?";
    // Here userId comes first and bookId is fourth, so the argument order has to follow this
    // template, not the order used by other book endpoints.
    ADD_BOOK_SHARE_URL = ANDROID2_URL + "book/AddBookShare.jsp?userId=%1$s&cver=%2$s&gpid=%3$s&bookId=%4$s&sharetype=%5$s&messagetype=%6$s";
    BOOK_RECHARGE_URL =  ANDROID_URL + "charge/recharge.jsp?";
    BOOK_RECHARGE_SUCCESS_URL =  ANDROID_URL + "charge/smsfill-new_success.jsp?mobilenumber=%1$s&cver=%2$s&gpid=%3$s";
    BOOK_RECHARGE_FAIL_URL =  ANDROID_URL + "charge/smsfill-new_fail.jsp?mobilenumber=%1$s&cver=%2$s&gpid=%3$s";
    BOOK_RECHARGE_RECORD_URL =  ANDROID_URL + "new/chargerecord.jsp?";
    SMS_RECHARGE_RECORD_URL =  ANDROID_URL + "chargenew/smsfill-success.jsp?";
    ZFB_RECHARGE_RECORD_URL =  ANDROID_URL + "chargenew/zfbfill-success.jsp?";
    BOOK_CONSUME_URL =  ANDROID_URL + "new/orderflow.jsp?";
    BOOK_CONSUME_YD_URL =  ANDROID_URL + "new/orderflow4cmread.jsp?";
    PUSHMESSAGE_URL =  ANDROID_URL + "pushmessage/pushmessage.jsp?";
    PUSHREPORT_URL =  ANDROID_URL + "pushmessage/pushreport.jsp?";
    SIGNIN_URL =  ANDROID_URL + "new/signin.jsp";
    ACTIVITY_URL =  ANDROID2_URL + "task/userTask.jsp?userId=%1$s";
    GIF_URL = ANDROID2_URL + "coupon/index.jsp?userId=%1$s";
    // This has a fixed query string and no placeholders, so it is used as is rather than
    // formatted.
    INVITEREG_URL =  ANDROID2_URL + "task/taskDetail.jsp?taskid=16";
    GET_SPLASHIMG_URL =  ANDROID2_URL + "book/getAppStartData.jsp";
    MYFEEDBACK_URL =  ANDROID2_URL + "feedback/addfeedback.jsp?";
    MYFEEDBACKANSWER_URL =  ANDROID2_URL + "feedback/feedbacklist.jsp?";
    EDITORLIST_URL =  ANDROID2_URL + "usercenter/editorlist.jsp?";
    REEDITORLIST_URL =  ANDROID2_URL + "usercenter/editordetaillist.jsp?";
    SYNCLOUDBOOK_URL =  ANDROID2_URL + "bookshelf/bookshelf_sync.jsp?";
    BOOKRECOMMEND_URL =  ANDROID2_URL + "book/getBookshelfRecommend.jsp?";
    NOTIFICATIONCENTER_URL =  ANDROID2_URL + "usercenter/messagecenter.jsp";

    BOOKSTOREHOME_URL =  ANDROID2_URL + "book/getBookStore.jsp";
    BOOKBOUTIQUE_URL =  ANDROID2_URL + "book/getBookStoreBoutique.jsp";
    ANSWER = ANDROID2_URL+"usercenter/qwdt/index.jsp";

    BOOKINFOHOME_URL =  ANDROID2_URL + "book/getBookDetail.jsp?";
    OTHERBOOKLIST_URL =  ANDROID2_URL + "book/getOtherBookList.jsp?";
    BOOKCHANNELHOME_URL =  ANDROID2_URL + "book/getChannelData.jsp?";
    BOOKCATEGORYHOME_URL = ANDROID2_URL + "book/getCategoryList.jsp";
    BOOKCATEGORYHOTLABEL_URL = ANDROID2_URL + "book/getCategoryRotateLable.jsp";
    BOOKSPRICEHOME_URL = ANDROID2_URL + "book/getSpecialPriceBook.jsp";
    BOOKNEWSPRICEHOME_URL = ANDROID2_URL + "book/getSpecialPriceBookNew.jsp";
    BOOKSPECIALLISTHOME_URL = ANDROID2_URL + "book/getSpecialList.jsp";
    BOOKSPECIALINFO_URL =  ANDROID2_URL + "book/getSpecialBookList.jsp?";
    BOOKRANKLIST_URL =  ANDROID2_URL + "book/xxx.jsp?";
    // Takes four arguments: bookId, start index, count and sort, in that order.
    CATALOGUE_STORE_LIST =  ANDROID2_URL + "book/getItemlist.jsp?bookId=%1$s&catalogStart=%2$s&catalogNum=%3$s&sort=%4$s";
    PHOTO_URL_NEW =  ANDROID2_URL + "usercenter/getuserimg.jsp?userid=%1$s";
    UPLOAD_PHOTO_URL =  ANDROID2_URL + "usercenter/uploaduserheaderimg.jsp?uid=%1$s";
    RANK_ALL_LIST =  ANDROID2_URL + "book/getRankAllDataList.jsp?rankDataId=%1$s&rankListNum=%2$s&userId=%3$s&cver=%4$s&gpid=%5$s";
    RANK_CHILD_LIST =  ANDROID2_URL + "book/getRankDataList.jsp?rankDataId=%1$s&rankDateType=%2$s&rankDataStart=%3$s&rankDataNum=%4$s&userId=%5$s&cver=%6$s&gpid=%7$s";
    // Also a full literal, so it stays on the default host. A "*" is added right after the first
    // argument, and start=0 with rows=10 fixes the request to the first ten matches, returned as
    // JSON with only the id and title fields. String.format does no URL encoding, so a term
    // containing "&", "#" or spaces has to be encoded by the caller.
    SUGGEST = "http://app.example/solr/core2/select/?q=%1$s*&version=%2$s&start=0&rows=10&wt=json&fl=id,title";
    SEARCH_PAGE_URL =  ANDROID2_URL + "book/getHotSearchList.jsp?type=%1$s&userId=%2$s&cver=%3$s&gpid=%4$s";
    // Paging is set by the second and third arguments. For example, start "20" with num "10" asks
    // for the third page of ten. As with every template here, the keyword is inserted unencoded.
    SEARCH_RESULT_URL =  ANDROID2_URL + "book/getSearchList.jsp?keyWord=%1$s&start=%2$s&num=%3$s&userId=%4$s&cver=%5$s&gpid=%6$s";
    LABEL_COLUM_ALL_LIST = ANDROID2_URL + "book/getColumnData.jsp?labelId=%1$s&labelListNum=%2$s&userId=%3$s&cver=%4$s&gpid=%5$s";
    LABEL_COLUM_CHILD_LIST = ANDROID2_URL + "book/getChildColumnData.jsp?labelId=%1$s&columnChildId=%2$s&labelListNum=%3$s&labelStart=%4$s&userId=%5$s&cver=%6$s&gpid=%7$s";
    FLLOWERS_COLUM_ALL_LIST = ANDROID2_URL + "book/getRewardUserList.jsp?bookId=%1$s&rewardsListNum=%2$s&userId=%3$s&cver=%4$s&gpid=%5$s";
    FLLOWERS_NUM_LIST = ANDROID2_URL + "book/getRewardBeanList.jsp?bookId=%1$s&userId=%2$s&cver=%3$s&gpid=%4$s";
    FLLOWERS_COLUM_CHILD_LIST = ANDROID2_URL + "book/getRewardChildUserList.jsp?bookId=%1$s&rewardsType=%2$s&rewardsListNum=%3$s&rewardsStart=%4$s&userId=%5$s&cver=%6$s&gpid=%7$s";
    REWARD_COMMIT =  ANDROID2_URL + "book/AddRewardBook.jsp?bookId=%1$s&rewardstId=%2$s&rewardsNum=%3$s&userId=%4$s&cver=%5$s&gpid=%6$s";
    COMMENT_LIST =  ANDROID2_URL + "book/commentlist.jsp?userId=%1$s&bookId=%2$s&commentListNum=%3$s&commentStart=%4$s";
    // The comment text goes straight into the query string, so it must be URL-encoded before
    // formatting; an unencoded "&" would split it into a new parameter.
    PUBLISH_COMMENT_URL =  ANDROID2_URL + "book/sendcomment.jsp?userId=%1$s&bookId=%2$s&comment=%3$s&parentId=%4$s";
    AUTO_BUY_BOOK_LIST =  ANDROID2_URL + "book/getAutoBuyBookList.jsp?userId=%1$s&sinceIndex=%2$s&count=%3$s&cver=%4$s&gpid=%5$s";
    CANCEL_AUTO_BUY =  ANDROID2_URL + "book/cancelAutoBuyBook.jsp?userId=%1$s&bookIds=%2$s&cver=%3$s&gpid=%4$s";
    CHAPTER_FEED_BACK =  ANDROID2_URL + "book/AddChapFeedBack.jsp?userId=%1$s&bookId=%2$s&index=%3$s&type=%4$s&cver=%5$s&gpid=%6$s";
    FONT_LIST = ANDROID2_URL + "font/fontlist.jsp";
    IS_PROMOTION = ANDROID2_URL + "book/getIsLimitFree.jsp";
    IS_REWARD = ANDROID2_URL + "book/getBookIsPermitReward.jsp";
    RECORD_BOOKSHELF_LOG = ANDROID2_URL + "book/recordBookshelfLog.jsp?bookId=%1$s&cc=%2$s&userId=%3$s&cver=%4$s&gpid=%5$s";
    
    // Takes four arguments, with type last, after the shared userId, cver and gpid trio.
    INVITE_REG_URL = ANDROID2_URL + "book/getInviteRegisterData.jsp?userId=%1$s&cver=%2$s&gpid=%3$s&type=%4$s";
    
    // Web store pages are based on the current host; loadUrl() rebases them when the host changes
    BOOK_STORE_INDEX_URL = WEB_BOOK_STORE_URL + "store.jsp?";
    BOOK_STORE_CATEGORY_URL = WEB_BOOK_STORE_URL + "category.jsp?";
    BOOK_STORE_SEARCH_URL = WEB_BOOK_STORE_URL + "search.jsp?";
    BOOK_STORE_SEARCH_RESULT_URL = WEB_BOOK_STORE_URL + "search_result.jsp?";
    BOOK_STORE_BOOK_DETAIL_URL = WEB_BOOK_STORE_URL + "detail.jsp?";
    BOOK_STORE_RANKS_URL = WEB_BOOK_STORE_URL + "ranks.jsp?";
    BOOK_STORE_SALE_URL = WEB_BOOK_STORE_URL + "sale.jsp?";
    BOOK_STORE_REWARD_URL = WEB_BOOK_STORE_URL + "reward.jsp?";
    BOOK_STORE_COMMENT_URL = WEB_BOOK_STORE_URL + "comment.jsp?";
    BOOK_STORE_TOPIC_URL = WEB_BOOK_STORE_URL + "topic.jsp?";
    BOOK_STORE_WEB_CATEGORY_URL = WEB_BOOK_STORE_URL + "category_books.jsp?";
    BOOK_STORE_WEB_CHANNEL_URL = WEB_BOOK_STORE_URL + "channel.jsp?";
    BOOK_STORE_WEB_CHANNEL_URL1 = WEB_BOOK_STORE_URL + "channel_list1.jsp?";
    BOOK_STORE_WEB_CHANNEL_URL2 = WEB_BOOK_STORE_URL + "channel_list2.jsp?";
    BOOK_STORE_WEB_CHANNEL_URL3 = WEB_BOOK_STORE_URL + "channel_list3.jsp?";
  }


  public static final void setIpHost(String str){
    IP_HOST = str;
    // Must run after the assignment, because loadUrl reads IP_HOST to rebuild every derived field.
    loadUrl();
  }

  /**
   * Restores the same host literal the static initializer uses, and loadUrl repeats the
   * initializer's assignments, so afterwards the host-based fields hold their startup values
   * again.
   */
  public static final void resetIpHost(){
    IP_HOST = "app.example";
    loadUrl();
  }

  /**
   * Recomputes every host-dependent field from the current IP_HOST. Its list of assignments
   * mirrors the static initializer, so a new field has to be added in both places. A field missing
   * from the initializer is null at startup, and one missing here stays on the old host after a
   * switch.
   */
  private static void loadUrl(){
    // The four bases are rebuilt first, because every later assignment reads them. Moving a
    // derived field above this block would join it to the previous host.
    HTTP_IP_HOST = "http://" + IP_HOST;
    INDEX = HTTP_IP_HOST + "/index.jsp";
    ANDROID_URL = HTTP_IP_HOST + "/android/";
    ANDROID2_URL = HTTP_IP_HOST + "/android2/";
    WEB_BOOK_STORE_URL = HTTP_IP_HOST + "/ios/";
    FONT_HOST = HTTP_IP_HOST;

    SEARCH_URL = ANDROID_URL + "book/search.jsp";
    RECOMMEND_URL = ANDROID2_URL + "book/getRecommendBook.jsp?bookId=%1$s";
    // Reassigned with the same literal, so its value is identical before and after any host
    // change.
    BOOK_SHARE_URL = "http://app.example/android2/share/share.jsp?bookId=%1$s&scheme=%2$s";
    SOLR_SUGGEST = HTTP_IP_HOST + "/solr/suggest/";
    BOOK_COVER_URL = HTTP_IP_HOST + "/kona/wap/cmsimg/img.jsp?id=";
    BOOKSTORE_MAIN_URL = ANDROID_URL + "new/index.jsp";
    BARGAIN_PRICE_URL = ANDROID_URL + "new/tj_list.jsp";
    SORT_URL = ANDROID_URL + "new/fenlei.jsp";
    RANKING_URL = ANDROID_URL + "new/paihang.jsp";
    INIT_USER_URL = ANDROID_URL + "registeredUser/defaultreg.jsp?";
    LOGIN_AGAIN_URL = ANDROID_URL + "login/login_again.jsp?";
    USER_LOGOUT_URL = ANDROID_URL + "login/logout.jsp?";
    SEND_READ_LOG_URL = ANDROID_URL + "book/recordChapterRead.jsp";
    BIND_USER_URL = ANDROID_URL + "registeredUser/connectreg.jsp?";
    GET_USER_URL = ANDROID_URL + "registeredUser/queryuser.jsp?";
    UPDATE_USER_URL =  ANDROID_URL + "registeredUser/edituser.jsp?";
    CHECK_SING_STATUS_USER_URL =  ANDROID_URL + "new/getSignStatus.jsp?";
    VERIFICATIONCODE_URL =  ANDROID_URL + "registeredUser/verificationCode.jsp?";
    MENULEFT_URL =  ANDROID_URL + "book/drawerlayoutsubhead.jsp?";
    CONNECTLOGIN_URL =  ANDROID_URL + "login/connectlogin.jsp?";
    MESSAGE_URL =  ANDROID_URL + "feedback/feedmessage.jsp?";
    DISCOUNT_URL = ANDROID_URL + "book/discount.jsp";
    REG_URL = ANDROID_URL + "registeredUser/registered.jsp?";
    FEEDBACK_URL =  ANDROID_URL + "feedback/feedback.jsp?";
    FORGOT_PASSWORD_URL =  ANDROID_URL + "login/forgotPassword.jsp?";
    CHECKUPDATE_URL =  ANDROID_URL + "feedback/feedversion.jsp?";
    BOOKINFO_URL = ANDROID2_URL + "book/getBookInfo.jsp";
    BOOK_DOWNLOAD_URL =  ANDROID_URL + "charge/bookcharge.jsp?";
    BOOK_DOWNLOAD_URL_PARAMS =  ANDROID_URL + "charge/bookcharge.jsp?user_key=%1$s&bookId=%2$s&chapId=%3$s&type=%4$s&downloadtype=%5$s&mobilenumber=%6$s&userId=%7$s&cver=%8$s&gpid=%9$s";
    BOOK_DOWNLOADFRREE_URL = ANDROID_URL + "book/downloadfeenew.jsp?";
    BOOK_DOWNLOADFRREE_URL_PARAMS = ANDROID_URL + "book/downloadfeenew.jsp?bookId=%1$s&type=%2$s&downloadtype=%3$s&user_key=%4$s&chapId=%5$s&mobilenumber=%6$s&userId=%7$s&cver=%8$s&gpid=%9$s";
    BOOK_VIPPAY_URL = ANDROID_URL + "charge/vippay.jsp?";
    BOOK_VIPPAY_URL_PARAMS = ANDROID_URL + "charge/vippay.jsp?user_key=%1$s&mobilenumber=%2$s&bookId=%3$s&chapId=%4$s&autoBuy=%5$s&downloadtype=%6$s&cc=%7$s&userId=%8$s&cver=%9$s&gpid=%10$s";
    SEARCH_BOOK_URL = ANDROID_URL + "book/search_list.jsp?";
    SEARCH_BOOK_KEY_URL = ANDROID_URL + "book/searchWord.jsp";
    BOOK_CHAPTER_URL = ANDROID_URL + "book/downloadbookinfo.jsp?";
    BOOK_CHAPTER_URL_PARAMS = ANDROID_URL + "book/downloadbookinfo.jsp?bookId=%1$s";
    BOOK_CHEACK_CHAPTER_URL = ANDROID_URL + "book/downloadupdate.jsp?";
    BOOK_BUY_URL =  ANDROID_URL + "new/mybuy.jsp?";
    ADD_BOOK_SHARE_URL = ANDROID2_URL + "book/AddBookShare.jsp?userId=%1$s&cver=%2$s&gpid=%3$s&bookId=%4$s&sharetype=%5$s&messagetype=%6$s";
    BOOK_RECHARGE_URL =  ANDROID_URL + "charge/recharge.jsp?";
    BOOK_RECHARGE_SUCCESS_URL =  ANDROID_URL + "charge/smsfill-new_success.jsp?mobilenumber=%1$s&cver=%2$s&gpid=%3$s";
    BOOK_RECHARGE_FAIL_URL =  ANDROID_URL + "charge/smsfill-new_fail.jsp?mobilenumber=%1$s&cver=%2$s&gpid=%3$s";
    BOOK_RECHARGE_RECORD_URL =  ANDROID_URL + "new/chargerecord.jsp?";
    SMS_RECHARGE_RECORD_URL =  ANDROID_URL + "chargenew/smsfill-success.jsp?";
    ZFB_RECHARGE_RECORD_URL =  ANDROID_URL + "chargenew/zfbfill-success.jsp?";
    BOOK_CONSUME_URL =  ANDROID_URL + "new/orderflow.jsp?";
    BOOK_CONSUME_YD_URL =  ANDROID_URL + "new/orderflow4cmread.jsp?";
    PUSHMESSAGE_URL =  ANDROID_URL + "pushmessage/pushmessage.jsp?";
    PUSHREPORT_URL =  ANDROID_URL + "pushmessage/pushreport.jsp?";
    SIGNIN_URL =  ANDROID_URL + "new/signin.jsp";
    ACTIVITY_URL =  ANDROID2_URL + "task/userTask.jsp?userId=%1$s";
    GIF_URL = ANDROID2_URL + "coupon/index.jsp?userId=%1$s";
    // Rebuilt with the new base but with the same fixed query string.
    INVITEREG_URL =  ANDROID2_URL + "task/taskDetail.jsp?taskid=16";
    GET_SPLASHIMG_URL =  ANDROID2_URL + "book/getAppStartData.jsp";
    MYFEEDBACK_URL =  ANDROID2_URL + "feedback/addfeedback.jsp?";
    MYFEEDBACKANSWER_URL =  ANDROID2_URL + "feedback/feedbacklist.jsp?";
    EDITORLIST_URL =  ANDROID2_URL + "usercenter/editorlist.jsp?";
    REEDITORLIST_URL =  ANDROID2_URL + "usercenter/editordetaillist.jsp?";
    SYNCLOUDBOOK_URL =  ANDROID2_URL + "bookshelf/bookshelf_sync.jsp?";
    BOOKRECOMMEND_URL =  ANDROID2_URL + "book/getBookshelfRecommend.jsp?";
    NOTIFICATIONCENTER_URL =  ANDROID2_URL + "usercenter/messagecenter.jsp";

    BOOKSTOREHOME_URL =  ANDROID2_URL + "book/getBookStore.jsp";
    BOOKBOUTIQUE_URL =  ANDROID2_URL + "book/getBookStoreBoutique.jsp";
    ANSWER = ANDROID2_URL+"usercenter/qwdt/index.jsp";

    BOOKINFOHOME_URL =  ANDROID2_URL + "book/getBookDetail.jsp?";
    OTHERBOOKLIST_URL =  ANDROID2_URL + "book/getOtherBookList.jsp?";
    BOOKCHANNELHOME_URL =  ANDROID2_URL + "book/getChannelData.jsp?";
    BOOKCATEGORYHOME_URL = ANDROID2_URL + "book/getCategoryList.jsp";
    BOOKCATEGORYHOTLABEL_URL = ANDROID2_URL + "book/getCategoryRotateLable.jsp";
    BOOKSPRICEHOME_URL = ANDROID2_URL + "book/getSpecialPriceBook.jsp";
    BOOKNEWSPRICEHOME_URL = ANDROID2_URL + "book/getSpecialPriceBookNew.jsp";
    BOOKSPECIALLISTHOME_URL = ANDROID2_URL + "book/getSpecialList.jsp";
    BOOKSPECIALINFO_URL =  ANDROID2_URL + "book/getSpecialBookList.jsp?";
    // Rebuilt like the others, so it follows the new host.
    BOOKRANKLIST_URL =  ANDROID2_URL + "book/xxx.jsp?";
    CATALOGUE_STORE_LIST =  ANDROID2_URL + "book/getItemlist.jsp?bookId=%1$s&catalogStart=%2$s&catalogNum=%3$s&sort=%4$s";
    PHOTO_URL_NEW =  ANDROID2_URL + "usercenter/getuserimg.jsp?userid=%1$s";
    UPLOAD_PHOTO_URL =  ANDROID2_URL + "usercenter/uploaduserheaderimg.jsp?uid=%1$s";
    RANK_ALL_LIST =  ANDROID2_URL + "book/getRankAllDataList.jsp?rankDataId=%1$s&rankListNum=%2$s&userId=%3$s&cver=%4$s&gpid=%5$s";
    RANK_CHILD_LIST =  ANDROID2_URL + "book/getRankDataList.jsp?rankDataId=%1$s&rankDateType=%2$s&rankDataStart=%3$s&rankDataNum=%4$s&userId=%5$s&cver=%6$s&gpid=%7$s";
    // Reassigned with the same literal host, so the suggestion query does not follow setIpHost.
    SUGGEST = "http://app.example/solr/core2/select/?q=%1$s*&version=%2$s&start=0&rows=10&wt=json&fl=id,title";
    SEARCH_PAGE_URL =  ANDROID2_URL + "book/getHotSearchList.jsp?type=%1$s&userId=%2$s&cver=%3$s&gpid=%4$s";
    SEARCH_RESULT_URL =  ANDROID2_URL + "book/getSearchList.jsp?keyWord=%1$s&start=%2$s&num=%3$s&userId=%4$s&cver=%5$s&gpid=%6$s";
    LABEL_COLUM_ALL_LIST = ANDROID2_URL + "book/getColumnData.jsp?labelId=%1$s&labelListNum=%2$s&userId=%3$s&cver=%4$s&gpid=%5$s";
    LABEL_COLUM_CHILD_LIST = ANDROID2_URL + "book/getChildColumnData.jsp?labelId=%1$s&columnChildId=%2$s&labelListNum=%3$s&labelStart=%4$s&userId=%5$s&cver=%6$s&gpid=%7$s";
    FLLOWERS_COLUM_ALL_LIST = ANDROID2_URL + "book/getRewardUserList.jsp?bookId=%1$s&rewardsListNum=%2$s&userId=%3$s&cver=%4$s&gpid=%5$s";
    FLLOWERS_NUM_LIST = ANDROID2_URL + "book/getRewardBeanList.jsp?bookId=%1$s&userId=%2$s&cver=%3$s&gpid=%4$s";
    FLLOWERS_COLUM_CHILD_LIST = ANDROID2_URL + "book/getRewardChildUserList.jsp?bookId=%1$s&rewardsType=%2$s&rewardsListNum=%3$s&rewardsStart=%4$s&userId=%5$s&cver=%6$s&gpid=%7$s";
    REWARD_COMMIT =  ANDROID2_URL + "book/AddRewardBook.jsp?bookId=%1$s&rewardstId=%2$s&rewardsNum=%3$s&userId=%4$s&cver=%5$s&gpid=%6$s";
    COMMENT_LIST =  ANDROID2_URL + "book/commentlist.jsp?userId=%1$s&bookId=%2$s&commentListNum=%3$s&commentStart=%4$s";
    // Same unencoded insertion as at startup, so callers still have to encode the comment text.
    PUBLISH_COMMENT_URL =  ANDROID2_URL + "book/sendcomment.jsp?userId=%1$s&bookId=%2$s&comment=%3$s&parentId=%4$s";
    AUTO_BUY_BOOK_LIST =  ANDROID2_URL + "book/getAutoBuyBookList.jsp?userId=%1$s&sinceIndex=%2$s&count=%3$s&cver=%4$s&gpid=%5$s";
    CANCEL_AUTO_BUY =  ANDROID2_URL + "book/cancelAutoBuyBook.jsp?userId=%1$s&bookIds=%2$s&cver=%3$s&gpid=%4$s";
    CHAPTER_FEED_BACK =  ANDROID2_URL + "book/AddChapFeedBack.jsp?userId=%1$s&bookId=%2$s&index=%3$s&type=%4$s&cver=%5$s&gpid=%6$s";
    FONT_LIST = ANDROID2_URL + "font/fontlist.jsp";
    IS_PROMOTION = ANDROID2_URL + "book/getIsLimitFree.jsp";
    IS_REWARD = ANDROID2_URL + "book/getBookIsPermitReward.jsp";
    RECORD_BOOKSHELF_LOG = ANDROID2_URL + "book/recordBookshelfLog.jsp?bookId=%1$s&cc=%2$s&userId=%3$s&cver=%4$s&gpid=%5$s";
    
    // Keeps the same four-argument order as in the static initializer, so callers do not need to
    // change the order after a host switch.
    INVITE_REG_URL = ANDROID2_URL + "book/getInviteRegisterData.jsp?userId=%1$s&cver=%2$s&gpid=%3$s&type=%4$s";
    
    // These pages are built on WEB_BOOK_STORE_URL, which was reset at the top of this method, so
    // they have to stay below that assignment to pick up the new host.
    BOOK_STORE_INDEX_URL = WEB_BOOK_STORE_URL + "store.jsp?";
    BOOK_STORE_CATEGORY_URL = WEB_BOOK_STORE_URL + "category.jsp?";
    BOOK_STORE_SEARCH_URL = WEB_BOOK_STORE_URL + "search.jsp?";
    BOOK_STORE_SEARCH_RESULT_URL = WEB_BOOK_STORE_URL + "search_result.jsp?";
    BOOK_STORE_BOOK_DETAIL_URL = WEB_BOOK_STORE_URL + "detail.jsp?";
    BOOK_STORE_RANKS_URL = WEB_BOOK_STORE_URL + "ranks.jsp?";
    BOOK_STORE_SALE_URL = WEB_BOOK_STORE_URL + "sale.jsp?";
    BOOK_STORE_REWARD_URL = WEB_BOOK_STORE_URL + "reward.jsp?";
    BOOK_STORE_COMMENT_URL = WEB_BOOK_STORE_URL + "comment.jsp?";
    BOOK_STORE_TOPIC_URL = WEB_BOOK_STORE_URL + "topic.jsp?";
    BOOK_STORE_WEB_CATEGORY_URL = WEB_BOOK_STORE_URL + "category_books.jsp?";
    BOOK_STORE_WEB_CHANNEL_URL = WEB_BOOK_STORE_URL + "channel.jsp?";
    BOOK_STORE_WEB_CHANNEL_URL1 = WEB_BOOK_STORE_URL + "channel_list1.jsp?";
    BOOK_STORE_WEB_CHANNEL_URL2 = WEB_BOOK_STORE_URL + "channel_list2.jsp?";
    // Last of the web store pages. After this line every host-based field reflects the new
    // IP_HOST, while the literal-host fields keep the default host.
    BOOK_STORE_WEB_CHANNEL_URL3 = WEB_BOOK_STORE_URL + "channel_list3.jsp?";
  }
}
