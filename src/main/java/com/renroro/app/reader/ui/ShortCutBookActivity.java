/*
 * Acts as a launch entry point: it starts crash reporting and TalkingData analytics, resolves a
 * server IP, records whether a shortcut opened the app, then opens SplashActivity and finishes.
 * When a VIEW intent's data uses the app's scheme, getPassData decodes the payload into the book
 * fields, and insertBookShelf writes them as a bookshelf row before a background thread fetches
 * the cover. A separate thread asks for splash-image metadata, downloads the image if it is not
 * cached, and saves its descriptor through getSplashImgHanlder for later launches. Worker threads
 * and network callbacks report back through Handlers, which run on the main thread.
 */
package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.model.BookFreeRead;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.SplImgInfoResp;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.CyptoStringUtils;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.tendcloud.tenddata.TCAgent;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShortCutBookActivity extends BaseTalkingDataActivity {
	final String TAG = ShortCutBookActivity.class.getSimpleName();

	/**
	 * The launch intent, set in onCreate; toHomeAsyncTask reads shortBookId from it, so the task
	 * needs this field assigned first.
	 */
	Intent intent;
	
    /**
     * Filled by getPassData from the scheme payload; a field stays empty when its key is absent,
     * and insertBookShelf writes the values unchanged.
     */
    String bookId = "";
    String bookName = "";
    String bookAuthor = "";
    String maxChapterIndex = "";
    /**
     * Only the exact string "true" counts as a whole-book purchase in insertBookShelf; empty or
     * any other value does not.
     */
    String isChapTotalBuy = "";
    
    private BookFreeRead mBookFreeRead;
    BookUpdateReader mBookUpdateReader;
    private SplImgInfoResp mSplImgInfoResp;
    
    /**
     * Runs goHome on a background thread, then on the main thread opens the reader for the
     * shortcut's book id.
     */
    AsyncTask<String, Void, Object> toHomeAsyncTask = new AsyncTask<String, Void, Object>() {
        @Override
        protected Void doInBackground(String... params) {
            goHome();
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            bookReaderActvity(intent.getStringExtra("shortBookId"));
            super.onPostExecute(result);
        }
    };
    
    /**
     * 批量下载章节 
     */
	Handler HandlerChapter=new Handler(){
		// msg.obj must be the path of a downloaded chapter archive; it is unpacked into the book's
		// online folder, and mBookUpdateReader must already be set.
		public void handleMessage(android.os.Message msg) {
			final String zipFileName = (String) msg.obj;
			
			try {
				CompressUtil.upzipFile(zipFileName,
						StorageUtils.ONLINE_FILE_ROOT + mBookUpdateReader.getBookId());
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Deletion follows the try block, so the archive is removed even when unpacking failed
			// and the IOException was only printed.
			StorageUtils.delete(new File(zipFileName));
			mBookUpdateReader.updateBookShelfItems();
			
			Intent intentLoad = new Intent();
			// Tells receivers that the whole-book chapters are unpacked and the shelf items
			// refreshed.
			intentLoad.setAction("com.kongzhong.reader.totalChpaterload.over");
			sendBroadcast(intentLoad);
		};
	};
    /**获取启动页图片和下载成功遍历相关初始化配置  start*/
	private String fileDir = StorageUtils.IMG_FILE_ROOT;
	/**
	 * Only what == 0 (image already cached or newly downloaded) does anything: it saves
	 * mSplImgInfoResp under the MD5 of its download URL and records that key as spl_key, so a
	 * later launch can find the descriptor. Other codes, such as the 1 sent on a failed download,
	 * are ignored.
	 */
	Handler getSplashImgHanlder = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 下载成功
				if (mSplImgInfoResp != null) {
					// 保存启动页数据，用于下次展示
					String key = Md5Util
							.getMD5Str(mSplImgInfoResp.img_downloadUrl);
					PocketreadingApplication.mApp.saveObject(mSplImgInfoResp,
							key);
					//保存用于下次遍历查找启动页
					StorageUtils.setSpl_imgInfo(ShortCutBookActivity.this,
							"spl_key", key);
				}
				break;
			}
		}
	};
	
	private ArrayList<BookColumn> tempBookShelfItem = new ArrayList<BookColumn>();
	/**
	 * Codes -2 and -1 dismiss the loading dialog and report a missing file or incomplete chapters;
	 * 1 starts the Intent in msg.obj; 2 passes a BookColumn to bookFreeRead. A message whose
	 * payload has the wrong type does nothing.
	 */
	Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case -2:// 启动阅读界面时文件丢失
                CommonUtil.getInstance().dismissLoadingDialog();
                CommonUtil.showReadErrorDialog("阅读提示", "文件不存在，无法阅读。", ShortCutBookActivity.this);
                break;
            case -1:// 启动阅读界面时获取小说失败
                CommonUtil.getInstance().dismissLoadingDialog();
                Toast.makeText(ShortCutBookActivity.this, "章节不全，无法阅读。", Toast.LENGTH_SHORT).show();
                break;
            case 1:// 启动阅读界面
                if(msg.obj instanceof Intent){
                    Intent intent = (Intent) msg.obj;
                    CommonUtil.getInstance().dismissLoadingDialog();
                    // Started for result with request code 1.
                    startActivityForResult(intent, 1);
                }
                break;
            case 2:// 缓存完成章节，弹出章节相关界面
                if(msg.obj instanceof BookColumn){
                    BookColumn bookColumn = (BookColumn) msg.obj;
                    bookFreeRead(bookColumn);// 阅读
                }
                break;
            }
        };
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		/**统计初始化**/
		Fabric.with(this, new Crashlytics());
		// Analytics logging follows the app's own log switch.
		TCAgent.LOG_ON=LogUtil.bLog;
		// The TalkingData app ID depends on the app_name resource: one title selects the second
		// ID, and any other title keeps the default.
		String APPID = getResources().getString(R.string.td_appid_zhulang);
		if ("口袋书屋".equals(getResources().getString(R.string.app_name))) {
			APPID = getResources().getString(R.string.td_appid_koudai);
		}
		TCAgent.init(this, APPID,CommonUtil.getChannel(this));
		TCAgent.setReportUncaughtExceptions(true);

		// Runs before goHome so a stored, valid IP is already applied to HttpRequestUrl when the
		// next screen makes requests.
		getDNSIpByDomain();//获取动态ip,配置

		/**隐藏标题栏*/
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initViews();
		intent = getIntent();
		/**--判断是否为快捷方式进入,若为快捷方式进入 isShortCut = true，否则 false*/
		if (intent!=null && !TextUtils.isEmpty(intent.getStringExtra("shortBookId"))) {
			// These flags are static, so isShortCut is reset to false on a normal launch;
			// otherwise an earlier shortcut launch in the same process would still be flagged.
			PocketreadingApplication.isShortCut = true;
			PocketreadingApplication.shortBookId = intent.getStringExtra("shortBookId");
		}else {
			PocketreadingApplication.isShortCut = false;
		}

		// The scheme payload is parsed and stored before goHome finishes this activity.
		getPassData();
		// Finishes this activity. The splash thread started next still runs, and its results are
		// posted to this instance's handlers.
		goHome(); // 跳转首页
        /**启动页-获取启动页 * */
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				getSplashImg();
				
			}
		}).start();
		
	}

	/**
	 * Private preferences file "IP" that holds the last accepted server IP under the key "IP", or
	 * an empty string after a failed lookup.
	 */
	SharedPreferences ipSharedPreferences;
	/**
	 * 通过域名，找到服务器IP
	 */
	private void getDNSIpByDomain() {
		ipSharedPreferences = getSharedPreferences("IP", Context.MODE_PRIVATE);
		String ip = ipSharedPreferences.getString("IP", "");

		// The stored value is checked again; an empty or malformed entry leaves the request host
		// unchanged.
		ip = getEnableIp(ip);
		if (!TextUtils.isEmpty(ip)) {
			HttpRequestUrl.setIpHost(ip);
		}

		// Code 1 applies and saves the new IP; code 2 goes back to the default host and clears the
		// stored value. Both drop the cached apiService and apiStreamSevice instances, because
		// those were built for the previous host.
		Handler dnsHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String ip = (String) msg.obj;
					HttpRequestUrl.setIpHost(ip);
					ipSharedPreferences.edit().putString("IP", ip).commit();

					PocketreadingApplication.mApp.apiService = null;
					PocketreadingApplication.mApp.apiStreamSevice = null;
					break;

				case 2:
					HttpRequestUrl.resetIpHost();
					ipSharedPreferences.edit().putString("IP", "").commit();

					PocketreadingApplication.mApp.apiService = null;
					PocketreadingApplication.mApp.apiStreamSevice = null;
					break;
				}
			}
		};
		new Thread().start();

		// A response with a valid first IP posts code 1; an invalid response or a failed request
		// posts code 2.
		RequestHttpClient.getInstance().getIp(new CommonResponseHandler(this) {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				LogUtil.e(TAG, "getDnsIp()----response:" + content);
				String ip = getEnableIp(content);
				LogUtil.e(TAG, "ip:" + ip);
				if (!TextUtils.isEmpty(ip)) {
					dnsHandler.sendMessage(dnsHandler.obtainMessage(1, ip));
				} else {
					dnsHandler.sendEmptyMessage(2);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				dnsHandler.sendEmptyMessage(2);
			}
		});
	}
	
	/**
	 * 获得有效IP地址
	 * 
	 * @param ip
	 * @return
	 */
	private String getEnableIp(String ip) {
		String resIp = "";
		if (!TextUtils.isEmpty(ip)) {
			if (ip.indexOf(";") != -1) {
				String[] ipList = ip.split(";");
				if (ipList != null && ipList.length >= 1) {
					resIp = ipList[0];
				} else {
					resIp = ip;
				}
			} else {
				resIp = ip;
			}
			// Each part is matched as 250-255, 200-249, or one to three digits starting with 0 or
			// 1; matches() requires the whole string to fit.
			String ipRex = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)";
			Pattern pattern = Pattern.compile(ipRex);
			Matcher matcher = pattern.matcher(resIp);
			boolean b = matcher.matches();
			if (!b) {
				resIp = "";
			}
		}
		return resIp;
	}
	/**
	 * 解析外部scheme传入的书籍参数
	 */
	private void getPassData() {
		//统一scheme获取参数和传值方式 get 方式
		Intent intent = getIntent();
		String bookSecheme = "zhulang";
		// For any VIEW intent with data, the bookId and type query parameters go to the
		// application object, whatever the scheme.
		if (intent!=null) {
			String action = intent.getAction();
			if (Intent.ACTION_VIEW.equals(action)) {
				// 获取uri
				Uri uri = intent.getData();
				if (uri!=null) {
					String bookId_ = uri.getQueryParameter("bookId");
					String type = uri.getQueryParameter("type");
					Log.e("reader","bookId +" + bookId_);
					PocketreadingApplication.mApp.uri_type = type;
					PocketreadingApplication.mApp.uri_bookId = bookId_;
				}
			}
		}
		// The scheme follows the same app_name test as the analytics ID.
		if ("口袋书屋".equals(getResources().getString(R.string.app_name))) {
			bookSecheme = "kongbook";
		}
		
		if (intent != null) {
			if (Intent.ACTION_VIEW.equals(intent.getAction())) {
				String path = intent.getDataString();
				// Only data beginning with the scheme plus "://" is parsed: that prefix is
				// removed, the rest goes through CyptoStringUtils.decode, and the result is then
				// URL-decoded.
				if (path.startsWith(bookSecheme + "://")) {
					path = path.replaceAll(bookSecheme + "://", "");
					String string = CyptoStringUtils.decode("YOUR_SCHEME_DECODE_KEY", path);
					Log.e("ShortCutBookActivity", "ShortCutBookActivity-string:"+ string);
					
					//转码
					try {
						// If URL-decoding fails, the error is only printed and the string stays as
						// CyptoStringUtils.decode returned it.
						string = URLDecoder.decode(string,"UTF-8");
					} catch (UnsupportedEncodingException | IllegalArgumentException e1) {
						e1.printStackTrace();
					}
					// The payload holds '#'-separated key=value pairs. For example,
					// bookId=12#bookName=A#maxChapterIndex=30#isChapTotalBuy=true fills four
					// fields. Unknown keys are ignored, and a repeated key keeps its last value.
					String[] arr = string.split("#");

					for (int i = 0; i < arr.length; i++) {
						if (arr[i].startsWith("bookId")) {
							bookId = arr[i].replaceAll("bookId=", "");
						} else if (arr[i].startsWith("bookName")) {
							bookName = arr[i].replaceAll("bookName=", "");
						} else if (arr[i].startsWith("bookAuthor")) {
							bookAuthor = arr[i].replaceAll("bookAuthor=", "");
						}else if (arr[i].startsWith("maxChapterIndex")) {
							maxChapterIndex = arr[i].replaceAll("maxChapterIndex=", "");
						}else if (arr[i].startsWith("isChapTotalBuy")) {
							isChapTotalBuy = arr[i].replaceAll("isChapTotalBuy=", "");
						}
					}
					// Runs whenever the scheme matched, even if no bookId key was found.
					insertBookShelf();
				}

			}
		}

	}
	/**
	 * Builds a shelf row starting at chapter position 1 and stamped with the current time, stores
	 * the chapter count in column_bk_05, and sets remark "1" for a whole-book purchase or "2"
	 * otherwise. The image path names the local file that startDownBookCover writes.
	 */
	private void insertBookShelf() {
		// 把解析到的书籍信息插入到bookshelf中
		DaoColumn mDaoColumn = new DaoColumn(this, BookColumn.class);

		BookColumn mBookColumn = new BookColumn();

		mBookColumn.setId(bookId);
		mBookColumn.setAuthor(bookAuthor);
		mBookColumn.setImgurl(StorageUtils.BOOKSHELF_FILE_ROOT+bookId+BusinessUtil.book_image_suffix);// 显示图片需要设置成图片名
		mBookColumn.setName(bookName);
		mBookColumn.setChapterPosition(1);
		mBookColumn.setLastReadTime(System.currentTimeMillis());
		mBookColumn.setColumn_bk_05(maxChapterIndex);
		if ("true".equals(isChapTotalBuy)) {
			mBookColumn.setRemark("1");// 整本购买
		} else {
			mBookColumn.setRemark("2");// 非整本购买
		}
		mDaoColumn.insert(mBookColumn);
		
		// 下载图片并重新赋值
		startDownBookCover();
	}
	/**
	 * A background thread downloads the cover from BOOK_COVER_URL plus bookId and stores it as a
	 * JPEG at quality 80 in the bookshelf folder, creating the book's directory if needed.
	 * Exceptions are only printed.
	 */
	private void startDownBookCover() {
		new Thread() {
			public void run() {
				try {
					String coverUrl = HttpRequestUrl.BOOK_COVER_URL
							+ bookId;
					LogUtil.e("startDownPhoto", "startDownPhoto:" + coverUrl);
					// Both the book directory and the image file must resolve inside the bookshelf
					// root; a bookId whose ".." segments lead outside it ends the thread without
					// downloading.
					if (!isInsideBookshelf(StorageUtils.BOOKSHELF_FILE_ROOT + bookId)
							|| !isInsideBookshelf(StorageUtils.BOOKSHELF_FILE_ROOT + bookId
									+ BusinessUtil.book_image_suffix)) {
						return;
					}
					try {
						URL url = new URL(coverUrl);
						InputStream is = url.openStream();
						Bitmap bitmap = BitmapFactory.decodeStream(is);

						File dirFile = new File(StorageUtils.BOOKSHELF_FILE_ROOT
								+ bookId);
						if (!dirFile.exists()) {
							dirFile.mkdir();
						}
						File myCaptureFile = new File(
								StorageUtils.BOOKSHELF_FILE_ROOT + bookId
										+ BusinessUtil.book_image_suffix);
						if (myCaptureFile.exists()) {
							myCaptureFile.deleteOnExit();
						} else {
							myCaptureFile.createNewFile();
						}
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(myCaptureFile));
						bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
						bos.flush();
						bos.close();
						is.close();
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	/**
	 * Compares canonical paths and requires the target to lie strictly below the root; the root
	 * itself fails because a separator is appended to the base. An IOException counts as outside.
	 */
	private boolean isInsideBookshelf(String path) {
		try {
			String base = new File(StorageUtils.BOOKSHELF_FILE_ROOT).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	/*****************************获取scheme get方式-----------------end*****************/
	
	/********************获取启动页  method************************/
	private void getSplashImg() {
		// Called on the worker thread started in onCreate; the stored user_id goes with the
		// request.
		RequestHttpClient.getInstance().getSplashImg(
				new SplashImgResponseHandler(this), this,
				StorageUtils.getUserLoginInfo(ShortCutBookActivity.this,
						"user_id"));
	}
	
	/**
	 * Acts only on infocode "0000" with isShow "1" and a non-empty download URL. The MD5 of the
	 * URL is the cache file name under IMG_FILE_ROOT, so each distinct URL is downloaded once.
	 */
	class SplashImgResponseHandler extends CommonResponseHandler {
		public SplashImgResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			// Kept in a field because getSplashImgHanlder reads it later to save the descriptor.
			mSplImgInfoResp = (SplImgInfoResp) parserGson(content,
					SplImgInfoResp.class);
			if (mSplImgInfoResp != null) {
				if (!TextUtils.isEmpty(mSplImgInfoResp.getInfocode())
						&& "0000".equals(mSplImgInfoResp.getInfocode())
						&& "1".equals(mSplImgInfoResp.isShow)
						&& !TextUtils.isEmpty(mSplImgInfoResp.img_downloadUrl))// 类型：1.表示显示/0表示不显示
				{// 本地不存在就下载并存下来
					final String key = Md5Util
							.getMD5Str(mSplImgInfoResp.img_downloadUrl);// 缓存文件名
					final String filename = fileDir + key;
					if (new File(filename).exists()) {
						LogUtil.e(TAG, "启动页" + filename + "存在,不再下载");
						// An already cached image is reported through the same code 0 as a
						// finished download, so the descriptor is saved again either way.
						getSplashImgHanlder.sendEmptyMessageDelayed(0, 10);
					} else {
						LogUtil.e(TAG, "启动页" + filename + "不存在,开始下载");
						new Thread() {
							public void run() {
								ImageLoaderLocal mImageLoaderLocal = new ImageLoaderLocal();
								Drawable drawable = mImageLoaderLocal
										.loadImageFromUrl(
												mSplImgInfoResp.img_downloadUrl,
												filename);
								Message Downmsg;
								// A null drawable means the download failed and is reported as
								// code 1.
								if (drawable != null) {
									Downmsg = getSplashImgHanlder
											.obtainMessage(0, null);
								} else {// 下载失败
									Downmsg = getSplashImgHanlder
											.obtainMessage(1, null);
								}
								getSplashImgHanlder.sendMessage(Downmsg);
							};
						}.start();

					}
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}
	
	/********************获取启动页  method************************/
    private void initViews() {
    }
    
    /**
     * Prepares free reading of the chapter after the saved position. If the chapter list is not
     * yet downloaded, the book folder is created and the list is requested before preDownLoad
     * runs.
     */
    private void bookFreeRead(BookColumn bookColumn) {
        mBookFreeRead = new BookFreeRead();
        mBookFreeRead.init(this, bookColumn.getId());
        // Stored position plus one; for example, position 3 gives chapter id "4".
        String mChapId = String.valueOf(bookColumn.getChapterPosition() + 1);
        mBookFreeRead.setChapId(mChapId);
        // A missing phone number is passed as an empty string.
        String s = StorageUtils.getUserLoginInfo(this, "user_phoneNumber") == null ? ""
                : StorageUtils.getUserLoginInfo(this, "user_phoneNumber");
        String type = "1";
        String  downloadtype= BusinessUtil.read_book_downloadtype[0];
        
        if (!mBookFreeRead.checkChpaterDownLoad()) {
            mBookFreeRead.mkBookdir();       
            mBookFreeRead.actionDownLoadChapter(HttpRequestUrl.BOOK_CHAPTER_URL + "bookId=" + bookColumn.getId());
        }
        // Set before preDownLoad so that this download does not open another activity.
        mBookFreeRead.setJump2Activity(false);
        mBookFreeRead.preDownLoad(s, bookColumn.getId(), 
                mBookFreeRead.getChapterContent(bookColumn.getId(), Integer.valueOf(mChapId)), type, downloadtype);
    }
    
    /**阅读界面*/
    private void bookReaderActvity(String shortBookId) {
        // Does nothing if the id has no shelf row.
        DaoColumn mDaoColumn = new DaoColumn(this, BookColumn.class);
        BookColumn bookInfo = mDaoColumn.queryById(shortBookId);
        if (bookInfo != null) {
            String bookId = bookInfo.getId();
            String bookName = bookInfo.getName();
            String author = bookInfo.getAuthor();
            String bookCoverUrl = bookInfo.getImgurl();
            // Always starts at chapter 1, whatever position the row stores.
            int chapterIndex = 1;
            String des = StringUtils.changeDes(bookInfo.getDes());
            int maxChapterIndex = 0;
            
            if (!TextUtils.isEmpty(bookInfo.getColumn_bk_05())) {
            	maxChapterIndex = Integer.valueOf(bookInfo.getColumn_bk_05());
            }
            boolean isChapTotalBuy = false;
            // Remark "1" means a whole-book purchase; "2", "3" or any other value means not.
            if ("2".equals(bookInfo.getRemark()) || "3".equals(bookInfo.getRemark())) {
                isChapTotalBuy = false;
            }else if("1".equals(bookInfo.getRemark())){
            	isChapTotalBuy = true;
            }
            // The book is registered with the application unless column_bk_01 is "1".
            if (!"1".equals(bookInfo.getColumn_bk_01())) {
                PocketreadingApplication.mApp.insertBook(bookId, bookName, author, chapterIndex, maxChapterIndex, 
                        isChapTotalBuy, bookCoverUrl, false, des);
            }
            // 阅读TurnPageActivity
            Intent intent = new Intent(this, TurnPageActivity.class);
            intent.putExtra("bookId", bookId);
            startActivity(intent);
            LogUtil.e("reader", "bookReaderActvity------------");
        }
    }
    
    /**
     * Opens SplashActivity and finishes this one, so this screen never stays on the back stack.
     */
    private void goHome() {
    		Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
    }
    
}
