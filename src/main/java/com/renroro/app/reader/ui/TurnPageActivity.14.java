package com.renroro.app.reader.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import cn.sharesdk.framework.PlatformActionListener;
import com.google.gson.Gson;
import com.renroro.app.book.R;
import com.renroro.app.reader.PocketreadingApplication;
import com.renroro.app.reader.dao.beans.BookDir;
import com.renroro.app.reader.dao.beans.ReaderRecord;
import com.renroro.app.reader.model.BookDownLoadRead;
import com.renroro.app.reader.model.BookUpdateReader;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.response.CommonResponseHandler;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.CompressUtil;
import com.renroro.app.reader.utils.DownButtonState;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.v2.beans.BookchargeInfoNew;
import com.renroro.app.reader.v2.dialog.ReadPageMultipleOrderDialog;
import com.renroro.app.reader.view.AutoTurnPageSurfaceView;
import com.renroro.app.reader.view.AutoTurnPageSurfaceViewListener;
import com.renroro.app.reader.view.MySwitchFrame;
import com.renroro.app.reader.view.ReadPopWindowAutoTurnPage;
import com.renroro.app.reader.view.ReadPopWindowFontAndBg;
import com.renroro.app.reader.view.ReadPopWindowJump;
import com.renroro.app.reader.view.ReadPopWindowNew;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class TurnPageActivity extends BaseReadActivity implements View.OnClickListener,
		MySwitchFrame.SwitchFrameListener, ReadPopWindowJump.JumpSeekBarListener,
		ReadPopWindowFontAndBg.FontSeekBarListener, IWXAPIEventHandler,
		PlatformActionListener, ReadPageMultipleOrderDialog.OrderButtonClickListener,AutoTurnPageSurfaceViewListener {
	
	public ReaderRecord readerRecord;
	
	String TAG;
	private BookDownLoadRead mBookDownLoadRead;
	
	PocketreadingApplication application;
	AutoTurnPageSurfaceView autoTurnPageSurfaceView;
	MySwitchFrame mySwithcFrame;
	RelativeLayout rlRoot;
	private boolean isNigthMode;
	private int pageTurnModel;
	List<BookDir> data;

	public void updataDialog(BookchargeInfoNew bookchargeInfoV2,int chapIndex){
		// Typed count that fails to parse stays 0, so it never matches a real chapter index and
		// the dialog is left untouched.
		String text = etChapCount.getText().toString().trim();
		int index=0;
		try {
			index = Integer.parseInt(text);
		}catch (Exception e){
		}

		// Only refresh the order dialog when the response is for the chapter count currently
		// typed; replies for an older value are dropped.
		if(chapIndex==index) {
			// The second title row is hidden for chapter 1, for a one-title list, or when the
			// second title is empty, so get(1) is read only after size() is known to exceed 1.
			if(chapIndex==1 || bookchargeInfoV2.getOrderInfo().getChapterTitle().size()==1||TextUtils.isEmpty((CharSequence) bookchargeInfoV2.getOrderInfo().getChapterTitle().get(1))) {
				llSec.setVisibility(View.GONE);
				tvFirstTitle.setText((CharSequence) bookchargeInfoV2.getOrderInfo().getChapterTitle().get(0));
			}else {
				llSec.setVisibility(View.VISIBLE);
				tvFirstTitle.setText((CharSequence) bookchargeInfoV2.getOrderInfo().getChapterTitle().get(0));
				tvSecTitle.setText((CharSequence) bookchargeInfoV2.getOrderInfo().getChapterTitle().get(1));
			}
				tvWordNumber.setText(bookchargeInfoV2.getOrderInfo().getWordNumber() + " 字");
			// The strike-through original price plus discount fields show only when a discount
			// text exists, it is not "100折", and the two prices differ; otherwise the flags are
			// reset to 0 so a reused view loses an earlier strike-through.
			if(!TextUtils.isEmpty(bookchargeInfoV2.getOrderInfo().getDiscountInfo())&&!"100折".equals(bookchargeInfoV2.getOrderInfo().getDiscountInfo())&&bookchargeInfoV2.getOrderInfo().getPrice()!=bookchargeInfoV2.getOrderInfo().getDiscountPrice()) {
				tvPrice.getPaint().setAntiAlias(true);
				tvPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				tvPrice.setText(bookchargeInfoV2.getOrderInfo().getPrice()+" 书豆");
				tvDiscountPrice.setVisibility(View.VISIBLE);
				tvDiscount.setVisibility(View.VISIBLE);
				tvDiscountPrice.setText(bookchargeInfoV2.getOrderInfo().getDiscountPrice()+" 书豆");
				tvDiscount.setText(bookchargeInfoV2.getOrderInfo().getDiscountInfo()+"折");
			}else{
				tvPrice.getPaint().setAntiAlias(true);
				tvPrice.getPaint().setFlags(0);
				tvPrice.setText(bookchargeInfoV2.getOrderInfo().getPrice()+" 书豆");
				tvDiscountPrice.setVisibility(View.GONE);
				tvDiscount.setVisibility(View.GONE);
			}

			tvAccountBalance.setText(bookchargeInfoV2.getOrderInfo().getAccountBalance()+" 书豆");
			// The chapter index is kept on the buy button as a string so its click handler knows
			// which order this dialog shows.
			btnAnyBuy.setTag(chapIndex + "");
		}
	}


	@Override
	public void getAutoCurBitmap() {

	}

	@Override
	public void getAutoNextBitmap() {
		android.util.Log.e(TAG, "getAutoNextBitmap");
		cpuChapterFirstOrLast(); // 计算章节
		// Chapter bounds and the end-of-turn state must be settled before asking for the next
		// bitmap, since getNextBitmap reads the current position.
		onAnimationEnd(pageTurnModel);
		boolean isShowCover = false;
		// Only turn modes 1, 2 and 4 have a view group that tracks the cover flag; any other mode
		// asks for the next page with isShowCover false.
		if (pageTurnModel==1){
			isShowCover = mySwithcFrame.getViewGroup().isShowCover;
		}else if (pageTurnModel==2){
			isShowCover = mySwithcFrame.getSimpleViewGroup().isShowCover;
		}else if (pageTurnModel==4){
			isShowCover = mySwithcFrame.getNothingViewGroup().isShowCover;
		}
		Bitmap bitmp = getNextBitmap(isShowCover);
		if (autoTurnPageSurfaceView!=null){
			if (bitmp!=null) {
				autoTurnPageSurfaceView.setNextView(bitmp);
				autoTurnPageSurfaceView.startAutoTurnPage();
			} else {
				// 自动滚屏到下一页时，如果是最后一章最后一页，自动退出自动滚屏
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						exitAutoRead();
					}
				});
			}
		}
	}

	@Override
	public void showAutoTurnPageView() {

	}

	@Override
	public void showAutoTurnPageDialog() {
		// Guard so repeated requests do not open the speed popup a second time while it is already
		// showing.
		if (!ReadPopWindowAutoTurnPage.getInstance().getCurPop().isShowing()) {
			ReadPopWindowAutoTurnPage.getInstance().getpop(rlRoot,autoTurnPageSpeed);
		}
	}


	public void saveBitmap(Bitmap bm,File f) {
		android.util.Log.e(TAG, "保存图片");
		File vFile = f;
		// An existing file is deleted and then reopened by FileOutputStream, which creates it
		// again; a missing file is created first. Any error is only printed, leaving a partial or
		// absent file.
		if (vFile.exists()) {
			vFile.delete();
		}else{
			try {
				vFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			FileOutputStream out = new FileOutputStream(vFile);
			// PNG is lossless, so the quality argument 90 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			android.util.Log.i(TAG, "已经保存");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private EditText etChapCount;
	private TextView tvWordNumber;
	private TextView tvFirstTitle;
	private TextView tvSecTitle;
	private TextView tvPrice;
	private TextView tvDiscountPrice;
	private TextView tvDiscount;
	private TextView tvAccountBalance;
	private LinearLayout llSec;
	private TextView btnAnyBuy;
	int autoTurnPageSpeed;

	int isReward;

	DownButtonState downButtonState;

	class CheckBookIsPromtionHandler extends CommonResponseHandler {

		public CheckBookIsPromtionHandler(Context context) {
			super(context);
		}

		@Override
		public void onSuccess(String content) {
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", "checkBookIsPromotion---content:" + content);
			BaseType baseType = null;
			try {
				Gson gson = new Gson();
				baseType = gson.fromJson(content, BaseType.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A data value of exactly "true" marks the book as promotional: downloads are disabled
			// and the menu hides the download-current-chapter entry unless the cover is showing.
			// Unparseable content counts as not promotional.
			if (baseType != null && "true".equals(baseType.data)) {
				downButtonState = DownButtonState.UNENABLE;
				boolean hidedownCurChapter = false;
				if (mySwithcFrame == null || !mySwithcFrame.isBookCover())
					hidedownCurChapter = checkChapterExits(readerRecord.getChapterIndex());
				ReadPopWindowNew.getInstance().changeViewContent(false, isNigthMode,
						hidedownCurChapter, !readerRecord.isLocal(),isReward,false);
			} else {
				// Download is enabled only from UNKNOWN, so a state set earlier to UNENABLE is not
				// overwritten by a later negative reply.
				if (downButtonState == DownButtonState.UNKNOWN)
					downButtonState = DownButtonState.ENABLE;
			}
			super.onSuccess(content);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			CommonUtil.getInstance().dismissLoadingDialog();
			super.onFailure(error, content);
		}

	}

	class CheckBookIsRewardHandler extends CommonResponseHandler {
		boolean isShowLoading;
		public CheckBookIsRewardHandler(Context context,boolean isShowLoading) {
			super(context);
			this.isShowLoading =isShowLoading;
		}

		@Override
		public void onSuccess(String content) {
			CommonUtil.getInstance().dismissLoadingDialog();
			LogUtil.e("reader", "checkBookIsPromotion---content:" + content);
			BaseType baseType = null;
			try {
				Gson gson = new Gson();
				baseType = gson.fromJson(content, BaseType.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (baseType != null && "true".equals(baseType.data)) {
				// isReward is 1 when rewarding is allowed and 2 when not; the popup menu is
				// refreshed either way.
				isReward =1;
				ReadPopWindowNew.getInstance().updateContentView(isReward);
				// isShowLoading marks a request the user started, so only then does a result open
				// the book page or show the toast.
				if (isShowLoading) {
					Intent intent = new Intent(TurnPageActivity.this,
							BookInfoActivity.class);
					intent.putExtra("bookId", readerRecord.getBookId());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right1, R.anim.slide_out_left1);
				}
			} else {
				if (isShowLoading) {
					Toast.makeText(application, "该书暂不能进行打赏", Toast.LENGTH_SHORT)
							.show();
				}
				isReward = 2;
				ReadPopWindowNew.getInstance().updateContentView(isReward);
			}
			super.onSuccess(content);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			CommonUtil.getInstance().dismissLoadingDialog();
			super.onFailure(error, content);
		}
	}


	class HandlerUpdateChapter extends Handler {

		private BookUpdateReader mBookUpdateReader;

		public HandlerUpdateChapter(BookUpdateReader bookUpdateReader) {
			mBookUpdateReader = bookUpdateReader;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 is a finished zip download, 1 asks to fetch a chapter, 2 ends loading without
			// unzipping; other values are ignored.
			switch (msg.what) {
			case 0:
				CommonUtil.getInstance().dismissLoadingDialog();
				String zipFileName = (String) msg.obj;
				// 下载完成后解压到在线书目录，再删除压缩包
				try {
					// Unzip goes into the book's folder under the online root before the archive
					// is deleted; if unzip fails the zip is still deleted and the shelf still
					// refreshed.
					CompressUtil.upzipFile(zipFileName, StorageUtils.ONLINE_FILE_ROOT + mBookUpdateReader.getBookId());
				} catch (IOException e) {
					e.printStackTrace();
				}
				StorageUtils.delete(new File(zipFileName));
				( mBookUpdateReader).updateOnlineBookShelfItems();
				mBookDownLoadRead.toDownloadPage();
				break;
			case 1:
				((BookUpdateReader) mBookUpdateReader)
						.actionDownLoadChapter();
				break;
			case 2:
				CommonUtil.getInstance().dismissLoadingDialog();
				mBookDownLoadRead.toDownloadPage();
				break;
			}
		}
	}

}
