/*
 * List adapter for message-center items. Each row shows an avatar, title, content and a relative
 * time. When no head image URL is given, the avatar is the app logo with rounded corners;
 * otherwise ImageLoaderLocal fills the ImageView. The adapter reads the caller's list directly, so
 * the owner changes that list and then notifies the adapter.
 */
package com.renroro.app.reader.dataAdapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.model.bean.MessageNewBean;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.ImageLoaderLocal;

import java.util.List;

/**
 * 消息中心分页列表的适配器（头像、标题、内容、时间）。
 */
public class NmessagesListAdapter extends BaseAdapter {
	private Context context;
	private List<MessageNewBean> listItems;
	private LayoutInflater listContainer;
	private int itemViewResource;

	public NmessagesListAdapter(Context context, List<MessageNewBean> data, int resource) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context);
		this.itemViewResource = resource;
		this.listItems = data;
	}

	public int getCount() {
		return listItems.size();
	}

	public Object getItem(int position) {
		return listItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reuses convertView when the list supplies one, but still calls findViewById for every row,
	 * because it keeps no view holder.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = listContainer.inflate(itemViewResource, null);
		}
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
		MessageNewBean msg = listItems.get(position);
		// A fresh logo bitmap is decoded and rounded with radius 2.0 on every bind that lacks a
		// URL.
		if (TextUtils.isEmpty(msg.msgHeadUrl)) {
			ivIcon.setImageBitmap(CommonUtil.toRoundCorner(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.logo), 2.0f));
		} else {
			new ImageLoaderLocal().loadDrawableView(msg.msgHeadUrl, ivIcon);
		}
		((TextView) convertView.findViewById(R.id.tvName)).setText(msg.msgTitle);
		((TextView) convertView.findViewById(R.id.tvContent)).setText(msg.msgContent);
		String time = msg.msgTime;
		try {
			// msgTime is taken as epoch milliseconds and turned into an elapsed-time string with
			// "前" (ago) appended. If msgTime is null or not a number, the exception is swallowed
			// and the raw msgTime text is shown.
			time = CommonUtil.getTimebetween(Long.valueOf(msg.msgTime), System.currentTimeMillis()) + "前";
		} catch (Exception e) {
		}
		((TextView) convertView.findViewById(R.id.tvTime)).setText(time);
		return convertView;
	}
}
