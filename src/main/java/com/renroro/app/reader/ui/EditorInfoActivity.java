/*
 * Shows one editor's profile and a grid of the books that editor recommends, and opens a book's
 * detail screen when a cover is tapped. onCreate reads editorId, editorName and editorHeaderUrl
 * from the launching intent, fills the header and starts the list request. On a "0000" infocode
 * the response handler stores the book list, background URL and intro text in activity fields and
 * posts message 1, and initDateActivity then binds them. An unparsed body, any other infocode or a
 * network failure posts message 0, which only shows a toast.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.ReEditorListInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 编辑推荐
 */
public class EditorInfoActivity extends SwipeBackActivity {
    /**
     * Read from the launching intent in onCreate; editorId is the parameter sent with the
     * recommendation request.
     */
    private String editorId ;
    private String editorHeaderUrl ;
    private String editorName ;
    /**
     * editorBgUrl and editorContent are set only by a successful response, so on failure they stay
     * null and initDateActivity skips them.
     */
    private String editorBgUrl ;
    private String editorContent ;

    private Context mContext;
    private SwipeBackLayout mSwipeBackLayout;

    private ImageView editor_logo ;
    private TextView editor_content ;
    private TextView editor_name ;
    private TextView ver_name ;
    private RelativeLayout editor_bg;

    /**
     * Starts empty but is replaced by the response's list, which may be null; the adapter and
     * click listener read this field directly.
     */
    private List<BookInfo> editorBookList = new ArrayList<BookInfo>();

    private ReEditorListInfoResp mReEditorListInfoResp;

    private EditorRecommentListAdapter mAdapter;

