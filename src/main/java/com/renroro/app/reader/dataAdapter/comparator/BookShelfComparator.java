/*
 * Orders BookColumn entries by last read time, most recent first: the larger time returns -1 so it
 * sorts ahead, and equal times return 0.
 */
package com.renroro.app.reader.dataAdapter.comparator;

import com.renroro.app.reader.dao.beans.BookColumn;

import java.util.Comparator;

public class BookShelfComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
        BookColumn one=(BookColumn)obj1;
        BookColumn two = (BookColumn)obj2;
        //排序
        if(one.getLastReadTime()<two.getLastReadTime()){
            return 1;
        }else if(one.getLastReadTime()>two.getLastReadTime()){
            return -1;
        }else{
            return 0;
        }
    }

}
