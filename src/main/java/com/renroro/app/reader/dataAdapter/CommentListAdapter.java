/*
 * Binds CommentData.Comment entries to comment rows showing author, friendly time, content, level,
 * avatar and three flag badges. Rows are reused through a holder kept in the view tag. The avatar
 * is requested from RequestManager with a URL built from PHOTO_URL_NEW and the commenter id. Taps
 * on a row's comment area are passed on, by position, to the CommentClickListener given to the
 * constructor, which may be null.
 */
package com.renroro.app.reader.dataAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.bean.CommentData;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.utils.StringUtils;

import java.util.List;

/**
 * 自定义Adapter继承BaseAdapter
 */
public class CommentListAdapter extends BaseAdapter {

    private Context context;
    private List<CommentData.Comment> listItems;// 数据集合
    private LayoutInflater listContainer;// 视图容器
    private int itemViewResource;
    /**
     * Receiver for taps on a row's comment area; it may be null, in which case taps are ignored.
     */
    private CommentClickListener commentClickListener;

    /**
     * Called with the list position of the row whose comment area was tapped, so the receiver can
     * index the same data list.
     */
    public interface CommentClickListener {
        public void onComment(int position);
    }

    /**
     * Holder that performs each findViewById once per inflated row, so recycled rows skip the
     * lookups.
     */
    private class ListItemView { // 自定义控件集合
        public TextView tvLv;
        public TextView tvName;
        public TextView tvTime;
        public TextView tvDes;
        public ImageView ding_id;
        public ImageView jing_id;
        public ImageView shang_id;
        public ImageView head_icon;
        public View driver;
        public LinearLayout llComment;

        public ListItemView(View view) {
            tvLv = (TextView) view.findViewById(R.id.tvLv);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvDes = (TextView) view.findViewById(R.id.tvDes);
            ding_id = (ImageView) view.findViewById(R.id.ding_id);
            jing_id = (ImageView) view.findViewById(R.id.jing_id);
            shang_id = (ImageView) view.findViewById(R.id.shang_id);
            head_icon = (ImageView) view.findViewById(R.id.head_icon);
            driver = view.findViewById(R.id.driver);
            llComment = (LinearLayout) view.findViewById(R.id.item_comment_btn);
        }
    }

    /**
     * 实例化Adapter
     * 
     * @param context
     * @param data
     * @param resource
     * @param commentClickListener
     */
    public CommentListAdapter(Context context, List<CommentData.Comment> data, int resource, CommentClickListener commentClickListener) {
        this.context = context;
        this.listContainer = LayoutInflater.from(context); // 创建视图容器并设置上下文
        this.itemViewResource = resource;
        this.listItems = data;
        this.commentClickListener = commentClickListener;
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
        // A new row is inflated and given a holder only when nothing is recycled; otherwise the
        // holder is taken from the view tag.
        if (convertView == null) {
            convertView = listContainer.inflate(this.itemViewResource, null); // 获取list_item布局文件的视图
            listItemView = new ListItemView(convertView);
            convertView.setTag(listItemView);// 设置控件集到convertView
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }
        CommentData.Comment comment = listItems.get(position);
        // An empty or null author shows a placeholder name, while empty content and level show as
        // blank text.
        listItemView.tvName.setText(TextUtils.isEmpty(comment.getCommentAuthor()) ? "未知用户名" : comment.getCommentAuthor());
        // The raw comment time is turned into display text by StringUtils.friendly_time.
        listItemView.tvTime.setText(StringUtils.friendly_time(comment.getCommentTime()));
        listItemView.tvDes.setText(TextUtils.isEmpty(comment.getCommentContent()) ? "" : comment.getCommentContent());
        listItemView.tvLv.setText(TextUtils.isEmpty(comment.getCommentLv()) ? "" : comment.getCommentLv());

        // The logo background is set on every bind, including recycled rows, before the avatar
        // request for this commenter is started.
        listItemView.head_icon.setBackgroundResource(R.drawable.logo);
        RequestManager.loadImage(String.format(HttpRequestUrl.PHOTO_URL_NEW, comment.getCommenterId()),
                RequestManager.getImageListener(listItemView.head_icon,null,null));

        // Each badge shows only when its flag is exactly "1"; null, empty or any other value hides
        // it. The same rule repeats for the j and s flags below.
        if (!TextUtils.isEmpty(comment.getCommentD()) && "1".equals(comment.getCommentD())) {
            listItemView.ding_id.setVisibility(View.VISIBLE);
        } else {
            listItemView.ding_id.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(comment.getCommentJ()) && "1".equals(comment.getCommentJ())) {
            listItemView.jing_id.setVisibility(View.VISIBLE);
        } else {
            listItemView.jing_id.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(comment.getCommentS()) && "1".equals(comment.getCommentS())) {
            listItemView.shang_id.setVisibility(View.VISIBLE);
        } else {
            listItemView.shang_id.setVisibility(View.GONE);
        }
        // A new listener is attached on every bind and captures this call's position, so a
        // recycled row reports its current position rather than the one it was first built for.
        listItemView.llComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (commentClickListener != null) {
                    commentClickListener.onComment(position);
                }
            }
        });
        // The divider is hidden on the last row; both branches set it because recycled rows keep
        // their old state.
        if (position == getCount() - 1) {
            listItemView.driver.setVisibility(View.GONE);
        } else {
            listItemView.driver.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

}
