/*
 * Lets the user pick a book's chapters in groups of fifty, prices the picked chapters that are not
 * yet on disk, and starts a batch download for them. The chapter catalog is read from a JSON file
 * in the book's folder into mChapAllList, keyed by zero-based index. Picks are copied into
 * mChapList while pay_count and total_price are kept in step, and setPrice turns those totals into
 * the bottom button. A chapter counts as downloaded when a file named by its one-based number plus
 * the download suffix exists. Handler messages and registered broadcasts swap the selection panel
 * and the progress panel; a finished zip is unpacked in the background, after which the selection
 * is cleared and BookCollectRead is started.
 */
package com.renroro.app.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.constants.Constant;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.model.BookCollectRead;
import com.renroro.app.reader.model.BookDownLoadRead;
import com.renroro.app.reader.model.bean.ChapBean;
import com.renroro.app.reader.model.bean.PreferentialBean;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.BookInfo;
import com.renroro.app.reader.response.beans.PreferentialInfoResp;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.FileUtils;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BookBatchDownActivity extends BaseTalkingDataActivity {

	private Context mContext;
	private LayoutInflater inflater;
	private BookInfo bookInfo;
	private ExpandableListView expandableList;
	private FrameLayout pre_layout;
	private TextView price, original_price, discount;
	private TextView deafult_tv;
	/**
	 * Set by the top-right toggle; a group tap reads it.
	 */
	private boolean isSelectedAll;
	/**
	 * Chapter titles in catalog order, read by row views at per_num * group + child.
	 */
	private String[] chapNameList;
	private LinearLayout select_layout;
	private String bookId;
	private int maxChapterIndex;
	/**
	 * When true, tapping a downloaded chapter hands its index back through the reader constants
	 * and closes this screen instead of opening the reader.
	 */
	private boolean isReaderIn;
	private String downloadtype;

	// 购买专用
	BookDownLoadRead mBookDownLoadRead;

	/**
	 * buy_layout shows a paid total, default_layout the free or empty prompt, and buy_pro_layout
	 * is the progress panel that replaces pre_layout during a download.
	 */
	private LinearLayout buy_layout, default_layout, buy_pro_layout;

	/**
	 * Discount tiers; onCreate replaces them from BusinessUtil and a successful discount reply
	 * replaces them again; calculatePreferential scans them from the end.
	 */
	List<PreferentialBean> preferentialList = new ArrayList<PreferentialBean>();
	PreferentialBean mPreferentialBean;
	private PreferentialInfoResp mPreferentialInfoResp;

	private TreeViewAdapter mTreeViewAdapter;

	/**
	 * Group index to true for groups whose chapter files all exist; only true is ever stored, so
	 * callers test for null and updateRightButton compares the size with page_num.
	 */
	HashMap<Integer, Boolean> mChapGroupDownloadedList = new HashMap<Integer, Boolean>();
	/**
	 * Groups whose selection mark is shown; a present key means selected.
	 */
	HashMap<Integer, Boolean> mChapGroupList = new HashMap<Integer, Boolean>();

	/**
	 * Current selection keyed by the zero-based chapter index as text; the values are the same
	 * ChapBean objects held in mChapAllList.
	 */
	HashMap<String, ChapBean> mChapList = new HashMap<String, ChapBean>();

	/**
	 * Every catalog chapter keyed by zero-based index as text, filled once by getChapInfo.
	 */
	HashMap<String, ChapBean> mChapAllList = new HashMap<String, ChapBean>();

	private int per_num = 50; // 每组章节数
	private int total_chap_num = 0; // 总章节数

	private int page_num = 0; // 总的章节页数 简称组数
	private int last_page_num = 0; // 最后一页的章节数

	/**
	 * Sum of the prices in mChapList for chapters not yet on disk; pay_count counts only those
	 * priced above zero, and every add or remove path updates both together.
	 */
	private double total_price; // 总价格
	private int pay_count;

	/**
	 * Rate text of the last matching tier; it stays "0" until calculatePreferential finds one.
	 */
	private String discounts = "0";
	private boolean isPreferential;

	private BookCollectRead mBookCollectRead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppManager.getAppManager().addActivity(this);

		mContext = this;

		// The extras must be read first because bookId builds the catalog path that getChapInfo
		// opens.
		getExtra();

		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.batch_down_layout);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		initview();

		// The catalog must load before initParentView, because page_num and last_page_num are
		// derived from total_chap_num.
		try {
			getChapInfo();
		} catch (Exception e) {
			Toast.makeText(mContext, "章节下载异常", Toast.LENGTH_SHORT).show();
			finish();
		}

		initParentView();

		// Runs after initParentView because it loops over page_num groups.
		checkDownLoadedChapter();
		preferentialList = BusinessUtil.DiscountData;
		isPreferential = BusinessUtil.isPreferential;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Marks each group whose chapter files all exist, leaving the group at its first missing file.
	 * With 120 chapters there are three groups, and group 2 checks indexes 100 to 119, which are
	 * files 101 to 120. Groups are only ever added here, never removed.
	 */
	private void checkDownLoadedChapter() {
		boolean isAllDownLoad = true;
		for (int j = 0; j < page_num; j++) {
			isAllDownLoad = true;
			int start = j * per_num;
			int end = 0;
			// Only a nonzero remainder shortens the last group; with exactly 100 chapters the last
			// group keeps the full 50.
			if (j == page_num - 1 && last_page_num != 0) {
				end = start + last_page_num;
			} else {
				end = start + per_num;
			}

			for (int i = start; i < end; i++) {

				File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + File.separator + String.valueOf(i + 1) + BusinessUtil.book_down_suffix);

				if (!file.exists()) {
					isAllDownLoad = false;
					break;
				}
			}

			if (isAllDownLoad) {
				mChapGroupDownloadedList.put(j, true);
			}
		}
		updateRightButton();
	}

	/**
	 * 刷新批量按钮
	 */
	private void updateRightButton() {
		// The select-all button is pointless once every group is on disk, so it is hidden when the
		// downloaded-group count equals page_num.
		Button more_btn_choose = (Button) findViewById(R.id.more_btn_choose);
		if (mChapGroupDownloadedList.size() == page_num) {
			more_btn_choose.setVisibility(View.GONE);
		} else {
			more_btn_choose.setVisibility(View.VISIBLE);
		}

	}

	private void getExtra() {
		bookId = getIntent().getStringExtra("bookId");
		bookInfo = (BookInfo) getIntent().getSerializableExtra("bookInfo");
		downloadtype = getIntent().getStringExtra("type");
		isReaderIn = getIntent().getBooleanExtra("isReaderIn", false);
	}

	private void initview() {
		findViewById(R.id.menu_left).setBackgroundResource(R.drawable.left_back);

		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.title_edit)).setText("批量下载");

		findViewById(R.id.more_btn).setVisibility(View.GONE);
		Button more_btn_choose = (Button) findViewById(R.id.more_btn_choose);
		more_btn_choose.setVisibility(View.VISIBLE);
		more_btn_choose.setText("全选");

		// Toggles between selecting every missing chapter and selecting nothing, and recomputes
		// the totals from scratch in both directions.
		more_btn_choose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				if (isSelectedAll) {
					// 全选变为单选
					((Button) findViewById(R.id.more_btn_choose)).setText("全选");
					isSelectedAll = false;

					// Clearing resets the counters to zero instead of subtracting each chapter.
					mChapGroupList.clear();
					mChapList.clear();
					
					total_price = 0.0;
					pay_count = 0;
				} else {
					((Button) findViewById(R.id.more_btn_choose)).setText("取消");
					isSelectedAll = true;
					for (int i = 0; i < page_num; i++) {
						mChapGroupList.put(i, true);
					}

					// HashMap.clone is shallow, so the selection shares its ChapBean objects with
					// mChapAllList; downloaded chapters are then removed from the copy below.
					mChapList = (HashMap<String, ChapBean>) mChapAllList.clone();
					
					total_price = 0.0;
					pay_count = 0;
					// Chapters with an empty price stay selected but add nothing to the totals.
					// For example, missing chapters priced 0, 10 and 15 give pay_count 2 and
					// total_price 25.
					for (int j = 0; j < total_chap_num; j++) {
						ChapBean chapBean = mChapAllList.get(String.valueOf(j));
						if(chapBean != null && !TextUtils.isEmpty(chapBean.price)){
							File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + File.separator + String.valueOf(j + 1) + BusinessUtil.book_down_suffix);
							if (!file.exists()) {									
								double pr = Double.valueOf(chapBean.price);
								if (pr > 0) {
									pay_count++;
								}
								total_price += pr;

							}else{
								mChapList.remove(String.valueOf(j));								
							}
						}						
					}
				}

				setPrice();

				mTreeViewAdapter.notifyDataSetChanged();
			}

		});

		select_layout = (LinearLayout) findViewById(R.id.select_layout);
		default_layout = (LinearLayout) findViewById(R.id.default_layout);
		buy_pro_layout = (LinearLayout) findViewById(R.id.buy_pro_layout);
		pre_layout = (FrameLayout) findViewById(R.id.pre_layout);

		// Both bottom buttons lead to the same request; default_layout is made unclickable while
		// nothing is selected.
		default_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toDownload();
			}
		});

		buy_layout = (LinearLayout) findViewById(R.id.buy_layout);
		buy_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toDownload();
			}
		});

		deafult_tv = (TextView) findViewById(R.id.deafult_tv);
		price = (TextView) findViewById(R.id.price);
		original_price = (TextView) findViewById(R.id.original_price);
		discount = (TextView) findViewById(R.id.discount);
	}

	/**
	 * The request runs on a new thread, and its reply is handled by PreferentialResponseHandler,
	 * which writes isPreferential and preferentialList.
	 */
	private void getPreferentialInfo() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				RequestHttpClient.getInstance().getPreferentialInfo(new PreferentialResponseHandler(mContext), mContext);
			}
		});
		thread.start();
	}

	/**
	 * Returns the price unchanged when discounts are off, there are no tiers, or no paid chapter
	 * is selected, and also on any parse failure. Otherwise the first tier reached while walking
	 * from the last entry backwards applies, so if tiers are listed by rising minCount, the
	 * largest threshold met wins. The matching rate is also stored in discounts.
	 */
	private String calculatePreferential(String price, List<PreferentialBean> argPreferentialList) {
		// 如果没有优惠信息
		if (!isPreferential || preferentialList == null || pay_count == 0) {
			return price;
		}

		int preferentialListLen = preferentialList.size();
		try {

			for (int i = preferentialListLen - 1; i >= 0; i--) {
				LogUtil.e("reader", "i:" + i);
				if (pay_count >= Integer.valueOf(preferentialList.get(i).minCount)) {
					discounts = preferentialList.get(i).discountRate;
					// 当前章节 在活动范围内
					double d_price = Double.valueOf(preferentialList.get(i).discountRate);

					// The rate is in tenths: price 200 with rate 8 gives 200 * 8 * 10 / 100 = 160.
					double d_price_temp = Double.valueOf(price) * d_price * 10 / 100;

					price = String.valueOf(CommonUtil.myround(d_price_temp));
					return price;
				}
			}
		} catch (Exception e) {
			return price;
		}

		return price;
	}

	private void setPrice() {
		if (total_price == 0) {
			// A zero total means either nothing is picked or only free chapters are picked; the
			// selection size tells the two apart.
			if (mChapList.size() == 0) {
				deafult_tv.setText("请选择下载章节");
				default_layout.setClickable(false);
			} else {
				deafult_tv.setText("免费下载");
				default_layout.setClickable(true);
			}

			default_layout.setVisibility(View.VISIBLE);
			buy_layout.setVisibility(View.GONE);

		} else {
			// The raw total is rounded by CommonUtil.myround and turned into whole-number text
			// before the discount is applied; "0" remains if that fails.
			String tempCurrency = "0";
			try {
				double mFloat = Double.valueOf(total_price);
				int mInt = (int) CommonUtil.myround(mFloat);
				tempCurrency = String.valueOf(mInt);
			} catch (Exception e) {
			}
			String currency = calculatePreferential(tempCurrency, preferentialList);

			// When no tier applies, calculatePreferential returns the same string, so the
			// struck-through original price is hidden.
			if (currency.equalsIgnoreCase(tempCurrency)) {
				original_price.setVisibility(View.GONE);
			} else {
				original_price.setVisibility(View.VISIBLE);
			}

			discount.setVisibility(View.GONE);

			original_price.setText(tempCurrency + "书豆");
			original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

			// The discounted value is cut to an int for display, not rounded.
			try {
				double mFloat_currency = Double.valueOf(currency);
				int mInt_currency = (int) (mFloat_currency);

				currency = String.valueOf(mInt_currency);
			} catch (Exception e) {
			}

			price.setText("点击购买  (" + currency + "书豆)");
			discount.setText("(" + discounts + "折)");

			default_layout.setClickable(true);

			default_layout.setVisibility(View.GONE);
			buy_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing with an empty selection, which is what keeps an unclickable-looking button
	 * harmless.
	 */
	private void toDownload() {
		if (mChapList.size() > 0) {
			bookFreeRead();
		}

	}

	public void initParentView() {

		// With 120 chapters: 120 / 50 = 2 and remainder 20, so page_num becomes 3 and the last
		// group holds 20 chapters.
		page_num = total_chap_num / per_num;
		last_page_num = total_chap_num % per_num;

		if (last_page_num != 0) {
			page_num++;
		}

		expandableList = (ExpandableListView) findViewById(R.id.ExpandableListView);
		mTreeViewAdapter = new TreeViewAdapter(this);
		expandableList.setAdapter(mTreeViewAdapter);
		expandableList.expandGroup(0);

		// Refreshing on expand and collapse makes getGroupView redraw the arrow icon for the new
		// state.
		expandableList.setOnGroupCollapseListener(new OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				mTreeViewAdapter.notifyDataSetChanged();
			}
		});

		expandableList.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				mTreeViewAdapter.notifyDataSetChanged();
			}
		});

	}

	class PreferentialResponseHandler extends CommonResponseHandler {

		public PreferentialResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mPreferentialInfoResp = (PreferentialInfoResp) parserGson(content, RequestManager.beansList.get(6));

			// Discounts are turned off when the reply is missing, has no event, or its info code
			// is empty or differs from the literal checked.
			if (mPreferentialInfoResp == null || mPreferentialInfoResp.getEvent() == null || TextUtils.isEmpty(mPreferentialInfoResp.getInfocode()) || !"0000".equals(mPreferentialInfoResp.getInfocode())) {
				isPreferential = false;
			} else {
				ArrayList<PreferentialBean> mdata = (ArrayList<PreferentialBean>) mPreferentialInfoResp.preferentialList;

				// Tiers replace the current list only when the reply carries a list and its event
				// equals "1".
				if (mdata == null || !"1".equals(mPreferentialInfoResp.getEvent())) {
					isPreferential = false;
				} else {
					isPreferential = true;
					preferentialList = mdata;
				}
			}

			// The loading dialog is dismissed on both success and failure.
			CommonUtil.getInstance().dismissLoadingDialog();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			CommonUtil.getInstance().dismissLoadingDialog();
		}
	}

	private int getChapInfo() {

		// The catalog is a UTF-8 JSON array of BookDir in the book's folder; a missing file or a
		// failed parse returns 0 and leaves total_chap_num at 0.
		File fileTemp = new File(StorageUtils.ONLINE_FILE_ROOT + File.separator + bookId + File.separator + "bookinfoall.txt");

		if (!fileTemp.exists()) {
			return 0;
		}

		String contentBack = "";
		try {
			byte[] bookinfo = FileUtils.getFileBytes(fileTemp);
			contentBack = new String(bookinfo, "UTF-8");
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		List<BookDir> list = null;

		try {
			Gson gson = new Gson();
			list = gson.fromJson(contentBack, new TypeToken<List<BookDir>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}

		if (list == null) {
			return 0;
		}

		// 获取章节列表 设置初始显示内容
		total_chap_num = list.size();
		if (total_chap_num == 0) {
			Toast.makeText(mContext, "本书章节不全，无法下载", Toast.LENGTH_SHORT).show();
			finish();
		}
		chapNameList = new String[total_chap_num];
		LogUtil.e("batchdown", "total_chap_num :" + total_chap_num);
		if (list != null) {
			int index = 0;
			// Null entries are skipped without advancing index, so keys stay contiguous from 0 and
			// line up with chapter file numbers minus one.
			for (BookDir bookDirTest : list) {
				if (bookDirTest != null) {
					chapNameList[index] = bookDirTest.getName();
					ChapBean mChapBean = new ChapBean();
					// The price is stored as text, and the row view compares it with "0.0" to show
					// a free label.
					mChapBean.price = String.valueOf(bookDirTest.getPrice());
					mChapBean.id = String.valueOf(index);
					mChapBean.chapterId = bookDirTest.getChapterid();
					mChapAllList.put(String.valueOf(index), mChapBean);
					index++;
				}
			}
		}
		// Recounted from the map so that skipped null entries are not counted as chapters.
		total_chap_num = mChapAllList.size();
		return total_chap_num;

	}

	/**
	 * Builds a fresh BookDownLoadRead for each request and gives it this activity's handler, so
	 * progress and results come back as messages.
	 */
	private void bookFreeRead() {
		mBookDownLoadRead = new BookDownLoadRead();
		mBookDownLoadRead.init(this, bookId);
		try {
			// If catalogNum is missing or not numeric, the max chapter index is simply not set.
			maxChapterIndex = Integer.valueOf(bookInfo.catalogNum);
			mBookDownLoadRead.setMaxChapterIndex(String.valueOf(maxChapterIndex));
		} catch (Exception e) {
		}

		mBookDownLoadRead.setHandler(handler);

		mBookDownLoadRead.setFromBatch(true);

		if (mChapList != null && mChapList.size() > 0) {
			mBookDownLoadRead.setChapNum(String.valueOf(mChapList.size()));
		}

		String phoneNumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? "" : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
		String type = "3";
		// This local shadows the field of the same name; the second download type is used when
		// checkChpaterDownLoad returns false.
		String downloadtype = BusinessUtil.read_book_downloadtype[0];

		if (!mBookDownLoadRead.checkChpaterDownLoad()) {
			downloadtype = BusinessUtil.read_book_downloadtype[1];
		}

		// The dialog stays up until the handler receives any message.
		CommonUtil.getInstance().showLoadingDialog("请求中", this, null);
		mBookDownLoadRead.preDownLoad(phoneNumber, bookId, mBookDownLoadRead.getChapterIds(mChapList), type, downloadtype);

	}

	/**
	 * Runs after a successful unzip; only when the book is not yet on the shelf, it creates the
	 * book folder and requests chapter "1". A catalogNum that does not parse falls back to a max
	 * index of 0.
	 */
	private void bookCollectRead() {
		mBookCollectRead = new BookCollectRead();

		mBookCollectRead.init(mContext, bookId);

		try {
			maxChapterIndex = Integer.valueOf(bookInfo.catalogNum);
		} catch (Exception e) {
			maxChapterIndex = 0;
		}
		mBookCollectRead.setMaxChapterIndex(String.valueOf(maxChapterIndex));
		mBookCollectRead.setChapId("1");
		mBookCollectRead.setHint(true);

		String phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? "" : StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
		String type = "1";
		String downloadtype = BusinessUtil.read_book_downloadtype[0];

		// 书籍不存在
		if (!mBookCollectRead.isBookShelfItemEx()) {
			// 创建书籍目录
			mBookCollectRead.mkBookdir();
			mBookCollectRead.preDownLoad(phonenumber, bookId, "1", type, downloadtype);
		}

	}

	/**
	 * Every message first dismisses the loading dialog opened by bookFreeRead.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CommonUtil.getInstance().dismissLoadingDialog();
			// 0 carries the downloaded zip path in obj, -1 restores the selection panel after a
			// failure, and -2 switches to the progress panel.
			switch (msg.what) {
			case 0:// 下载完成
				LogUtil.d("BookBatchDown", "服务器返回错误---------------  0");
				String zipFileName = (String) msg.obj;
				AsyncUpzipFileTask mAsyncUpzipFileTask = new AsyncUpzipFileTask();
				mAsyncUpzipFileTask.execute(new String[] { zipFileName });
				break;
			case -1:
				LogUtil.d("BookBatchDown", "服务器返回错误---------------  -1");
				Toast.makeText(mContext, "下载文件失败。", Toast.LENGTH_SHORT).show();
				pre_layout.setVisibility(View.VISIBLE);
				buy_pro_layout.setVisibility(View.GONE);
				break;
			case -2:// 开始下载
				LogUtil.d("BookBatchDown", "下载中---------------  -2");
				pre_layout.setVisibility(View.GONE);
				buy_pro_layout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver messageBroadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A finished batch clears the selection, rescans the files so new groups show as
			// downloaded, and redraws the list.
			if ("com.kongzhong.reader.batchdown".equals(intent.getAction())) {
				System.out.println("com.kongzhong.reader.batchdown");
				setClear();

				checkDownLoadedChapter();

				mTreeViewAdapter.notifyDataSetChanged();

			} else if ("com.kongzhong.reader.startbatchdown".equals(intent.getAction())) {
				pre_layout.setVisibility(View.GONE);
				buy_pro_layout.setVisibility(View.VISIBLE);
			} else if ("com.kongzhong.reader.failebatchdown".equals(intent.getAction())) {
				pre_layout.setVisibility(View.VISIBLE);
				buy_pro_layout.setVisibility(View.GONE);
			} else if ("com.kongzhong.reader.buyAndDown.money.faile".equals(intent.getAction())) {
				CommonUtil.showMoneyNotEnough(mContext);
			}
		}
	};

	/**
	 * Resets the selection, the totals and the panels after a download; the bottom label ends up
	 * reading the download-complete text.
	 */
	private void setClear() {
		mChapGroupList.clear();
		mChapList.clear();

		pre_layout.setVisibility(View.VISIBLE);
		if (default_layout.getVisibility() == View.GONE) {
			default_layout.setVisibility(View.VISIBLE);
			deafult_tv.setText("请选择下载章节");
			default_layout.setClickable(false);
		}
		deafult_tv.setText("下载章节完成");
		if (buy_layout.getVisibility() == View.VISIBLE) {
			buy_layout.setVisibility(View.GONE);
		}
		buy_pro_layout.setVisibility(View.GONE);
		total_price = 0.0;
		pay_count = 0;
		mTreeViewAdapter.notifyDataSetChanged();
	}

	private void regitsterBroadCast() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kongzhong.reader.batchdown");
		filter.addAction("com.kongzhong.reader.failebatchdown");
		filter.addAction("com.kongzhong.reader.startbatchdown");
		filter.addAction("com.kongzhong.reader.buyAndDown.money.faile");

		registerReceiver(messageBroadcast, filter);
	}

	@Override
	public void onStart() {
		// The receiver is registered in onStart and unregistered in onStop, so it only hears
		// broadcasts while the screen is visible; the two calls must stay paired, because
		// unregistering a receiver that is not registered throws IllegalArgumentException.
		regitsterBroadCast();
		super.onStart();
	}

	@Override
	public void onStop() {
		unregisterReceiver(messageBroadcast);
		super.onStop();
	}

	public class AsyncUpzipFileTask extends AsyncTask<String, Void, Void> {

		/**
		 * Set only when unzipping or reading the info file throws IOException.
		 */
		private boolean failed;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(String... params) {
			String zipFileName = (String) params[0];

			// Makes sure the book's folders exist before unpacking into them.
			BusinessUtil.creatBookdirs(bookId);

			try {
				LogUtil.e("reader", "asyncUpzipFileTask--");
				// Unpacks into the book folder, then renames the files using the per-user
				// downinfo.txt, which is deleted afterwards.
				CompressUtil.upzipFile(zipFileName, StorageUtils.ONLINE_FILE_ROOT + bookId);
				String userId = StorageUtils.getUserLoginInfo(mContext, "user_id");
				File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + "/" + userId + "downinfo.txt");
				String downloadInfo = new String(FileUtils.getFileBytes(file), "UTF-8");
				CompressUtil.changeFileName2Index(bookId, downloadInfo);

				file.delete();

			} catch (IOException e1) {
				e1.printStackTrace();
				failed = true;
			}
			// The zip is deleted whether or not unpacking succeeded.
			StorageUtils.delete(new File(zipFileName));

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The rescan runs in both outcomes, so any chapters that did unpack are marked.
			checkDownLoadedChapter();
			if (failed) {
				Toast.makeText(mContext, "下载文件失败。", Toast.LENGTH_SHORT).show();
				pre_layout.setVisibility(View.VISIBLE);
				buy_pro_layout.setVisibility(View.GONE);
				mTreeViewAdapter.notifyDataSetChanged();
				return;
			}
			// On success the selection is cleared, and the book is added through BookCollectRead
			// if it is not on the shelf.
			setClear();
			bookCollectRead();
		}
	}

	/**
	 * Groups are pages of per_num chapters and children are chapter rows. Both view methods
	 * inflate a new view on every call, so each click listener belongs to one row instance, and
	 * selection state lives in the activity's maps, not in the views.
	 */
	public class TreeViewAdapter extends BaseExpandableListAdapter {
		private LayoutInflater inflater;
		private LayoutInflater inflaterChild;

		public TreeViewAdapter(Context c) {
			inflater = LayoutInflater.from(c);
			inflaterChild = LayoutInflater.from(c);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		/**
		 * A row's chapter index is per_num * group + child; group 2, child 5 is index 105, whose
		 * file is number 106 plus the suffix. The title lookup is wrapped in try, so an index past
		 * chapNameList leaves the title empty.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			View myView = inflaterChild.inflate(R.layout.batch_child_layout, null);

			TextView textview = (TextView) myView.findViewById(R.id.title_name);

			try {
				textview.setText("" + chapNameList[per_num * groupPosition + childPosition]);

			} catch (Exception e) {
			}

			TextView textview_pr = (TextView) myView.findViewById(R.id.title_price);
			ChapBean chapBean = mChapAllList.get(String.valueOf(per_num * groupPosition + childPosition));
			if (chapBean != null) {
				String price = chapBean.price;

				// Any price other than "0.0" is shown as a whole number, cut rather than rounded.
				if (!"0.0".equalsIgnoreCase(price)) {
					String tempCurrency = price;
					try {

						double mFloat = Double.valueOf(price);
						int mInt = (int) mFloat;
						tempCurrency = String.valueOf(mInt);
					} catch (Exception e) {
					}
					textview_pr.setText(tempCurrency + "书豆");
					textview_pr.setTextColor(BookBatchDownActivity.this.getResources().getColor(R.color.color800d1a));
				} else {
					textview_pr.setText("免费");
				}
				RelativeLayout title_right = (RelativeLayout) myView.findViewById(R.id.title_right);
				RelativeLayout title_right_downloaded = (RelativeLayout) myView.findViewById(R.id.title_right_downloaded);

				boolean isDownLoaded = false;

				// A downloaded row hides its selection control and clears the price text, and
				// tapping the row opens that chapter.
				File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + File.separator + String.valueOf(per_num * groupPosition + childPosition + 1) + BusinessUtil.book_down_suffix);
				if (file.exists()) {
					isDownLoaded = true;
				} else {
					isDownLoaded = false;
				}

				if (isDownLoaded) {
					title_right.setVisibility(View.GONE);
					title_right_downloaded.setVisibility(View.VISIBLE);

					textview_pr.setText("");

					myView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Inside the reader, the zero-based index is passed back through the
							// constants and this screen closes.
							if (isReaderIn) {
								int i = groupPosition * per_num + childPosition;
								Constant.ReaderSettingConstatns.isDownBack = true;
								Constant.ReaderSettingConstatns.position = i;
								finish();
							} else {

								if (bookInfo != null) {
									String bookId = bookInfo.bookId;
									String bookName = bookInfo.bookName;
									String author = bookInfo.bookAuthor;
									String bookCoverUrl = bookInfo.bookCoverUrl;
									String des = StringUtils.changeDes(bookInfo.bookDescription);

									// The reader expects a one-based chapter number, which is why
									// 1 is added here.
									int chapterIndex = groupPosition * per_num + childPosition + 1;
									LogUtil.e("reader", "bookInfo.catalogNum :" + bookInfo.catalogNum);
									int maxChapterIndex = 1;
									if (!TextUtils.isEmpty(bookInfo.catalogNum)) {
										maxChapterIndex = Integer.valueOf(bookInfo.catalogNum);
									}
									boolean isChapTotalBuy = false;
									// Only "2" sets isChapTotalBuy to true; "3" and every other
									// value leave it false.
									if ("3".equalsIgnoreCase(bookInfo.bookFreeStatus)) {
										isChapTotalBuy = false;
									} else if ("2".equalsIgnoreCase(bookInfo.bookFreeStatus)) {
										isChapTotalBuy = true;
									}
									PocketreadingApplication.mApp.jump2Chapter(bookId, bookName, author, chapterIndex, maxChapterIndex, isChapTotalBuy, bookCoverUrl, false, des);
									Intent intent = new Intent(mContext, TurnPageActivity.class);
									intent.putExtra("bookId", bookId);
									startActivity(intent);
								}
							}

						}
					});
				} else {
					title_right.setVisibility(View.VISIBLE);
					title_right_downloaded.setVisibility(View.GONE);
				}
			}

			RelativeLayout title_right_parent = (RelativeLayout) myView.findViewById(R.id.title_right);
			final ImageView selected = (ImageView) myView.findViewById(R.id.selected);

			ChapBean isSelect = mChapList.get(String.valueOf(per_num * groupPosition + childPosition));
			if (isSelect != null) {
				selected.setVisibility(View.VISIBLE);
			} else {
				selected.setVisibility(View.GONE);
			}

			// The tap decides add or remove from the mark's current visibility, updates mChapList
			// and both counters the same way the group and select-all paths do, and leaves the
			// group mark unchanged.
			title_right_parent.setOnClickListener(new OnClickListener() {

				boolean isChildSelected = false;

				@Override
				public void onClick(View v) {
					isChildSelected = !isChildSelected;

					ChapBean chapBean = mChapAllList.get(String.valueOf(groupPosition * per_num + childPosition));

					if (selected.getVisibility() == View.GONE) {
						selected.setVisibility(View.VISIBLE);

						mChapList.put(String.valueOf(groupPosition * per_num + childPosition), chapBean);

						double pr = Double.valueOf(chapBean.price);
						if (pr > 0) {
							pay_count++;
						}
						total_price += pr;
					} else {
						selected.setVisibility(View.GONE);

						mChapList.remove(String.valueOf(groupPosition * per_num + childPosition));

						double pr = Double.valueOf(chapBean.price);
						if (pr > 0) {
							pay_count--;
						}
						total_price -= pr;
					}
					setPrice();
				}
			});

			return myView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			// The last group holds the remainder, or a full per_num when the chapter count divides
			// evenly.
			if (groupPosition == page_num - 1) {
				return last_page_num != 0 ? last_page_num : per_num;
			} else {
				return per_num;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {
			return "Group";

		}

		@Override
		public int getGroupCount() {
			return page_num;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		/**
		 * Labels run from per_num * group + 1 to the group's last chapter. With 120 chapters the
		 * labels read 1-50, 51-100 and 101-120, and with 101 chapters the last group shows only
		 * chapter 101.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View myView = inflater.inflate(R.layout.batch_parent_layout, null);
			TextView textview = (TextView) myView.findViewById(R.id.title_name);
			ImageView mImageView = (ImageView) myView.findViewById(R.id.title_go);
			if (isExpanded) {
				mImageView.setBackgroundResource(R.drawable.down_arrow);
			} else {
				mImageView.setBackgroundResource(R.drawable.right_arrow);
			}

			if (groupPosition != page_num - 1) {
				textview.setText("第" + (per_num * groupPosition + 1) + "章-第" + (groupPosition + 1) * per_num + "章");
			} else if (last_page_num != 0) {
				if (last_page_num == 1) {
					textview.setText("第" + (per_num * groupPosition + 1) + "章");
				} else {
					textview.setText("第" + (per_num * groupPosition + 1) + "章-第" + (per_num * groupPosition + 1 + last_page_num - 1) + "章");
				}
			} else {
				textview.setText("第" + (per_num * groupPosition + 1) + "章-第" + (groupPosition + 1) * per_num + "章");
			}

			RelativeLayout title_right_downloaded_parent = (RelativeLayout) myView.findViewById(R.id.title_right_downloaded);
			RelativeLayout title_right_parent = (RelativeLayout) myView.findViewById(R.id.title_right);
			final ImageView selected = (ImageView) myView.findViewById(R.id.selected);

			Boolean isSelect = mChapGroupList.get(groupPosition);
			if (isSelect != null) {
				selected.setVisibility(View.VISIBLE);
			} else {
				selected.setVisibility(View.GONE);
			}

			// A fully downloaded group hides its selection control so it cannot be picked.
			if (mChapGroupDownloadedList.get(groupPosition) != null) {
				title_right_parent.setVisibility(View.GONE);
				title_right_downloaded_parent.setVisibility(View.VISIBLE);
			} else {
				title_right_parent.setVisibility(View.VISIBLE);
				title_right_downloaded_parent.setVisibility(View.GONE);
			}

			// A group tap toggles by its mChapGroupList entry. Selecting adds only missing
			// chapters that are not already picked, and deselecting removes only missing chapters
			// that are picked, so counters touched by child taps stay balanced. The three loops in
			// each branch differ only in how many chapters they visit: last_page_num for a short
			// last group, per_num otherwise.
			title_right_parent.setOnClickListener(new OnClickListener() {
				boolean isParentSelected = false;

				@Override
				public void onClick(View v) {
					if (isSelectedAll) {
						isParentSelected = true;
					} else {
						isParentSelected = false;
					}
					isParentSelected = !isParentSelected;

					ChapBean chapBean;
					Boolean isSelect = mChapGroupList.get(groupPosition);
					if (isSelect != null) {
						selected.setVisibility(View.GONE);
						mChapGroupList.remove(groupPosition);

						if (groupPosition == page_num - 1) {
							if (last_page_num != 0) {
								for (int i = 0; i < last_page_num; i++) {
									chapBean = mChapAllList.get(String.valueOf(groupPosition * per_num + i));
									File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + File.separator + String.valueOf(groupPosition * per_num + i + 1) + BusinessUtil.book_down_suffix);
									if (!file.exists()) {
										ChapBean mChapBean = mChapList.get(String.valueOf(groupPosition * per_num + i));
										if (mChapBean != null) {
											mChapList.remove(String.valueOf(groupPosition * per_num + i));
											double pr = Double.valueOf(chapBean.price);
											if (pr > 0) {
												pay_count--;
											}
											total_price -= pr;

										}
									}
								}

							} else {
								for (int i = 0; i < per_num; i++) {
									chapBean = mChapAllList.get(String.valueOf(groupPosition * per_num + i));
									File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + File.separator + String.valueOf(groupPosition * per_num + i + 1) + BusinessUtil.book_down_suffix);
									if (!file.exists()) {
										ChapBean mChapBean = mChapList.get(String.valueOf(groupPosition * per_num + i));
										if (mChapBean != null) {
											mChapList.remove(String.valueOf(groupPosition * per_num + i));

											double pr = Double.valueOf(chapBean.price);
											if (pr > 0) {
												pay_count--;
											}
											total_price -= pr;

										}
									}
								}

							}
						} else {

							for (int i = 0; i < per_num; i++) {
								chapBean = mChapAllList.get(String.valueOf(groupPosition * per_num + i));
								File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + File.separator + String.valueOf(groupPosition * per_num + i + 1) + BusinessUtil.book_down_suffix);
								if (!file.exists()) {
									ChapBean mChapBean = mChapList.get(String.valueOf(groupPosition * per_num + i));

									if (mChapBean != null) {
										mChapList.remove(String.valueOf(groupPosition * per_num + i));

										double pr = Double.valueOf(chapBean.price);
										if (pr > 0) {
											pay_count--;
										}
										total_price -= pr;
									}
								}
							}
						}
					} else {
						selected.setVisibility(View.VISIBLE);

						mChapGroupList.put(groupPosition, true);
						if (groupPosition == page_num - 1) {
							if (last_page_num != 0) {
								for (int i = 0; i < last_page_num; i++) {
									chapBean = mChapAllList.get(String.valueOf(groupPosition * per_num + i));
									File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + File.separator + String.valueOf(groupPosition * per_num + i + 1) + BusinessUtil.book_down_suffix);
									if (!file.exists()) {
										ChapBean mChapBean = mChapList.get(String.valueOf(groupPosition * per_num + i));
										if (mChapBean == null) {
											mChapList.put(String.valueOf(groupPosition * per_num + i), chapBean);

											double pr = Double.valueOf(chapBean.price);
											if (pr > 0) {
												pay_count++;
											}
											total_price += pr;

										}
									}
								}

							} else {
								for (int i = 0; i < per_num; i++) {
									chapBean = mChapAllList.get(String.valueOf(groupPosition * per_num + i));
									File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + File.separator + String.valueOf(groupPosition * per_num + i + 1) + BusinessUtil.book_down_suffix);
									if (!file.exists()) {
										ChapBean mChapBean = mChapList.get(String.valueOf(groupPosition * per_num + i));
										if (mChapBean == null) {
											mChapList.put(String.valueOf(groupPosition * per_num + i), chapBean);

											double pr = Double.valueOf(chapBean.price);
											if (pr > 0) {
												pay_count++;
											}
											total_price += pr;

										}
									}
								}

							}
						} else {
							for (int i = 0; i < per_num; i++) {
								chapBean = mChapAllList.get(String.valueOf(groupPosition * per_num + i));
								File file = new File(StorageUtils.ONLINE_FILE_ROOT + bookId + File.separator + String.valueOf(groupPosition * per_num + i + 1) + BusinessUtil.book_down_suffix);
								if (!file.exists()) {
									ChapBean mChapBean = mChapList.get(String.valueOf(groupPosition * per_num + i));
									if (mChapBean == null) {
										mChapList.put(String.valueOf(groupPosition * per_num + i), chapBean);

										double pr = Double.valueOf(chapBean.price);
										if (pr > 0) {
											pay_count++;
										}
										total_price += pr;

									}
								}
							}
						}
					}

					// The redraw updates the child marks, and setPrice then reflects the new
					// totals.
					mTreeViewAdapter.notifyDataSetChanged();
					setPrice();

				}
			});

			return myView;
		}

		private Object getResources() {
			return null;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Child rows handle taps with their own listeners, so the list's child-click selection is
		 * turned off.
		 */
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

	}
}
