/*
 * Builds the reader's personal page: a header with avatar, nickname, user number and two currency
 * balances, plus rows that open recharge, consumption, messages, feedback, about, cloud sync and
 * several web pages. Login state comes from a stored user_id read in onCreate, and most rows send
 * a logged-out user to the login screen instead. On each resume the fragment asks the server for
 * the user profile and the notification list. It asks for check-in status once per creation and
 * keeps the last answer in the "checkIn" preferences. The avatar is read from a local file named
 * by an MD5 of the photo URL, and is downloaded on a worker thread when that file is absent.
 */
package com.renroro.app.reader.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.http.RequestHttpClient;
import com.renroro.app.reader.http.RequestManager;
import com.renroro.app.reader.inface.impls.DialogsInterface;
import com.renroro.app.reader.model.bean.ExitAppNotification;
import com.renroro.app.reader.model.bean.MessageNewBean;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.response.beans.MessageInfoResp;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.response.beans.PersonalInfoResp;
import com.renroro.app.reader.response.beans.VerUpdateResp;
import com.renroro.app.reader.response.beans.VersionData;
import com.renroro.app.reader.service.DownloadService;
import com.renroro.app.reader.ui.AboutActivity;
import com.renroro.app.reader.ui.BaseWebViewActivity;
import com.renroro.app.reader.ui.BookLoginActivity;
import com.renroro.app.reader.ui.BookPersonalfActivity;
import com.renroro.app.reader.ui.BookUserEditActivity;
import com.renroro.app.reader.ui.CloudSynBookActivity;
import com.renroro.app.reader.ui.ConsumePageActivity;
import com.renroro.app.reader.ui.FeedbackActivity;
import com.renroro.app.reader.ui.InviteRegActivity;
import com.renroro.app.reader.ui.NotificationCenterActivity;
import com.renroro.app.reader.ui.PersonalWebViewActivity;
import com.renroro.app.reader.ui.RechargeWebViewActivity;
import com.renroro.app.reader.utils.BusinessUtil;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.ImageTools;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class PageFragmentPersonal extends Fragment implements OnClickListener {
	/**
	 * True from onCreate until the first check-in status reply arrives. While it is true,
	 * onActivityCreated sends that request and updateExitNotification leaves the label alone.
	 */
	boolean isFistGetNotification = true;
	/**
	 * Assigned in onActivityCreated only when an activity is attached, and null before that, which
	 * updateExitNotification checks for.
	 */
	SharedPreferences checkInPreferences;
	private Context mContext;
	private ViewPager mPager;
	private DownloadService.DownloadBinder binder;
	/**
	 * When a DownloadService binding connects, this keeps its binder and starts it at once. A
	 * disconnect changes nothing, so binder keeps its last value.
	 */
	ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			binder = (DownloadService.DownloadBinder) service;
			binder.start();
		}
	};

	public ViewPager getmPager() {
		return mPager;
	}

	public void setmPager(ViewPager mPager) {
		this.mPager = mPager;
	}

	private TextView info_nickname, info_currency, info_currency_tv_zeng,info_userid;
	private TextView tvMsgCount;
	private Button btnReg;
	/**
	 * Filled only by onClick_Recharge_Record_Event, with a null stored value turned into "".
	 */
	private String userid="";
	RelativeLayout msg_btn, onClick_Recharge_Event,
			onClick_Consume_Event, onClick_Feedback_Event,
			onClick_About_Event, onClick_Recharge_Record_Event,
			xuanshang_btn, gif_btn;
	RelativeLayout cloudy_syn_btn;
	RelativeLayout  sign_btn,onClick_invite_Event;
	/**
	 * Reads login state before the view exists, so onCreateView can choose between the profile
	 * header and the register button.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		isLogin();
		isFistGetNotification = true;
	}

	PersonalInfo mPersonalInfo;
	private PersonalInfoResp mPersonalInfoResp;
	/**
	 * True when a non-empty user_id is stored, and also set true after a profile reply that
	 * carries data. Most row clicks check it.
	 */
	private boolean isLogin;
	private String temp_phonenumber;
	private String temp_userid = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.personal_info_layout, null);
		// initview must run before setOnlistener, because setOnlistener attaches listeners to
		// views that initview looks up.
		initview(view);
		// A logged-in user sees the stored profile at once. Otherwise the user number is hidden
		// and the register button shows until a profile reply switches them back.
		if (isLogin) {
			initPersonalInfo();
		} else {
			info_userid.setVisibility(View.GONE);
			btnReg.setVisibility(View.VISIBLE);
		}
		setOnlistener();
		return view;
	}

	ImageView ivPhoto;
	/**
	 * Set by loadPhoto and later read by the download thread and its handler, so it names the file
	 * that both of them write and read.
	 */
	String photoName = "";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so ivPhoto is already bound.
		loadPhoto();
		// Only the first pass after onCreate asks the server, because the reply handler sets the
		// flag to false.
		if (isFistGetNotification)
			getExitNotification();
		// The reply handler writes to checkInPreferences, which is assigned here right after the
		// request is sent.
		if (getActivity() != null)
			checkInPreferences = getActivity().getSharedPreferences("checkIn", Context.MODE_PRIVATE);
	}

	/**
	 * Looks for the cached avatar under FILE_ROOT/portrait and shows it scaled to 200 by 200. A
	 * missing file starts a download, while a present but empty file shows nothing and downloads
	 * nothing.
	 */
	public void loadPhoto() {
        String temp_userid = StorageUtils.getUserLoginInfo(getActivity(), "user_id");
        // The MD5 is taken over the photo URL with IP_HOST swapped for the fixed host BookUserEditActivity
        // also uses, so this reads the file it writes whichever host is configured. The download in the else branch still
        // uses the unswapped URL.
        photoName = Md5Util.getMD5Str(String.format(HttpRequestUrl.PHOTO_URL_NEW.replace(HttpRequestUrl.IP_HOST, "app-host.example"), temp_userid)).toLowerCase() + ".jpg";
        // photoName ends in ".jpg" and the path adds another, so the file is named like
        // "<md5>.jpg.jpg". startDownPhoto writes to that same name.
        File photoFile = new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg");
        if (photoFile.exists()) {
            if (new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg").length() > 0) {
                ivPhoto.setImageBitmap(ImageTools.zoomBitmap(BitmapFactory.decodeFile(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg"), 200, 200));
            }
        } else {
            startDownPhoto(String.format(HttpRequestUrl.PHOTO_URL_NEW, temp_userid));
        }
    }

    /**
     * Fetches coverUrl on a new thread, stores the image as the avatar file and then asks the
     * handler to show it.
     */
    private void startDownPhoto(final String coverUrl) {
        // The Handler binds to the looper of the thread that calls startDownPhoto. loadPhoto runs
        // from onActivityCreated on the main thread, so the view update in handleMessage happens
        // there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1://下载完成
                        // The image is decoded again from disk instead of reusing the downloaded
                        // bitmap, so the view shows what was actually written.
                        ivPhoto.setImageBitmap(ImageTools.zoomBitmap(BitmapFactory.decodeFile(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg"), 200, 200));
                        break;
                }
                super.handleMessage(msg);
            }
        };
        new Thread() {
            public void run() {
                try {
                    LogUtil.e("startDownPhoto", "startDownPhoto:" + coverUrl);
                    try {
                        URL url = new URL(coverUrl);
                        InputStream is = url.openStream();
                        // decodeStream returns null on bytes that are not an image. In that case
                        // no file is created or written and no message is sent.
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        if (bitmap == null) {
                            is.close();
                            return;
                        }
                        // mkdir creates only the last directory, so FILE_ROOT itself must already
                        // exist for the write to succeed.
                        File dirFile = new File(StorageUtils.FILE_ROOT + "/portrait/");
                        if (!dirFile.exists()) {
                            dirFile.mkdir();
                        }
                        File myCaptureFile = new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName + ".jpg");
                        // The rename below replaces an existing file, so the old contents go in
                        // either branch.
                        if (myCaptureFile.exists()) {
                            myCaptureFile.deleteOnExit();
                        } else {
                            myCaptureFile.createNewFile();
                        }
                        // Written beside the photo and renamed over it: the side menu downloads the
                        // same file at the same time, and neither handler may decode a half-written one.
                        File part = File.createTempFile(photoName, null, dirFile);
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(part));
                        // The image is decoded and re-encoded as JPEG at quality 80, so the stored
                        // file holds recompressed pixels rather than the server's bytes.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                        bos.close();
                        part.renameTo(myCaptureFile);
                        is.close();
                        // Sent only after the rename. Any exception above ends the thread without
                        // a message, and the view keeps whatever it showed before.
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

	@Override
	public void onResume() {
		super.onResume();
		updateUser();
		updateMsgCount();
		updateExitNotification();
	}

	/**
	 * Derives the label from two stored flags, each defaulting to true when absent. If checkIn is
	 * true and checkInLottery is false, it shows "未抽奖". If checkIn is false, it shows "未签到"
	 * whatever the lottery flag says. If both are true, the label is hidden but keeps its space
	 * (INVISIBLE, not GONE).
	 */
	private void updateExitNotification() {
		// Before the first reply the stored flags may come from an earlier run, so they are
		// ignored until the flag turns false.
		if (checkInPreferences != null && !isFistGetNotification) {
			boolean checkIn = checkInPreferences.getBoolean("checkIn", true);
			boolean checkInLottery = checkInPreferences.getBoolean("checkInLottery", true);

			if (checkIn && !checkInLottery) {
				tvNotification.setVisibility(View.VISIBLE);
				tvNotification.setText("未抽奖");
				return;
			}
			if (!checkIn) {
				tvNotification.setVisibility(View.VISIBLE);
				tvNotification.setText("未签到");
				return;
			}

			tvNotification.setVisibility(View.INVISIBLE);
		}
	}

	private TextView tvNotification;

	private ImageView ivCurrencyDes;
	private LinearLayout llCurrency;

	/**
	 * Sends the stored user_id, which is empty or null when logged out. The reply fills the
	 * "checkIn" preferences.
	 */
	private void getExitNotification() {
		RequestHttpClient.getInstance().getExitAppNotiction(mContext,
				new GetExitAppNotificationResponseHandler(mContext), StorageUtils.getUserLoginInfo(mContext, "user_id"));
	}

	class GetExitAppNotificationResponseHandler extends CommonResponseHandler {
		public GetExitAppNotificationResponseHandler(Context context) {
			super(context);

		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			// Cleared before parsing, so even an unparsable reply, or one with a code other than
			// "0000", stops further first-time requests and lets updateExitNotification run.
			isFistGetNotification = false;
			LogUtil.e("11reader", content);
			LogUtil.e("11reader", content);
			ExitAppNotification exitAppNotification = null;
			// Parse errors are swallowed and leave exitAppNotification null, which skips both the
			// preference update and the toast.
			try {
				Gson gson = new Gson();
				exitAppNotification = gson.fromJson(content, ExitAppNotification.class);
			} catch (Exception e) {
			}

			if (exitAppNotification != null && !TextUtils.isEmpty(exitAppNotification.ret) && "0000".equals(exitAppNotification.ret)) {
				if (exitAppNotification.getAppNotification() != null) {
					// Each flag is committed synchronously, so updateExitNotification reads the
					// new values back.
					checkInPreferences.edit().putBoolean("checkIn", exitAppNotification.getAppNotification().isCheckIn()).commit();

					checkInPreferences.edit().putBoolean("checkInLottery", exitAppNotification.getAppNotification().isCheckInLottery()).commit();

					updateExitNotification();

				}
			} else {
				// A parsed reply with a code other than "0000" shows the server's msg as a toast.
				if (exitAppNotification != null) {
					Toast.makeText(mContext, exitAppNotification.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}

	}

	/**
	 * The reply decides whether the header switches to the logged-in layout (see
	 * GetUserResponseHandler).
	 */
	private void updateUser() {
		RequestHttpClient.getInstance().getUserInfo(new GetUserResponseHandler(mContext), StorageUtils.getUserLoginInfo(mContext, "user_id"));
	}

	private MessageInfoResp mMessageInfoResp;

	private void updateMsgCount() {
		// The key is an MD5 of the notification URL plus "personal". The reply handler only reads
		// the cache at that key, to compare it with the fresh list.
		msgCacheKey = Md5Util.getMD5Str(HttpRequestUrl.NOTIFICATIONCENTER_URL + "personal");
		RequestHttpClient.getInstance().notifyCenter(new NotifyCenterResponseHandler(mContext), mContext);
	}

	private String msgCacheKey = "";

	/**
	 * Looks up the header and row views, then wires the header, the two currency labels and four
	 * of the rows. The remaining rows get their listener in setOnlistener.
	 */
	private void initview(View view) {
		view.findViewById(R.id.rlHead).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onClick_infoEdit_Event();
			}
		});
		tvMsgCount = (TextView) view.findViewById(R.id.tvMsgCount);
		tvNotification = (TextView) view.findViewById(R.id.tvNotification);
		info_nickname = (TextView) view.findViewById(R.id.info_nickname);
		info_currency = (TextView) view.findViewById(R.id.info_currency);
		info_currency_tv_zeng = (TextView) view.findViewById(R.id.info_currency_tv_zeng);
		info_userid = (TextView) view.findViewById(R.id.info_userid);
		ivPhoto = (ImageView) view.findViewById(R.id.ivPhoto);
		btnReg = (Button) view.findViewById(R.id.btnReg);
		info_currency.setOnClickListener(new OnClickListener() {// 书币---主账户说明

					@Override
					public void onClick(View arg0) {
						showCurrencyDesDialog("main");
					}
				});
		info_currency_tv_zeng.setOnClickListener(new OnClickListener() {// 赠币---副账户说明

					@Override
					public void onClick(View arg0) {
						showCurrencyDesDialog("sub");
					}
				});
		msg_btn = (RelativeLayout) view.findViewById(R.id.msg_btn);
		onClick_Recharge_Event = (RelativeLayout) view.findViewById(R.id.onClick_Recharge_Event);
		onClick_Consume_Event = (RelativeLayout) view.findViewById(R.id.onClick_Consume_Event);
		onClick_Feedback_Event = (RelativeLayout) view.findViewById(R.id.onClick_Feedback_Event);
		onClick_About_Event = (RelativeLayout) view.findViewById(R.id.onClick_About_Event);
		onClick_Recharge_Record_Event = (RelativeLayout) view.findViewById(R.id.onClick_Recharge_Record_Event);
		cloudy_syn_btn = (RelativeLayout) view.findViewById(R.id.cloudy_syn_btn);
		sign_btn = (RelativeLayout) view.findViewById(R.id.sign_btn);
		xuanshang_btn = (RelativeLayout) view.findViewById(R.id.xuanshang_btn);
		gif_btn=(RelativeLayout) view.findViewById(R.id.gif_btn);
		onClick_invite_Event=(RelativeLayout) view.findViewById(R.id.onClick_invite_Event);
		sign_btn.setOnClickListener(this);
		xuanshang_btn.setOnClickListener(this);
		gif_btn.setOnClickListener(this);
		onClick_invite_Event.setOnClickListener(this);
	}

	Dialog alertDialog;
	private TextView tvCurrencyDialog;
	private TextView tvCurrencyDesDialog;
	private TextView tvCurrency1Dialog;
	private TextView tvCurrencyDes1Dialog;

	/*****
	 * 签到,悬赏任务，gif广告
	 */
	public void sign_webpage() {
		  // Sends analytics event "17" through TCAgent, then opens the check-in page in
		  // BaseWebViewActivity with fromNotify set.
		  TCAgent.onEvent(mContext, "17");
		Intent mIntent = new Intent(mContext, BaseWebViewActivity.class);
		mIntent.putExtra("baseUrl", HttpRequestUrl.SIGNIN_URL);
		mIntent.putExtra("fromNotify", true);
		mContext.startActivity(mIntent);
	}

	public void xuanshang_webpage() {
		   // Fills ACTIVITY_URL with the stored user_id via String.format and opens it in
		   // BaseWebViewActivity.
		   String userId = StorageUtils.getUserLoginInfo(getActivity(), "user_id");
		Intent mIntentActivity = new Intent(mContext, BaseWebViewActivity.class);
		mIntentActivity.putExtra("baseUrl", String.format(HttpRequestUrl.ACTIVITY_URL,userId));
		mIntentActivity.putExtra("fromNotify", true);
		mContext.startActivity(mIntentActivity);
	}

	public void gif_webpage() {

		
		 // Same as xuanshang_webpage, but with GIF_URL.
		 String userId = StorageUtils.getUserLoginInfo(getActivity(), "user_id");
		Intent mIntentActivity = new Intent(mContext, BaseWebViewActivity.class);
		mIntentActivity.putExtra("baseUrl", String.format(HttpRequestUrl.GIF_URL,userId));
		mIntentActivity.putExtra("fromNotify", true);
		mContext.startActivity(mIntentActivity);
	}
	
	/***
	 * 进入邀请注册界面
	 * */
	public void invite_reg_webpage(){
		Intent intent = new Intent(getActivity(),InviteRegActivity.class);
		startActivity(intent);
	}

	/**
	 * Builds the dialog once and reuses it, switching which pair of text views is visible: "main"
	 * shows the first pair and "sub" the second. Any other value keeps the last choice and still
	 * shows the dialog.
	 */
	protected void showCurrencyDesDialog(String text) {
		if (alertDialog == null) {
			alertDialog = new Dialog(getActivity(), R.style.alertDialog);
			View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.currency_des_layout, null);
			tvCurrencyDialog = (TextView) contentView.findViewById(R.id.tvCurrencyDialog);
			tvCurrencyDesDialog = (TextView) contentView.findViewById(R.id.tvCurrencyDesDialog);

			tvCurrency1Dialog = (TextView) contentView.findViewById(R.id.tvCurrency1Dialog);
			tvCurrencyDes1Dialog = (TextView) contentView.findViewById(R.id.tvCurrencyDes1Dialog);
			contentView.findViewById(R.id.close).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (alertDialog != null && alertDialog.isShowing()) {
						alertDialog.dismiss();
					}

				}
			});
			// The width is 80 percent of the display width, truncated to int, so a 1080 px display
			// gives 864 px.
			alertDialog.setContentView(contentView, new ViewGroup.LayoutParams((int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() * 0.8),
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// Touching outside or pressing back dismisses the dialog, just as the close button
			// does.
			alertDialog.setCanceledOnTouchOutside(true);
			alertDialog.setCancelable(true);
		}

		if ("main".equals(text)) {
			LogUtil.e("onEvent", "我的-主账户:420");
		
			TCAgent.onEvent(getActivity(), "420");
			tvCurrencyDialog.setVisibility(View.VISIBLE);
			tvCurrencyDesDialog.setVisibility(View.VISIBLE);
			tvCurrency1Dialog.setVisibility(View.GONE);
			tvCurrencyDes1Dialog.setVisibility(View.GONE);
		} else if ("sub".equals(text)) {
			LogUtil.e("onEvent", "我的-副账户:421");
	
			TCAgent.onEvent(getActivity(), "421");
			tvCurrencyDialog.setVisibility(View.GONE);
			tvCurrencyDesDialog.setVisibility(View.GONE);
			tvCurrency1Dialog.setVisibility(View.VISIBLE);
			tvCurrencyDes1Dialog.setVisibility(View.VISIBLE);
		}
		// The isShowing check avoids a second show when a label is tapped while the dialog is
		// already up.
		if (!alertDialog.isShowing()) {
			alertDialog.show();
		}

	}

	private void setOnlistener() {
		btnReg.setOnClickListener(this);
		msg_btn.setOnClickListener(this);
		onClick_Recharge_Event.setOnClickListener(this);
		onClick_Consume_Event.setOnClickListener(this);
		onClick_Feedback_Event.setOnClickListener(this);
		onClick_About_Event.setOnClickListener(this);
		onClick_Recharge_Record_Event.setOnClickListener(this);
		cloudy_syn_btn.setOnClickListener(this);
	}

	/**
	 * Logged in means a non-empty user_id in storage, so null and "" both count as logged out.
	 * temp_phonenumber takes the stored user_name.
	 */
	private void isLogin() {
		temp_userid = StorageUtils.getUserLoginInfo(mContext, "user_id");
		temp_phonenumber = StorageUtils.getUserLoginInfo(mContext, "user_name");
		if (!TextUtils.isEmpty(temp_userid)) {
			isLogin = true;
		} else {
			isLogin = false;
		}
	}

	/**
	 * Reads a serialized PersonalInfo from the host activity's intent extras under "personalInfo"
	 * and keeps it in mPersonalInfo.
	 */
	private PersonalInfo getBundleEs() {
		mPersonalInfo = (PersonalInfo) getActivity().getIntent().getExtras().getSerializable("personalInfo");
		return mPersonalInfo;
	}

	/**
	 * Fills the header from stored login values, not from mPersonalInfo, so data from a profile
	 * reply appears here only once it has been stored.
	 */
	private void initPersonalInfo() {
		try {
			// An IllegalStateException from the crash-report setup is logged, and the header is
			// still filled.
			CommonUtil.getInstance().setCrashUserInfo(mContext);
		} catch (IllegalStateException e) {
			LogUtil.e("PagePersonal", "setCrashUserInfo():" + e.getStackTrace().toString());
		}
		info_userid.setVisibility(View.VISIBLE);
		btnReg.setVisibility(View.GONE);
		String nickname = StorageUtils.getUserLoginInfo(mContext, "nickname");
		// An empty nickname falls back to the stored user_name.
		if (TextUtils.isEmpty(nickname)) {
			info_nickname.setText(StorageUtils.getUserLoginInfo(mContext, "user_name"));
		} else {
			info_nickname.setText(nickname);
		}
		info_userid.setText("书友号：" + StorageUtils.getUserLoginInfo(mContext, "user_id"));
		// Concatenating with "" turns a null stored value into the text "null".
		info_currency.setText("" + StorageUtils.getUserLoginInfo(mContext, "maincurrency"));
		info_currency_tv_zeng.setText("" + StorageUtils.getUserLoginInfo(mContext, "subcurrency"));
	}

	private String mobilenumber, user_name;

	@Override
	public void onClick(View v) {
		// One listener serves every view registered with this. The view id picks the action, and
		// unknown ids do nothing.
		switch (v.getId()) {
		case R.id.btnReg:
			onClick_Reg_Event();
			break;
		case R.id.msg_btn:
			  // Analytics event "82" is sent before the login check, so taps by logged-out users
			  // are counted too.
			  TCAgent.onEvent(getActivity(), "82");
			onClick_Msg_Event();
			break;
		case R.id.cloudy_syn_btn:
			Intent intent2 = new Intent(getActivity(), CloudSynBookActivity.class);
			getActivity().startActivity(intent2);
			break;
		case R.id.sign_btn:
			sign_webpage();
			break;
		case R.id.xuanshang_btn:
			xuanshang_webpage();
			break;
		case R.id.onClick_invite_Event:
			invite_reg_webpage();
			break;
		case R.id.gif_btn:
			gif_webpage();
			break;
		case R.id.onClick_Recharge_Event:
			onClick_Recharge_Event();
			break;
		case R.id.onClick_Recharge_Record_Event:
			onClick_Recharge_Record_Event();
			break;
		case R.id.onClick_Consume_Event:
			onClick_Consume_Event();
			break;
		case R.id.onClick_Feedback_Event:
			onClick_Feedback_Event();
			break;

		case R.id.onClick_About_Event:
			onClick_About_Event();
			break;

		default:
			break;
		}
	}

	class LogoutDialog implements DialogsInterface {
		@Override
		public void dialogExit() {
		}
	}

	/**
	 * Set from the last notification reply and shown in the label text.
	 */
	private int newMsgCount;

	/**
	 * Compares the fresh notification list with the cached one to show an "N个新消息" label and to set
	 * the stored has_msg flag.
	 */
	class NotifyCenterResponseHandler extends CommonResponseHandler {
		public NotifyCenterResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			// The response class is the one registered in RequestManager.beansList at that
			// position. A parse failure gives null and skips all updates.
			mMessageInfoResp = (MessageInfoResp) parserGson(content, RequestManager.beansList.get(5));
			if (mMessageInfoResp != null && !TextUtils.isEmpty(mMessageInfoResp.getInfocode()) && "0000".equals(mMessageInfoResp.getInfocode())) {
				List<MessageNewBean> messageInfoList = mMessageInfoResp.messageInfoList;
				// With a cache entry, the count comes from CommonUtil.getDiffNum between the
				// cached and fresh lists, and a count of zero hides the label.
				if (!TextUtils.isEmpty(msgCacheKey) && PocketreadingApplication.mApp.isExistDataCache(msgCacheKey)) {
					MessageInfoResp mMessageInfoRespTemp = (MessageInfoResp) PocketreadingApplication.mApp.readObject(msgCacheKey);
					List<MessageNewBean> messageInfoListTemp = null;
					if (mMessageInfoRespTemp != null) {
						messageInfoListTemp = mMessageInfoRespTemp.messageInfoList;
					}

					if (messageInfoListTemp != null && messageInfoListTemp.size() > 0 && messageInfoList != null && messageInfoList.size() > 0) {//缓存有数据，网络拿到的有数据
						newMsgCount = CommonUtil.getDiffNum(messageInfoListTemp, messageInfoList);
						if (newMsgCount > 0) {
							   StorageUtils.setHasMsgInfo(mContext,"has_msg", true);
							LogUtil.e("PageFragmentPersonal", "有新消息:" + newMsgCount);
							tvMsgCount.setVisibility(View.VISIBLE);
							tvMsgCount.setText(newMsgCount + "个新消息");
						} else {
							LogUtil.e("PageFragmentPersonal", "无新消息");
							tvMsgCount.setVisibility(View.GONE);
						}
					} else if (messageInfoList != null && messageInfoList.size() > 0) {//网络拿到的有数据
						tvMsgCount.setVisibility(View.VISIBLE);
						tvMsgCount.setText(messageInfoList.size() + "个新消息");
					} else {
						LogUtil.e("PageFragmentPersonal", "无新消息");
						tvMsgCount.setVisibility(View.GONE);
					}
				} else {
					// With no cache entry, a fresh list of 3 sets has_msg and shows "3个新消息". An
					// empty or null list leaves the label as it was.
					if (messageInfoList != null && messageInfoList.size() > 0) {
						StorageUtils.setHasMsgInfo(mContext, "has_msg", true);
						newMsgCount = messageInfoList.size();
						if (newMsgCount > 0) {
							LogUtil.e("PageFragmentPersonal", "有新消息:" + newMsgCount);
							tvMsgCount.setVisibility(View.VISIBLE);
							tvMsgCount.setText(newMsgCount + "个新消息");
						} else {
							LogUtil.e("PageFragmentPersonal", "无新消息");
							tvMsgCount.setVisibility(View.GONE);
						}
					}
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}

	/**
	 * Handles the profile reply sent on each resume. Code "0000" with data publishes the info to
	 * BookPersonalfActivity, marks the user logged in and redraws the header.
	 */
	class GetUserResponseHandler extends CommonResponseHandler {
		public GetUserResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mPersonalInfoResp = (PersonalInfoResp) parserGson(content, RequestManager.beansList.get(2));
			if (mPersonalInfoResp != null && !TextUtils.isEmpty(mPersonalInfoResp.getInfocode()) && "0000".equals(mPersonalInfoResp.getInfocode())) {
				mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
				if (mPersonalInfo != null) {
					BookPersonalfActivity.setPersonalInfo(mPersonalInfo);
					isLogin = true;
					initPersonalInfo();
				}
			} else {
				if (mPersonalInfoResp != null) {
					Toast.makeText(mContext, mPersonalInfoResp.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}

	/**
	 * Handles the reply to initServer, which the register button starts. Besides doing what
	 * GetUserResponseHandler does, it calls updateUser on any "0000" reply, even one without
	 * profile data.
	 */
	class InitUserResponseHandler extends CommonResponseHandler {
		public InitUserResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mPersonalInfoResp = (PersonalInfoResp) parserGson(content, RequestManager.beansList.get(2));
			if (mPersonalInfoResp != null && !TextUtils.isEmpty(mPersonalInfoResp.getInfocode()) && "0000".equals(mPersonalInfoResp.getInfocode())) {
				mPersonalInfo = mPersonalInfoResp.mPersonalInfo;
				if (mPersonalInfo != null) {
					BookPersonalfActivity.setPersonalInfo(mPersonalInfo);
					isLogin = true;
					initPersonalInfo();
				}
				updateUser();
			} else {
				if (mPersonalInfoResp != null) {
					Toast.makeText(mContext, mPersonalInfoResp.getMsg(), Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}

	/**
	 * A header tap opens the login screen when logged out, and the profile editor otherwise.
	 */
	public void onClick_infoEdit_Event() {
		if (!isLogin) {
			Intent mIntent = new Intent(mContext, BookLoginActivity.class);
			mContext.startActivity(mIntent);
		} else {
			Intent mIntent = new Intent(mContext, BookUserEditActivity.class);
			mContext.startActivity(mIntent);
		}
	}

	/**
	 * A tap by a logged-in user clears the has_msg flag and hides the count before opening the
	 * notification center. The label then stays hidden until a later reply sets it again.
	 */
	public void onClick_Msg_Event() {
		if (!isLogin) {
			Intent mIntent = new Intent(mContext, BookLoginActivity.class);
			mContext.startActivity(mIntent);
		} else {
			upageMsgFlag();
			Intent mIntent = new Intent(mContext, NotificationCenterActivity.class);
			mContext.startActivity(mIntent);
		}
	}

	private void upageMsgFlag() {
		   StorageUtils.setHasMsgInfo(mContext, "has_msg", false);
		tvMsgCount.setVisibility(View.GONE);
	}

	/**
	 * Passes the phone number and user name as query values, each null replaced by "" and appended
	 * as stored. A missing phone number therefore gives "mobilenumber=&user_name=...".
	 */
	public void onClick_Recharge_Event() {// 充值中心
		if (!isLogin) {
			Intent mIntent = new Intent(mContext, BookLoginActivity.class);
			mContext.startActivity(mIntent);
		} else {
			mobilenumber = StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber") == null ? ""
					: StorageUtils.getUserLoginInfo(mContext, "user_phoneNumber");
			user_name = StorageUtils.getUserLoginInfo(mContext, "user_name") == null ? ""
					: StorageUtils.getUserLoginInfo(mContext, "user_name");
			Intent mIntent = new Intent(mContext, RechargeWebViewActivity.class);
			String requestUrl = HttpRequestUrl.BOOK_RECHARGE_URL + "mobilenumber="
					+ mobilenumber + "&user_name=" + user_name;
			mIntent.putExtra("url", requestUrl);
			mIntent.putExtra("title_name", mContext.getString(R.string.my_recharge));
			startActivity(mIntent);
		}
	}

	public void onClick_Consume_Event() {
		if (!isLogin) {
			Intent mIntent = new Intent(mContext, BookLoginActivity.class);
			mContext.startActivity(mIntent);
		} else {
			Intent mIntent = new Intent(mContext, ConsumePageActivity.class);
			mContext.startActivity(mIntent);
		}
	}

	/**
	 * Unlike the other rows, a tap by a logged-out user does nothing here instead of opening the
	 * login screen.
	 */
	public void onClick_Recharge_Record_Event() { // 充值记录
		if (isLogin) {
			userid = StorageUtils.getUserLoginInfo(mContext, "user_id") == null ? ""
					: StorageUtils.getUserLoginInfo(mContext, "user_id");
			Intent mIntent = new Intent(mContext, PersonalWebViewActivity.class);
			String requestUrl = HttpRequestUrl.BOOK_RECHARGE_RECORD_URL + "userid=" + userid;
			mIntent.putExtra("url", requestUrl);
			mIntent.putExtra("title_name", "充值记录");
			startActivity(mIntent);
		}
	}

	public void onClick_Binding_Event() {
		if (!isLogin || !temp_phonenumber.equalsIgnoreCase(temp_userid)) {
		}
	}

	/**
	 * Feedback and About both open with no login check.
	 */
	public void onClick_Feedback_Event() {
		startActivity(new Intent(mContext, FeedbackActivity.class));
	}

	public void onClick_ChangeUser_Event() {
	}

	public void onClick_Edit_Event() {
		if (!isLogin) {
		}
	}

	private VerUpdateResp mVerUpdateResp;

	/**
	 * Asks the server for the "android" version record. CheckUpdatesResponseHandler then picks
	 * between an update dialog and a toast.
	 */
	public void onClick_CheckUpdates_Event() {
		RequestHttpClient.getInstance().checkUpdate(new CheckUpdatesResponseHandler(mContext), mContext, "android");
	}

	class CheckUpdatesResponseHandler extends CommonResponseHandler {
		public CheckUpdatesResponseHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			super.onSuccess(content);
			LogUtil.e("reader", content);
			mVerUpdateResp = (VerUpdateResp) parserGson(content, RequestManager.beansList.get(3));
			if (mVerUpdateResp != null && !TextUtils.isEmpty(mVerUpdateResp.getInfocode()) && "0000".equals(mVerUpdateResp.getInfocode())) {
				VersionData mVersionData = mVerUpdateResp.mVersionData;
				// Any difference from the local version name, ignoring case, opens the dialog, so
				// a server "2.0.9" against a local "2.1.0" opens it too. An equal name or missing
				// data shows check_update_hint.
				if (mVersionData != null && !CommonUtil.getInstance().getVersionNameInfo().equalsIgnoreCase(mVersionData.vernumber)) {
					BusinessUtil mBusinessUtil = new BusinessUtil(mContext);
					mBusinessUtil.showVerNoticeDialog(mVersionData);
				} else {
					Toast.makeText(mContext, R.string.check_update_hint, Toast.LENGTH_SHORT).show();
				}
			} else {
				// A reply with a code other than "0000", or one that fails to parse, also ends
				// with check_update_hint.
				Toast.makeText(mContext, R.string.check_update_hint, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
		}
	}

	public void onClick_About_Event() {
		startActivity(new Intent(mContext, AboutActivity.class));
	}

	/**
	 * The register button calls initServer, and its reply may switch the header to the logged-in
	 * layout.
	 */
	public void onClick_Reg_Event() {
		initServer();
	}

	private void initServer() {
		RequestHttpClient.getInstance().initServer(new InitUserResponseHandler(mContext), mContext);
	}

}
