/*
 * One section of a book detail page, holding a type and a title. It also carries a single book,
 * its catalog summary, related book lists, rewards, labels and comments.
 */
package com.renroro.app.reader.response.beans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BookInfoHomeItemResp implements Serializable {


	private static final long serialVersionUID = 1406765096387038976L;

	
	public String type = "";
	
	public String title = "";
	
	@SerializedName("bookInfoData")
	public BookInfo bookInfoData;
	
	/**
	 * The JSON key bookCatalogList maps to a single BookCataLogInfo object, not a list.
	 */
	@SerializedName("bookCatalogList")
	public BookCataLogInfo mBookCataLogInfo;
	
	@SerializedName("otherRecommend")
	public List<BookInfo> mOtherRecommend;
	
	@SerializedName("boutiqueDataList")
	public List<BoutiqueDataInfoResp> boutiqueDataList;
	
	/**
	 * The JSON key channelDataList is read into specialDataList as SpecialDataInfoResp items.
	 */
	@SerializedName("channelDataList")
	public List<SpecialDataInfoResp> specialDataList;
	
	@SerializedName("rewardsList")
	public List<BookRewardsBeanResp> mRewardsList;
	
	@SerializedName("LabelList")
	public List<BookLabelInfo> mLabelList;
	
	public String commentNum;
	public String rewardsTotalNum;
	
	@SerializedName("commentList")
	public List<BookCommentInfo> mcommentList;
	
}
