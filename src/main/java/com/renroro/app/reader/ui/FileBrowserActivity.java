/*
 * Browses local folders starting at the SD card path, opens subfolders on tap, goes up on the back
 * key or back button, and imports books. viewFiles is the one place that changes _currentPath,
 * _files and the path label, and it changes nothing when FileActivityHelper returns null. A tapped
 * .txt file is imported on a background task keyed by the MD5 of its path and then opened in
 * TurnPageActivity; other files go to an ACTION_VIEW intent. The title's right button runs a
 * recursive scan from the current folder, which reports progress through mSearchHandler into a
 * popup, then opens BookImportActivity unless the scan was cancelled.
 */
package com.renroro.app.reader.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.fileBrower.FileActivityHelper;
import com.renroro.app.reader.fileBrower.FileAdapter;
import com.renroro.app.reader.fileBrower.FileInfo;
import com.renroro.app.reader.fileBrower.FileUtil;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileBrowserActivity extends BaseTalkingDataListActivity {

	private final String TAG = "Main";
	private final int MENU_RENAME = 1;
	private final int MENU_COPY = 4;
	private final int MENU_MOVE = 5;
	private final int MENU_DELETE = 6;
	private final int MENU_INFO = 7;

	private Context mContext;
	private TextView _filePath;
	/**
	 * This is the list the adapter holds; it is refilled in place rather than replaced, so
	 * notifyDataSetChanged shows the new entries.
	 */
	private List<FileInfo> _files = new ArrayList<FileInfo>();
	private String _rootPath = FileUtil.getSDPath();
	private String _currentPath = _rootPath;
	private BaseAdapter adapter = null;
	private TextView title_name;
	private LinearLayout llTitleBack;
	private LinearLayout back;
	private LinearLayout right_btn;

	/**
	 * Both handlers reload the listing of _currentPath when they receive a message with what 0.
	 */
	private final Handler renameFileHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				viewFiles(_currentPath);
			}
		}
	};

	private final Handler createDirHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				viewFiles(_currentPath);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		this.setContentView(R.layout.filebrowser);
		this.initView();
		this.initData();
		AppManager.getAppManager().addActivity(this);
	}

	private TextView search_num, type_txt_num, type_epub_num;
	private View search_book;
	// 查找书窗口及菜单
	private PopupWindow mPopSearch_book;

	private void initView() {
		_filePath = (TextView) this.findViewById(R.id.file_path);
		llTitleBack = (LinearLayout) this.findViewById(R.id.title_left);
		// title_left leaves the screen, while back only moves up one folder.
		llTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		back = (LinearLayout) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backParentView();
			}
		});
		title_name = (TextView) this.findViewById(R.id.title_edit);
		title_name.setText("本地书籍");
		right_btn = ((LinearLayout) findViewById(R.id.title_right));
		right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//开启子线程搜索书籍
				AsyncSearchBookTask mAsyncSearchBookTask = new AsyncSearchBookTask();
				mAsyncSearchBookTask.execute();
			}
		});
	}

	public class AsyncSearchBookTask extends AsyncTask<Boolean, Void, Void>{

		/**
		 * Runs on the UI thread before the scan, so the popup's counters and the reset flags exist
		 * before the first progress message arrives.
		 */
		@Override
		protected void onPreExecute() {
			initPopSearch_book();
			isCancel = false;
			isFinishSearch = false;
			filesize = 0;
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			// The map is static and shared, so it is cleared to keep results from an earlier scan
			// out of this one.
			FileUtil.mmFileInfoMap.clear();
			FileUtil mFileUtil = new FileUtil();
			// The scan starts at the folder being viewed, not the root, and sends its counts to
			// mSearchHandler.
			mFileUtil.ToSearchFiles(new File(_currentPath), mSearchHandler, mContext);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			LogUtil.e("reader" , "" + FileUtil.mmFileInfoMap.size());
			LogUtil.e("reader" , "isCancel_B" + isCancel);
			// cancel_btn sets isFinishSearch before dismissing, so onDismiss leaves isCancel false
			// and the import screen still opens; any other dismissal, such as the menu key, sets
			// isCancel and suppresses it.
			if (!isCancel){
				if (mPopSearch_book != null && mPopSearch_book.isShowing())
					mPopSearch_book.dismiss();
				if(FileUtil.mmFileInfoMap.size() >= 0){
					Intent mIntent = new Intent(FileBrowserActivity.this,
							BookImportActivity.class);
					// filesize holds the last txt count reported through a message with arg1 1.
					mIntent.putExtra("filesize", filesize);
					startActivity(mIntent);
				}
			}
		}
	}

	private void initData() {
		adapter = new FileAdapter(this, _files);
		this.setListAdapter(adapter);
		viewFiles(_currentPath);
	}

	private void initPopSearch_book() {
		search_book = View.inflate(this, R.layout.search_book, null);
		mPopSearch_book = new PopupWindow(search_book,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		mPopSearch_book.setBackgroundDrawable(new BitmapDrawable());
		mPopSearch_book.setOutsideTouchable(false);
		// 设置菜单弹出动画风格
		mPopSearch_book.setAnimationStyle(R.style.menushow);
		// 更新状态
		mPopSearch_book.update();

		search_book.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU
						&& mPopSearch_book.isShowing()) {
					mPopSearch_book.dismiss();// 这里写明模拟menu的PopupWindow退出就行
					isCancel = true;
					return true;
				}
				return false;
			}
		});

		search_book.findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isFinishSearch = true;
						mPopSearch_book.dismiss();
					}
				});
		// Tells the two dismiss paths apart using isFinishSearch, which cancel_btn sets before
		// calling dismiss.
		mPopSearch_book.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!isFinishSearch){
					isCancel = true;
					isFinishSearch = true;
				}

			}
		});
		search_num = (TextView) search_book.findViewById(R.id.search_num);
		type_txt_num = (TextView) search_book.findViewById(R.id.type_txt_num);
		type_epub_num = (TextView) search_book
				.findViewById(R.id.type_epub_num);
		mPopSearch_book.showAtLocation((View) findViewById(R.id.base_linearlayout),
				Gravity.BOTTOM, 0, 0);
		mPopSearch_book.setFocusable(true);
	}

	private boolean isCancel;
	public static boolean isFinishSearch;
	private int filesize;
	/**
	 * arg1 picks the counter and arg2 carries its value; for example arg1 1 with arg2 12 shows "(
	 * 12)" and stores 12 in filesize.
	 */
	Handler mSearchHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 0:
				search_num.setText("已扫描 " + msg.arg2 + "个文件");
				break;
			case 1:
				type_txt_num.setText("( " + msg.arg2 + ")");
				filesize = msg.arg2;
				break;
			case 2:
				type_epub_num.setText("(" + msg.arg2 + ")");
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes _files directly, which matches the list the adapter was built on.
		FileInfo f = _files.get(position);
		if (f.IsDirectory) {
			viewFiles(f.Path);
		} else {
			openFile(f.Path);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always moves up a folder and is consumed, so the screen can only be left
		// through title_left.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backParentView();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void backParentView(){
		// getParent is null only at the filesystem root; from /mnt/sdcard it goes to /mnt, then to
		// /, then shows the toast, so browsing can go above _rootPath.
		File f = new File(_currentPath);
		String parentPath = f.getParent();
		if (parentPath == null) {
			Toast.makeText(mContext, "已经到根目录", Toast.LENGTH_SHORT).show();
		} else {
			viewFiles(parentPath);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Another screen can return a CURRENTPATH extra to jump straight to that folder.
		if (RESULT_OK == resultCode) {
			Bundle bundle = data.getExtras();
			if (null != bundle && bundle.containsKey("CURRENTPATH")) {
				viewFiles(bundle.getString("CURRENTPATH"));
			}
		}
	}

	private void viewFiles(String filePath) {
		ArrayList<FileInfo> tmp = FileActivityHelper.getFiles(this, filePath);
		// A null result leaves the previous listing and path as they were; tmp is cleared only
		// after its entries have been copied.
		if (tmp != null) {
			_files.clear();
			_files.addAll(tmp);
			tmp.clear();
			_currentPath = filePath;
			_filePath.setText(filePath);
			adapter.notifyDataSetChanged();
		}
	}

	private void openFile(String path) {
		if(!TextUtils.isEmpty(path)){
			// The extension check is case-sensitive, so book.TXT goes to the viewer intent instead
			// of the import.
			if(path.endsWith(".txt")){
				//导入txt
				AsyncImportBookTask mAsyncImportBookTask = new AsyncImportBookTask();
				mAsyncImportBookTask.execute(path);
			}else{
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				File f = new File(path);
				// The MIME type is chosen by FileUtil from the file name alone.
				String type = FileUtil.getMIMEType(f.getName());
				intent.setDataAndType(Uri.fromFile(f), type);
				startActivity(intent);
			}
		}
	}
	
	public class AsyncImportBookTask extends AsyncTask<String, Void, String>{

		@Override
		protected void onPreExecute() {
			CommonUtil.getInstance().showLoadingDialog("导入中", FileBrowserActivity.this, null);
		}

		@Override
		protected String doInBackground(String... params) {
			// The book id is the MD5 of the full path, so the same path always finds the same
			// record and a moved file counts as a new book.
			String bookId = Md5Util.getMD5Str(params[0]);
			DaoColumn daoColumn = new DaoColumn(FileBrowserActivity.this, ReaderRecord.class);
			ReaderRecord queryReaderRecord = daoColumn.queryReaderRecord(bookId);
			// The file is read only when no ReaderRecord exists for that id, so opening an
			// imported book again skips the import.
			if(queryReaderRecord == null){
				FileUtils.readFileByLines(PocketreadingApplication.mApp, params[0]);
			}
			return bookId;
		}
		
		@Override
		protected void onPostExecute(String result) {
			CommonUtil.getInstance().dismissLoadingDialog();
			Intent intent = new Intent(mContext, TurnPageActivity.class);
			// REORDER_TO_FRONT brings an existing TurnPageActivity forward instead of stacking a
			// new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("bookId", result);
			intent.putExtra("isYdBook", false);
			intent.putExtra("src", "");
			FileBrowserActivity.this.startActivity(intent);
		}
	}

	private void exit() {
		// Asks for confirmation, then finishes the activity, kills the process and calls
		// System.exit.
		new AlertDialog.Builder(this).setMessage(R.string.confirm_exit)
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FileBrowserActivity.this.finish();
						android.os.Process.killProcess(android.os.Process
								.myPid());
						System.exit(0);
					}

				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}
}
