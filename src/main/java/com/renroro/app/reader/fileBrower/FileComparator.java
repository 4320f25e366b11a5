/*
 * Sorts file entries so that directories come before files, and entries of the same kind are
 * ordered by a case-sensitive comparison of Name.
 */
package com.renroro.app.reader.fileBrower;

import java.util.Comparator;

public class FileComparator implements Comparator<FileInfo> {

	@Override
	public int compare(FileInfo f1, FileInfo f2) {
		
		int cf = -1;
		if (f1.IsDirectory && !f2.IsDirectory) {
			cf = -1000;
		} else if (!f1.IsDirectory && f2.IsDirectory) {
			cf = 1000;
		} else {
			cf = f1.Name.compareTo(f2.Name);
		}
		return cf;
		
		
	}

}
