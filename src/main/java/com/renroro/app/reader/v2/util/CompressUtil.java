package com.renroro.app.reader.v2.util;

import com.renroro.app.reader.utils.StorageUtils;

/**
 * upzipFile 沿用 utils.CompressUtil；章节文件从解压目录移到书籍目录并改名为章节序号
 */
public class CompressUtil extends com.renroro.app.reader.utils.CompressUtil {

    public static void changeFileName2Index(String zipDir, String bookId, String downloadInfo) {
        // Both directories get a trailing slash added here, so callers pass zipDir and bookId
        // without one.
        renameChapters(zipDir + "/", StorageUtils.ONLINE_FILE_ROOT + bookId + "/", downloadInfo);
    }
}
