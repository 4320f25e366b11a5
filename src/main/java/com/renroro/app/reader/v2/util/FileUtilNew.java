/*
 * Reads a whole stream into memory in 4 KB chunks and decodes it as UTF-8.
 */
package com.renroro.app.reader.v2.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtilNew {

    /** 读完并关闭流，按UTF-8转成字符串 */
    public static String toString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
        in.close();
        // Decoding runs only after all bytes are collected, so multibyte characters split across
        // chunk borders still decode correctly.
        return out.toString("UTF-8");
    }
}
