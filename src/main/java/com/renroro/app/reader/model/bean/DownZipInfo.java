/*
 * Describes a chapter download: a chapter count and a list of DownZip entries, each giving a
 * download status, chapter index and file name as strings.
 */
package com.renroro.app.reader.model.bean;

import java.util.List;

public class DownZipInfo extends BaseType {
	
    /**
     * Stored apart from chapterInfo; nothing here keeps it equal to the list's size.
     */
    private int chapterCount;
    private List<DownZip> chapterInfo;
    
	public int getChapterCount() {
		return chapterCount;
	}
	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}
	public List<DownZip> getChapterInfo() {
		return chapterInfo;
	}
	public void setChapterInfo(List<DownZip> chapterInfo) {
		this.chapterInfo = chapterInfo;
	}
    
    /**
     * Static nested, so it can be created without a DownZipInfo instance; unlike the reward and
     * rank children it does not implement Serializable.
     */
    public static class DownZip {
    	
    	private String downStatus;
    	private String chapterIndex;
    	private String chapterFileName;
		public String getDownStatus() {
			return downStatus;
		}
		public void setDownStatus(String downStatus) {
			this.downStatus = downStatus;
		}
		public String getChapterIndex() {
			return chapterIndex;
		}
		public void setChapterIndex(String chapterIndex) {
			this.chapterIndex = chapterIndex;
		}
		public String getChapterFileName() {
			return chapterFileName;
		}
		public void setChapterFileName(String chapterFileName) {
			this.chapterFileName = chapterFileName;
		}
		
    	
    }
	
}
