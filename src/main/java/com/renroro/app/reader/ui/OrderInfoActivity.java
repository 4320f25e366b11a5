/*
 * Shows a purchase screen for a book or chapters described by intent extras and lets the user
 * confirm, cancel or switch to a manual download. onCreate reads the extras, fills the labels and
 * attaches listeners. Confirming compares the user's balance with the price. If the balance is
 * short, it broadcasts a failure carrying the purchase details and closes. Otherwise toBuy hands
 * payment and download to BookDownLoadRead or BookFreeRead. Close, back and the bottom bar each
 * broadcast a cancel action, and while started the screen closes itself when a batch-download-end
 * broadcast arrives.
 */
package com.renroro.app.reader.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.model.BookDownLoadRead;
import com.renroro.app.reader.model.BookFreeRead;
import com.renroro.app.reader.response.beans.BookBuyInfo;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.StorageUtils;

/**
 * 购买界面
 */
public class OrderInfoActivity extends BaseTalkingDataActivity {

	private Activity mContext;
	/**
	 * Holds "1" or "0" and is passed as a string to prePayedDownLoad; if the checkbox is never
	 * toggled, "1" is sent.
	 */
	private String isAutoBuy = "1"; // 默认为已自动连续购买
	private LinearLayout auto_buy_l, bottom_l;
	private TextView bookname_tv, booktype_tv, bookprice_tv, booknumber_tv;
	private CheckBox auto_buy_tv;
	private Button confim;
	private ImageView close;
	private BookBuyInfo mBookBuyInfo;// 书籍购买信息
	private BookDownLoadRead mBookDownLoadRead;// 判断下载相关阅读类
	private TextView tvPriceText;
	private String buy_type, chapId, maxChapterIndex, chapNum;
	private String account_overage;// 用户余额
	private String price;
	/**
	 * isAutoVis shows the auto-buy row, isFromBatch hides the bottom bar, isChapterRead routes
	 * toBuy to the free-read path, and isChapTotalBuy selects the batch-purchase branch.
	 */
	private boolean isAutoVis, isChapterRead, isFromBatch, isChapTotalBuy;
	private boolean isFromReaderView;// 是否从阅读页启动的

