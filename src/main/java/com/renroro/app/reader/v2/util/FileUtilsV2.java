/*
 * Copies an input stream to a file in 8 KB chunks, creates missing parent directories, and closes
 * both streams after a full copy.
 */
package com.renroro.app.reader.v2.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtilsV2 {

    /** 把流写到path(自动建上级目录)，append为true时追加 */
    public static void writeFile(String path, InputStream in, boolean append) throws IOException {
        File file = new File(path);
        // getParentFile is null for a bare file name, so path must include a directory.
        file.getParentFile().mkdirs();
        // With append false, an existing file is truncated.
        FileOutputStream out = new FileOutputStream(file, append);
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        out.close();
        in.close();
    }
}
