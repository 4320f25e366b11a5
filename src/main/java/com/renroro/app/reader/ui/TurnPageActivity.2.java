package com.renroro.app.reader.ui;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import cn.sharesdk.framework.PlatformActionListener;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dao.beans.BookchargeInfo;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.BaseCm;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.utils.BookPageFactory;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.DownButtonState;
import com.renroro.app.reader.utils.LogFileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Toaster;
import com.renroro.app.reader.v2.dialog.ReadPageMultipleOrderDialog;
import com.renroro.app.reader.v2.util.ToastUtil;
import com.renroro.app.reader.view.AutoTurnPageSurfaceViewListener;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.ReadPopWindowFontAndBg;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tendcloud.tenddata.TCAgent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TurnPageActivity extends BaseReadActivity implements View.OnClickListener, MySwitchFrame.SwitchFrameListener, 
		ReadPopWindowJump.JumpSeekBarListener, ReadPopWindowFontAndBg.FontSeekBarListener, IWXAPIEventHandler, PlatformActionListener, ReadPageMultipleOrderDialog.OrderButtonClickListener, 
		AutoTurnPageSurfaceViewListener{

	final int TOAST_TIME = 1000;
	final int FIRST_DOWN_COUNT = 2;
	final int GET_YD_CHAPTER_LIST = 1;
	final int DOWN_YD_CHAPTER_OVER = 2;
	
	public ReaderRecord readerRecord;
	/**
	 * These are font size values as strings; defaultSize is an index into this array, so 3 selects
	 * "28".
	 */
	public String[] fontArr = {"22","24","26","28","32","36","40","44","48"};
	private int pageTurnModel;
	private boolean touchPageDown;
	MySwitchFrame mySwithcFrame;
	private LinearLayout llPageText;
	private BookPageFactory mPagefactory;
	private Bitmap mCurPageBitmap;
	private Canvas mCurPageCanvas;
	PocketreadingApplication application;
	public boolean isChapterFirstPage = false;//是否是章节第一页
	public boolean isChapterLastPage = false;//是否是章节最后一页
	private Context mContext;
	public Handler hHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};
	String TAG = TurnPageActivity.class.getSimpleName();
	private Button btnLoading;
	private Button btnGetChapter;
	
	//是否为移动书籍
	boolean isYdBook;
	
	/**手动加载购买用的对象*/
	BaseCm mBaseCm;
	private String bookId;//书籍ID
	private String bookYiDongId;//移动书籍ID（原网站上的id）
	
	Dialog alertDialog;//多章购买对话框，下载进度对话框
	ProgressBar pbDialogDown;//下载进度条
	TextView tvDialogDownInfo;//下载进度文字
	SharedPreferences readerSharedPreferences = null;
	boolean isShowGuid = false;//是否展示图层
	String bookchargeUrl = HttpRequestUrl.BOOK_DOWNLOAD_URL_PARAMS;
	String downloadfee = HttpRequestUrl.BOOK_DOWNLOADFRREE_URL_PARAMS;
	String payBook = HttpRequestUrl.BOOK_VIPPAY_URL_PARAMS;
	BookchargeInfo mBookchargeInfo;//数据
	/**
	 * This is the number of chapters fetched in the free first-download pass.
	 */
	int FreeDownCount = 7;//免费下载章节个数
	boolean isFirstDown = false;//是否首次下载（执行免费章节下载）
	/**字号滑动弹出框是否展开*/
	boolean isPopWindowShow = false;
	/**用户是否手动调整过亮度*/
	boolean isUserAutoLight = false;
	/**0:自动，1：手动，默认1*/
	int userLight = 1;
	/**
	 * 章节目录数据；
	 * 只是为了计算，从哪儿开始下载
	 * */
	List<BookDir> data = new ArrayList<BookDir>();
	
	/**买到的章节数*/
	int chapterCount = 1;
	
	/**自动购买下一章后下载*/
	boolean isAutoBuyNextChapter = false;
	/**是否自动购买*/
	String isAutoBuy = "1";

	String src = "";//来源

	/**
	 * When downloading in batches, chapters are merged into one request for every branchDown
	 * chapters.
	 */
	int branchDown = 10;//分批下载时，从多少章合并下载一次
	DownButtonState downButtonState = DownButtonState.UNKNOWN;
	
	/**封面推荐书籍*/
	List<LabelColumnData.Book> recommondBookList = new ArrayList<LabelColumnData.Book>();

	
	/**章节折叠后的当前章节的分享*
	 * 折叠前小于折叠后;折叠前大于折叠;分享章节为折叠后章节
	 * */
	int lastChapter = -1;//该值为-1时，无折叠操作
	/**
	 * A value of -1 in both lastChapter and lastChapterProgress means no fold was applied.
	 */
	int lastChapterProgress = -1;//该值为-1时，无折叠操作
	
	/**
	 * 0:奖励成功，code=0，不弹红包框
	 * 1:奖励失败，code=2，code=63，弹红包框
	 * 2：奖励失败，code=64，不弹红包框
	 * -1：无值，进行request，获得该值
	 * */
	int isReward = -1;
	String phonenumber = "";//分享赠送的手机

	TextWatcher chapCountTextWatcher = new TextWatcher() {
		String lastStr = "";
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
			lastStr = s.toString().trim();
		}

		@Override
		public void afterTextChanged(Editable s) {
			String nowStr = s.toString().trim();
			// The change callback fires only for non-empty trimmed text that differs from the text
			// before the edit. Edits that only add or remove surrounding spaces are ignored.
			if(!TextUtils.isEmpty(nowStr) && !nowStr.equals(lastStr)) {
				chapCountChanged(nowStr);
			}
		}
	};
	
	IUiListener iuiListener = new IUiListener() {

		@Override
		public void onError(UiError arg0) {
			ToastUtil.getInstance().makeToast("失败");
		}

		@Override
		public void onComplete(Object arg0) {
			// Both a successful QQ share and share message 1 record the book share with
			// messagetype 2 and share type "3" before calling addBookShare. The two paths need to
			// stay in step.
			PocketreadingApplication.mApp.messagetype = 2;
			PocketreadingApplication.mApp.weichatShareType = "3";
			PocketreadingApplication.mApp.weichatShareBookId = readerRecord != null ? readerRecord.getBookId() : "";
			CommonUtil.getInstance().addBookShare(TurnPageActivity.this);

		}

		@Override
		public void onCancel() {

		}
	};


	boolean isTimeline = false;//是否朋友圈分享

	Handler shareHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

				// Message 1 is a successful share, 2 is a cancel and 3 is a failure. Every case
				// hides the share loading view.
				case 1:
					Toast.makeText(TurnPageActivity.this, "分享成功", 0).show();

					dismissShareLoading();

					PocketreadingApplication.mApp.messagetype = 2;
					PocketreadingApplication.mApp.weichatShareType = "3";
					PocketreadingApplication.mApp.weichatShareBookId = readerRecord != null ? readerRecord.getBookId() : "";
					CommonUtil.getInstance().addBookShare(TurnPageActivity.this);
					break;
				case 2:
					dismissShareLoading();// 取消分享后隐藏进度布局
					break;
				case 3:
					dismissShareLoading();// 分享失败后隐藏进度布局
					break;
			}
		}
	};

	private boolean defaultAudioKeyEnable = true;
	private boolean defaultTouchPageDown = false;
	private String defaultFontTypeId = "-1";//默认字体id

	/**移动下载当前章节的Handler*/
	Handler ydHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Chapter indexes are 1-based and data is 0-based, so chapter n maps to
					// data.get(n-1). If readerRecord is null or the index is beyond the loaded
					// list, the activity finishes.
					if(readerRecord != null && readerRecord.getChapterIndex()-1 < data.size()) {
						String chapterId = data.get(readerRecord.getChapterIndex()-1).getChapterid();
						String chapterName = getChapterName(readerRecord.getChapterIndex());

						mBaseCm.setChapterName(chapterName);
						mBaseCm.getChapterInfo(bookId, bookYiDongId, chapterId, String.valueOf(readerRecord.getChapterIndex()),
								"",  "", "", ydHandler);

					}
					else {
						finish();
					}
					break;
				case 2:
					// Message 2 reuses the download-list broadcast with type 1, which downReceiver
					// treats as a finished download. The fileName is "yidong" and the url is
					// empty.
					Intent nofityIntent = new Intent("com.yyxu.download.activities.DownloadListActivity");
			        nofityIntent.putExtra("type", 1);
			        nofityIntent.putExtra("url", "");
			        nofityIntent.putExtra("fileName", "yidong");
			        TurnPageActivity.this.sendBroadcast(nofityIntent);
			        break;
			}
		}
	};

	boolean autoRead = false;
	private boolean isLocalBook = false;//是否为本地书籍
	
	private String userId = "";
	private String userKey = "";
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every message, whatever its what value; only
			// message 1 goes on to load the chapter.
			CommonUtil.getInstance().dismissLoadingDialog();
			switch (msg.what) {
				case 1:
					initLoadChapter();
					break;
					
				default:
					break;
			}

		}
	};

	Handler anyChapHandler = new Handler() {
		public void handleMessage(Message msg) {
			String nowStr = (String)msg.obj;
			int chapCount = 0;
			// Text that does not parse leaves chapCount at 0, so it falls into the invalid-number
			// toast below.
			try{
				chapCount = Integer.parseInt(nowStr);
			}catch(Exception ex) {
				
			}
			
			if(chapCount<=0) {
				ToastUtil.getInstance().makeToast("请输入有效数字");
			}
			else {
				chapterCount = chapCount;//已经买到的章节个数

				int chapCountTemp = chapCount-1;

				String chapId = "";
				// The chapter id is a single index for one chapter, or a "start-end" range
				// otherwise. For example, chapter 5 and a count of 3 give "5-7".
				if(chapCountTemp <= 0) {
					chapId =  String.valueOf(readerRecord.getChapterIndex());
				}else {
					chapId =  readerRecord.getChapterIndex()+"-"+
						(readerRecord.getChapterIndex()+chapCountTemp);
				}

				getAnyChapterOrder(nowStr,chapId);
			}
		}
	};

	public TurnPageActivity() {
		super();
	}
	
	BroadcastReceiver downReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            handleIntent(intent);  
        }  
   
        // Only broadcasts whose action equals the download-list action are handled; anything else
        // is ignored. The null check covers the intent only, so an intent with a null action would
        // throw here.
        private void handleIntent(Intent intent) {  
            if (intent != null && intent.getAction().equals(
            		"com.yyxu.download.activities.DownloadListActivity")) {  
            	// The "type" extra selects the download event: 0 is progress, 1 is finished, 3 and
            	// 9 are failure. A missing extra gives -1, which matches no case and is ignored.
            	int type = intent.getIntExtra("type", -1);  
            	switch(type){
            	case 0:
            		intent.getStringExtra("url");  
                    String progress = intent.getStringExtra("process_progress");  
                    
                    if(pbDialogDown != null)
                    {
                    	// "process_progress" must be a decimal integer string; a missing or
                    	// non-numeric value makes parseInt throw inside onReceive.
                    	pbDialogDown.setProgress((int)Integer.parseInt(progress));
                    	tvDialogDownInfo.setText("下载进度："+progress+"%");
                    }

            		break;
            	case 1:
            		//下载完成
            		if(alertDialog != null && alertDialog.isShowing()){
            			alertDialog.dismiss();
            			Toaster.showToast(application, "全部可用章节已经下载完成", 1000);
            			
            			int ChapterIndex = readerRecord.getChapterIndex();
            			boolean isExits = checkChapterExits(ChapterIndex);
                    	if(isExits){
                    		btnLoading.setVisibility(View.INVISIBLE);
                    		btnGetChapter.setVisibility(View.VISIBLE);
                    		LogFileUtils.saveReadChapLog(mContext, bookId, String.valueOf(ChapterIndex), userId);
                    		mPagefactory.openbook(getChapterFilePath(ChapterIndex));
                    		mPagefactory.setBeginPos(0);
                    		mPagefactory.clearLines();
                    		mPagefactory.setFileName(getChapterName(ChapterIndex));
                    		
                    		mPagefactory.setCurChapterIndex(ChapterIndex);
                            mPagefactory.setMaxChapterIndex(readerRecord.getMaxChapterIndex());
                            try {
                                mPagefactory.prePage();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if ( mPagefactory.isfirstPage()) {
                                isChapterFirstPage = true;
                            }
                            if ( mPagefactory.islastPage()) {
                            	isChapterLastPage = true;
                            }
                    		mPagefactory.onDraw(mCurPageCanvas);
                    		llPageText.setBackgroundDrawable(new BitmapDrawable(
                    				mCurPageBitmap));
                    		// 回收资源
                    		if (mCurPageBitmap != null
                    				&& mCurPageBitmap.isRecycled()) {
                    			mCurPageBitmap.recycle();
                    		}
                    		refreshSwitchFrame(false);
                    		openTouchEvent();
                    		
                    		if(pageTurnModel == 1 
                    				&& mySwithcFrame.getViewGroup().isShowCover) {
                    			mySwithcFrame.getViewGroup().isShowCover = false;
                    			mySwithcFrame.getViewGroup().hideBookCover();
                    		}
                    		else if(pageTurnModel == 2 
                    				&& mySwithcFrame.getSimpleViewGroup().isShowCover) {
                    			mySwithcFrame.getSimpleViewGroup().isShowCover = false;
                    			mySwithcFrame.getSimpleViewGroup().hideBookCover();
                    		}
							else if(pageTurnModel == 4 
									&& mySwithcFrame.getNothingViewGroup().isShowCover) {
								mySwithcFrame.getNothingViewGroup().isShowCover = false;
								mySwithcFrame.getNothingViewGroup().hideBookCover();
							}
                    		
                    	}
            		
            		}
            		else {
            			String fileName = intent.getStringExtra("fileName");
            		
            			// Downloads tagged "autoBuy" only prefetch the next chapter, so the page
            			// on screen is left unchanged.
            			if(fileName != null && fileName.endsWith("autoBuy")) {
            				LogUtil.e(TAG, "成功自动购买下一章，不刷新界面");
            			}
            			else if(!TextUtils.isEmpty(fileName) && !fileName.endsWith(".jpg") && !fileName.endsWith("pre")
            					&& readerRecord != null){
            				int chapterIndex = readerRecord.getChapterIndex();
            				boolean isExits = checkChapterExits(chapterIndex);
            				// When the current chapter is on disk, the next chapter is fetched
            				// before the page is redrawn, unless it is already present or this is
            				// the last chapter. The UNENABLE branch and the auto-buy branch both
            				// check chapterIndex against getMaxChapterIndex before fetching.
            				if(isExits){
            					if(downButtonState == DownButtonState.UNENABLE) {
            						if(chapterIndex<readerRecord.getMaxChapterIndex()){
            							if(!checkChapterExits(chapterIndex+1)) {
            								LogUtil.e(TAG, "自动下载下一章");
            								
            								preDownChapters(chapterIndex+1);
            							}
                					}
            					}          			
            					else if(isAutoBuyNextChapter && chapterIndex<readerRecord.getMaxChapterIndex()) {
            						//自动购买下一章
                					if(!checkChapterExits(chapterIndex+1)){
                    					LogUtil.e(TAG, "自动购买下一章");
                						preAutoBuyNextChapter(chapterIndex+1);
                					}
                					else {
                    					LogUtil.e(TAG, "自动购买下一章，下一章已经下载了");
                					}
            					}
            					else {
            						LogUtil.e(TAG, "用户没有勾选自动购买");

									// This branch does not compare chapterIndex with
									// getMaxChapterIndex, so on the last chapter it still asks for
									// chapterIndex+1.
									if(!checkChapterExits(chapterIndex+1)){
										preDownChapters(chapterIndex+1);
              		          		}
            					}
            					btnLoading.setVisibility(View.INVISIBLE);
			        			btnGetChapter.setVisibility(View.VISIBLE);
			        			LogFileUtils.saveReadChapLog(mContext, bookId, String.valueOf(chapterIndex), userId);
			        			// The page factory is reset to the top of the chapter in this
			        			// order: open the file, zero the begin position, clear the cached
			        			// lines. Only then is prePage() called, so pagination starts from
			        			// offset 0 and not from stale lines of the previous file.
			        			mPagefactory.openbook(getChapterFilePath(chapterIndex));
			        			mPagefactory.setBeginPos(0);
			        			mPagefactory.clearLines();
			        			mPagefactory.setFileName(getChapterName(chapterIndex));
			        		
			        			mPagefactory.setCurChapterIndex(chapterIndex);
			                	mPagefactory.setMaxChapterIndex(readerRecord.getMaxChapterIndex());
			                	try {
			                    	mPagefactory.prePage();
			                	} catch (IOException e) {
			                    	e.printStackTrace();
			                	}
			                	if ( mPagefactory.isfirstPage()) {
			                    	isChapterFirstPage = true;
			                	}
			                	if ( mPagefactory.islastPage()) {
			                		isChapterLastPage = true;
			                	}
			        			mPagefactory.onDraw(mCurPageCanvas);
			        			llPageText.setBackgroundDrawable(new BitmapDrawable(
			        					mCurPageBitmap));
			        			// 回收资源
			        			if (mCurPageBitmap != null
			        					&& mCurPageBitmap.isRecycled()) {
			        				mCurPageBitmap.recycle();
			        			}
			        			refreshSwitchFrame(false);
			        		
			        			// On chapter 1, first page, the frame is switched to page type 4
			        			// while the synthetic touches are sent, then restored to the
			        			// user's pageTurnModel.
			        			if(mPagefactory.getCurChapterIndex() == 1 && mPagefactory.isfirstPage()) {
			        				//第一页要设置全局pageType不然手动翻页会有问题****
			        				mySwithcFrame.setPageType(4);
			        				CommonUtil.blockKeySound(TurnPageActivity.this, true);
			        				if(touchPageDown) {//上下点击翻页
			        					openTouchEvent();
										mySwithcFrame.setAny2Right(false);
										//这里要模拟两次点击事件防止bug,触摸事件要分开，第一次触摸不进任何分支，第二次触摸回到本动画（简单）
										mySwithcFrame.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0));
										mySwithcFrame.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0));
										mySwithcFrame.setAny2Right(true);
			        				}
			        				else {//侧滑翻页
			        					openTouchEvent();
			        				
			        					// For swipe mode the up event lands at (2,2), one pixel
			        					// from the down point. This is the slide that the comment
			        					// below describes as long enough.
			        					mySwithcFrame.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1f, 1f, 0));
										//向左侧滑一下，滑动路程要足够
			        					mySwithcFrame.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 2f, 2f, 0));
			        				}
			        				mySwithcFrame.setPageType(pageTurnModel);			        			
			        			}
			        			else {
			        				openTouchEvent();	
			        			}
			        		
			        			// The guide overlay defaults to shown (true) until the preference
			        			// is set to false. It is opened only for books that are not local.
			        			isShowGuid = readerSharedPreferences.getBoolean("isShowGuid", true);
								if(isShowGuid) {
									if(!readerRecord.isLocal())//非本地书籍才能点击前按钮
										onTapMiddleArea();
								}
            				}
            				else {
            					// The chapter file is still missing, so the cached charge info is
            					// cleared first. getChaptersCharge then asks again for the price
            					// of this chapter and does not reuse an earlier chapter's data.
            					mBookchargeInfo = null;
            					getChaptersCharge(chapterIndex);
            				}
            			}
            		}
            		break;
            	case 3:
            	// Types 3 and 9 are both handled as a failed download.
            	case 9:
                    if(isYdBook) {
                    	cancleYidongBuy();
                    }
                    else{

						if(alertDialog != null && alertDialog.isShowing()){
							alertDialog.dismiss();
						}
						String fileName = intent.getStringExtra("fileName");

						openTouchEvent();
						// A failure toast and analytics event are raised only for user-visible
						// chapter downloads. Background downloads tagged ".jpg", "FreeDown", "pre"
						// or "autoBuy" fail silently.
						if(!TextUtils.isEmpty(fileName) && !fileName.endsWith(".jpg") && !fileName.endsWith("FreeDown") && !fileName.endsWith("pre")
								&& !fileName.endsWith("autoBuy")){

							// The switch frame is refreshed with true exactly when the current
							// chapter file is still absent.
							refreshSwitchFrame(!checkChapterExits(readerRecord.getChapterIndex()));
							Toaster.showToast(application, "下载失败", 1000);
							btnLoading.setVisibility(View.GONE);
							btnGetChapter.setVisibility(View.VISIBLE);
							HashMap<String, String> map = new HashMap<String, String>();
							String book_id = "";
							String book_name = "";
							String chapterIndex = "";
							if(readerRecord != null) {
								book_id = readerRecord.getBookId();
								book_name = readerRecord.getBookName();
								chapterIndex = String.valueOf(readerRecord.getChapterIndex());
							}
							map.put("bookId", book_id);
							map.put("bookName", book_name);
							map.put("chapterIndex", chapterIndex);
							// Event "300" carries the book id, book name and chapter index. Each
							// is an empty string when readerRecord is null.
							TCAgent.onEvent(application, "300", "", map);
						}
						
					}

            		break;
            	}
                
            }  
        }  
    };  
	
	private int defaultPageTurnModel = 2;
	private int defaultBg = 0;
	private int defaultHorL = 0;
	/**默认字号*/
	private int defaultSize = 3;
	private int defaultLight = 45;
	private boolean defaultNightMode = false;
	private int defaultScreenOffType = 5;
	private boolean defaultIsSysbrightNess = true;

}
