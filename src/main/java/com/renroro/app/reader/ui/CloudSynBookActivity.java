/*
 * Shows the books synced to the user's cloud account in a paged pull-to-refresh list and lets the
 * user download, open or delete each one. onCreate calls initDateActivity, which starts a
 * background request; SynCloudBookResponseHandler stores the full result in mList and signals
 * mLoadingDialogHandler, which on the UI thread copies the first page into _synList and binds the
 * adapter through initData. Download buttons send intents to DownService, and its status
 * broadcasts come back to downReceiver. downReceiver uses map (url to row), childViewList (row to
 * view) and statue (row to state) to update rows, unzip finished archives and fetch book details
 * that end in bookCollectRead. Both receivers are registered in onResume and unregistered in
 * onStop.
 */
package com.renroro.app.reader.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.dao.DaoColumn;
import com.renroro.app.reader.dao.beans.BookColumn;
import com.renroro.app.reader.down.service.DownService;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.model.BookCollectRead;
import com.renroro.app.reader.model.BookFreeRead;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.BookInfoHomeItemResp;
import com.renroro.app.reader.response.beans.BookInfoHomeResp;
import com.renroro.app.reader.response.beans.SynBookListInfoResp;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.view.SingleLayoutHeadListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Activity holding the list state; every list, map and adapter field below is read or changed from
 * the UI thread through the handlers.
 */
public class CloudSynBookActivity extends SwipeBackActivity  {

