/*
 * Contract for reading models: report collect success and create the book's folder.
 */
package com.renroro.app.reader.model;

public interface BookReadInterface {

	/**
	 * 检查收藏是否成功
	 * 
	 * @return
	 */
	public Boolean checkDownLoad();

	/**
	 * 建立文件夹
	 */
	public void mkBookdir();

}
