/*
 * Singleton of helpers for the reading screen: chapter titles, first-read checks, and the files an
 * online book keeps on disk. Existence checks and the catalog reader look under an online storage
 * root by book id, the catalog being a JSON list of BookDir parsed with Gson. Download bodies from
 * Retrofit Responses are written to files, which other helpers unzip and rename through
 * CompressUtil. The file helpers catch their exceptions and report failure by a null return or not
 * at all, rather than throwing.
 */
package com.renroro.app.reader.v2.net.util;

import android.content.Context;
import android.content.res.Resources;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dao.beans.BookMarks;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.v2.util.CompressUtil;
import com.renroro.app.reader.v2.util.FileUtilsV2;
import com.renroro.app.reader.v2.util.GsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**
 * 阅读页辅助类
 */
public class ReaderHelper {

    private static ReaderHelper ourInstance = new ReaderHelper();

    /**
     * Chapter titles consulted by getChapTitle; it starts empty and nothing here fills it.
     */
    List<Object> chapList=new ArrayList<Object>();

    public static ReaderHelper getInstance() {
        return ourInstance;
    }

    private ReaderHelper() {
    }

    /**
     * Looks up the platform's status bar dimension by name and returns it in pixels; an identifier
     * of 0 makes getDimension throw Resources.NotFoundException.
     */
    public float getStatusBarHeight(Context context) {
        Resources resources =  context.getResources();
        int height = resources.getIdentifier("status_bar_height", "dimen",
                "android");
        return resources.getDimension(height);
    }

    public String getChapTitle(int chapIndex) {

        // While the list is empty, the bounds check fails for every index, so chapter 5 yields the
        // fallback "第5章".
        return chapList !=null && chapIndex<=chapList.size() && chapIndex>=1
                ? chapList.get(chapIndex).toString()
                :("第"+chapIndex+"章");
    }

    /**
     * A fixed chapter range string used for the first download.
     */
    public String firstDownChapArrs() {
        return "1-29";
    }

    public boolean isFirstRead(int chapterIndex, int chapterPosition) {
        // True only at the very start of the book: chapter 1 at position 0.
        return chapterIndex==1 && chapterPosition == 0;
    }

    /**
     * 检测章节是否存在
     */
    public boolean checkChapterExist(String bookId, int chapIndex) {
        // The root is joined to the book id without a separator, so it must end with one; book
        // "123", chapter 4 gives root + "123/4.kz".
        return new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + chapIndex+".kz").exists();
    }

    /**
     * 检测目录是否已经下载
     */
    public boolean checkCatalogFileExist(String bookId) {
        return new File(StorageUtils.ONLINE_FILE_ROOT + bookId+"/bookinfoall.txt") .exists();
    }

    /**
     * 获取书签列表
     */
    public List<BookMarks> getMarkList(Context context, String bookId) {
        // Copies the DAO result into a new list that the caller can change freely.
        List<BookMarks> result = new ArrayList<>();
        DaoColumn daoColumn = new DaoColumn(context, BookMarks.class);
        List<BookMarks> list = daoColumn.queryAllBookMarks(bookId);
        result.addAll(list);
        return result;
    }

    /**
     * 获取目录列表
     */
    public List<BookDir> getCatalogList(String bookId) {
        // Stays null when the catalog file is absent or cannot be parsed, so callers must check
        // for null.
        List<BookDir> list =null;
        if (checkCatalogFileExist(bookId)) {
            String strParagraph = "";
            try {
                File fileTemp = new File(Constant.BOOK_ONLINE + bookId + "/" + "bookinfoall.txt");

                byte[] byte_ref = FileUtils.getFileBytes(fileTemp);
                // The catalog file is decoded as UTF-8 before JSON parsing.
                strParagraph = new String(byte_ref, "UTF-8");
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            try {
                Gson gson = GsonUtils.getInstance().getGson();
                // If the read failed, strParagraph is still empty and Gson returns null for empty
                // input, so list stays null.
                list = gson.fromJson(strParagraph, new TypeToken<List<BookDir>>(){}.getType());
            } catch (Exception e) {
            }
        }
        return list;
    }

    /**
     * 根据返回Body保存zip
     */
    public String saveDownZip(Response response, String bookId) {
        // The current time in milliseconds becomes the file name, and only that name, without
        // folder or extension, is returned.
        String zipFileName = String.valueOf(System.currentTimeMillis());
        File fileTemp = new File(Constant.BOOK_ONLINE);
        if (!fileTemp.exists()) {
            fileTemp.mkdirs();
        }
        // The file goes under the book's temp folder, for example BOOK_ONLINE +
        // "/123/temp/<millis>.kz".
        String savePath = Constant.BOOK_ONLINE +"/"+ bookId+ "/temp/"+ zipFileName+".kz";
        try {
            // On a write error null is returned instead of a file name.
            FileUtilsV2.writeFile(savePath, response.getBody().in(), false);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return zipFileName;
    }

    /**
     * 保存验证码图片
     */
    public String savePhoneCode(Response response, String phone) {
        File fileTemp = new File(Constant.BOOK_ONLINE);
        if (!fileTemp.exists()) {
            fileTemp.mkdirs();
        }
        // The image is named after the phone number, so requests for the same number write to the
        // same path.
        String savePath = Constant.BOOK_ONLINE +"/"+ phone+ ".png";
        try {
            // Any exception from the write is swallowed and the path is still returned.
            FileUtilsV2.writeFile(savePath, response.getBody().in(), false);
        } catch (Exception e) {
        }
        return savePath;
    }

    /**
     * 章节解压
     */
    public void unZipFile(String filePath, String targetDir) {

        try {
            // Failures are swallowed, so callers get no signal that extraction did not happen.
            CompressUtil.upzipFile(filePath, targetDir);
        } catch (Exception e) {
        }
    }

    /**
     * 更改章节文件名
     */
    public void changeChapterFileName(String zipDir, String bookId, String downloadInfo) {
        try {
            // As with unZipFile, exceptions stop here and the caller is not told.
            CompressUtil.changeFileName2Index(zipDir, bookId, downloadInfo);
        } catch (Exception e) {
        }
    }
}