    /**
     * Created with the no-argument constructor, so messages run on the thread that built the
     * activity. what 0 shows the failure toast, what 1 binds the fetched data, and other values
     * are ignored.
     */
    private Handler mLoadingDialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(mContext, "数据获取失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 1:
                    initDateActivity();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        mContext = this;

        // A missing extra leaves the field null; a null or empty header URL skips the logo load
        // below.
        editorId = getIntent().getStringExtra("editorId");
        editorName = getIntent().getStringExtra("editorName");
        editorHeaderUrl = getIntent().getStringExtra("editorHeaderUrl");


        setContentView(R.layout.editor_info_layout);

        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.title_edit)).setText(""+editorName);
        findViewById(R.id.title_right).setVisibility(View.GONE);


        editor_name = (TextView)findViewById(R.id.editor_name);
        editor_content = (TextView)findViewById(R.id.editor_content);
        editor_bg = (RelativeLayout)findViewById(R.id.editor_bg);
        editor_logo = (ImageView) findViewById(R.id.editor_logo);

        if(!TextUtils.isEmpty(editorHeaderUrl)){
            ImageLoaderLocal loader = new ImageLoaderLocal();
            // The constant 2 is passed through unchanged to ImageLoaderLocal.
            loader.loadDrawablePhoto(editorHeaderUrl,editor_logo, 2);
        }
        editor_name.setText(editorName);

        // The request is asynchronous, so the background, intro text and grid are filled later
        // through the handler.
        getEditorRecommentList();
    }

    /**
     * 适配界面数据
     */
    public void initDateActivity() {

        // Each part is bound only when present; an empty or null value leaves the layout's default
        // in place.
        if(!TextUtils.isEmpty(editorBgUrl)){
            ImageLoaderLocal loader = new ImageLoaderLocal();
            loader.loadDrawableView(editorBgUrl,editor_bg);
        }
        if(!TextUtils.isEmpty(editorContent)){
            editor_content.setText(" "+editorContent);
        }

        GridView gridview = (GridView) findViewById(R.id.gridview);
        gridview.setSelector(R.drawable.grid_selector);
        // With a null or empty list, no adapter or click listener is attached, so the grid stays
        // blank.
        if (editorBookList != null && editorBookList.size() != 0) {
            mAdapter = new EditorRecommentListAdapter(this);
            gridview.setAdapter(mAdapter);
            gridview.setOnItemClickListener(new ItemClickListener());
        }
    }

    /**
     * 编辑推荐列表数据
     */
    public void getEditorRecommentList() {
        RequestHttpClient.getInstance().getEditorRecommentList(
                new EditorRecommentResponseHandler(mContext),editorId);
    }

    // 编辑推荐书籍适配器
    private class EditorRecommentListAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public EditorRecommentListAdapter(Context pContext) {
            this.mInflater = LayoutInflater.from(pContext);
        }

        @Override
        public int getCount() {
            // The count is read from the field on every call, so it follows whatever list is
            // currently assigned.
            return editorBookList.size();
        }

        @Override
        public Object getItem(int position) {
            return editorBookList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = null;
            ViewHolder holder = null;
            if (getCount() == 0) {
                return rowView;
            }
            // Get reference to ImageView from item layout

            if (convertView == null) {
                convertView = mInflater
                        .inflate(R.layout.girdview_item_layout, null);
                holder = new ViewHolder();
                holder.ItemImage = (ImageView) convertView
                        .findViewById(R.id.ItemImage);

                holder.ItemText = (TextView) convertView
                        .findViewById(R.id.ItemText);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BookInfo bookInfo = editorBookList.get(position);

            // A book with no cover URL gets the bundled book_bg image decoded from resources
            // instead of a network load.
            if (TextUtils.isEmpty(bookInfo.bookCoverUrl)) {
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.book_bg);
                holder.ItemImage.setImageBitmap(bitmap);
            } else {
                // Set the ImageView thumbnail
                ImageLoaderLocal loader = new ImageLoaderLocal();
                loader.loadDrawable(bookInfo.bookCoverUrl, holder.ItemImage);
            }
            if (!TextUtils.isEmpty(bookInfo.bookName)) {
                holder.ItemText.setText(bookInfo.bookName);
            }

            rowView = convertView;
            return rowView;
        }
    }

    private static class ViewHolder {
        private ImageView ItemImage;
        private TextView ItemText;
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // PocketreadingApplication.cc is reset to an empty string before the detail screen
            // opens.
            PocketreadingApplication.cc = "";
            Intent mIntent = new Intent(mContext, BookInfoActivity.class);
            // The grid position indexes the same list the adapter renders, so it picks the tapped
            // book's id.
            mIntent.putExtra("bookId", editorBookList.get(position).bookId);
            startActivity(mIntent);

        }

    }
    /**
     * 编辑推荐
     */
    class EditorRecommentResponseHandler extends CommonResponseHandler {

        public EditorRecommentResponseHandler(Context mContext) {
            super(mContext);
        }

        @Override
        public void onSuccess(String content) {
            // The parent handler runs first, then the raw body is logged before parsing.
            super.onSuccess(content);
            LogUtil.e("reader",content);
            mReEditorListInfoResp = (ReEditorListInfoResp) parserGson(content,
                    ReEditorListInfoResp.class);
            // Only an infocode of exactly "0000" counts as success; a null parse result or any
            // other code goes to the failure branch.
            if (mReEditorListInfoResp != null
                    && !TextUtils.isEmpty(mReEditorListInfoResp.getInfocode())
                    && "0000".equals(mReEditorListInfoResp.getInfocode())) {
                editorBookList = mReEditorListInfoResp.editorBookList;
                editorBgUrl = mReEditorListInfoResp.editorBgUrl;
                editorContent = mReEditorListInfoResp.editorContent;
                // All three fields are assigned before the message is sent, so initDateActivity
                // sees the complete result when it runs.
                mLoadingDialogHandler.sendEmptyMessage(1);
            } else {
                mLoadingDialogHandler.sendEmptyMessage(0);
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // Failure posts message 0 before handing control to the parent handler.
            mLoadingDialogHandler.sendEmptyMessage(0);
            super.onFailure(error, content);
        }

    }
}
