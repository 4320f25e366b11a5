/*
 * Binds BookRewardsBeanResp entries to a plain list of recent rewards, showing name, level, amount
 * and a friendly time, with no rank badge. Rows are reused through a holder kept in the view tag.
 * Each bind also sets the divider's visibility, so recycled rows do not carry it over.
 */
package com.renroro.app.reader.dataAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.response.beans.BookRewardsBeanResp;
import com.renroro.app.reader.utils.StringUtils;

import java.util.List;

public class FollowersNewerListAdapter extends BaseAdapter {

    private Context context;
    private List<BookRewardsBeanResp> listItems;// 数据集合
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;

    /**
     * Holder that looks up the row's child views once, at inflation time.
     */
    private class ListItemView { // 自定义控件集合
        public Button btnCover;
        public TextView tvLv;
        public TextView tvName;
        public TextView tvDou;
        public TextView tvTime;
        public View driver;

        public ListItemView(View view) {
            btnCover = (Button) view.findViewById(R.id.btnCover);
            tvLv = (TextView) view.findViewById(R.id.tvLv);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvDou = (TextView) view.findViewById(R.id.tvDou);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            driver = view.findViewById(R.id.driver);
        }
    }

    /**
     * 实例化Adapter
     * 
     * @param context
     * @param data
     * @param resource
     */
    public FollowersNewerListAdapter(Context context, List<BookRewardsBeanResp> data, int resource) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.itemViewResource = resource;
        this.listItems = data;
    }

    public int getCount() {
        return listItems.size();
    }

    public Object getItem(int arg0) {
        return listItems.get(arg0);
    }

    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * 滚动时一般会调用
     * 
     * @param position
     * @param convertView
     * @param parent
     *            ListView
     * @return
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView = null;
        if (convertView == null) {
            convertView = listContainer.inflate(this.itemViewResource, null); // 获取list_item布局文件的视图
            // Rows are set non-clickable whether newly inflated or recycled.
            convertView.setClickable(false);
            listItemView = new ListItemView(convertView);
            convertView.setTag(listItemView);// 设置控件集到convertView
        } else {
            convertView.setClickable(false);
            listItemView = (ListItemView) convertView.getTag();
        }
        BookRewardsBeanResp rewards = listItems.get(position);
        listItemView.tvName.setText(rewards.rewardsName);

        listItemView.tvLv.setText(rewards.rewardsLv);

        // The amount text wraps the count, e.g. rewardsNum 20 gives "打赏20书豆".
        listItemView.tvDou.setText("打赏" + rewards.rewardsNum + "书豆");
        // rewardsTime is first turned into its string form with String.valueOf, because
        // friendly_time1 is called with a String.
        listItemView.tvTime.setText(StringUtils.friendly_time1(String.valueOf(rewards.rewardsTime)));
        // The last row's divider is made INVISIBLE, so it still takes its space and row heights
        // stay equal.
        if (position == getCount() - 1) {
            listItemView.driver.setVisibility(View.INVISIBLE);
        } else {
            listItemView.driver.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
