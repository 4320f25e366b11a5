/*
 * Process-wide static maps holding Downloader objects and in-progress URLs, each URL mapped to
 * itself.
 */
package com.renroro.app.reader.download;

import java.util.HashMap;
import java.util.Map;

public class DownLoadConstant {

    public static Map<String,Downloader> downloaders=new HashMap<String,Downloader>();

	public static Map<String,String> downloadingUrls=new HashMap<String,String>();

}