	private SwipeBackLayout mSwipeBackLayout;
	/**
	 * What values for mHandler: the load-more path ends with LOAD_DATA_FINISH and the
	 * pull-to-refresh path ends with REFRESH_DATA_FINISH, so each closes its own list indicator.
	 */
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private CloudListAdapter mAdapter;
    public PocketreadingApplication application; 
	private SynBookListInfoResp mSynBookListInfoResp;
	private TextView ver_name;
	private Context mContext;
    /**
     * Rows shown by the adapter; it grows from mList one page at a time in setMoreData, so it is
     * always a prefix of mList.
     */
    List<BookInfo> _synList = new ArrayList<BookInfo>();
    private SingleLayoutHeadListView mListView;
    private BookCollectRead mBookCollectRead;
	private boolean isFirstRefresh;
	/**
	 * Maps a row position to the view currently bound to it, so broadcasts and click handlers can
	 * reach a visible row without a rebuild; a position whose view was never bound has no entry.
	 */
	HashMap<Integer, View> childViewList = new HashMap<Integer, View>();
	String[] urls = { "http://apk.r1.market.hiapk.com/data/upload/apkres/2014/5_22/18/com.findsdk.lunarcalendar_3943.apk",
			"http://apk.r1.market.hiapk.com/data/upload/2014/05_21/10/com.tencent.qqpinyin_104738.apk",
			"http://apk.r1.market.hiapk.com/data/upload/2014/05_21/10/com.estrongs.android.pop_102601.apk",
			"http://cdn.market.hiapk.com/data/upload//2014/03_04/15/com.ohnineline.sas.kids_155257.apk",
			"http://cdn.market.hiapk.com/data/upload/2014/01_25/17/com.cat.simulation_174012.apk",
			"http://cdn.market.hiapk.com/data/upload/2014/01_27/17/com.cleevio.spendee_171849.apk", 
			};
	/**
	 * Maps a download url to the row that started it, letting downReceiver find the row for a
	 * broadcast that carries only the url.
	 */
	Map<String, Integer> map = new HashMap<String, Integer>();
	DaoColumn mDaoColumn = new DaoColumn(mContext,BookColumn.class);
	/**
	 * Page size for setMoreData; index is the mList position where the next page starts.
	 */
	private int mCount = 5;
	private int index = 0;
	private List<BookInfo> mList = new ArrayList<BookInfo>();
	/**
	 * Runs on the main thread, so the adapter refresh and the list's completion calls happen there
	 * even though loadData posts from a worker thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case LOAD_DATA_FINISH:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				mListView.onLoadMoreComplete();
				break;
			case REFRESH_DATA_FINISH:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				mListView.onRefreshComplete();
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Receives the BookInfo built by BookInfoHomeResponseHandler and runs bookCollectRead on the
	 * main thread.
	 */
	private Handler mbookCollectHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) { 
		 BookInfo mBookInfo = (BookInfo) msg.obj;
		 bookCollectRead(mBookInfo);
		}
	};
	private BroadcastReceiver messageBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) { 
			// Another screen reports that a book was added to the shelf; each shown row is checked
			// against the local book table so its button switches to the open state.
			if("com.kongzhong.reader.bookcollected".equals(intent.getAction())){
				//更新图书收藏列表
				if(null!=mAdapter){
					for (BookInfo mBookInfo : _synList) {
						// A non-null row from the table means the book is already stored locally;
						// rows are only ever marked true here, never reset.
						if(null!=mDaoColumn.queryById(mBookInfo.bookId)){
							mBookInfo.isbookSynEx = true;
						}
					}
					mAdapter.notifyDataSetChanged();
				}
				
				
			}
		}
		
	};

	Button btnGo2BookShelf;
	Button btnRetry;
	LinearLayout llError;
	LinearLayout llLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object supplies the network type used in buildAppData.
		application = (PocketreadingApplication) this.getApplication(); 
		mContext = this;
		isFirstRefresh = true;
		setContentView(R.layout.cloud_layout);
		btnRetry = (Button)this.findViewById(R.id.btnRetry);
		btnGo2BookShelf = (Button)this.findViewById(R.id.btnGo2BookShelf);
		// The bookshelf button is never shown on this screen; only the retry button works in the
		// error panel.
		btnGo2BookShelf.setVisibility(View.GONE);
		btnRetry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) { 
				// Retry shows the loading panel first, so the error panel disappears while the new
				// request is in flight.
				showLoading();
				initDateActivity();
			}
		});
		llError = (LinearLayout)this.findViewById(R.id.llError);
		llLoading = (LinearLayout)this.findViewById(R.id.llLoading);
		this.findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initDateActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting this makes the first refresh callback after each resume only close the header
		// instead of sending a second request.
		isFirstRefresh = true;
		// Registration happens on every resume and is paired with the unregister calls in onStop.
		regitsterBroadCast();
		
		 
		
	}
	@Override
	protected void onStop() {
		super.onStop();

		// Both unregister calls share one try block; if the first throws, the second is skipped,
		// and the exception is swallowed.
		try {
			unregisterReceiver(messageBroadcast);
			unregisterReceiver(downReceiver);
		} catch (Exception e) {
		}
	
		
	}
	

	/**
	 * The three helpers switch between the loading panel, the error panel and neither; the list
	 * itself is never hidden here.
	 */
	private void showLoading() {
		llLoading.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
		
	}
	private void showError(){
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
	}
	private void dismissLoadingAndError() {
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.GONE);
		
	}

	/**
	 * 初始化页面信息
	 */
	public void initDateActivity() {
		buildAppData();
	}

	/**
	 * 请求云端同步书籍列表
	 */
	public void onClick_synCloud_Event() {
		// The last argument selects the operation: "0" with a null book id asks for the list,
		// while the long-press delete passes "2" with one book id; the reply goes to
		// SynCloudBookResponseHandler.
		RequestHttpClient.getInstance().synCloudBook(
				new SynCloudBookResponseHandler(mContext),
				mContext, null, "0");
	}

	// 初始化响应的数据
	private void initData() {
		// An empty or null server list only shows a toast, so no adapter or listeners are set up
		// and the list stays unbound.
		if(mList==null||mList.size()==0){ 
			Toast.makeText(mContext, "没有可用同步书籍", Toast.LENGTH_SHORT).show(); 
			return;
		}
		
		// Every row starts in state "0" (idle) the first time data arrives; a refresh keeps the
		// existing states because the map is already filled.
		if(statue.size()==0){
			for(int j=0;j<mList.size();j++){
				statue.put(j, "0");
			}
		}
		// Marks books already present in the local table so getView shows them as openable.
		for (BookInfo mBookInfo : mList) {
			if(null!=mDaoColumn.queryById(mBookInfo.bookId)){
				mBookInfo.isbookSynEx = true;
			}
			
		}
		
		mListView = (SingleLayoutHeadListView) findViewById(R.id.mcloudListView);
		// The adapter reads _synList directly, so a second call only needs a notify rather than a
		// new adapter.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		} else {
			mAdapter = new CloudListAdapter(this);
			mListView.setAdapter(mAdapter);
		}
		mListView
				.setOnRefreshListener(new SingleLayoutHeadListView.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// The first refresh callback after setup or resume is treated as a
						// UI-triggered one and just closes the header; later pulls reload page one
						// from the server.
						if (!isFirstRefresh) {
							loadData(0);
						} else {
							mListView.onRefreshComplete();
						}
						isFirstRefresh = false;
					}
				});
		mListView
				.setOnLoadListener(new SingleLayoutHeadListView.OnLoadMoreListener() {

					@Override
					public void onLoadMore() {
						loadData(1);
					}
				});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		// A long press asks for confirmation, then deletes the book on the server and drops it
		// locally without waiting for the reply.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				
				AlertDialog dialog = new AlertDialog.Builder(mContext).setMessage("确定删除图书")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								if(_synList.size()>0){
									// The row position includes the list header, so subtracting
									// one gives the data index: position 1 maps to _synList entry
									// 0. The same index is removed from mList, which matches
									// because _synList is a prefix of mList.
									RequestHttpClient.getInstance().synCloudBook(new CommonResponseHandler(mContext), mContext, _synList.get(arg2-1).bookId, "2");
									_synList.remove(arg2-1);
									mList.remove(arg2-1);
									if(mAdapter!=null){
										mAdapter.notifyDataSetChanged();
									}
								}
								arg0.dismiss();
								
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								arg0.dismiss();
							}
						}).create();
				dialog.show();
				// Returning false lets the list also treat the press as a normal click; the click
				// listener above is empty.
				return false;
			}
		});
		// Load-more is enabled, so scrolling to the end calls loadData(1) and appends the next
		// page.
		mListView.setCanLoadMore(true);
		mListView.setCanRefresh(true);
		mListView.setAutoLoadMore(true);
		mListView.setMoveToFirstItemAfterRefresh(true);
		mListView.setDoRefreshOnUIChanged(true);
		
		
	}

	/**
	 * 初始化数据
	 */
	private void buildAppData() {
		// A network type of 0 is treated as offline and shows the error page at once; otherwise
		// the list request runs on a new thread.
		if (application.getNetworkType() != 0) { 
				new Thread(new Runnable() {
					@Override
					public void run() { 
						onClick_synCloud_Event();
					}
				}).start();
			
		} else {
			// 没有网络时显示错误页
			showError();
		}
	}
	/**
	 * Copies the next page from mList into _synList and advances index. With 12 books and a page
	 * of 5: index 0 clears the list and adds entries 0 to 4, then 5 to 9, then 10 and 11; index
	 * then reaches 15 and further calls add nothing.
	 */
	private void setMoreData() {
		// A start of 0 means a fresh load, so old rows are cleared first to avoid duplicates after
		// a refresh.
		if (index == 0) {
			_synList.clear();
		}
		for (int i = index; i < (index + mCount) && i <= mList.size() - 1; i++) {
			_synList.add(mList.get(i));
		}
		index=index + mCount;
	}
	/**
	 * type 0 reloads from the server and type 1 appends a page; both then send the matching finish
	 * message from the worker thread.
	 */
	public void loadData(final int type) {
		new Thread() {
			@Override
			public void run() {
				List<BookInfo> _List = null;
				switch (type) {
				case 0:
					// Resetting index makes the next setMoreData, run when the response arrives,
					// clear and refill _synList from the top.
					index=0;
					 onClick_synCloud_Event();
					break; // 刷新后的列表由请求的响应从头填充
				case 1:
					// setMoreData is posted to the main thread because it changes the list the
					// adapter reads.
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							setMoreData();
						}
					});
					break;
				}

				// handler message
				if (type == 0) {
					// The finish message is sent right after the request is started, not after it
					// returns, so the header closes before fresh data arrives; _List is always
					// null here.
					Message _Msg = mHandler.obtainMessage(REFRESH_DATA_FINISH,
							_List);

					mHandler.sendMessage(_Msg);
				} else if (type == 1) {
					Message _Msg = mHandler.obtainMessage(LOAD_DATA_FINISH,
							_List);

					mHandler.sendMessage(_Msg);
				}

			}
		}.start();
	}
	 
	 /**获取图书详情
	 * @param bookId
	 */
	public void getBookInfoHome(String bookId) {
			 
			// The detail request is only sent when a connection exists; otherwise nothing happens
			// and no collect step follows.
			if (CommonUtil.isConnectingToInternet(mContext)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						RequestHttpClient.getInstance().getBookInfoHome(
								new BookInfoHomeResponseHandler(mContext),
								mContext, bookId);
					}
				}).start();

			}
		
	}
	  /**
	   * Parses the book detail reply into mBookInfo and hands it to bookCollectRead through
	   * mbookCollectHandler.
	   */
	  class BookInfoHomeResponseHandler extends CommonResponseHandler {

		  public BookInfoHomeResponseHandler(Context context) {
				super(context);
			}
		@Override
		public void onSuccess(String content) { 
			super.onSuccess(content); 
			/**
			 * 数据解析
			 */
			LogUtil.e("reader", content);
			mBookInfoHomeResp = (BookInfoHomeResp) parserGson(content, BookInfoHomeResp.class);
			
			// Only an info code of "0000" counts as success; any other reply ends without a
			// message.
			if (null != mBookInfoHomeResp && !TextUtils.isEmpty(mBookInfoHomeResp.getInfocode())
					 && "0000".equals(mBookInfoHomeResp.getInfocode())) {
				
				mbookInfoList = mBookInfoHomeResp.mbookInfoList;
				if(mbookInfoList==null||mbookInfoList.size()==0){
					return;
				}
				for(int i=0;i<mbookInfoList.size();i++){
					BookInfoHomeItemResp mBookInfoHomeItemResp = mbookInfoList.get(i);
					// Item types are parsed as integers, so a non-numeric type throws here. Type 1
					// carries the book and type 2 the catalog, and a type 2 item writes into
					// whatever mBookInfo the last type 1 item set, so order in the list matters.
					switch (Integer.valueOf(mBookInfoHomeItemResp.type)) { 
					case 1: 
						mBookInfo = mBookInfoHomeItemResp.bookInfoData;
						break; 
					case 2://目录数据  
					 mBookInfo.catalogNum = mBookInfoHomeItemResp.mBookCataLogInfo.catalogNum;
					 break;  
					}
				}
				
				// The result is passed through a handler so bookCollectRead runs on the main
				// thread.
				Message mMessage = new Message();
				mMessage.obj = mBookInfo ;
				mbookCollectHandler.sendMessage(mMessage);
				 
			}
		}
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content); 
		}
	}

	/**
	 * Caches one row's child views; imageRequest keeps the pending cover load so a recycled row
	 * can cancel it.
	 */
	private static class ViewHolder {
		private ImageView mImage;
		private TextView mName;
		private Button btn_download;
		private TextView tvTime;
		private TextView tvAu;
		private ProgressBar pbDown;
		public ImageLoader.ImageContainer imageRequest;
	}
	 private BookInfo mBookInfo;
	 private BookInfoHomeResp mBookInfoHomeResp;
	 List<BookInfoHomeItemResp> mbookInfoList;
   /**
    * Handles download status broadcasts keyed by url: type 0 is progress, 1 is completion, and 3
    * or 9 resets the row.
    */
   private BroadcastReceiver downReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) { 
            handleIntent(intent);
        }

        private void handleIntent(Intent intent) {

            // Only the download-status action is handled; a null action would throw on equals.
            if (intent != null && intent.getAction().equals("com.yyxu.download.activities.DownloadListActivity")) {
                int type = intent.getIntExtra("type", -1);
                final String url;
                switch (type) { 
                    case 1:
                        url = intent.getStringExtra("url");
                        String fileName = intent.getStringExtra("fileName");
                        // A completed book-info download is recognized by its url prefix; the book
                        // id is the text after the prefix, and the only action is to fetch
                        // details.
                        if(!TextUtils.isEmpty(url)&&url.startsWith("http://" + HttpRequestUrl.IP_HOST
								+ "/android/book/downloadbookinfo.jsp?bookId=")){
                        	String bookBId = url.replace("http://" + HttpRequestUrl.IP_HOST
								+ "/android/book/downloadbookinfo.jsp?bookId=", "");
                        	getBookInfoHome(bookBId);
                        	// This break leaves the switch, so the unzip branch below never runs
                        	// for book-info urls.
                        	break;
                        }
                        // The row is handled only if the url was started from this screen and the
                        // file name, once resolved, stays inside the online root.
                        if(!TextUtils.isEmpty(url)&&null!=map&&map.size()!=0&&null!=map.get(url)
                        		&&isInsideOnlineRoot(StorageUtils.ONLINE_FILE_ROOT+fileName)){ 
                            final int position_complete = map.get(url) ;
                            if (null != mAdapter) {
                            	View mView = childViewList.get(position_complete);
                            	// State "2" makes getView show the open label when the row is
                            	// rebound later.
                            	statue.put(position_complete, "2");
                            	if (null != mView) {
                            	final ProgressBar pbDown =  (ProgressBar) mView.findViewById(R.id.pbDown);
                                 
                            	final Button btn_download =  (Button) mView.findViewById(R.id.btn_download);
                            	btn_download.setVisibility(View.VISIBLE);
                            	pbDown.setVisibility(View.GONE); 
                            	btn_download.setEnabled(false);
                            	btn_download.setClickable(false);
                            	btn_download.setText("解压中");
                            	}
                            	BookInfo mBookInfo = _synList.get(position_complete);
                            	// Parameters are the zip path, the book id and the row position,
                            	// in that order; detail loading is started in parallel with the
                            	// unzip.
                            	new AsyncUpzipFileTask()
                				.execute(new String[] { StorageUtils.ONLINE_FILE_ROOT+fileName, mBookInfo.bookId ,String.valueOf(position_complete)});
                            	getBookInfoHome(mBookInfo.bookId);
        					
                            }
                        }
                        break;
                    case 0:
                        url = intent.getStringExtra("url");
                        String progress = intent.getStringExtra("process_progress");
                        // Progress updates need the url in map; progress must be a decimal integer
                        // string or parseInt throws.
                        if(!TextUtils.isEmpty(url)&&null!=map&&map.size()!=0&&null!=map.get(url)){ 
                            int position = map.get(url);
                            if (null != mAdapter) {

                            	View mView = childViewList.get(position);
                            	// State "1" lets getView restore the progress bar if the row
                            	// scrolls away and back.
                            	statue.put(position, "1");
                            	if (null == mView) break;
                            	ProgressBar pbDown =  (ProgressBar) mView.findViewById(R.id.pbDown);
                            	Button btn_download =  (Button) mView.findViewById(R.id.btn_download);
                            	
                            	btn_download.setVisibility(View.GONE);
                            	pbDown.setVisibility(View.VISIBLE);
                            	
                                int p = Integer.parseInt(progress);
                                pbDown.setProgress(p); 
                            }
                        }
                        break;
                    // Types 3 and 9 share one branch: the row returns to state "0" and its button
                    // is shown but left disabled.
                    case 3: 
                    case 9:
                        url = intent.getStringExtra("url");
                        if(!TextUtils.isEmpty(url)&&null!=map&&map.size()!=0&&null!=map.get(url)){ 
                            final int position_error = map.get(url) ;
                            if (null != mAdapter) {
                            	View mView = childViewList.get(position_error);
                            	statue.put(position_error, "0");
                            	if (null == mView) break;
                            	ProgressBar pbDown =  (ProgressBar) mView.findViewById(R.id.pbDown);
                            	Button btn_download =  (Button) mView.findViewById(R.id.btn_download);
                            	btn_download.setVisibility(View.VISIBLE);
                            	pbDown.setVisibility(View.GONE);
                            	btn_download.setEnabled(false); 
                            	btn_download.setClickable(false);
                            }
                        }
                        
                        break;
                }
            }
            
        }
    };

	/**
	 * Resolves both paths with getCanonicalPath so ".." parts and links are removed before the
	 * prefix test. A trailing separator is added so a root of /a/online does not also match
	 * /a/online2/file. Any IOException counts as outside.
	 */
	private static boolean isInsideOnlineRoot(String path) {
		try {
			String basePath = new File(StorageUtils.ONLINE_FILE_ROOT).getCanonicalPath();
			String filePath = new File(path).getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Prepares the downloaded book for reading and starts its first download through
	 * BookCollectRead, unless the book is already on the shelf.
	 */
	private void bookCollectRead(BookInfo mBookInfo) {
		mBookCollectRead = new BookCollectRead();
		
		mBookCollectRead.init(mContext, mBookInfo.bookId);
		mBookCollectRead.setChapId("1");
		mBookCollectRead.setHint(true);
		mBookCollectRead.setSyn(true);
		
		// Reads the last detail response, so this must run after BookInfoHomeResponseHandler has
		// stored it.
		if(!TextUtils.isEmpty(mBookInfoHomeResp.ydBookId)){
			mBookCollectRead.setIsYdBook("1");
		}
		
		int maxChapterIndex = 0;
		
		try{
			// A missing or non-numeric catalog count falls back to 0.
			maxChapterIndex = Integer.valueOf(mBookInfo.catalogNum);
		}catch(Exception e){
		}
	
		mBookCollectRead.setMaxChapterIndex(String.valueOf(maxChapterIndex));
		
		// Free status "3" sets whole-book purchase off and "2" sets it on; any other value leaves
		// BookCollectRead's default.
		if ("3".equalsIgnoreCase(mBookInfo.bookFreeStatus)) { 
			mBookCollectRead.setChapTotalBuy(false);
		} else if ("2".equalsIgnoreCase(mBookInfo.bookFreeStatus)) {
			mBookCollectRead.setChapTotalBuy(true);
		}
		
		String phonenumber = "";
		// A missing phone number becomes an empty string so preDownLoad never receives null.
		if(StorageUtils.getUserLoginInfo(mContext,
				"user_phoneNumber") == null){
			phonenumber = "";
		} else{
			phonenumber = StorageUtils.getUserLoginInfo(mContext,
					"user_phoneNumber");
		}
		
		String type = "1";
		String downloadtype = BusinessUtil.read_book_downloadtype[0];
		// The directory is created and the download started only for books not yet on the shelf.
		if(!mBookCollectRead.isBookShelfItemEx()){
			mBookCollectRead.mkBookdir();
			mBookCollectRead.preDownLoad(phonenumber,
					mBookInfo.bookId, "1", type, downloadtype);
		}

	}

	/**
	 * Each receiver gets its own filter, so each sees only its own action.
	 */
	private void regitsterBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kongzhong.reader.bookcollected");
		registerReceiver(messageBroadcast, filter);
		
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.yyxu.download.activities.DownloadListActivity");
		registerReceiver(downReceiver, filter2);
		
	}

    /**
     * Binds _synList, not its own mList field, and chooses each row's button from the book's
     * status, its local sync flag and its entry in statue.
     */
    private class CloudListAdapter extends BaseAdapter {
        public List<BookInfo> mList; 
        private LayoutInflater mInflater;

        public CloudListAdapter(Context pContext) {
            super();
            mInflater = LayoutInflater.from(pContext); 
        }

        @Override
        public int getCount() { 
        	  return _synList.size(); 
        }

        @Override
        public Object getItem(int position) {
            return _synList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            
        	// With an empty list no row is requested, so this branch only guards a direct call.
        	if (getCount() == 0) {
             return null;   
            }else{
            	ViewHolder holder = null;
                if (convertView == null) { 
	               convertView = mInflater.inflate(R.layout.cloud_list_item, null);
	               holder = new ViewHolder();
	                holder.mImage = (ImageView) convertView.findViewById(R.id.ivIcon);
	                holder.mName = (TextView) convertView.findViewById(R.id.tvName);
	                holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
	                holder.tvAu = (TextView) convertView.findViewById(R.id.tvAu); 
	                holder.btn_download = (Button) convertView.findViewById(R.id.btn_download);
	                holder.pbDown  = (ProgressBar) convertView.findViewById(R.id.pbDown); 
	                convertView.setTag(holder); 
                }else{
                   holder = (ViewHolder) convertView.getTag();
                }
                // A recycled view may still be mapped to its old position; removing it first keeps
                // each view under only its current position.
                childViewList.values().remove(convertView);
                childViewList.put(position, convertView);
                final BookInfo ai = _synList.get(position);
                
                // Cancels any cover load still pending for the recycled row so an old image cannot
                // land on the new book.
                if (holder != null && holder.imageRequest != null) {
                    holder.imageRequest.cancelRequest();
                }
                
				holder.mImage.setBackgroundDrawable(convertView.getContext().getResources().getDrawable(R.drawable.cover_loading));
				holder.imageRequest = RequestManager.loadImage(ai.bookCoverUrl,
                        RequestManager.getImageListener(holder.mImage, null, null));
				
                holder.mName.setText(ai.bookName);
                holder.tvAu.setText("作者 : "+ai.bookAuthor);
                holder.tvTime.setText(""+ai.bookDownLoadTime);
                // Any status other than "0" marks the book as withdrawn: the button is grey,
                // disabled and never gets a listener.
                if(ai.status!=null&&!"0".equals(ai.status)){
                	holder.btn_download.setVisibility(View.VISIBLE);
                	holder.pbDown.setVisibility(View.GONE); 
                	holder.btn_download.setEnabled(false);
                	holder.btn_download.setClickable(false);
                	holder.btn_download.setText("已下架");
                	holder.btn_download.setBackgroundColor(Color.parseColor("#D0D0D2"));  
                }else{
                	// Books already stored locally show an enabled open button; other rows fall
                	// back to download and then apply their statue state.
                	if(ai.isbookSynEx){
	                	holder.btn_download.setVisibility(View.VISIBLE);
	                	holder.pbDown.setVisibility(View.GONE);  
	                	holder.btn_download.setEnabled(true);
	                	holder.btn_download.setClickable(true);
	                	holder.btn_download.setText("打开"); 
	                	holder.btn_download.setBackgroundColor(getResources().getColor(R.color.color800d1a));  
                	}else{
                		holder.btn_download.setEnabled(true);
	                	holder.btn_download.setClickable(true);
	                	holder.btn_download.setText("下载"); 
	                	holder.btn_download.setBackgroundColor(getResources().getColor(R.color.color800d1a)); 
	                	// States restore a row after scrolling: "1" downloading shows the bar, "2"
	                	// finished shows open, "0" idle shows the button, "-1" queued shows a
	                	// disabled waiting label.
	                	if("1".equals(statue.get(position))){
	                		holder.btn_download.setVisibility(View.GONE);
		                	holder.pbDown.setVisibility(View.VISIBLE); 
	                   	}else if("2".equals(statue.get(position))){
	                		holder.btn_download.setVisibility(View.VISIBLE);
		                	holder.pbDown.setVisibility(View.GONE); 
		                	holder.btn_download.setText("打开");
	                	}else if("0".equals(statue.get(position))){
	                		holder.btn_download.setVisibility(View.VISIBLE);
	                		holder.pbDown.setVisibility(View.GONE); 
	                	}else if("-1".equals(statue.get(position))){
	                		holder.btn_download.setVisibility(View.VISIBLE);
		                	holder.pbDown.setVisibility(View.GONE); 
		                	holder.btn_download.setEnabled(false);
		                	holder.btn_download.setClickable(false);
		                	holder.btn_download.setText("等待下载");
	                	}
                	}
                	
                	holder.btn_download.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) {
							
							// The view is looked up by position at click time, so it is the one
							// currently bound there.
							View mView = childViewList.get(position);
							if(null!=mView){
								final Button btn_download = (Button) mView.findViewById(R.id.btn_download); 
								// The button is disabled at once to block repeated taps; only the
								// open path enables it again.
								btn_download.setEnabled(false);
	                        	btn_download.setClickable(false);
	                        	// Already synced: rebuild the shelf entry from the local row and
	                        	// open the reader.
	                        	if(ai.isbookSynEx){ 
	                        		DaoColumn mDaoColumn = new DaoColumn(mContext, BookColumn.class);
	                        		BookColumn bookInfo = mDaoColumn.queryById(ai.bookId);
	                        		String bookId = bookInfo.getId();
	        						String bookName = bookInfo.getName();
	        						String author = bookInfo.getAuthor();
	        						String bookCoverUrl = bookInfo.getImgurl();
	        						int chapterIndex = 1;
	        						String des = StringUtils.changeDes(bookInfo.getDes());

	        						int maxChapterIndex = 0;
	        						// An empty chapter count column leaves the maximum at 0; a
	        						// non-numeric value throws.
	        						if(!TextUtils.isEmpty(bookInfo.getColumn_bk_05())){
	        							maxChapterIndex = Integer.valueOf(bookInfo
		        								.getColumn_bk_05());
	        						}
	        						boolean isChapTotalBuy = false;
	        						// Remark "1" sets whole-book purchase on, "2" or "3" set it
	        						// off, and any other value also leaves it off.
	        						if ("2".equals(bookInfo.getRemark()) || "3".equals(bookInfo.getRemark())) {
	        							isChapTotalBuy = false;
	        						} else if ("1".equals(bookInfo.getRemark())) {
	        							isChapTotalBuy = true;
	        						}  
	        						// Cleared before the insert, the value is later set again by
	        						// the src extra on the reader intent.
	        						PocketreadingApplication.cc = "";
	        						
	        						PocketreadingApplication.mApp.insertBook(bookId,
	        								bookName, author, chapterIndex,
	        								maxChapterIndex, isChapTotalBuy, 
	        								bookCoverUrl, false, des);
	        						
	        						
	        						Intent intent = new Intent(mContext,
	                                        TurnPageActivity.class);
	                                // REORDER_TO_FRONT reuses a running reader activity instead of
	                                // stacking a new one.
	                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	                                intent.putExtra("bookId", bookId);
	                                
	                                if("1".equals(bookInfo.getTypeid())){
	                                	String bookYiDongId = bookInfo.getFile_format();
	                                	// A stored id that starts with "#" has it removed, so
	                                	// "#123" is sent as "123".
	                                	if(!TextUtils.isEmpty(bookYiDongId)&&
	                                			bookYiDongId.startsWith("#")){
	                                		bookYiDongId = bookYiDongId.substring(1);
	                                	}
	                                	
	                                	intent.putExtra("bookYiDongId", bookYiDongId);
	                                	intent.putExtra("isYdBook", true);
	                                } else{
	                                	intent.putExtra("isYdBook", false);
	                                }  
	                                
	                                intent.putExtra("src", Constant.CC_BOOK_SHELF);
									startActivity(intent); 
									btn_download.setEnabled(true);
		                        	btn_download.setClickable(true);
									 
	                        	}else{
		                        	// Not synced: the row enters state "-1" (queued) and a
		                        	// download is requested; without a user id nothing is
		                        	// requested and the button stays disabled.
		                        	btn_download.setText("等待下载");
		                        	statue.put(position, "-1");
		                        	 /**
									 * 开始下载
									 */
									String temp_userid = StorageUtils.getUserLoginInfo(mContext, "user_id");
									if (!TextUtils.isEmpty(temp_userid)) {  
										BookFreeRead mBookFreeRead = new BookFreeRead();
										String url = null;
											url = mBookFreeRead.getFreeBookAllDownloadUrl(temp_userid,
												ai.bookId, "1",
												"1");
										
										// The url is recorded before starting, so the first
										// broadcast for it can already be matched to this row.
										map.put(url,position);
							            // For books flagged "true" in isyidong the row is set to
							            // finished at once and only the chapter archive is
							            // fetched; its url is also mapped to this row so its
							            // completion broadcast reaches it.
							            if("true".equals(ai.isyidong)) {
							            	final int position_complete = map.get(url) ;
	                                        if (null != mAdapter) {

	                                        	View mView1 = childViewList.get(position_complete);
	                                        	statue.put(position_complete, "2");
	                                        	final ProgressBar pbDown1 =  (ProgressBar) mView1.findViewById(R.id.pbDown);
	                                             
	                                        	final Button btn_download1 =  (Button) mView1.findViewById(R.id.btn_download);
	                                        	btn_download1.setVisibility(View.VISIBLE);
	                                        	pbDown1.setVisibility(View.GONE); 
	                                        	btn_download1.setEnabled(false);
	                                        	btn_download1.setClickable(false);
	                                        	btn_download1.setText("解压中");
	                                        	BookInfo mBookInfo = _synList.get(position_complete);
	                                        	
	                                        	map.put(String.format(HttpRequestUrl.BOOK_CHAPTER_URL_PARAMS, ai.bookId),position);
	                                        	downChapterFile(ai.bookId);
	                				
                                        } 
									}else{
										// Other books download the full archive through
										// DownService, and downReceiver handles the result.
										startDown(ai.bookId, temp_userid, url, position);
									}
									}
								 }
							}
						}
					});
                }
                
                return convertView;
            }
        }
         


    }
    
    /**
     * Row state by position: "0" idle, "1" downloading, "2" finished, "-1" queued. It is keyed by
     * position, not book id, so it follows the row slot.
     */
    private HashMap<Integer, String> statue = new HashMap<Integer, String>();
    
	/**
	 * Parses the list reply and reports the outcome to mLoadingDialogHandler, 1 for success and 0
	 * for failure.
	 */
	class SynCloudBookResponseHandler extends CommonResponseHandler {

		public SynCloudBookResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			/**
			 * 数据解析
			 */
			LogUtil.e("reader", content);
			try {
				// The target class comes from entry 8 of a shared bean list; on a parse exception
				// the field keeps its previous value, so the check below sees whatever earlier
				// reply was stored.
				mSynBookListInfoResp = (SynBookListInfoResp) parserGson(content,
						com.renroro.app.reader.http.RequestManager.beansList.get(8));
			} catch (Exception e) { 
				CommonUtil.getInstance().dismissLoadingDialog();
			}
			
			if (null != mSynBookListInfoResp && !TextUtils.isEmpty(mSynBookListInfoResp.getInfocode())
					 && "0000".equals(mSynBookListInfoResp.getInfocode())) {
				// Replaces the whole source list; setMoreData copies a page from it when message 1
				// is handled.
				mList = mSynBookListInfoResp.bookInfoList;
				mLoadingDialogHandler.sendEmptyMessage(1);
				 
			}else{
				mLoadingDialogHandler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);  
			// The toast shows the timeout text for any failure.
			Toast.makeText(mContext, "服务器请求超时", Toast.LENGTH_SHORT).show(); 
			mLoadingDialogHandler.sendEmptyMessage(0); 
		}
		 
	}
	 
	/**
	 * Runs list and panel updates on the main thread after the request thread reports back.
	 */
	private Handler mLoadingDialogHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// 列表数据在UI线程填充：后台线程改动会使ListView报错
				setMoreData();
				initData();
				CommonUtil.getInstance().dismissLoadingDialog();
				dismissLoadingAndError();
				break;
			// Failure or an empty code shows the error panel with a retry button.
			case 0: 
				Toast.makeText(mContext, "无同步数据", Toast.LENGTH_SHORT).show(); 
				CommonUtil.getInstance().dismissLoadingDialog();
				showError();
				break;

			default:
				break;
			}
		}
		
	};

	 
	/** 
	 * 验证目录文件是否下载
	 * @param bookId
	 * @return
	 */
	private boolean checkChapterListExit(String bookId){
		// True only if the book's full catalog file exists on storage.
		File file = new File(getChapterAllPath(bookId));
		return file.exists();
	}

	/**
	 * 获取目录文件路径
	 * 
	 * @return
	 */
	private String getChapterAllPath(String bookId) {
		// The path is the online root joined with the book id, so for book "42" it ends in
		// "42/bookinfoall.txt".
		return StorageUtils.ONLINE_FILE_ROOT + bookId
				+ "/bookinfoall.txt";
	}

	/**
	 * Removes any old catalog file so it cannot be read before the new archive is unpacked, makes
	 * sure the book directory exists, then downloads the chapter archive into it.
	 */
	private void downChapterFile(String bookId) {
		if(checkChapterListExit(bookId)){
			File file = new File(getChapterAllPath(bookId));
			file.delete();
		}
		File file = new File(StorageUtils.ONLINE_FILE_ROOT 
				+ bookId);
		if (!file.exists()) {
			file.mkdirs();
		}
		// The chapter url is built by formatting the book id into BOOK_CHAPTER_URL_PARAMS, the
		// same key stored in map by the click handler.
		startDown(String.format(HttpRequestUrl.BOOK_CHAPTER_URL_PARAMS, bookId), StorageUtils.ONLINE_FILE_ROOT 
					+ bookId, "111chapter.zip");
		
	}
	
	/**
	 * Starts a full-book download to the online root; position is passed in but not used.
	 */
	protected void startDown(String bookId,String userId,String downUrl,int position) {
		Intent intent = new Intent(DownService.START_ACTION);
		LogUtil.e("reader", "downUrl :"+downUrl);
		intent.putExtra("url", 
				downUrl);
		intent.putExtra("path",
				StorageUtils.ONLINE_FILE_ROOT);
		// For book "42" and user "7" the file name is "42chapter_down7_userId---".
		String fileName = bookId + "chapter_down"  
				+ userId + "_userId" + "---";
				intent.putExtra("fileName",
						fileName);
		startService(intent);
		
	}
	
	/**
	 * Starts a download of any url to a given directory and file name.
	 */
	protected void startDown(String downUrl,String path,String fileName) {
		Intent intent = new Intent(DownService.START_ACTION);
		intent.putExtra("url", 
				downUrl);
		intent.putExtra("path",
				path);
		intent.putExtra("fileName",
				fileName);
		startService(intent);
		
	}
	
	/**
	 * Unpacks a finished archive into the book's directory off the main thread, renames files from
	 * the user's download info file and deletes the archive.
	 */
	public class AsyncUpzipFileTask extends AsyncTask<String, String, Void> { 
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			// params[0] is the zip path and params[1] the book id; params[2], the row position, is
			// not read.
			String zipFileName = params[0];
			String bookId = params[1];
			String s = params[2];
			// Book directories are created before unzipping so the target exists.
			BusinessUtil.creatBookdirs(bookId);
			try {
				LogUtil.e("reader", "asyncUpzipFileTask--" + bookId);
				CompressUtil.upzipFile(zipFileName,
						StorageUtils.ONLINE_FILE_ROOT + bookId);
				// The info file name starts with the user id, so for user "7" the file is
				// "7downinfo.txt" in the book directory.
				String userId = StorageUtils.getUserLoginInfo(CloudSynBookActivity.this.mContext, 
						"user_id");
				File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId
						+ "/" + userId + "downinfo.txt");
				if (file.exists()) {
					// The info file is read as UTF-8, passed to changeFileName2Index, then deleted
					// so it is not applied twice.
					String downloadInfo = new String(FileUtils.getFileBytes(file), "UTF-8");
					CompressUtil.changeFileName2Index(bookId,
							downloadInfo);
					file.delete();
					
					
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The archive is deleted whether or not the unzip succeeded, because this step is
			// outside the try block.
			StorageUtils.delete(new File(zipFileName));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
		}
	}
	
}
