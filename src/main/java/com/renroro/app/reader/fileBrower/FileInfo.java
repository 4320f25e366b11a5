/*
 * Holds one row of a file browser: name, paths, size and selection flags, and whether the entry is
 * a directory with its file and folder counts.
 */
package com.renroro.app.reader.fileBrower;

import com.renroro.app.book.R;

import java.io.Serializable;

public class FileInfo implements Serializable {

    public String Name;
    public String Path_Name;
    public String Path;
    public String Type;
    public String FileSize;
    public long Size;
    public Boolean IsImport = false;
    public Boolean IsSelect = false;
    public boolean IsDirectory = false;
    public long FileCount = 0;
    public int FolderCount = 0;
    private static final long serialVersionUID = 6974290458075097988L;

    /**
     * Returns the folder drawable when IsDirectory is set and the document drawable otherwise.
     * Entries default to the document icon.
     */
    public int getIconResourceId() {
        int resId;
        if (IsDirectory)
            resId = R.drawable.folder2;
        else
            resId = R.drawable.doc2;
        return resId;
    }
}
