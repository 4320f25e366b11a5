/*
 * Orders ChapterInfo objects by ascending chapter ID, comparing the Integer.valueOf results
 * numerically. The Comparator is raw, so any other element type fails with ClassCastException.
 */
package com.renroro.app.reader.dataAdapter.comparator;

import com.obletec.sdk.model.ChapterInfo;

import java.util.Comparator;

public class BookChapterIdComparator implements Comparator {

    @Override
    public int compare(Object obj1,Object obj2) {
        ChapterInfo one=(ChapterInfo)obj1;
        ChapterInfo two=(ChapterInfo)obj2;
        //排序
        if(Integer.valueOf(one.getChapterID())<Integer.valueOf(two.getChapterID())){
            return -1;
        }else if(Integer.valueOf(one.getChapterID())>Integer.valueOf(two.getChapterID())){
            return 1;
        }else{
            return 0;
        }

    }

}
