/*
 * Adapter that binds a List of FileInfo to file_item rows showing an icon, a name and a size.
 */
package com.renroro.app.reader.fileBrower;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroro.app.book.R;

import java.util.List;

public class FileAdapter extends BaseAdapter {

	private Context mContext;
	private List<FileInfo> mList;

	public FileAdapter(Context context, List<FileInfo> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.file_item, parent, false);
		FileInfo info = mList.get(position);
		((ImageView) convertView.findViewById(R.id.file_icon)).setImageResource(info.getIconResourceId());
		((TextView) convertView.findViewById(R.id.file_name)).setText(info.Name);
		((TextView) convertView.findViewById(R.id.file_size)).setText(info.IsDirectory ? "" : info.FileSize);
		return convertView;
	}
}
