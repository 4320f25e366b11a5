/*
 * Accepts only names ending in ".epub" or ".txt", ignoring case. Because only the name is checked,
 * directories without such a suffix are rejected too.
 */
package com.renroro.app.reader.fileBrower;

import java.io.File;
import java.io.FilenameFilter;

public class MyFilenameFilter implements FilenameFilter {


    public boolean accept(File dir, String name) {
        boolean flag = false;
        if ((name.toLowerCase().endsWith(".epub")) || (name.toLowerCase().endsWith(".txt"))) {
            flag = true;
        }
        return flag;
    }
}
