/*
 * Holds a public chapter index, start page index, page count and pageProgress long array, with no
 * checks.
 */
package com.renroro.app.reader.dao.beans;

import java.io.Serializable;

public class ChapterInfo implements Serializable {
    private static final long serialVersionUID = 6285349572093270434L;

    public int chapterIndex;
    public int startPageIndex;
    public int pageCount;

    public long[] pageProgress;
}
