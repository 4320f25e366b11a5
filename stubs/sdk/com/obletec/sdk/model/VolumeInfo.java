// Stand-in for the obletec SDK's VolumeInfo: a volume of a content-service book and its chapters.
package com.obletec.sdk.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VolumeInfo implements Serializable {
	private ArrayList<ChapterInfo> chapterList = new ArrayList<ChapterInfo>();

	public List<ChapterInfo> getChapterList() {
		return chapterList;
	}
}
