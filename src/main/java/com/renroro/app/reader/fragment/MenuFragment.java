/*
 * Builds the reader's left sliding-menu panel: a header with the avatar, nickname, unread-message
 * dot and shortcut buttons, plus a four-row list whose titles and icons are fixed and whose
 * sublabels arrive later from a server request. onCreateView sets the shared Context, starts the
 * menu request and wires every click handler. onActivityCreated then shows the avatar from the
 * local cache or downloads it on a worker thread. The response handler fills menuLeftData and
 * data2, and the adapter reads those same list objects when notifyDataSetChanged is called. The
 * message dot is re-read from stored login info on each resume and after the message center is
 * opened.
 */
package com.renroro.app.reader.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renroro.app.book.R;
import com.renroro.app.reader.bookstore.BookStoreHelper;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.MenuLeftInfoResp;
import com.renroro.app.reader.response.beans.MenuLeftResp;
import com.renroro.app.reader.ui.BaseWebViewActivity;
import com.renroro.app.reader.ui.BookLoginActivity;
import com.renroro.app.reader.ui.BookTopicList;
import com.renroro.app.reader.ui.BookUserEditActivity;
import com.renroro.app.reader.ui.NotificationCenterActivity;
import com.renroro.app.reader.ui.RechargeWebViewActivity;
import com.renroro.app.reader.utils.ImageTools;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.slidingmenu.lib.SlidingMenu;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuFragment extends Fragment {
	/**
	 * Set from outside; the avatar click uses it to switch the content pager, and the click is
	 * skipped while it is null.
	 */
	private ContentFragment mContentFragment;
	private ListView mListView;
	private ListAdapter myAdapter;
	/**
	 * Sliding menu that holds this fragment; the avatar click closes or opens it, and the click is
	 * skipped while it is null.
	 */
	private SlidingMenu sm;
	private MenuLeftResp mMenuLeftResp;
	private Context mContext;
	ImageView left_icon,red_msg;
	/**
	 * Cached result of the last isLogin() call; onClick_infoEdit_Event reads this field rather
	 * than checking stored login info again.
	 */
	boolean isLogin;
	int index =-1;
	/**
	 * Cache file name for the avatar, an MD5 of the photo URL; loadPhoto sets it before the
	 * download thread and its Handler read it.
	 */
	String photoName = "";
	List<MenuLeftInfoResp> menuLeftInfoResp;
	/**
	 * Menu sublabels keyed by the server's type string; keys "1" to "4" map to list rows 0 to 3.
	 */
	HashMap<String,String> menuLeftData = new HashMap<String,String>();
	/**
	 * data, data2 and dataImage are handed to ListAdapter as the same objects, so clearing or
	 * filling them here changes what the list shows on its next refresh.
	 */
	private List<String> data = new ArrayList<String>();
	private List<String> data2 = new ArrayList<String>();
	private List<Integer> dataImage = new ArrayList<Integer>();
	
	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	public ContentFragment getmContentFragment() {
		return mContentFragment;
	}

	public void setmContentFragment(ContentFragment mContentFragment) {
		this.mContentFragment = mContentFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance, and so its fields and lists, across activity re-creation such as
		// rotation.
		setRetainInstance(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be assigned first, because isLogin(), getLeftMenu() and all the click handlers use
		// mContext.
		mContext = getActivity();
		isLogin();
		getLeftMenu();
		View view = inflater.inflate(R.layout.menu_left, null);
		mListView = (ListView) view.findViewById(R.id.left_listview);
		
		LinearLayout left = (LinearLayout) view.findViewById(R.id.left);
		// The panel is 80% of the screen width; on a 1080 px wide display that is (int)(1080 *
		// 0.8) = 864 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) ((getActivity().getWindowManager().getDefaultDisplay().getWidth()) * 0.8),
				LinearLayout.LayoutParams.MATCH_PARENT);
		left.setLayoutParams(lp);
		left_icon = (ImageView) view.findViewById(R.id.left_icon);
		left_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(sm != null){
					sm.toggle();
				}
				if(mContentFragment != null){
					// Jumps the content pager to page index 3 with no animation after the menu is
					// toggled.
					mContentFragment.getmPager().setCurrentItem(3, false);
				}
			}
		});
		
		String NICKNAME = StorageUtils.getUserLoginInfo(mContext,"nickname");
		// With no stored nickname the text view keeps whatever its layout sets.
		if(!TextUtils.isEmpty(NICKNAME)){
			TextView nick_name = (TextView) view.findViewById(R.id.nick_name);
			nick_name.setText(NICKNAME);
		}
		// Clearing first stops the rows being added twice when the view is rebuilt on a retained
		// instance.
		data.clear();
		dataImage.clear();
		data.add("精品排行");
		data.add("免费特价");
		data.add("答题活动");
		data.add("专题推荐");
		
		dataImage.add(R.drawable.menu_paihang);
		dataImage.add(R.drawable.menu_tejia);
		dataImage.add(R.drawable.menu_dati);
		dataImage.add(R.drawable.menu_tuijian);
		
		view.findViewById(R.id.menu_chongzhi).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Calling isLogin() here re-reads user_id, so a login made after the view was
				// built is seen.
				if(!isLogin()){
					Intent mIntent_ = new Intent(mContext, BookLoginActivity.class);
					mContext.startActivity(mIntent_);
				}else{
					String mobilenumber ="";
					String userName ="";
					// A missing phone number or user name becomes "", so the recharge URL never
					// carries the text "null"; with no user name it simply ends in "&user_name=".
					if(StorageUtils.getUserLoginInfo(mContext,"user_phoneNumber")==null){
						mobilenumber ="";
					}else{
						mobilenumber =StorageUtils.getUserLoginInfo(mContext,"user_phoneNumber");
					}
					if(StorageUtils.getUserLoginInfo(mContext,"user_name")==null){
						userName ="";
					}else{
						userName =StorageUtils.getUserLoginInfo(mContext,"user_name");
					}
					Intent mIntent_ = new Intent(mContext, RechargeWebViewActivity.class);
					String requestUrl = HttpRequestUrl.BOOK_RECHARGE_URL + "mobilenumber="
							+ mobilenumber+"&user_name="+userName;
					mIntent_.putExtra("url", requestUrl);
					mIntent_.putExtra("title_name", mContext.getString(R.string.my_recharge));
					startActivity(mIntent_);
				}
			}
		});
		
		view.findViewById(R.id.menu_qiandao).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(mContext, BaseWebViewActivity.class);
				mIntent.putExtra("baseUrl", HttpRequestUrl.SIGNIN_URL);
				mIntent.putExtra("fromNotify", true);
				mContext.startActivity(mIntent);
			}
		});
		
		
		view.findViewById(R.id.menu_renwu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				String userId = StorageUtils.getUserLoginInfo(getActivity(),"user_id");
				Intent mIntentActivity = new Intent(mContext, BaseWebViewActivity.class);
				mIntentActivity.putExtra("baseUrl",
						String.format(HttpRequestUrl.ACTIVITY_URL, userId));
				mIntentActivity.putExtra("fromNotify",
						true);
				mContext.startActivity(mIntentActivity);
			}
		});
		
		view.findViewById(R.id.msg_icon).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
					Intent mIntent = new Intent(mContext, NotificationCenterActivity.class);
					mContext.startActivity(mIntent);
					// Clears the stored unread flag before setStatue(), so the red dot hides at
					// once.
					StorageUtils.setHasMsgInfo(mContext,"has_msg",false);
					setStatue();
					if (myAdapter != null)
						myAdapter.notifyDataSetChanged();
			}
		});
		
		// The adapter is built before the server reply can arrive; SetLeftMenuData only refreshes
		// it when myAdapter is not null.
		myAdapter = new ListAdapter(data,data2,dataImage);
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				
				// Positions 0 to 3 match the four titles and icons added above; position 2 puts
				// the stored user_id into the ANSWER URL, and position 3 opens the topic list.
				switch (position) {
				case 0:
					LogUtil.e("onEvent", "排行 :"+"20");
					TCAgent.onEvent(mContext, "20");
					startActivity(BookStoreHelper.getInstance().ranks(
							getContext()));
					break;
				case 1:
					LogUtil.e("onEvent", "特价 :"+"19");
					TCAgent.onEvent(mContext, "19");
					startActivity(BookStoreHelper.getInstance().sale(
							getContext()));
					break;
				case 110:
					LogUtil.e("onEvent", "通知 :"+"16");
					TCAgent.onEvent(mContext, "16");
					if(!isLogin()){
						Intent mIntent = new Intent(mContext, BookLoginActivity.class);
						mContext.startActivity(mIntent);
					}else{
						Intent mIntent = new Intent(mContext, NotificationCenterActivity.class);
						mContext.startActivity(mIntent);
						StorageUtils.setHasMsgInfo(mContext,"has_msg",false);
						if (myAdapter != null)
							myAdapter.notifyDataSetChanged();
					}
					
					break;
				case 1113:
					String userId1 = StorageUtils.getUserLoginInfo(getActivity(),"user_id");
					Intent mIntentActivity111 = new Intent(mContext, BaseWebViewActivity.class);
					mIntentActivity111.putExtra("baseUrl",
							String.format(HttpRequestUrl.ACTIVITY_URL, userId1));
					mIntentActivity111.putExtra("fromNotify",
							true);
					mContext.startActivity(mIntentActivity111);
					break;
				case 111:
						LogUtil.e("onEvent", "签到 :"+"17");
						TCAgent.onEvent(mContext, "17");
						Intent mIntent = new Intent(mContext, BaseWebViewActivity.class);
						mIntent.putExtra("baseUrl", HttpRequestUrl.SIGNIN_URL);
						mIntent.putExtra("fromNotify", true);
						mContext.startActivity(mIntent);
					break;
				case 113:
					LogUtil.e("onEvent", "充值 :"+"18");
					TCAgent.onEvent(mContext, "18");
					if(!isLogin()){
						Intent mIntent_ = new Intent(mContext, BookLoginActivity.class);
						mContext.startActivity(mIntent_);
					}else{
						String mobilenumber ="";
						String userName ="";
						if(StorageUtils.getUserLoginInfo(mContext,"user_phoneNumber")==null){
							mobilenumber ="";
						}else{
							mobilenumber =StorageUtils.getUserLoginInfo(mContext,"user_phoneNumber");
						}
						if(StorageUtils.getUserLoginInfo(mContext,"user_name")==null){
							userName ="";
						}else{
							userName =StorageUtils.getUserLoginInfo(mContext,"user_name");
						}
						Intent mIntent_ = new Intent(mContext, RechargeWebViewActivity.class);
						String requestUrl = HttpRequestUrl.BOOK_RECHARGE_URL + "mobilenumber="
								+ mobilenumber+"&user_name="+userName;
						mIntent_.putExtra("url", requestUrl);
						mIntent_.putExtra("title_name", mContext.getString(R.string.my_recharge));
						startActivity(mIntent_);
					}
					break;
					
				case 2:
					LogUtil.e("onEvent", "答题活动 :"+"401");
					TCAgent.onEvent(mContext, "401");
					String userId = StorageUtils.getUserLoginInfo(getActivity(),"user_id");
					Intent answerActivity = new Intent(mContext, BaseWebViewActivity.class);
					answerActivity.putExtra("baseUrl",
							String.format(HttpRequestUrl.ANSWER, userId));
					answerActivity.putExtra("fromNotify",
							true);
					mContext.startActivity(answerActivity);
					break;
					
				case 3:
					LogUtil.e("onEvent", "专题推荐 :"+"402");
					TCAgent.onEvent(mContext, "402");
					Intent mIntentActivity2 = new Intent(getActivity(), BookTopicList.class);
					getActivity().startActivity(mIntentActivity2);
					break;
				default:
					break;
				}
			}
		});
		
		// red_msg must be found before setStatue(), which dereferences it; onResume relies on
		// onCreateView having set it.
		red_msg = (ImageView) view.findViewById(R.id.red_msg2);
		setStatue();
		return view;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the unread flag each time the fragment comes back, for example after returning
		// from the notification center.
		setStatue();
	}
	private void setStatue(){
		// The dot is VISIBLE only when the stored has_msg flag is true and GONE otherwise.
		boolean has_msg = StorageUtils.getHasMsgInfo(mContext,"has_msg");
		if(has_msg){
			red_msg.setVisibility(View.VISIBLE);
		}else{
			red_msg.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so left_icon already exists when loadPhoto sets its bitmap.
		loadPhoto();
		super.onActivityCreated(savedInstanceState);
	}
	
	public void onClick_infoEdit_Event(){
		// Uses the cached isLogin field, which was last refreshed by onCreateView or a recharge
		// click.
		if(!isLogin){
			Intent mIntent = new Intent(mContext, BookLoginActivity.class);
			mContext.startActivity(mIntent);
		}else{
			Intent mIntent = new Intent(mContext, BookUserEditActivity.class);
			mContext.startActivity(mIntent);
		}
		
	}
	
	private void getLeftMenu() {
		// Asynchronous: the menu sublabels show up only when GetLeftMenuResponseHandler.onSuccess
		// calls SetLeftMenuData.
		RequestHttpClient.getInstance().getLeftMenuData(
				new GetLeftMenuResponseHandler(mContext));
	}
	
	class GetLeftMenuResponseHandler extends CommonResponseHandler {

		public GetLeftMenuResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			// Sublabels change only when the reply parses and its infocode equals "0000"; any
			// other reply leaves data2 as it was.
			mMenuLeftResp = (MenuLeftResp) parserGson(content,MenuLeftResp.class);
			if (null != mMenuLeftResp) {
				if (!TextUtils.isEmpty(mMenuLeftResp.getInfocode())) {
					if ("0000".equals(mMenuLeftResp.getInfocode())) {
						menuLeftInfoResp = mMenuLeftResp.mMenuLeftInfoResp;
						for (MenuLeftInfoResp mi : menuLeftInfoResp) {
							menuLeftData.put(mi.type, mi.content);
						}
						SetLeftMenuData();
					}
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}
	private void SetLeftMenuData() {
		// An empty map leaves data2 untouched; otherwise data2 is rebuilt so that index i holds
		// type "i+1", and a missing type becomes null at that index.
		if (null != menuLeftData && menuLeftData.size() > 0) {
			data2.clear();
			data2.add(menuLeftData.get("1"));
			data2.add(menuLeftData.get("2"));
			data2.add(menuLeftData.get("3"));
			data2.add(menuLeftData.get("4"));
		}
		if(myAdapter !=null)
			myAdapter.notifyDataSetChanged();
	}

	
	/**
	 * Only redraws the list rows; the header's red dot is changed by setStatue().
	 */
	public void updateMsgFalg(){
		if(null !=myAdapter)
			myAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 加载头像
	 */
	public void loadPhoto() {
		// The cache name comes from this user id, so different users on one device get different
		// avatar files.
		String temp_userid = StorageUtils.getUserLoginInfo(getActivity(),"user_id");
		// The host in the photo URL is swapped for the fixed one BookUserEditActivity also uses
		// before hashing, so the cache name depends only on the user id and this reads the file it
		// writes. photoName already ends in ".jpg".
		photoName = Md5Util.getMD5Str(
				String.format(HttpRequestUrl.PHOTO_URL_NEW.replace(HttpRequestUrl.IP_HOST,
						"app-host.example"), temp_userid)).toLowerCase() + ".jpg";
		LogUtil.e("MenuFragment", "photoName:" + photoName);
		File f1 = new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName
				+ ".jpg");
		// A file that exists but has zero length shows nothing and is not downloaded again.
		if (f1.exists()) {
			// 文件非空时才显示本地头像
			if (new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName
					+ ".jpg").length()>0) {
					left_icon.setImageBitmap(BitmapFactory
							.decodeFile(StorageUtils.FILE_ROOT + "/portrait/"
									+ photoName + ".jpg"));
			}
		} else {
			//本地没有头像则从服务器下载
				startDownPhoto(String.format(HttpRequestUrl.PHOTO_URL_NEW,temp_userid));
		}
	}
	
	/**
	 * 下载头像并保存到本地
	 */
	private void startDownPhoto(final String coverUrl) {
		// Created on the thread that calls loadPhoto, which is the main thread during the
		// lifecycle, so handleMessage can touch left_icon; message 1 decodes the saved file and
		// scales it to 200 by 200.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					left_icon.setImageBitmap(ImageTools
							.zoomBitmap(
									BitmapFactory
											.decodeFile(StorageUtils.FILE_ROOT
													+ "/portrait/" + photoName
													+ ".jpg"), 200, 200));
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			};
		};

		// Network and file I/O run on this worker thread; any exception is only printed, no
		// message is sent and the avatar stays unchanged.
		new Thread() {
			public void run() {
				try {
					LogUtil.e("startDownPhoto","startDownPhoto:" + coverUrl);
					URL url;  
					try {  
						url = new URL(coverUrl);  
						InputStream is;  
						try {  
							is = url.openStream();
							//用Bitmap接收图像文件(is从服务器传来的流)  
							Bitmap bitmap = BitmapFactory.decodeStream(is); 
							// A stream that does not decode as an image writes no file and sends
							// no message.
							if (bitmap == null) {
								is.close();
								return;
							}
							//保存图像文件,Bitmap转换成二进制流  
							//写到SD卡中    
							File captureDirFile = new File(StorageUtils.FILE_ROOT+"/portrait/");
							// mkdir() creates only the last directory, so FILE_ROOT must already
							// exist for the file writes below to work.
							if(!captureDirFile.exists()){
								captureDirFile.mkdir();
							}
							File myCaptureFile = new File(StorageUtils.FILE_ROOT+"/portrait/"+photoName+".jpg");  
							//文件存在就在退出时删除，否则新建  
							if(myCaptureFile.exists()){  
							   // An existing file is replaced by the rename below and is also
							   // marked for removal when the VM exits.
							   myCaptureFile.deleteOnExit();  
							}else{
								myCaptureFile.createNewFile(); 
							}
						    // Written beside the photo and renamed over it: the personal tab downloads the
						    // same file at the same time, and neither handler may decode a half-written one.
						    File part = File.createTempFile(photoName, null, captureDirFile);
						    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(part));  
						    // The image is re-encoded as JPEG at quality 80, whatever format the
						    // server sent.
						    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);  
						    bos.flush();  
						    bos.close();  
						    part.renameTo(myCaptureFile);
						    is.close();
							// Sent only after the rename, so the handler decodes the finished
							// file.
							handler.sendEmptyMessage(1);
						} catch (IOException e) {  
							e.printStackTrace();  
						}  
					} catch (MalformedURLException e) {  
						e.printStackTrace();  
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	
	private void initview(){
		
	}
	
/**
 * Logged in means the stored user_id is non-empty; the result is also saved in the isLogin field.
 */
private boolean isLogin(){
		
		String temp_userid = StorageUtils.getUserLoginInfo(mContext,"user_id");
		if (!TextUtils.isEmpty(temp_userid)) {
			isLogin = true;
		} else {
			isLogin = false;
		}
		return isLogin;
	}
	
	/**
	 * Displays the fragment's three parallel lists, one row per title; titles and icons must have
	 * the same length, and sublabels may be empty.
	 */
	private class ListAdapter extends BaseAdapter {
		private List<String> data,data2;
		private List<Integer> dataImage;
		
		
		ListAdapter(List<String> data,List<String> data2,List<Integer> dataImage) {
			super();
			this.data = data;
			this.data2 = data2;
			this.dataImage = dataImage;
		}

		public int getCount() {
			// The title list sets the row count, so data2 and dataImage need at least as many
			// entries.
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		private int selectPosition;

		public void setSelectPosition(int position) {
			selectPosition = position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and does not reuse convertView.
			View row = LayoutInflater.from(getActivity()).inflate(
					R.layout.left_menu_list_item, null);
			
			TextView textView = ((TextView) row.findViewById(R.id.left_list_text));
			textView.setText(data.get(position));
			
			TextView textView2 = ((TextView) row.findViewById(R.id.left_list_text2));
			// Before the server reply, data2 is empty and the second text keeps its layout
			// visibility; a null or empty sublabel hides it.
			if(data2.size()>0){
				if(!TextUtils.isEmpty(data2.get(position))){
					textView2.setVisibility(View.VISIBLE);
					textView2.setText(data2.get(position));
				}else{
					textView2.setVisibility(View.GONE);
				}
			}
			
			ImageView img = (ImageView) row.findViewById(R.id.left_list_image);
			img.setBackgroundResource(dataImage.get(position));
			return row;
		}

	}
	
	
	
}
