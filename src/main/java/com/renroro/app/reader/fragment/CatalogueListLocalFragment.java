/*
 * Shows a book's chapter catalogue, read from a JSON file in the book's local folder, and opens
 * the reader at the tapped chapter. Each load starts in loadData. If the catalogue file exists,
 * getChapterList parses it into the shared data list behind the adapter, and
 * checkChpaterFileUpdate asks BookUpdateReader whether a newer catalogue exists. Otherwise
 * downChapterFile asks DownService for a zip, and downReceiver reloads or shows the error panel
 * when a broadcast names that zip. An update reported to HandlerUpdateChapter is fetched by a
 * second reader, whose zip HandlerChapter unpacks before rebuilding the list.
 */
package com.renroro.app.reader.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dataAdapter.CatalogueWebListAdapter;
import com.renroro.app.reader.down.service.DownService;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.model.bean.LabelColumnData;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.ui.CatalogueListActivity;
import com.renroro.app.reader.ui.TurnPageActivity;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;
import com.renroro.app.reader.widget.LoadingFooter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*	table of contents  */
public class CatalogueListLocalFragment extends BaseFragment implements OnLoadingInterface,View.OnClickListener {

    public final String url= HttpRequestUrl.CATALOGUE_STORE_LIST;
    final String TAG=CatalogueListLocalFragment.class.getSimpleName();
    
    LinearLayout llError,llLoading;
    FrameLayout flInfo;
    FrameLayout flInput;
    Button btnRetry,btnGo2BookShelf;
    ListView lv;
    CatalogueListActivity mActivity;
    CatalogueWebListAdapter adapter;
    
    List<BookDir> data;
    final int LOAD_COUNT=50;
    LoadingFooter mLoadingFooter;
    LabelColumnData.ColumnChild oldData;
    String bookId,bookName,columnChildId,columngName,author;
    String bookYiDongId;
    String bookDes;
    
    TextView tvTitleInfo;
    ImageButton ibSearch,ibBack;
	//搜索 搜索内容
	EditText etInput;
	Button ibSort;
	final String ASC="asc";
	final String DES="des";
	/**
	 * Either ASC or DES. getChapterList reads it to pick the build direction, and the item click
	 * reads it to turn a row position back into a chapter number.
	 */
	String sort=ASC;
	String commentId="";
	int chapterIndex;
	int maxChapterIndex;
	boolean isChapTotalBuy, isYdBook;
	String bookCoverUrl;
	/**
	 * Set only when HandlerUpdateChapter gets message 1. HandlerChapter later reads its book id
	 * and calls updateBookShelfItems on it, so it must be set before that handler runs.
	 */
	BookUpdateReader mBookUpdateReaderDownLoad;
	private int mPage = 1;

