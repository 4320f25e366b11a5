/*
 * Android instrumentation tests that drive the reader's utilities by hand, mostly logging or
 * printing results instead of asserting them. Each method stands alone and reaches the app's DAO,
 * storage, network and file helpers through getContext() or the application singleton. Several
 * depend on files at fixed paths under external storage, and testAddBookDir writes the chapter
 * list that getAddBookDir reads back. getAddBookDir and setSign do not start with "test", so the
 * JUnit 3 runner behind AndroidTestCase does not pick them up.
 */
package com.renroro.app.reader.utils;

import android.os.Environment;
import android.test.AndroidTestCase;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dao.beans.BookDirList;
import com.renroro.app.reader.dao.beans.BookDirTest;
import com.renroro.app.reader.dao.beans.BookMarks;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.BookFreeRead;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.model.bean.DownZipInfo;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Test extends AndroidTestCase{
    /**
     * Rebuilds the query string from paraStr, dropping any pair that is not a single key=value
     * with a non-empty value, then checks the given signature over the rebuilt bytes with
     * RSAUtils.verify and logs the outcome. Worked case: "a=" splits to ["a"] because String.split
     * drops trailing empty strings, so it fails the length check; "a=b=c" splits into three parts
     * and is dropped too.
     */
    public void testCopy(){
        String paraStr = "user_key=ea8a6a4fd639eebad29b1b496ac119e0&mobilenumber=76871071&bookId=34371898&chapId=362&autoBuy=1&downloadtype=1&cc=bjsj&userId=76871071&cver=2.2.2&gpid=B0000000395";
        String signStr="pEe8tiYQZo7Q5adCwqbNZ4V5OHMMTxQW12zXuJ6MOiOf7WgcsDwWQSV%2F6sh1i4Amzdu%2BypE7irZj%0Ay1GLYsVnPg%3D%3D%0A";
        StringBuffer sb = new StringBuffer();
        String[]paraArray = paraStr.split("&");
        for (int i=0; i<paraArray.length; i++){
            String paraTemp = paraArray[i];
            String[] keyValue = paraTemp.split("=");
            if (keyValue!=null&&keyValue.length==2){
                String tempValue = keyValue[1];
                if (!TextUtils.isEmpty(tempValue)){
                    if (i!=0){
                        sb.append("&");
                    }
                    sb.append(keyValue[0]).append("=").append(keyValue[1]);
                }
            }
        }
        boolean status = false;
        if (!TextUtils.isEmpty(sb.toString())){
            // The narrower UnsupportedEncodingException catch has to come before the catch of
            // Exception; in the other order the compiler rejects it as unreachable.
            try {
                byte[]origData = sb.toString().getBytes("UTF-8");
                try {
                    // The signature arrives percent-encoded, so escapes such as %2F, %2B, %3D and
                    // %0A become '/', '+', '=' and a newline before verify sees it.
                    signStr = URLDecoder.decode(signStr,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The public key is passed as text with an embedded newline; the boolean result
                // only picks which log line is written.
                status = RSAUtils.verify(origData, "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAMwy00p2eihHB6x7vBnqGasHDW9u6XVxRzxBHBZ1UQXD\nePQoJJezkpoW6itQU2UvZoHrW2hXCw8+vosXv5U6/ucCAwEAAQ==",signStr);
                if (status){
                    LogUtil.e("TEST","校验成功");
                }else{
                    LogUtil.e("TEST","校验失败");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats ADD_BOOK_SHARE_URL from the user id, client version, KONGAD_APPKEY meta value and
     * the two share fields, and queues a GsonRequest tagged "addBookShare". Both listeners do
     * nothing beyond a ret "0000" check, so the test never observes the reply.
     */
    public void testAddBookShare(){
        // The share fields live on the application singleton: they must be set before the format
        // call reads them back, and they stay set after the test.
        PocketreadingApplication.mApp.weichatShareBookId = "35843054";
        PocketreadingApplication.mApp.weichatShareType = "2";
        String addBookShareUrl = String.format(HttpRequestUrl.ADD_BOOK_SHARE_URL,
                StorageUtils.getUserLoginInfo(getContext(),"user_id"),
                CommonUtil.getCverInfo(getContext()),
                CommonUtil.getMetaValue(getContext(), "KONGAD_APPKEY"),
                PocketreadingApplication.mApp.weichatShareBookId,
                String.valueOf(PocketreadingApplication.mApp.weichatShareType));
        GsonRequest<BaseType>  addBookShareRequest = new GsonRequest<BaseType>(addBookShareUrl,BaseType.class,null,
                new Response.Listener<BaseType>() {
                    @Override
                    public void onResponse(BaseType baseType) {
                        if ("0000".equals(baseType.ret)){
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestManager.addRequest(addBookShareRequest,"addBookShare");
    }

    /**
     * Logs whether CommonUtil.checkApkExist reports the package as installed; nothing is asserted,
     * so either result passes.
     */
    public void testCheckApkExist(){
        String packageName = "com.tencent.mm11";
        boolean isResult = CommonUtil.checkApkExist(getContext(),packageName);
        LogUtil.e("Test",packageName+"----is install "+isResult);
    }
    
    /**
     * Inserts one BookMarks row through a DaoColumn bound to the BookMarks class; the values are
     * fixed, so repeated runs call insert with book "003", chapter index 2 and position 10002
     * every time.
     */
    public void testInsertBookMarks(){
        DaoColumn daoColumn = new DaoColumn(getContext(), BookMarks.class);
        BookMarks bookMarks = new BookMarks();
        bookMarks.setBookId("003");
        bookMarks.setChapter("第4章");
        bookMarks.setChapterIndex(2);
        bookMarks.setCreateTime("08-12 15:31");
        bookMarks.setProgressPosition(10002l);
        bookMarks.setSummary("hahhahahhahah ");
        daoColumn.insert(bookMarks);
    }
    /**
     * Loads a cover image from a fixed device path through ImageLoaderLocal with the arguments 100
     * and 125; the returned bitmap is discarded.
     */
    public void testImageLoader(){
        String path ="/storage/sdcard0/pocket_read/book/36105567.jpg";
        ImageLoaderLocal.getLoacalBitmap(path,100,125);
    }

    /**
     * Prints every bookmark the DAO returns for book id "00005".
     */
    public void testQueryAllBookMarks(){
        DaoColumn daoColumn = new DaoColumn(getContext(), BookMarks.class);
        List<BookMarks>bookMarksList = daoColumn.queryAllBookMarks("00005");
        for (BookMarks bookMarks:bookMarksList){
            System.out.println(bookMarks.toString());
        }
    }

    /**
     * Prints whether the DAO finds a bookmark for book "003", chapter index 2 and position 100002.
     */
    public void testIsBookMarkExist(){
        DaoColumn daoColumn = new DaoColumn(getContext(), BookMarks.class);
        boolean isExist = daoColumn.isBookMarkExist("003",2,100002l);
        if(isExist){
            System.out.println("该书签已存在");
        }else{
            System.out.println("该书签不存在");
        }
    }

    /**
     * Serializes 2000 BookDirTest entries whose positions step by 4111 (4111, 8222, … up to 2000 ×
     * 4111 = 8,222,000) and saves the JSON under id "0006"; the running total is a long.
     */
    public void testAddBookDirTest(){
        List<BookDirTest> bookDirList = new ArrayList<>();
        long temp = 0;
        for (int i = 0;i<2000;i++){
            temp+=4111;
            BookDirTest bookDirTest = new BookDirTest();
            bookDirTest.setP(temp);
            bookDirTest.setPrice(10.12);
            bookDirList.add(bookDirTest);
        }
        String chapterList = new Gson().toJson(bookDirList);
        BookInfoUtils.saveChapterList2Txt(chapterList,"0006");
    }

    /**
     * Uses the same stepping positions but as BookDir entries wrapped in a BookDirList with
     * version code 1, saved under id "0006-1"; every entry repeats the same chapter id, name and
     * price.
     */
    public void testAddBookDir(){

        BookDirList bookDirList = new BookDirList();
        List<BookDir>outerList = new ArrayList<>();
        long temp = 0;
        for (int i = 0;i<2000;i++){
            temp+=4111;
            BookDir bookDir1 = new BookDir();
            bookDir1.setChapterid("200125");
            bookDir1.setName("第二章 空中阅读");
            bookDir1.setPosition(temp);
            bookDir1.setPrice(10.12);
            outerList.add(bookDir1);
        }
        bookDirList.setVerCode(1);
        bookDirList.setChapterList(outerList);
        String chapterList = new Gson().toJson(bookDirList);
        BookInfoUtils.saveChapterList2Txt(chapterList,"0006-1");
    }
    
    /**
     * Reads ONLINE_FILE_ROOT/0006-1/bookinfo.txt as UTF-8, the id that testAddBookDir saves under,
     * and prints the chapter count and each entry. If the read throws, parsing still runs on the
     * initial text, and the null checks on the list and its chapter list guard the printing.
     */
    public void getAddBookDir(){
        String bookDirInfo = "";
        String bookId = "0006-1";
        File file = new File(StorageUtils.ONLINE_FILE_ROOT+"/"+bookId+"/bookinfo.txt");
        if (file.exists()){
            try {
                byte[]tempByte = FileUtils.getFileBytes(file);
                String dir = new String(tempByte,"UTF-8");
                bookDirInfo = dir;
            } catch (IOException e) {
                e.printStackTrace();
            }
            BookDirList bookDirList = BookDirList.parseJson2Obj(bookDirInfo);
            if (bookDirList!=null && bookDirList.getChapterList()!=null){
                System.out.println("bookDirList.getChapterList().size():::"+bookDirList.getChapterList().size());
                for (BookDir bookDir:bookDirList.getChapterList()){
                    System.out.println(bookDir.toString());
                }
            }
        }
    }

    public void testCutFile(){
        String filePath = Environment.getExternalStorageDirectory() + "/功夫神医.txt";

    }

    /**
     * Runs getTxtType on a .kz file at the external storage root and ignores its result.
     */
    public void testGetTxtType(){
        String filePath = Environment.getExternalStorageDirectory().getPath()
                +"/31982019.kz";
        CommonUtil.getInstance().getTxtType(getContext(),filePath);
    }

    /**
     * Logs the int code FileUtils.checkFileOsType returns for 3.txt.
     */
    public void testCheckBookOsType(){
        String filePath = Environment.getExternalStorageDirectory().getPath()
                +"/3.txt";
        int result = FileUtils.checkFileOsType(filePath);
        LogUtil.e("Test","result:"+result);
    }

    /**
     * Prepares two target directories under external storage and extracts 1.gz into the first with
     * CompressUtil.upzipFile.
     */
    public void testUpzipFile(){
        String filePath = Environment.getExternalStorageDirectory().getPath()
                +"/1.gz";
        String targetBaseDirName = Environment.getExternalStorageDirectory().getPath()
                +"/1";
        String filePath2 = Environment.getExternalStorageDirectory().getPath()
                +"/2.gz";
        String targetBaseDirName2 = Environment.getExternalStorageDirectory().getPath()
                +"/2";
        File targetFile = new File(targetBaseDirName);
        // File.delete removes a directory only when it is empty, so a non-empty target keeps its
        // contents and mkdirs then leaves it as it is.
        if (targetFile.exists()){
            targetFile.delete();
        }
        targetFile.mkdirs();
        File targetFile2 = new File(targetBaseDirName2);
        if (targetFile2.exists()){
            targetFile2.delete();
        }
        targetFile2.mkdirs();
        try {
            CompressUtil.upzipFile(filePath,targetBaseDirName);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Logs the file name BookFreeRead derives for the first chapter of a fixed book id.
     */
    public void testGetFirstChapterFileName(){
       String bookId = "35024184";
        BookFreeRead bookFreeRead = new BookFreeRead();
        String fileName = bookFreeRead.getFirstChapterFileName(bookId);
        LogUtil.e("Test-testGetFirstChapterFileName","fileName:"+fileName);
    }

    /**
     * Inserts a reading record for one book and reads it back by the same book id, printing it
     * when found; readTime takes the current clock, so each run stores a different value.
     */
    public void testReaderRecord(){
        DaoColumn daoColumn = new DaoColumn(getContext(),ReaderRecord.class);
        ReaderRecord record = new ReaderRecord();
        record.setBookId("35492446");
        record.setBookName("绝世武神");
        record.setAuthor("中国大兵");
        record.setChapterIndex(1);
        record.setMaxChapterIndex(600);
        record.setSend(true);
        record.setChapTotalBuy(false);

        record.setReadTime(System.currentTimeMillis());
        daoColumn.insert(record);

        ReaderRecord readerRecord = daoColumn.queryReaderRecord(record.getBookId());
        if (readerRecord!=null){
            System.out.println(readerRecord.toString());
        }

    }

    /**
     * Builds 175 entries (i from 1 to 175) and a matching "fileName_index#" list, then renames
     * each chapter file under the book directory from its file-name form to its index form. For i
     * = 1 the list gains "35492459_1#", so 35492459.kz is renamed to 1.kz.
     */
    public void testDownZipInfo(){
        String downloadInfo = "";
        List<DownZipInfo.DownZip> downZips = new ArrayList<>();
        for (int i=1;i<176;i++){
            DownZipInfo.DownZip downZip = new DownZipInfo.DownZip();
            downZip.setChapterFileName((35492458+i)+".kz");
            downZip.setChapterIndex(i+".kz");
            downZip.setDownStatus("success");
            downZips.add(downZip);
            downloadInfo+=(35492458+i)+"_"+i+"#";
        }
        String bookId = "35492446";

        // The trailing "#" yields no empty last element because split drops trailing empty
        // strings; the isEmpty check covers any empty piece between two "#".
        String[] chapterInfo = downloadInfo.split("#");
        for (int i=0;i<chapterInfo.length;i++){
            if (!TextUtils.isEmpty(chapterInfo[i])){
                String[] indexInfo = chapterInfo[i].split("_");
                String chapterFileName = indexInfo[0];
                String chapterIndex = indexInfo[1];
                File originFile = new File(StorageUtils.ONLINE_FILE_ROOT+bookId+"/"+chapterFileName+".kz");
                // A chapter whose file is not on disk is skipped.
                if (originFile.exists()){
                    originFile.renameTo(new File(StorageUtils.ONLINE_FILE_ROOT+bookId+"/"+chapterIndex+".kz"));
                    originFile.delete();
                }
            }
        }
    }

    /**
     * Times FileUtils.readFileByLines on a text file and logs whole seconds; integer division
     * turns 2500 ms into 2.
     */
    public void testReadLine(){
        long startTime = System.currentTimeMillis();
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/大主宰.txt";
        // The cast needs the application object to be a PocketreadingApplication; any other class
        // throws ClassCastException.
        PocketreadingApplication pocketreadingApplication = (PocketreadingApplication) getContext().getApplicationContext();
        FileUtils.readFileByLines(pocketreadingApplication,filePath);
        LogUtil.e("testReadLine","testReadLine---durtion:"+(System.currentTimeMillis() - startTime)/1000);
    }

    /**
     * Calls getShareLogoPath only for its side effects; the path it returns is ignored.
     */
    public void testSaveShareLogo(){
        try {
            FileUtils.getShareLogoPath(getContext());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an order string of key="value" pairs joined by "&", runs it through sign and
     * URL-encodes the result.
     */
    public void setSign(){
        String tempkey = "CRYPTO_KEY_PLACEHOLDER";

        String data= null;
        try {
            // tempdata is "zhongwen" followed by the UTF-8 percent-encoding of two Chinese
            // characters; it passes through CyptoStringUtils.decode, a URL decode and decode again
            // with the same key.
            String tempdata = "zhongwen"+ URLEncoder.encode("中文","utf-8");
            data = CyptoStringUtils.decode(tempkey, URLDecoder.decode(CyptoStringUtils.decode(tempkey, tempdata),"utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String subject = "test1";
        String body = "test2";
        String price = "0.01";
        String PARTNER = "PARTNER_ID_PLACEHOLDER";// 商户PID
        String SELLER = "seller@shop.example";// 商户收款账号

        // Every value is wrapped in double quotes, e.g. partner="…" and total_fee="0.01"; the
        // pairs after notify_url go in as literal text.
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";
        orderInfo += "&out_trade_no=" + "\"" + "201504101730451745723" + "\"";
        orderInfo += "&subject=" + "\"" + subject + "\"";
        orderInfo += "&body=" + "\"" + body + "\"";
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        orderInfo += "&notify_url=" + "\"" + "http://reader.example/android/charge/zfbNotify.jsp" + "\"";

        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";

        orderInfo += "&it_b_pay=\"30m\"";

        String sign = sign(orderInfo);
        try {
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public String sign(String content) {
        return "";
    }
    /**
     * Returns the sign_type pair in the same quoted form as the order string.
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * Generates channel codes for 1 to 999 as "B" plus the number left-padded with zeros to ten
     * digits, appends each to the META-INF/kzChannel_ prefix and logs the part after the first
     * underscore. For temp = 42 the value is "B0000000042", the property
     * "META-INF/kzChannel_B0000000042" and the logged text "B0000000042".
     */
    public void testGetChannel(){
        String metaKey = "META-INF/kzChannel_";
        int temp = 1;
        while (temp<1000) {
            String value = "";
            if (temp<=9){
                value = "B000000000"+temp;
            }else if (temp <=99){
                value =  "B00000000"+temp;
            }else if (temp<=999){
                value =  "B0000000"+temp;
            }else if (temp<=9999){
                value =  "B000000"+temp;
            }else if (temp <=99999){
                value =  "B00000"+temp;
            }
            temp++;
            String channelProperty = metaKey + value;
            String[] split = channelProperty.split("_");
            if (split != null && split.length >= 2){
                // Cutting at split[0].length() + 1 keeps everything after the first underscore, so
                // a value that itself holds an underscore comes through whole, unlike split[1].
                String substring = channelProperty.substring(split[0].length()+1);
                LogUtil.e("testGetChannel",substring);
            } else {
                LogUtil.e("testGetChannel","为空");
            }
        }

    }

    /**
     * Logs what CyptoStringUtils.decode returns for a fixed key and a fixed input string.
     */
    public void testGetDeviceUuid(){
        String value = "14FAE72DF8769A30E001A8861B314D1F3CBD2B7C1857FFBADD3012390FD678FEA3E33121B86EA994FDEA3C544F1E21D66B07CBE76701CD538E8E40FB48D90F88787CEC1BC95FD25F847B4FD75CCFDD1E0C97A253DDEF5DAD4D76F56F6FCA6FCF0C0A68C13813FD7C9CD0C45E4B1F5AE2DC0F8D269D6C931ED6C0F8387A5CF158FE314969D42765B266C04D5D1FF6EE8C51A7E48CF23025C621C0D0BC7E9AEB46";
        String decodeData = CyptoStringUtils.decode("CRYPTO_KEY_PLACEHOLDER",value);
        LogUtil.e("TEST",decodeData);

    }

    /**
     * Reads the text file line by line only when it exists, so a device without it passes quietly.
     */
    public void testCutTempFile(){
        String filePath = Environment.getExternalStorageDirectory().getPath()
                + "/1852铁血中华.txt";
        File cutFile = new File(filePath);
        if (cutFile.exists()) {
            PocketreadingApplication pocketreadingApplication = (PocketreadingApplication) getContext().getApplicationContext();
            FileUtils.readFileByLines(pocketreadingApplication,filePath);
        }
    }

    /**
     * The path a custom URL must carry is APP, a slash and an Action name exactly as spelled, e.g.
     * "app/reward".
     */
    static class AppUrl{
        public static final String APP="app";
        public Action action;
        enum Action{
            toast,
            addtoshelf,
            freetrail,
            openview,
            openbrowser,
            reward,
            postcomment,
            share,
            download,
            delfromshelf,
            deldownloadedbook

        }
    }

    /**
     * Prefix each custom URL must start with, followed by ":".
     */
    final String SCHEME = "zhulang";
    public void testCustomUrl(){
        List<String> urlList = new ArrayList<>();
        urlList.add("zhulang://app/toast");
        urlList.add("zhulang://app/addtoshelf?bookid=35008441&version=1.0.0");
        urlList.add("zhulang://app/openview?bookid=338790&cptid=621&title=%E6%89%93%E8%99%8E%E4%B8%8A%E5%B1%B1&view=chptlist&version=1.0.0");
        urlList.add("zhulang://app/openbrowser?version=1.0.0");
        urlList.add("zhulang://app/reward?bookid=35531861&amount=100&version=1.0.0");
        urlList.add("zhulang://app/postcomment?bookid=31912669&chapterindex=1&version=1.0.0");
        urlList.add("zhulang://app/share?url=http%3A%2F%2Freader.example%2Fact%2Fid%2F2333…mage=http%3A%2F%2Fi3.rd.net%2Fimg%2F0fea0c2ac13%2Fbanner.png&version=1.0.0");
        urlList.add("zhulang://app/download?bookid=23445&bookname=%E6%AD%A6%E7%A5%9E%E9%A3%8E%E6…693.jpg&author=%E5%AE%9E%E9%AA%8C%E5%B0%8F%E7%99%BD%E9%BC%A0&version=1.0.0");
        urlList.add("zhulang://app/download?bookid=2339%2C3345%2C98776%2C2234&version=1.0.0");
        urlList.add("zhulang://app/delfromshelf?bookid=23445&version=1.0.0");
        urlList.add("zhulang://app/deldownloadedbook?bookid=23445&version=1.0.0");
        for (int j = 0;j<urlList.size();j++){
            String url = urlList.get(j);
            if (url.startsWith(SCHEME+":")){
                // replaceAll takes a regex, but the prefix holds no special characters, so it is
                // removed literally wherever it occurs.
                String urlTemp = url.replaceAll(SCHEME+"://","");
                String[] appUrl = urlTemp.split("\\?");
                if (appUrl!=null&&appUrl.length!=0){
                    String appUrl2 = appUrl[0];
                    if(appUrl2.equals(AppUrl.APP+"/"+AppUrl.Action.addtoshelf.name())){
                        LogUtil.e(SCHEME,AppUrl.Action.addtoshelf.name());
                    }else if(appUrl2.equals(AppUrl.APP+"/"+AppUrl.Action.freetrail.name())){
                        LogUtil.e(SCHEME,AppUrl.Action.freetrail.name());
                    }else if(appUrl2.equals(AppUrl.APP+"/"+AppUrl.Action.openview.name())){
                        LogUtil.e(SCHEME,AppUrl.Action.openview.name());
                    }else if(appUrl2.equals(AppUrl.APP+"/"+AppUrl.Action.toast.name())){
                        LogUtil.e(SCHEME,AppUrl.Action.toast.name());
                    }else if(appUrl2.equals(AppUrl.APP+"/"+AppUrl.Action.openbrowser.name())){
                        LogUtil.e(SCHEME,AppUrl.Action.openbrowser.name());
                    }else if(appUrl2.equals(AppUrl.APP+"/"+AppUrl.Action.reward.name())){
                        LogUtil.e(SCHEME,AppUrl.Action.reward.name());
                    }else if(appUrl2.equals(AppUrl.APP+"/"+AppUrl.Action.postcomment.name())){
                        LogUtil.e(SCHEME,AppUrl.Action.postcomment.name());
                    }else if(appUrl2.equals(AppUrl.APP+"/"+AppUrl.Action.share.name())){
                        LogUtil.e(SCHEME,AppUrl.Action.share.name());
                    }else if(appUrl2.equals(AppUrl.APP+"/"+AppUrl.Action.download.name())){
                        LogUtil.e(SCHEME,AppUrl.Action.download.name());
                    }else if(appUrl2.equals(AppUrl.APP+"/"+AppUrl.Action.delfromshelf.name())){
                        LogUtil.e(SCHEME,AppUrl.Action.delfromshelf.name());
                    }else if(appUrl2.equals(AppUrl.APP+"/"+AppUrl.Action.deldownloadedbook.name())){
                        LogUtil.e(SCHEME,AppUrl.Action.deldownloadedbook.name());
                    }

                    // Values stay percent-encoded, so the multi-book download URL keeps
                    // "2339%2C3345%2C98776%2C2234" as one value; a repeated key keeps its last
                    // value, and the HashMap gives the log no fixed order. A URL without "?", such
                    // as the toast one, yields an empty map.
                    HashMap<String,String>params = new HashMap<>();
                    if (appUrl.length>1){
                        String[] paramsArray = appUrl[1].split("&");
                        for (int i=0;i<paramsArray.length;i++){
                            // Only the text between the first and second "=" is kept as the value.
                            String[] paramArray = paramsArray[i].split("=");
                            if (paramArray!=null&&paramArray.length!=0){
                                params.put(paramArray[0],paramArray[1]);
                            }
                        }
                    }
                    LogUtil.e(SCHEME,params.toString());
                }
            }
        }
    }
}