	String phonenumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		// The no-title feature has to be requested before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.order_info_layout);
		CommonUtil.setWindowAttributes(this);
		// Views must exist and extras must be read before setBookBuyInfoView fills them, and
		// listeners are attached last.
		initview();
		getBookBuyInfo();
		setBookBuyInfoView();
		setOnlistener();
	}

	private void initview() {
		auto_buy_l = (LinearLayout) findViewById(R.id.auto_buy_l);
		bottom_l = (LinearLayout) findViewById(R.id.bottom_l);
		bookname_tv = (TextView) findViewById(R.id.bookname_tv);
		booktype_tv = (TextView) findViewById(R.id.booktype_tv);
		bookprice_tv = (TextView) findViewById(R.id.bookprice_tv);
		booknumber_tv = (TextView) findViewById(R.id.booknumber_tv);

		auto_buy_tv = (CheckBox) findViewById(R.id.auto_buy_tv);
		confim = (Button) findViewById(R.id.confim);

		close = (ImageView) findViewById(R.id.close);
	}

	// 获取信息
	private void getBookBuyInfo() {
		// These keys must match the ones the launching code put on the intent; a missing string
		// extra reads as null.
		mBookBuyInfo = (BookBuyInfo) getIntent().getSerializableExtra(
				"bookBuyInfo");
		buy_type = getIntent().getStringExtra("buy_type");
		chapId = getIntent().getStringExtra("chapId");
		maxChapterIndex = getIntent().getStringExtra("maxChapterIndex");
		isAutoVis = getIntent().getBooleanExtra("isAutoVis", false);
		isChapterRead = getIntent().getBooleanExtra("isChapterRead", false);
		isFromBatch = getIntent().getBooleanExtra("isFromBatch", false);
		chapNum = getIntent().getStringExtra("chapNum");
		isChapTotalBuy = getIntent().getBooleanExtra("isChapTotalBuy", false);
		
		isFromReaderView = getIntent().getBooleanExtra("isFromReaderView", false);
	}

	// 设置购买信息
	private void setBookBuyInfoView() {
		if (mBookBuyInfo != null) {
			bookname_tv.setText(mBookBuyInfo.bookName);
			// buy_type "3" is a chapter purchase: an id containing '-' or '_' is labelled as
			// several chapters, e.g. chapName "Ch1" and chapNum "5" give "Ch1 等5章".
			if ("3".equalsIgnoreCase(buy_type)) {
				if (mBookBuyInfo.chapId.contains("-")
						|| mBookBuyInfo.chapId.contains("_")) {
					booktype_tv.setText(mBookBuyInfo.chapName +" 等" + chapNum+"章");
				} else {
					booktype_tv.setText(mBookBuyInfo.chapName);
				}
			} else if ("2".equalsIgnoreCase(buy_type)) {
				booktype_tv.setText("全本购买");
				// A full-book purchase hides both the auto-buy row and the manual-download bar.
				auto_buy_l.setVisibility(View.GONE);
				bottom_l.setVisibility(View.GONE);
			}
			// Kept for confim, which parses it as a number.
			price = mBookBuyInfo.price;
			if (!TextUtils.isEmpty(mBookBuyInfo.wordNumber)) {
				booknumber_tv.setText(mBookBuyInfo.wordNumber + "字");
			} else {
				booknumber_tv.setText("");
			}
			if (!TextUtils.isEmpty(price)) {
				bookprice_tv.setText(price + "书豆");
			} else {
				bookprice_tv.setText("");
			}
			account_overage = mBookBuyInfo.account_overage;
			// This only ever shows the row; when isAutoVis is false, visibility stays as the
			// layout or the type "2" branch left it.
			if (isAutoVis)
				auto_buy_l.setVisibility(View.VISIBLE);
			// Batch launches hide the manual-download bar regardless of buy_type.
			if (isFromBatch){
				   bottom_l.setVisibility(View.GONE);
			}
		}
	}

	private void setOnlistener() {

		auto_buy_tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				if (isChecked)
					isAutoBuy = "1";
				else
					isAutoBuy = "0";

			}
		});

		confim.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				  confim();
			}
		});
		//手动下载本页
		bottom_l.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				/**
		    	 * 发送取消购买广播
		    	 */
				Intent intent = new Intent();
				// The cancel action goes out first; finish() does not return early, so the
				// download page for this bookId is still opened afterwards.
				intent.setAction("com.kongzhong.reader.buyAndDown.cancle");
				OrderInfoActivity.this.sendBroadcast(intent); 
				
				OrderInfoActivity.this.finish();
				bookDownloadChapter();
				
			}});
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/**
		    	 * 发送取消购买广播
		    	 */
				Intent intent = new Intent();
				intent.setAction("com.kongzhong.reader.buyAndDown.cancle");
				OrderInfoActivity.this.sendBroadcast(intent);    
				OrderInfoActivity.this.finish();
			}
		});

	}
	/**
     * 点击返回按钮
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The cancel broadcast is sent, but the key still goes to super, so the default back
        // handling runs as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {	
        	/**
        	 * 发送取消购买广播
        	 */
			Intent intent = new Intent();
			intent.setAction("com.kongzhong.reader.buyAndDown.cancle");
			sendBroadcast(intent);    
        }
	  return super.onKeyDown(keyCode, event);  
	}   
	 
	//手动下载本页
	private void bookDownloadChapter() {
		// Type "3" with setToDownloadPage(true) opens the download page for the current bookId
		// instead of buying.
		mBookDownLoadRead = new BookDownLoadRead();
		mBookDownLoadRead.init(OrderInfoActivity.this, mBookBuyInfo.bookId);
		mBookDownLoadRead.setType("3");
		mBookDownLoadRead.setToDownloadPage(true);
		mBookDownLoadRead.toDownloadPage();
	}
	
	private void confim() {

		// Both strings are parsed as doubles; balance 80 and price 100 take the failure path,
		// while equal values such as 100 and 100 proceed to toBuy.
		double temp_account_overage = Double.valueOf(account_overage);
		double temp_price = Double.valueOf(price);
		if (temp_account_overage < temp_price) {// 不够购买
			Intent intent = new Intent();
			// The failure broadcast carries the same purchase info and flags so a receiver can act
			// on this order.
			intent.setAction("com.kongzhong.reader.buyAndDown.money.faile");
			intent.putExtra("bookBuyInfo", mBookBuyInfo);
			intent.putExtra("buy_type", buy_type);
			intent.putExtra("isAutoVis", isAutoVis);
			intent.putExtra("isChapterRead", isChapterRead);
			sendBroadcast(intent);
			finish();
		} else {// 购买
			toBuy();
		}

	}

	
	 @Override
	public void onStart() {
		// Registering in onStart and unregistering in onStop limits the receiver to the time the
		// screen is started.
		regitsterBroadCast();
		super.onStart();
	}

	@Override
	public void onStop() {
		 try {
			// Any exception from unregistering, e.g. when the receiver was not registered, is
			// ignored.
			unregisterReceiver(messageBroadcast);
		} catch (Exception e) {
		}
		super.onStop();
	}	
	 
	 private void regitsterBroadCast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kongzhong.reader.batchdownActEnd");
		registerReceiver(messageBroadcast, filter);
	}
	 
	 private BroadcastReceiver messageBroadcast = new BroadcastReceiver(){
		 @Override
		 public void onReceive(Context context, Intent intent) {
			 String action = intent.getAction();
			 if("com.kongzhong.reader.batchdownActEnd".equals(action)){
				 finish();                      
			 }              
		 }

	 };
	 
	private void toBuy() {
		String phonenumber;
		// A missing login phone number is sent as an empty string.
		if (StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null){
			phonenumber = "";
		} else {
			phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
		}
		// Starts as the first download type and switches to the second whenever the chapter or
		// download check returns false.
		String downloadtype = BusinessUtil.read_book_downloadtype[0];
		CommonUtil.getInstance().showLoadingDialog("请求中",
				OrderInfoActivity.this, null);
		// Three branches: batch chapter purchase, single-chapter or full-book purchase, and the
		// chapter-read path through BookFreeRead.
		if (!isChapterRead) {
			if(isChapTotalBuy){//批量购买
				// A new local instance is used here, separate from the mBookDownLoadRead field.
				BookDownLoadRead mBookDownLoadRead = new BookDownLoadRead();
				mBookDownLoadRead.init(mContext, mBookBuyInfo.bookId);
				// setChapId receives the chapId extra, while prePayedDownLoad below receives
				// mBookBuyInfo.chapId.
				mBookDownLoadRead.setChapId(chapId);
				mBookDownLoadRead.setMaxChapterIndex(maxChapterIndex);
				mBookDownLoadRead.setChapTotalBuy(true);
				mBookDownLoadRead.setFromReaderView(isFromReaderView);
				// Each instance is given its own handlerDownload as its handler.
				mBookDownLoadRead.setHandler(mBookDownLoadRead.handlerDownload);
				if (!mBookDownLoadRead.checkChpaterDownLoad()) {
					downloadtype = BusinessUtil.read_book_downloadtype[1];
				}
				mBookDownLoadRead.prePayedDownLoad(phonenumber,
						mBookBuyInfo.bookId, mBookBuyInfo.chapId, isAutoBuy,
						downloadtype);
			} else {//单章或全本购买
				BookDownLoadRead mBookDownLoadRead = new BookDownLoadRead();
				mBookDownLoadRead.init(mContext, mBookBuyInfo.bookId);
				// Only full-book purchases set the hint flag.
				if("2".equalsIgnoreCase(buy_type)){
					mBookDownLoadRead.setHint(true);
				}
				mBookDownLoadRead.setHandler(mBookDownLoadRead.handlerDownload);
				mBookDownLoadRead.setChapId(mBookBuyInfo.chapId);
				mBookDownLoadRead.setMaxChapterIndex(maxChapterIndex);
				if (!mBookDownLoadRead.checkChpaterDownLoad()) {
					downloadtype = BusinessUtil.read_book_downloadtype[1];
				}

				mBookDownLoadRead.prePayedDownLoad(phonenumber,
						mBookBuyInfo.bookId, mBookBuyInfo.chapId, isAutoBuy,
						downloadtype);
			}
			
		} else {

			// Same prePayedDownLoad call as the paid paths, but through BookFreeRead with its own
			// handler.
			BookFreeRead mBookFreeRead = new BookFreeRead();
			mBookFreeRead.init(mContext, mBookBuyInfo.bookId);
			mBookFreeRead.setChapId(mBookBuyInfo.chapId);
			mBookFreeRead.setJump2Activity(true);// 下载免费章节，需进阅读页面
			mBookFreeRead.setHandler(mBookFreeRead.handler);
			if (!mBookFreeRead.checkDownLoad()) {
				downloadtype = BusinessUtil.read_book_downloadtype[1];
			}
			mBookFreeRead.prePayedDownLoad(phonenumber, mBookBuyInfo.bookId,
					mBookBuyInfo.chapId, isAutoBuy, downloadtype);
		}

	}

}