	/**
	 * Filled from msg.obj by getChapterListHandler. The item click looks it up with a key made
	 * from position plus one, e.g. row 0 uses key "1".
	 */
	HashMap<String,String> lists;
	/**
	 * Stores the map carried in msg.obj, then rebuilds the list from the catalogue file; the map
	 * does not affect what getChapterList shows.
	 */
	Handler getChapterListHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			lists = (HashMap<String, String>) msg.obj;
			getChapterList();
		};
	};
    /**
     * Packs every value into a Bundle under the same keys onCreate reads back, so a fragment
     * recreated from its arguments gets the same values.
     */
    public static CatalogueListLocalFragment newInstance(String yidongbookid, String bookId, String bookName, String author, String bookCoverUrl, int index, int maxChapterIndex, boolean isChapTotalBuy, String bookDes, boolean isYdBook) {
        CatalogueListLocalFragment f = new CatalogueListLocalFragment();
        Bundle args = new Bundle();
        args.putString("bookYiDongId", yidongbookid);
        args.putString("bookId",bookId);
        args.putString("bookName",bookName);
        args.putString("author",author);
        args.putString("bookDes",bookDes);
        args.putString("bookCoverUrl",bookCoverUrl);
        args.putInt("chapterIndex",index);
        args.putInt("maxChapterIndex",maxChapterIndex);
        args.putBoolean("isChapTotalBuy",isChapTotalBuy);
        args.putBoolean("isYdBook",isYdBook);
        f.setArguments(args);
        return f;
    }
    
    /**
     * Rebuilds a fragment from a bundle with the same keys. A missing key gives null for the
     * strings, 0 for the ints and false for the flags, as Bundle's getters do by default.
     */
    public static CatalogueListLocalFragment newInstance(Bundle bundle){
    	return newInstance(bundle.getString("bookYiDongId"),
    			bundle.getString("bookId"),
    			bundle.getString("bookName"),
    			bundle.getString("author"),
    			bundle.getString("bookCoverUrl"),
    			bundle.getInt("chapterIndex"),
    			bundle.getInt("maxChapterIndex"),
    			bundle.getBoolean("isChapTotalBuy"),
    			bundle.getString("bookDes"),
    			bundle.getBoolean("isYdBook")
    	);
    }
    
	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast ties this fragment to CatalogueListActivity; any other host throws
		// ClassCastException here.
		mActivity=(CatalogueListActivity)getActivity();
		
		bookYiDongId = getArguments().getString("bookYiDongId");
		bookId = getArguments().getString("bookId");
		bookName = getArguments().getString("bookName");
		author = getArguments().getString("author");
		bookDes = getArguments().getString("bookDes");
		bookCoverUrl = getArguments().getString("bookCoverUrl");
		
		chapterIndex = getArguments().getInt("chapterIndex");
		maxChapterIndex = getArguments().getInt("maxChapterIndex");
		isChapTotalBuy = getArguments().getBoolean("isChapTotalBuy");
		isYdBook = getArguments().getBoolean("isYdBook");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (container == null) {
            // We have different layouts, and in one of them this
            // fragment's containing frame doesn't exist.  The fragment
            // may still be created from its saved state, but there is
            // no reason to try to create its view hierarchy because it
            // isn't displayed.  Note this isn't needed -- we could just
            // run the code below, where we would create and return the
            // view hierarchy; it would just never be used.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        View view = inflater.inflate(R.layout.fragment_catalogue_list_page, container, false);
        
        llLoading= (LinearLayout)view.findViewById(R.id.llLoading);
        llError= (LinearLayout)view.findViewById(R.id.llError);
        flInfo= (FrameLayout)view.findViewById(R.id.flInfo);
        flInput= (FrameLayout)view.findViewById(R.id.flInput);
        
        tvTitleInfo= (TextView)view.findViewById(R.id.tvTitleInfo);		
        ibSearch=(ImageButton)view.findViewById(R.id.ibSearch);
		ibSort=(Button)view.findViewById(R.id.ibSort);
		ibBack=(ImageButton)view.findViewById(R.id.ibBack);
		// Only back and sort appear in the title bar; the search button stays hidden even though
		// it gets an icon below.
		ibBack.setVisibility(View.VISIBLE);
		ibSearch.setVisibility(View.GONE);
		ibSort.setVisibility(View.VISIBLE);
		
		ibSearch.setImageResource(R.drawable.icon_catalogue_store_sort);
		
		// Tapping the title acts like back, see onClick.
		tvTitleInfo.setOnClickListener(this);
		ibBack.setOnClickListener(this);
		ibSort.setOnClickListener(this);
		
		tvTitleInfo.setText("目录");
		
		flInfo.setVisibility(View.VISIBLE);
		flInput.setVisibility(View.GONE);
        
        btnRetry= (Button)view.findViewById(R.id.btnRetry);
        btnGo2BookShelf= (Button)view.findViewById(R.id.btnGo2BookShelf);
        btnRetry.setOnClickListener(this);
        btnGo2BookShelf.setOnClickListener(this);
        
		btnGo2BookShelf.setVisibility(View.INVISIBLE);
		
        llError.setVisibility(View.GONE);
        // The loading panel stays visible until getChapterList finishes or downReceiver reports a
        // failure.
        llLoading.setVisibility(View.VISIBLE);
        
        tvEmpty=(TextView)view.findViewById(R.id.tvEmpty);
        
        lv= (ListView)view.findViewById(R.id.lv);
        mLoadingFooter=new LoadingFooter(getActivity());

		// The footer starts in its end state; only loadNextPage switches it to loading.
		mLoadingFooter.setState(LoadingFooter.State.TheEnd);
        // Added before setAdapter runs in onActivityCreated. The false flag makes the footer row
        // unselectable.
        lv.addFooterView(mLoadingFooter.getView(), null, false);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PocketreadingApplication mApplication = (PocketreadingApplication) getActivity().getApplication();
				// In ascending order, rows map straight to chapter numbers starting at 1, e.g. row
				// 0 is chapter 1.
				int indexChpater=position+1;

				// In descending order, row 0 holds the last entry. With 120 entries, row 0 becomes
				// chapter 120 and row 119 becomes chapter 1; with no data the index falls to 0.
				if(DES.equals(sort)){
					if(data!=null)
						indexChpater=data.size()-position;
					else 
						indexChpater=0;
				}
				String des = StringUtils.changeDes(bookDes);
				// Records the chosen chapter in the application first, because the
				// TurnPageActivity intent carries only the two book ids and the isYdBook flag.
				mApplication.jump2Chapter(bookId, bookName, author, indexChpater,
						maxChapterIndex, isChapTotalBuy, bookCoverUrl, false, des);

				String url = "";
				if (lists != null && lists.size() > 0) {
					url = lists.get((position + 1) + "");
				}
				
				Intent mIntent = new Intent(getActivity(), TurnPageActivity.class);
				mIntent.putExtra("bookId", bookId);
				mIntent.putExtra("bookYiDongId", bookYiDongId);
				mIntent.putExtra("isYdBook", isYdBook);
				startActivity(mIntent);
			}
        	
        });
        
        return view;
	}
	TextView tvEmpty;
	String temp_userid;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		temp_userid = StorageUtils.getUserLoginInfo(getActivity(), "user_id");

        // The adapter holds this same list object, so later code clears and refills it rather than
        // replacing it, then calls notifyDataSetChanged.
        data=new ArrayList<BookDir>();
        adapter=new CatalogueWebListAdapter(getActivity(),data,R.layout.catalogue_store_item);
		lv.setAdapter(adapter);
        showLoading();
        loadData();
	}
	/**
	 * 显示加载的，隐藏错误处理
	 */
	private void showLoading(){
		llLoading.setVisibility(View.VISIBLE);
		llError.setVisibility(View.GONE);
	}
	/**
	 * 显示错误处理界面，隐藏加载中界面
	 */
	private void showError(){
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Called once the list is built, so neither panel covers it.
	 */
	private void dismissLoadingAndError(){
		llLoading.setVisibility(View.GONE);
		llError.setVisibility(View.GONE);
	}
	
	/**
	 * Marks the footer as loading, then reloads the whole catalogue through loadData.
	 */
	private void loadNextPage(){
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		loadData();
	}
	/**
	 *  load data
	 */
	private void loadData(){
			// The update check runs only when a local catalogue already exists. With no file, the
			// list is filled later through the download and downReceiver.
			if(checkChapterListExit()){
				getChapterList();
				checkChpaterFileUpdate();
			}else{
				downChapterFile();
			}
	}

	private void downChapterFile() {
		// Creates the book folder before the download, so the service has a target path.
		File mFile = new File(StorageUtils.ONLINE_FILE_ROOT + bookId);
		if (!mFile.exists()) {
			mFile.mkdirs();
		}
		// The URL is the chapter pattern filled with bookId. The file name must match the one
		// downReceiver compares against.
		startDown(String.format(HttpRequestUrl.BOOK_CHAPTER_URL_PARAMS, bookId),StorageUtils.ONLINE_FILE_ROOT + bookId, "111chapter.zip");
	}

	private BroadcastReceiver downReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}

		private void handleIntent(Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action.equals("com.yyxu.download.activities.DownloadListActivity")) {
					
					// Type 1 is treated as a finished download, and 3 and 9 as failures. Any other
					// type, or -1 when the extra is missing, only closes the loading dialog.
					int type = intent.getIntExtra("type", -1);
					CommonUtil.getInstance().dismissLoadingDialog();
					switch (type) {
					case 1:
						// 下载成功，重新读取章节目录
						String zipFileName =  intent.getStringExtra("fileName");
						// Other files share this broadcast action, so only the catalogue zip
						// triggers a reload.
						if("111chapter.zip".equals(zipFileName))
							loadData();
						break;
					case 3:
						zipFileName =  intent.getStringExtra("fileName");
						if("111chapter.zip".equals(zipFileName)){
							// A failure shows the error panel only when nothing is listed yet, so
							// an existing list stays on screen.
							if(data==null || data.size()==0){
								Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
								showError();
							}
							
						}
						break;
					case 9:
						zipFileName =  intent.getStringExtra("fileName");
						if("111chapter.zip".equals(zipFileName)){
							if(data==null || data.size()==0){
								Toast.makeText(mActivity, "下载失败", Toast.LENGTH_SHORT).show();
								showError();
							}
						}
						break;
					}
				}
			}
		}
	};
	@Override
	public void onResume() {
		
		// Registered on each resume and removed in onStop, so broadcasts sent while the fragment
		// is stopped are not received.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.yyxu.download.activities.DownloadListActivity");
		mActivity.registerReceiver(downReceiver, filter);
		
		super.onResume();
	}
	@Override
	public void onStop() {
		// Any exception, such as unregistering a receiver that is not registered, is swallowed so
		// that super.onStop still runs.
		try{
			mActivity.unregisterReceiver(downReceiver);
			RequestManager.cancelAll("checkCatalogueUpdate");
		}catch(Exception e){
			
		}
		super.onStop();
	}
	/**
	 * 开始下载
	 */
	protected void startDown(String downlaodUrl, String path, String fileName) {
		LogUtil.e("down", "downUrl:" +  downlaodUrl);
		// DownService gets the target folder and file name; downReceiver later matches broadcasts
		// by that same file name.
		Intent intent = new Intent(DownService.START_ACTION);
		intent.putExtra("url", downlaodUrl);
		intent.putExtra("path", path);
		intent.putExtra("fileName", fileName);
		mActivity.startService(intent);
    }
	
	/**
	 * 更新目录后，
	 * 更新章节文件
	 */
	private void checkChpaterFileUpdate(){
		// 目录更新后，这里要去查询下，是否需要去下载目录
		BookUpdateReader mBookUpdateReader = new BookUpdateReader();
		mBookUpdateReader.init(mActivity, bookId);
		mBookUpdateReader.setmHandler(new HandlerUpdateChapter(mBookUpdateReader));
		mBookUpdateReader.setUpdateTime(true);
		mBookUpdateReader.checkChapterUpdate(bookId);
	}

	// Handler
	class HandlerUpdateChapter extends Handler {
		private BookUpdateReader mBookUpdateReader;
		public HandlerUpdateChapter(BookUpdateReader bookUpdateReader) {
			mBookUpdateReader = bookUpdateReader;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Message 1 starts a download of the newer catalogue; 2 and 22 only log, leaving the
			// current list as it is.
			switch (msg.what) {
			case 1:
				LogUtil.e("BookCatalogueAndMarks", "需要更新");
				// This second reader is kept in a field because HandlerChapter needs its book id
				// and its updateBookShelfItems once the zip arrives.
				mBookUpdateReaderDownLoad = new BookUpdateReader();
				mBookUpdateReaderDownLoad.init(mActivity, bookId);
				mBookUpdateReaderDownLoad.setmHandler(HandlerChapter);
				mBookUpdateReaderDownLoad.setUpdateTime(true);
				mBookUpdateReaderDownLoad.actionDownLoadChapter();
				
				break;
			case 2:
				LogUtil.e("BookCatalogueAndMarks", "不需要更新");
				break;
			case 22:
				LogUtil.e("BookCatalogueAndMarks", " 检查失败，取原目录");
				break;
			}
		}
	};

	Handler HandlerChapter = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is taken as the path of the downloaded zip.
			String zipFileName = (String) msg.obj;
			try {
				// An unzip failure is only printed. The zip is still deleted, and the list is
				// rebuilt from whatever catalogue file is on disk.
				CompressUtil.upzipFile(zipFileName, StorageUtils.ONLINE_FILE_ROOT + mBookUpdateReaderDownLoad.getBookId());
			} catch (IOException e) {
				e.printStackTrace();
			}
			StorageUtils.delete(new File(zipFileName));

			// 解压缩后，这里才去更新数据库吧
			mBookUpdateReaderDownLoad.updateBookShelfItems();

			// 发送广播，通知章节下载完成
			Intent intentLoad = new Intent();
			intentLoad.setAction("com.kongzhong.reader.totalChpaterload.over");
			mActivity.sendBroadcast(intentLoad);
			
			// data is cleared here and again inside getChapterList; the clear inside
			// getChapterList lets it also be called on its own.
			if(data!=null){
				data.clear();
			}
			getChapterList();
		}
	};
	/**
	 * 获取目录列表
	 */
    private void getChapterList(){
    	// When the catalogue file is missing, nothing changes, including the loading panel.
    	File fileTemp = new File(getChapterAllPath());
		if (fileTemp.exists()) {
			String strParagraph = "";
			try {
				byte[] mParagraphBytes = FileUtils.getFileBytes(fileTemp);
				// A read failure leaves the text empty. Gson returns null for empty input, and the
				// next lines turn that into an empty list.
				strParagraph = new String(mParagraphBytes, "UTF-8");
			} catch (IOException e) {
				e.printStackTrace();
			}
			List<BookDir> list = new ArrayList<BookDir>();
			try {
				list = new Gson().fromJson(strParagraph, new TypeToken<List<BookDir>>() {
				}.getType());
				if (list == null)
					list = new ArrayList<BookDir>();
			} catch (Exception e) {
				e.printStackTrace();
				list = new ArrayList<BookDir>();
			}
			if(this.data != null)
				this.data.clear();
			
			// Both branches use i, the entry's position in the parsed list, to find its chapter
			// file, e.g. entry 0 checks 1.kz. Entries that are null or have a null n are dropped,
			// so a row position can differ from that file number.
			if(sort.equals(ASC)){
				for (int i = 0; i < list.size(); i++) {
					BookDir bookDir = list.get(i);
					if (bookDir != null && bookDir.n != null) {
						File chapterTxt = new File(StorageUtils.ONLINE_FILE_ROOT + this.bookId + "/" + (i + 1) + ".kz");
						if (chapterTxt.exists()) {
							// Marks chapters whose text file is already on disk.
							bookDir.setExit(true);
						}
						this.data.add(bookDir);
					}
				}
			}else{
				int l=list.size();
				// Walks the parsed list backwards, so the last entry becomes row 0.
				for(int i=l-1;i>=0;i--){
					BookDir bookDir = list.get(i);
					if (bookDir != null && bookDir.n != null) {
						File chapterTxt = new File(StorageUtils.ONLINE_FILE_ROOT + this.bookId + "/" + (i + 1) + ".kz");
						if (chapterTxt.exists()) {
							bookDir.setExit(true);
						}
						this.data.add(bookDir);
					}
				}
			}

			adapter.notifyDataSetChanged();
			// Jumps to the top after each rebuild, including after a sort change.
			lv.setSelection(0);
			dismissLoadingAndError();
		}
    }
    
    /**
     * 检查目录文件是否存在
     * @return
     */
    private boolean checkChapterListExit(){
    	File file=new File(getChapterAllPath());
		return file.exists();
    }
    
    private String getChapterAllPath(){
    	// The exists check and getChapterList both build this one path, so they always agree on
    	// which file is the catalogue.
    	return  StorageUtils.ONLINE_FILE_ROOT + this.bookId + "/bookinfoall.txt";
    }
    
	@Override
	public void onDismiss() {
		// Cancels requests tagged with this fragment; onStop separately cancels the
		// checkCatalogueUpdate tag.
		RequestManager.cancelAll(this);
	}

	@Override
	public void onCancle() {
		Toast.makeText(mActivity, "onCancle", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnRetry:
			// Retry and sort both clear the shared list, show loading and run loadData again,
			// which starts a new download when no catalogue file exists.
			data.clear();
			showLoading();
			loadData();
			break;
		case R.id.ibBack:
		case R.id.tvTitleInfo:
			mActivity.exitActivity();
			break;
		case R.id.ibSort:
			// The button text names the order that the next tap switches to: after choosing
			// descending it reads 正序 (ascending), and the reverse.
			if(ASC.equals(this.sort)){
				sort=DES;
				ibSort.setText("正序");
			}else{
				sort=ASC;
				ibSort.setText("倒序");
			}
			data.clear();
			showLoading();
			loadData();
			break;
		}
	}
}
