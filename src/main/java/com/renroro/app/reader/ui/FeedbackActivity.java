/*
 * Runs the feedback screen, which has two tabs: a list of common questions read from a string
 * array, and a thread of the user's own questions with replies. onCreate finds the views, attaches
 * listeners, gathers the request parameters and builds the common list, in that order. Opening the
 * own-questions tab requests past answers; its handler replaces suggestInfoList and rebuilds
 * my_answer_l through getAnswer. Submitting text adds a question row and a canned reply to
 * my_suggest_l at once, then posts the text; that handler only shows a toast. Avatars come from a
 * cached portrait file or from a background download that reports back through a Handler.
 */
package com.renroro.app.reader.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.R;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.FeedbackAnswerResp;
import com.renroro.app.reader.response.beans.FeedbackInfoResp;
import com.renroro.app.reader.response.beans.Resp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.SingleLayoutListView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class FeedbackActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * Shared between loadPhoto and the download Handler: each loadPhoto call overwrites it, and
	 * the Handler reads it only when a download ends, so it decodes whichever name was set last.
	 */
	String photoName = "";
	/**
	 * Filled by initData; the adapter reads it directly and is only created when the array has
	 * entries.
	 */
	String[] NORMAL_QA;
	private Context mContext;
	private SwipeBackLayout mSwipeBackLayout;
	private TextView normal_qa, my_qa;
	private Resp mResp;
	private FeedbackInfoResp mFeedbackInfoResp;
	private LinearLayout normal_qa_list, my_qa_list, my_suggest_l,
			my_answer_l;
	private LayoutInflater inflater;
	private EditText my_qa_et;
	private Button my_qa_btn;
	private ScrollView suggest_scroll;
	private LinearLayout default_my_qa_l;
	private TextView mEditText_answer;
	private RelativeLayout my_qa_submit;
	ImageView head_right_icon;
	/**
	 * Replaced wholesale by the answer response and may come back null, which getAnswer checks
	 * before building rows.
	 */
	List<FeedbackAnswerResp> suggestInfoList = new ArrayList<FeedbackAnswerResp>();
	/**
	 * Parameters sent with each request; they stay empty strings until getReParams runs.
	 */
	private String mobilenumber = "", content = "", versionnumber = "",
			mobiletype = "", imei = "";
	private NormalQAListAdapter mAdapter;
	private SingleLayoutListView mListView;

	/**
	 * The order matters: setOnlistener uses view fields that initview fills, and getReParams fills
	 * mobilenumber before any click can send a request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		setContentView(R.layout.feedback_layout);
		initview();
		setOnlistener();
		getReParams();
		initData();

	}

	private void initview() {
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		normal_qa_list = (LinearLayout) findViewById(R.id.normal_qa_list);
		my_qa_list = (LinearLayout) findViewById(R.id.my_qa_list);
		my_suggest_l = (LinearLayout) findViewById(R.id.my_suggest_l);
		my_answer_l = (LinearLayout) findViewById(R.id.my_answer_l);
		my_qa_submit = (RelativeLayout) findViewById(R.id.my_qa_submit);
		normal_qa = (TextView) findViewById(R.id.normal_qa);
		my_qa = (TextView) findViewById(R.id.my_qa);
		my_qa_et = (EditText) findViewById(R.id.my_qa_et1);
		my_qa_btn = (Button) findViewById(R.id.my_qa_btn);
		suggest_scroll = (ScrollView) findViewById(R.id.suggest_scroll);
		default_my_qa_l = (LinearLayout) findViewById(R.id.default_my_qa_l);
		mEditText_answer = (TextView) findViewById(R.id.normal_as_e);
		head_right_icon = (ImageView) findViewById(R.id.head_right_icon);
		
		findViewById(R.id.title_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView title_edit=((TextView) findViewById(R.id.title_edit));
		title_edit.setText("意见反馈");
		findViewById(R.id.title_right).setVisibility(View.GONE);
	}

	private void setOnlistener() {
		normal_qa.setOnClickListener(this);
		my_qa.setOnClickListener(this);
		my_qa_btn.setOnClickListener(this);
	}

	/**
	 * Handles the two tab headers and the submit button; only these three views are registered
	 * here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Common tab: swaps the rounded backgrounds and text colours, and hides both the
		// own-questions list and the submit bar.
		case R.id.normal_qa:
			normal_qa.setBackgroundResource(R.drawable.feed_bg_left_select_corner);
			my_qa.setBackgroundResource(R.drawable.feed_bg_right_default_corner);
			normal_qa_list.setVisibility(View.VISIBLE);
			my_qa_list.setVisibility(View.GONE);
			my_qa_submit.setVisibility(View.GONE);
			normal_qa.setTextColor(getResources().getColor(android.R.color.white));
			my_qa.setTextColor(getResources().getColor(R.color.color7E7E7E));
			break;
		// The answer request is sent again on every selection, and the reply rebuilds the list
		// asynchronously after the tab is already visible.
		case R.id.my_qa:
			normal_qa.setBackgroundResource(R.drawable.feed_bg_left_default_corner);
			my_qa.setBackgroundResource(R.drawable.feed_bg_right_select_corner);
			normal_qa_list.setVisibility(View.GONE);
			my_qa_list.setVisibility(View.VISIBLE);
			my_qa_submit.setVisibility(View.VISIBLE);
			RequestHttpClient.getInstance().myfeedbackanswer(
					new FeedBackAnswerResponseHandler(mContext), mobilenumber);
			my_qa.setTextColor(getResources().getColor(android.R.color.white));
			normal_qa.setTextColor(getResources().getColor(R.color.color7E7E7E));
			break;
		case R.id.my_qa_btn:
			// Input that is blank after trimming is refused, but the untrimmed text is what gets
			// shown and sent.
			if (TextUtils.isEmpty(my_qa_et.getText().toString().trim())) {
				Toast.makeText(mContext, "请输入要反馈的内容", Toast.LENGTH_SHORT)
						.show();
			} else {
				// The row is added and the request sent before the field is cleared, because both
				// read the current text.
				toSuggest(my_qa_et.getText().toString());
				RequestHttpClient.getInstance().myfeedback(new FeedBackResponseHandler(mContext), mobilenumber, my_qa_et.getText().toString(), versionnumber, mobiletype, imei);
				CommonUtil.hideSoftInput(this);
				my_qa_et.setText("");
				suggest_scroll.scrollTo(0, 0);
			}
			break;
		}
	}

	/**
	 * Sets the default avatar first so the view always shows something. A cached file with length
	 * above 0 replaces it, a zero-length file keeps the default, and a missing file starts a
	 * download that fills the view later.
	 */
	public void loadPhoto(final ImageView left_icon) {
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.my_head_default);
		left_icon.setBackgroundDrawable(new BitmapDrawable(CommonUtil
				.toRoundCorner(bitmap, 2.0F)));
		String temp_userid = StorageUtils.getUserLoginInfo(this, "user_id");
		// The file name is the lowercase MD5 of the formatted photo URL, so the same user_id
		// always maps to the same cached file.
		photoName = Md5Util.getMD5Str(String.format(
				HttpRequestUrl.PHOTO_URL_NEW, temp_userid)).toLowerCase();
		File photoFile = new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName
				+ ".jpg");
		if (photoFile.exists()) {
			/**
			 * 本地头像文件存在并且长度大于0时才加载本地图片，否则加载默认头像
			 */
			if (new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg")
					.length() > 0) {
				left_icon.setBackgroundDrawable(new BitmapDrawable(
						CommonUtil.toRoundCorner(BitmapFactory.decodeFile(StorageUtils.FILE_ROOT
								+ "/portrait/" + photoName + ".jpg"),
								2.0F)));
			} else {
				left_icon.setBackgroundDrawable(new BitmapDrawable(
						CommonUtil.toRoundCorner(bitmap,
								2.0F)));
			}

		} else {
			startDownPhoto(String.format(HttpRequestUrl.PHOTO_URL_NEW, temp_userid),
					left_icon);
		}
	}

	/**
	 * The Handler is created on the calling thread, which is the main thread here, so
	 * handleMessage can touch left_icon safely; message 1 means the JPEG has been written.
	 */
	@SuppressLint("HandlerLeak")
	private void startDownPhoto(final String coverUrl, final ImageView left_icon) {
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					left_icon.setBackgroundDrawable(new BitmapDrawable(
							CommonUtil.toRoundCorner(BitmapFactory.decodeFile(StorageUtils.FILE_ROOT
									+ "/portrait/" + photoName + ".jpg"),
									2.0F)));
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Fetches and decodes the image off the main thread; if decoding yields null, it returns
		// without a message and the default avatar stays.
		new Thread() {
			public void run() {
				try {
					LogUtil.e("startDownPhoto", "startDownPhoto:" + coverUrl);
					try {
						URL url = new URL(coverUrl);
						InputStream is = url.openStream();
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						if (bitmap == null) {
							is.close();
							return;
						}
						File dirFile = new File(StorageUtils.FILE_ROOT + "/portrait/");
						if (!dirFile.exists()) {
							// mkdir creates only the last path level, so it relies on FILE_ROOT
							// already existing.
							dirFile.mkdir();
						}
						final File myCaptureFile = new File(StorageUtils.FILE_ROOT
								+ "/portrait/" + photoName + ".jpg");
						if (myCaptureFile.exists()) {
							myCaptureFile.deleteOnExit();
						} else
							myCaptureFile.createNewFile();
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(myCaptureFile));
						// The image is re-encoded as JPEG at quality 80 whatever its source format
						// was.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						bos.flush();
						bos.close();
						is.close();
						// The message is sent only after the stream is flushed and closed, so the
						// Handler decodes a complete file.
						handler.sendEmptyMessage(1);
					} catch (MalformedURLException e) {
						// On any exception no message is sent, so the view keeps the default
						// avatar.
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 意见反馈提交时，局部刷新意见反馈列表
	 * 
	 * @param content
	 */
	private void toSuggest(String content) {
		// Updates only the local view: the empty placeholder is hidden, and a question row and a
		// fixed "reply pending" row are appended. They remain whatever the server later returns.
		default_my_qa_l.setVisibility(View.GONE);
		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.feedback_suggest_item_layout, null);
		EditText mEditText = (EditText) layout.findViewById(R.id.normal_qa_e);
		ImageView head_left_icon = (ImageView) layout
				.findViewById(R.id.head_left_icon);
		loadPhoto(head_left_icon);
		mEditText.setText(content);
		my_suggest_l.addView(layout);
		View layout_answer = LayoutInflater.from(mContext).inflate(
				R.layout.feedback_answer_item_layout, null);
		TextView mEditText_answer = (TextView) layout_answer
				.findViewById(R.id.normal_as_e);
		ImageView head_right_icon = (ImageView) layout_answer
				.findViewById(R.id.head_right_icon);
		// The reply row always shows the app logo with rounded corners, not a downloaded image.
		Bitmap output2 = CommonUtil.toRoundCorner(BitmapFactory
				.decodeResource(getResources(), R.drawable.logo), 2.0F);
		head_right_icon.setImageBitmap(output2);
		mEditText_answer.setText("您好，稍候客服会给你反馈。");
		my_suggest_l.addView(layout_answer);
	}

	/**
	 * 成功获得我已提交的意见反馈信息
	 */
	private void getAnswer() {
		// Clears my_answer_l and rebuilds it, adding a question row and an answer row for each
		// entry. An entry with an empty suggestContent gets a "still processing" text. Otherwise
		// suggestTime is parsed with Long.parseLong as epoch milliseconds and formatted as
		// yyyy-MM-dd HH:mm in the device time zone.
		if (suggestInfoList != null && suggestInfoList.size() > 0) {
			my_answer_l.removeAllViews();
			for (int i = 0; i < suggestInfoList.size(); i++) {
				View layout_question = LayoutInflater.from(mContext).inflate(
						R.layout.feedback_suggest_item_layout, null);
				EditText mEditText = (EditText) layout_question
						.findViewById(R.id.normal_qa_e);
				ImageView head_left_icon = (ImageView) layout_question
						.findViewById(R.id.head_left_icon);
				loadPhoto(head_left_icon);
				mEditText.setText(suggestInfoList.get(i).questionContent);
				my_answer_l.addView(layout_question);
				View layout_answer = LayoutInflater.from(mContext).inflate(
						R.layout.feedback_answer_item_layout, null);
				TextView mEditText_answer = (TextView) layout_answer
						.findViewById(R.id.normal_as_e);
				ImageView head_right_icon = (ImageView) layout_answer
						.findViewById(R.id.head_right_icon);
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.logo);
				head_right_icon.setBackgroundDrawable(new BitmapDrawable(
						CommonUtil.toRoundCorner(bitmap,
								2.0F)));
				if (TextUtils.isEmpty(suggestInfoList.get(i).suggestContent)) {
					mEditText_answer.setText("您好，该问题正在处理中，请耐心等待回复。");
				} else {
					String beginDate = suggestInfoList.get(i).suggestTime;
					if (!TextUtils.isEmpty(beginDate)) {
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm");
						beginDate = sdf.format(new Date(Long
								.parseLong(beginDate)));
					}
					mEditText_answer.setText(suggestInfoList.get(i).suggestContent
							+ " \n" + beginDate);
				}
				my_answer_l.addView(layout_answer);
			}
			default_my_qa_l.setVisibility(View.GONE);
		} else {
			// With no entries, the activity-level header views found in initview get the logo and
			// a default message, and the placeholder block is shown.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.logo);
			head_right_icon.setBackgroundDrawable(new BitmapDrawable(
					CommonUtil.toRoundCorner(bitmap,
							2.0F)));
			mEditText_answer.setText("您的反馈是我们进步的动力");
			default_my_qa_l.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化常见问题列表
	 */
	private void initData() {
		// If the array is empty, this returns early and the list view never gets an adapter.
		NORMAL_QA = getResources().getStringArray(R.array.nomal_qa);

		if (NORMAL_QA == null || NORMAL_QA.length == 0) {
			return;
		}

		mAdapter = new NormalQAListAdapter(this);
		mListView = (SingleLayoutListView) findViewById(R.id.normal_qa_ListView);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent mIntent = new Intent(mContext,
						FeedbackNormalInfoActivity.class);
				// Passes the clicked row position as "index" so the detail screen knows which
				// common question was picked.
				mIntent.putExtra("index", position);
				mContext.startActivity(mIntent);
			}
		});
	}

	/**
	 * A null user_id becomes "", so requests always send a non-null number. For example, a phone
	 * type of "X1" gives a mobiletype of "android|X1".
	 */
	private void getReParams() {
		mobilenumber = StorageUtils.getUserLoginInfo(
				mContext, "user_id") == null ? ""
				: StorageUtils.getUserLoginInfo(mContext, "user_id");
		versionnumber = CommonUtil.getInstance().getVersionNameInfo();
		mobiletype = "android" + '|'
				+ CommonUtil.getInstance().getPhoneTypeInfo();
		imei = CommonUtil.getInstance().getImeiInfo(mContext);
		
		
	}

	// 获得反馈的答案
	class FeedBackAnswerResponseHandler extends CommonResponseHandler {
		public FeedBackAnswerResponseHandler(Context context) {
			super(context);
		}

		/**
		 * Parses the reply with the bean class stored at index 9 of beansList. Only infocode
		 * "0000" replaces the list and rebuilds it; any other result leaves the rows shown before.
		 */
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mFeedbackInfoResp = (FeedbackInfoResp) parserGson(content,
					RequestManager.beansList.get(9));
			if (mFeedbackInfoResp != null
					&& !TextUtils
							.isEmpty(mFeedbackInfoResp.getInfocode())
					&& ("0000").equals(mFeedbackInfoResp.getInfocode())) {
				suggestInfoList = mFeedbackInfoResp.suggestInfoList;
				getAnswer();
			}
		}

		/**
		 * Adds nothing to the base failure handling, so the existing rows stay.
		 */
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}

	}

	/**
	 * NormalQAListAdapter 常见问题列表
	 * 
	 */
	private class NormalQAListAdapter extends BaseAdapter {
		/**
		 * Rows are built from NORMAL_QA, so getCount equals the array length.
		 */
		private LayoutInflater mInflater;

		public NormalQAListAdapter(Context pContext) {
			mInflater = LayoutInflater.from(pContext);
		}

		@Override
		public int getCount() {
			return NORMAL_QA.length;
		}

		@Override
		public Object getItem(int position) {
			return NORMAL_QA[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder stored in the tag. Row 0 is passed through
		 * String.format with the app name; every other row shows its string unchanged.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (getCount() == 0)
				return null;
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.normalqa_list_item,
						null);
				holder = new ViewHolder();
				holder.mName = (TextView) convertView.findViewById(R.id.tvName);
				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// 第一条问题文本中含有应用名占位符
			if (!TextUtils.isEmpty(NORMAL_QA[position]) && position == 0)
				holder.mName.setText(String.format(NORMAL_QA[0],
						getResources().getString(R.string.app_name)));
			else
				holder.mName.setText(NORMAL_QA[position]);

			return convertView;
		}

	}

	/**
	 * NormalQAListAdapter 的列表项缓存，优化listview
	 * 
	 */
	private static class ViewHolder {
		/**
		 * Caches the row's text view so getView skips findViewById on recycled rows.
		 */
		private TextView mName;

	}

	// 意见反馈提交返回
	class FeedBackResponseHandler extends CommonResponseHandler {
		public FeedBackResponseHandler(Context context) {
			super(context);
		}

		/**
		 * Parses with the bean class at index 0. Infocode "0000" shows a success toast, and
		 * anything else shows a failure toast; neither result removes the row that toSuggest
		 * added.
		 */
		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mResp = parserGson(content, RequestManager.beansList.get(0));
			
			if (mResp != null && !TextUtils.isEmpty(mResp.getInfocode())
					&& ("0000").equals(mResp.getInfocode())) {
				Toast.makeText(mContext, "您的意见已提交，请等待回复", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(mContext, "您的意见提交失败，请重新提交", Toast.LENGTH_SHORT)
						.show();
			}
			
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}

	}
}
