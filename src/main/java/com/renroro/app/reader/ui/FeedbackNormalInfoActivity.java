/*
 * Shows one FAQ entry (a question and its answer) picked by the "index" intent extra from two
 * parallel string-array resources, and puts a rounded user avatar and a rounded app logo in the
 * header. onCreate binds the views and then initData fills the texts and calls loadPhoto.
 * loadPhoto shows a default avatar, derives a cache file name from the MD5 of the user's photo
 * URL, and either decodes the cached JPEG or starts a background download. The download thread
 * writes the JPEG into the portrait folder and posts message 1 to a main-thread Handler, which
 * decodes that same file. The photoName field links the two, so it must be set before
 * startDownPhoto runs.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class FeedbackNormalInfoActivity extends SwipeBackActivity implements View.OnClickListener {
	private Context mContext;

	private ImageView head_left_icon, head_right_icon;
	private EditText normal_qa_e, normal_as_e;

	private SwipeBackLayout mSwipeBackLayout;

	private int index;
	String[] NORMAL_QA, NORMAL_AS;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		setContentView(R.layout.feedback_normal_info_layout);
		// Defaults to 0 when the extra is absent, which selects the first entry, the only one
		// formatted with the app name.
		index = getIntent().getIntExtra("index", 0);
		initview();
		setOnlistener();
		initData();
	}

	private void initview() {
		head_left_icon = (ImageView) findViewById(R.id.head_left_icon);
		head_right_icon = (ImageView) findViewById(R.id.head_right_icon);
		normal_qa_e = (EditText) findViewById(R.id.normal_qa_e);
		normal_as_e = (EditText) findViewById(R.id.normal_as_e);

		// title_left closes the screen and title_right is hidden, so going back is the only header
		// action.
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FeedbackNormalInfoActivity.this.finish();
			}
		});
		((TextView) findViewById(R.id.title_edit)).setText("常见问题");
		findViewById(R.id.title_right).setVisibility(View.GONE);
	}

	private void setOnlistener() {
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	/**
	 * Must run after initview because it writes into the views found there; index must be within
	 * the length of both arrays, since they are read with the same index.
	 */
	private void initData() {
		NORMAL_QA = getResources().getStringArray(R.array.nomal_qa);
		NORMAL_AS = getResources().getStringArray(R.array.nomal_as);
		loadPhoto(head_left_icon);
		Bitmap right_logo = CommonUtil.toRoundCorner(BitmapFactory.decodeResource(getResources(), R.drawable.logo), 2);
		head_right_icon.setImageBitmap(right_logo);
		// Only entry 0 is used as a format string, with the app name filling its placeholder;
		// other entries are shown verbatim.
		if (index == 0) {
			normal_qa_e.setText(String.format(NORMAL_QA[0], getResources().getString(R.string.app_name)));
			normal_as_e.setText(String.format(NORMAL_AS[0], getResources().getString(R.string.app_name)));
		} else {
			normal_qa_e.setText(NORMAL_QA[index]);
			normal_as_e.setText(NORMAL_AS[index]);
		}
	}

	//本地头像图片地址
	String photoName = "";

	//加载头像
		public void loadPhoto(final ImageView left_icon){
			// The default avatar goes in first so the view shows something while the cache is
			// checked or the download runs.
			Bitmap my_bitmap_default = BitmapFactory.decodeResource(getResources(), R.drawable.my_head_default);
			left_icon.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(my_bitmap_default, 2)));
			String temp_userid=StorageUtils.getUserLoginInfo(this, "user_id");
			// The cache name is the lower-case MD5 of the full photo URL for this user id, so each
			// user id maps to its own file under portrait/.
			photoName = Md5Util.getMD5Str(String.format(HttpRequestUrl.PHOTO_URL_NEW, temp_userid)).toLowerCase();
			File photoFile = new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg");
			if (photoFile.exists()) {
				// A zero-length file counts as no photo and keeps the default, without starting a
				// new download.
				if(new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg").length()>0){
					left_icon.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(
							BitmapFactory.decodeFile(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg"), 2)));
				}else{
					left_icon.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(my_bitmap_default, 2)));
				}
			} else {
				//如果没图片文件则重新下载一份。
				startDownPhoto(String.format(HttpRequestUrl.PHOTO_URL_NEW, temp_userid),left_icon);
			}
		}

		private void startDownPhoto(final String coverUrl,final ImageView left_icon) {
			// Created on the calling thread (onCreate, so the main thread), which makes
			// handleMessage run where views may be changed.
			Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// Message 1 means the JPEG has been written; the image is decoded again from
					// disk rather than carried in the message.
					case 1:
						left_icon.setBackgroundDrawable(new BitmapDrawable(CommonUtil.toRoundCorner(
								BitmapFactory.decodeFile(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg"), 2)));
						break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			};
			new Thread() {
				@Override
				public void run() {
					try {
						LogUtil.e("startDownPhoto", "startDownPhoto:" + coverUrl);
						try {
							URL url = new URL(coverUrl);
							InputStream is = url.openStream();
							// decodeStream returns null for data that is not an image; then no
							// file is created or written and no message is sent.
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							if (bitmap == null) {
								is.close();
								return;
							}
							// mkdir creates only the last folder level, so FILE_ROOT itself has to
							// exist already.
							File dirFile = new File(StorageUtils.FILE_ROOT+"/portrait/");
							if (!dirFile.exists()) {
								dirFile.mkdir();
							}
							File myCaptureFile = new File(StorageUtils.FILE_ROOT + "/portrait/"+photoName+".jpg");
							if (myCaptureFile.exists()) {
								myCaptureFile.deleteOnExit();
							} else {
								myCaptureFile.createNewFile();
							}

							// FileOutputStream truncates an existing file, so the write replaces
							// any old contents.
							BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
							// Re-encodes the image as JPEG at quality 80, whatever format was
							// downloaded.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
							bos.flush();
							bos.close();
							is.close();
							// Sent only after the output stream is closed, so the handler decodes
							// a complete file.
							handler.sendEmptyMessage(1);
						} catch (MalformedURLException e) {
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
}
