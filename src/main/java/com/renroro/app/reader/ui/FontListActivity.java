/*
 * Lists the downloadable reader fonts, downloads them and stores the one chosen as "fontTypeId" in
 * the "ReaderSetting" preferences. A cached list is shown first when there is one, and a network
 * fetch runs on every start. The layout holds a fixed system-font row at child 0, and each listed
 * font at child i+1. The map ties each download URL to that child index, so service broadcasts can
 * find their row. The broadcast receiver is live only between onResume and onStop.
 */
package com.renroro.app.reader.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.down.service.DownService;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.inface.impls.OnLoadingInterface;
import com.renroro.app.reader.model.bean.FontListData;
import com.renroro.app.reader.net.GsonRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FontListActivity extends BaseReadActivity implements OnLoadingInterface{
	/**
	 * Prefixed to each relative download and picture path to form the full URL.
	 */
	final String HOST = HttpRequestUrl.FONT_HOST;
	final String url = HttpRequestUrl.FONT_LIST;
	
	LinearLayout llFontList;
	/**
	 * Filled either from the cache or from the first successful online response, but never from
	 * both.
	 */
	ArrayList<FontListData.Font> listFont=new ArrayList<FontListData.Font>();
	SharedPreferences readerSetting;
	/**
	 * Holds the relative download path of the font in use, or "-1" for the system font; rows
	 * compare it with each font's download path.
	 */
	String fontTypeId;
	
	/**
	 * Keys are HOST plus the relative download path, which is the same string startDown sends as
	 * "url". Values are the row's child index in llFontList.
	 */
	Map<String,Integer> map = new HashMap<String, Integer>();
	
	String[]  urls = {"http://apk.r1.market.hiapk.com/data/upload/2014/05_21/10/com.tencent.qqpinyin_104738.apk",
	           "http://apk.r1.market.hiapk.com/data/upload/2014/05_21/10/com.estrongs.android.pop_102601.apk",
	           "http://cdn.market.hiapk.com/data/upload//2014/03_04/15/com.ohnineline.sas.kids_155257.apk",
	           "http://cdn.market.hiapk.com/data/upload/2014/01_25/17/com.cat.simulation_174012.apk",
	           "http://cdn.market.hiapk.com/data/upload/2014/01_27/17/com.cleevio.spendee_171849.apk"};
	TextView tvTitleInfo;
	ImageButton ibBack;
	ImageButton ibSearch;
	View fontItem;
	PocketreadingApplication application;
	private String defaultFontTypeId = "-1";
	/**
	 * Shown both while a font preview image is loading and when it fails to load.
	 */
	private BitmapDrawable mDefaultFontBitmap = (BitmapDrawable) PocketreadingApplication.getContext().getResources().getDrawable(R.drawable.font_icon);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.font_list_activity);
		application = (PocketreadingApplication) getApplication();
		initViews();
		initDatas();
		
	}
	
	private void initViews() {
		llFontList = (LinearLayout) findViewById(R.id.llFontList);
		tvTitleInfo = (TextView) findViewById(R.id.tvTitleInfo);
		ibBack = (ImageButton) findViewById(R.id.ibBack);
		ibSearch = (ImageButton) findViewById(R.id.ibSearch);
		ibSearch.setVisibility(View.GONE);
		tvTitleInfo.setText("字体");
		ibBack.setOnClickListener(this);
		tvTitleInfo.setOnClickListener(this);
	}

	private void initDatas() {
		readerSetting = getSharedPreferences("ReaderSetting", MODE_PRIVATE);
		fontTypeId = readerSetting.getString("fontTypeId",defaultFontTypeId);
		getFontList();
		// An empty list means there was no usable cache, so the loading dialog stays up until
		// getOnlineFont answers.
		if(listFont.size()==0){
			CommonUtil.getInstance().showLoadingDialog("正在加载", this, this);
		}else {
			initFontView();
		}
		getOnlineFont();
	}
	/**
	 * The system row must be added first, because the map's index i+1 and changeLastItem both
	 * assume it sits at child 0.
	 */
	private void initFontView(){
		addSystemFont();
		for (int i = 0; i < listFont.size(); i++) {
			final FontListData.Font font = listFont.get(i);
			map.put(HOST+font.getDownUrl(), i+1);
			View fontItem = LayoutInflater.from(this).inflate(R.layout.font_item,null);
			TextView tvName = (TextView) fontItem.findViewById(R.id.tvName);
			final ProgressBar pbDown = (ProgressBar) fontItem.findViewById(R.id.pbDown);
			final Button btnDown = (Button) fontItem.findViewById(R.id.btnDown);
			final Button btnUse = (Button) fontItem.findViewById(R.id.btnUse);
			ImageView ivFont = (ImageView) fontItem.findViewById(R.id.ivFont);
			final TextView tvUsed = (TextView) fontItem.findViewById(R.id.tvUsed);
			
			RequestManager.loadImage(HOST+font.getPicUrl(), RequestManager.getImageListener(ivFont, mDefaultFontBitmap, mDefaultFontBitmap));
			fontItem.setId(font.getId()+10020020);
			tvName.setText(font.getName());
			// A font is marked as in use only when its file is on disk and it matches the saved
			// id. If the saved file is missing, the row offers a new download.
			if(fontExit(font.getDownUrl()) && fontTypeId.equals(font.getDownUrl())){
				pbDown.setVisibility(View.GONE);
				btnDown.setVisibility(View.GONE);
				btnUse.setVisibility(View.GONE);
				tvUsed.setVisibility(View.VISIBLE);
			}else if(fontExit(font.getDownUrl())){
				btnDown.setVisibility(View.GONE);
				pbDown.setVisibility(View.GONE);
				btnUse.setVisibility(View.VISIBLE);
				tvUsed.setVisibility(View.GONE);
			}else{
				pbDown.setVisibility(View.GONE);
				btnDown.setVisibility(View.VISIBLE);
				btnUse.setVisibility(View.GONE);
				tvUsed.setVisibility(View.GONE);
			}
			btnDown.setTag(font.getDownUrl());
			btnDown.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String downUrl = (String) btnDown.getTag();
					downUrl = HOST+downUrl;
					if (downUrl.startsWith("http://")
							|| downUrl.startsWith("https://")) {
						btnUse.setVisibility(View.GONE);
						btnDown.setVisibility(View.GONE);
						pbDown.setVisibility(View.VISIBLE);
						pbDown.setProgress(0);
						tvUsed.setVisibility(View.GONE);
						startDown(downUrl);
					} else {
						Toast.makeText(getApplicationContext(),
								"下载失败", Toast.LENGTH_SHORT).show();
					}

				}
			});
			btnUse.setTag(font.getDownUrl());
			btnUse.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final String url = (String) btnUse.getTag();
					// The call to changeLastItem below must run before fontTypeId is reassigned,
					// because it uses the old value to find the row to reset.
					readerSetting.edit().putString("fontTypeId", url).commit();
					btnUse.setVisibility(View.GONE);
					btnDown.setVisibility(View.GONE);
					pbDown.setVisibility(View.GONE);
					tvUsed.setVisibility(View.VISIBLE);
					changeLastItem();
					fontTypeId = url;
				}
			});
			pbDown.setTag(font.getDownUrl());
			pbDown.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
			llFontList.addView(fontItem);
		}
	}
	private void getOnlineFont(){
		final String key = Md5Util.getMD5Str(url);
		executeRequest(new GsonRequest<FontListData>(CommonUtil.signUrl(url), FontListData.class, null,
				new Response.Listener<FontListData>() {
					@Override
					public void onResponse(FontListData fontListData) {
						CommonUtil.getInstance().dismissLoadingDialog();
						// On a good response the list is always cached, but the rows are rebuilt
						// only when nothing was shown from the cache. New server data therefore
						// appears on the next visit.
						if ("0000".equals(fontListData.ret)) {
							application.saveObject(fontListData, key);
							if(listFont.size()==0){
								listFont.addAll(fontListData.getData());
								llFontList.removeAllViews();
								initFontView();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						CommonUtil.getInstance().dismissLoadingDialog();
						// The error toast shows only when the screen has nothing to display. A
						// cached list hides the failure.
						if(listFont.size()==0){
							Toast.makeText(application, "获取失败，请稍候再试", Toast.LENGTH_SHORT).show();
						}
					}
				}));
	}
	private void addSystemFont() {
		View fontItem = LayoutInflater.from(this).inflate(R.layout.font_item,null);
		TextView tvName = (TextView) fontItem.findViewById(R.id.tvName);
		final ProgressBar pbDown = (ProgressBar) fontItem.findViewById(R.id.pbDown);
		final Button btnDown = (Button) fontItem.findViewById(R.id.btnDown);
		final Button btnUse = (Button) fontItem.findViewById(R.id.btnUse);
		final TextView tvUsed = (TextView) fontItem.findViewById(R.id.tvUsed);
		pbDown.setVisibility(View.GONE);
		btnDown.setVisibility(View.GONE);
		tvName.setText("系统字体");
		// "-1" is the same default that initDatas reads for fontTypeId, so this row is the one
		// marked in use when no font has been chosen.
		btnUse.setTag("-1");
		if("-1".equals(fontTypeId)){
			btnUse.setVisibility(View.GONE);
			tvUsed.setVisibility(View.VISIBLE);
		}
		btnUse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String url = (String) btnUse.getTag();
				readerSetting.edit().putString("fontTypeId", url).commit();
				btnUse.setVisibility(View.GONE);
				btnDown.setVisibility(View.GONE);
				pbDown.setVisibility(View.GONE);
				tvUsed.setVisibility(View.VISIBLE);
				changeLastItem();
				fontTypeId = url;
			}
		});
		llFontList.addView(fontItem);
	}
	/**
	 * Turns the row that was in use back to the "use" state. It picks the last font whose download
	 * path equals fontTypeId. For example, a match at listFont index 2 resets child 3, and no
	 * match resets the system row at child 0.
	 */
	protected void changeLastItem() {
		int i=-1;
		for (int j = 0; j < listFont.size(); j++) {
			if(listFont.get(j).getDownUrl().equals(fontTypeId)){
				i=j;
			}
		}
		if(i==-1){
			View fontItem = llFontList.getChildAt(0);
			fontItem.findViewById(R.id.pbDown).setVisibility(View.GONE);
			fontItem.findViewById(R.id.btnDown).setVisibility(View.GONE);
			fontItem.findViewById(R.id.btnUse).setVisibility(View.VISIBLE);
			fontItem.findViewById(R.id.tvUsed).setVisibility(View.GONE);
		}else if(i != -1){
			if(i+1<=llFontList.getChildCount()){
				View fontItem = llFontList.getChildAt(i+1);
				fontItem.findViewById(R.id.pbDown).setVisibility(View.GONE);
				fontItem.findViewById(R.id.btnDown).setVisibility(View.GONE);
				fontItem.findViewById(R.id.btnUse).setVisibility(View.VISIBLE);
				fontItem.findViewById(R.id.tvUsed).setVisibility(View.GONE);
			}
		}
	}

	private void getFontList() {
		// The key is the MD5 of the list URL, the same key getOnlineFont saves under.
		String key = Md5Util.getMD5Str(url);
		getCacheData(key);
	}
	private void getCacheData(String key) {
		Serializable serializable = application.readObject(key);
		if(serializable!=null){
			FontListData fontListData = (FontListData) serializable;
			listFont.addAll(fontListData.getData());
		}
	}
	
	/**
	 * Hands the download to DownService. The file goes to FONT_ROOT under the name taken from the
	 * URL, which is the same path fontExit checks.
	 */
	protected void startDown(String downUrl) {
		Intent intent = new Intent(DownService.START_ACTION);
		intent.putExtra("url", downUrl);
		intent.putExtra("path", StorageUtils.FONT_ROOT);
		intent.putExtra("fileName",StorageUtils.getFileNameFromUrl(downUrl));
		startService(intent);
	}
	protected void pauseDown(String downUrl) {
		Intent intent = new Intent(DownService.PAUSE_ACTION);
		intent.putExtra("url", downUrl);
		startService(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibBack:
		case R.id.tvTitleInfo:
			finish();
			break;
		}
	}
	/**
	 * Reports whether a font is installed only by checking that a file exists under FONT_ROOT. It
	 * does not check the file's size or contents.
	 */
	private boolean fontExit(String downUrl){
		String fileName = StorageUtils.getFileNameFromUrl(downUrl);
		File file = new File(StorageUtils.FONT_ROOT+fileName);
		return file.exists();
	}
	private BroadcastReceiver downReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			handleIntent(intent);
		}
		private void handleIntent(Intent intent) {
			if (intent == null || !intent.getAction().equals("com.yyxu.download.activities.DownloadListActivity")) {
				return;
			}
			// Drops broadcasts for URLs this screen never listed, so each case below can unbox
			// map.get safely.
			if (map.get(intent.getStringExtra("url")) == null) {
				return;
			}
			// The type value picks the row state: 1 shows "use", 3 and 9 bring back "download",
			// and 0 updates the progress bar.
			switch (intent.getIntExtra("type", -1)) {
			case 1:// 下载完成
				String url = intent.getStringExtra("url");
				if(!TextUtils.isEmpty(url)){
					// map.get unboxes to int; a URL that was not added in initFontView has already
					// returned above.
					int position = map.get(url);
					llFontList.getChildAt(position).findViewById(R.id.pbDown).setVisibility(View.GONE);
					llFontList.getChildAt(position).findViewById(R.id.btnDown).setVisibility(View.GONE);
					llFontList.getChildAt(position).findViewById(R.id.btnUse).setVisibility(View.VISIBLE);
					llFontList.getChildAt(position).findViewById(R.id.tvUsed).setVisibility(View.GONE);
				}
				break;
			case 3:
			case 9:
				url = intent.getStringExtra("url");
				int position = map.get(url);
				llFontList.getChildAt(position).findViewById(R.id.pbDown).setVisibility(View.GONE);
				llFontList.getChildAt(position).findViewById(R.id.btnDown).setVisibility(View.VISIBLE);
				llFontList.getChildAt(position).findViewById(R.id.btnUse).setVisibility(View.GONE);
				llFontList.getChildAt(position).findViewById(R.id.tvUsed).setVisibility(View.GONE);
				
				break;
				
			case 0:// 下载进度
				url = intent.getStringExtra("url");
				String progress = intent.getStringExtra("process_progress");
				position = map.get(url);
				ProgressBar pbDown = (ProgressBar) llFontList.getChildAt(position).findViewById(R.id.pbDown);
				if(pbDown.getVisibility()!=View.VISIBLE){
					pbDown.setVisibility(View.VISIBLE);
				}
				llFontList.getChildAt(position).findViewById(R.id.btnDown).setVisibility(View.GONE);
				llFontList.getChildAt(position).findViewById(R.id.btnUse).setVisibility(View.GONE);
				llFontList.getChildAt(position).findViewById(R.id.tvUsed).setVisibility(View.GONE);
				int p = Integer.parseInt(progress);
				pbDown.setProgress(p);
			break;
			}
		};
		
	};
	@Override
	protected void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.yyxu.download.activities.DownloadListActivity");
		// The receiver is registered here and removed in onStop. Rows therefore miss broadcasts
		// sent while the activity is stopped, until they are rebuilt.
		registerReceiver(downReceiver, filter);
		super.onResume();
	}
	@Override
	public void onStop() {
		// The try block absorbs the exception that unregisterReceiver throws when the receiver is
		// not registered.
		try {
			unregisterReceiver(downReceiver);
		} catch (Exception e) {
		}
		super.onStop();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and consumes the key. Every other key goes to the superclass.
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}
	@Override
	public void onDismiss() {
		
	}
	@Override
	public void onCancle() {
		
	}
	
	
}
