/*
 * Groups the two contracts of the topic list screen: TopicView receives display commands, and
 * TopicPresenter receives user actions and data requests such as loading a page of topics.
 */
package com.renroro.app.reader.view;

import com.renroro.app.reader.response.beans.SpecialDataInfoResp;

import java.util.List;

public class TopicContact {
	
	public interface TopicView{
		void loadEnd();
		void showLayoutLoading();
		void showLayoutError();
		void showEmptyLayout();
		void showListLoadMore();
		void displayTopicList();
		void showListLoadFinished(List<SpecialDataInfoResp> bookList);
		void openTopicDetailPage(int topicId);

	}
	
	public interface TopicPresenter{
		void getTopicList();
		void searchClick();
		void loadMoreTopics(int page);
		void titleClick();
		void setTitleInfo(String title);
		void setSearchIcon(int resId);
	}
}
