/*
 * Runs the account and security screen: it shows the stored user id and nickname, shows the
 * portrait from a local cache file whose name is an MD5 of the photo URL, and downloads that file
 * on a background thread when it is missing. Changing the portrait is a chain of activity results:
 * the album pick is copied to temp.jpg by saveBitmap, while the camera shoots straight into
 * temp.jpg. Either image is then cropped into temp_crop.jpg, which is written to the cache file
 * and uploaded. A failed upload deletes the cache file. Other rows open the nickname, password,
 * phone-binding, auto-buy and login screens, using the login state re-read in onCreate and
 * onResume.
 */
package com.renroro.app.reader.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renroro.app.book.R;
import com.renroro.app.reader.http.HttpRequestUrl;
import com.renroro.app.reader.model.bean.BaseType;
import com.renroro.app.reader.net.MultipartRequest;
import com.renroro.app.reader.net.RequestManager;
import com.renroro.app.reader.response.beans.PersonalInfo;
import com.renroro.app.reader.utils.AppManager;
import com.renroro.app.reader.utils.CommonUtil;
import com.renroro.app.reader.utils.ImageLoaderLocal;
import com.renroro.app.reader.utils.ImageTools;
import com.renroro.app.reader.utils.LogUtil;
import com.renroro.app.reader.utils.Md5Util;
import com.renroro.app.reader.utils.StorageUtils;
import com.renroro.app.reader.view.CountDownButton;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BookUserEditActivity extends SwipeBackActivity implements
		View.OnClickListener {
	final String TAG = BookUserEditActivity.class.getSimpleName();

	/**
	 * These codes double as dialog item indexes: item 0 (album) equals BYSDCARD and item 1
	 * (camera) equals BYCAMERA. As result codes, BYCROP marks the album pick and BYSDCARD marks
	 * the finished crop.
	 */
	final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;
	final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
	final int REQUEST_CODE_GETIMAGE_BYCROP = 2;

	/**
	 * The activity itself, kept so the click handlers can build intents and toasts.
	 */
	private Context context;
	private SwipeBackLayout mSwipeBackLayout;
	private ImageView nicheng_del_btn;
	private EditText yanzhengma_input, mima_cog_input;
	private TextView zhanghao_input, nicheng_input, tvUserId;
	private CountDownButton yanzhengma_btn;
	private Button edit_btn, btnChangUser;
	private RelativeLayout updateMima_Event, bindTel_Event,
			autoBuyBookList_Event;
	RelativeLayout info_layout_id;
	private boolean isLogin;

	int screenWidth, screenHeight;
	private Bitmap protraitBitmap;
	/**
	 * Shared by getCameraTempFile (temp.jpg) and getUploadTempFile (temp_crop.jpg); whichever ran
	 * last decides the path, and the crop-result branch reads protraitFile.
	 */
	private String protraitPath;
	private File protraitFile;
	private ImageView ivPhoto;
	/**
	 * Both camera URIs point at temp.jpg; origUri is what gets cropped after the shot.
	 */
	private Uri origUri;
	private Uri cropUri;
	/**
	 * Set by loadPhoto and read by the download handler, so it must be assigned before
	 * startDownPhoto runs.
	 */
	String photoName = "";
	private String user_id;
	private String nickname = "";
	/**
	 * Filled by isLogin, and used by the binding check and the upload URLs.
	 */
	private String temp_userid = "";
	private String temp_phonenumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		context = this;
		setContentView(R.layout.edit_layout);
		initview();
		setOnlistener();
		// Login state is read here and again on resume, so the binding and auto-buy entries use
		// the current state.
		isLogin();
		loadPhoto();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isLogin();
	}

	private void initview() {
		nicheng_del_btn = (ImageView) this.findViewById(R.id.nicheng_del_btn);
		nicheng_del_btn.setVisibility(View.GONE);
		ivPhoto = (ImageView) this.findViewById(R.id.ivPhoto);
		info_layout_id = (RelativeLayout) this.findViewById(R.id.info_layout_id);
		edit_btn = (Button) this.findViewById(R.id.edit_btn);
		btnChangUser = (Button) this.findViewById(R.id.btnChangUser);
		// A missing stored value becomes "", so the text views and the emptiness checks below
		// never see null.
		user_id = StorageUtils.getUserLoginInfo(context, "user_id") == null ? ""
				: StorageUtils.getUserLoginInfo(context, "user_id");
		nickname = StorageUtils.getUserLoginInfo(context, "nickname") == null ? ""
				: StorageUtils.getUserLoginInfo(context, "nickname");
		zhanghao_input = (TextView) this.findViewById(R.id.zhanghao_input);
		findViewById(R.id.rlChangeNickname).setOnClickListener(this);
		zhanghao_input.setText(user_id + "");

		nicheng_input = (TextView) this.findViewById(R.id.nicheng_input);
		tvUserId = (TextView) this.findViewById(R.id.tvUserId);
		if (!TextUtils.isEmpty(nickname)) {
			nicheng_input.setText(nickname + "");
		}
		if (!TextUtils.isEmpty(user_id)) {
			tvUserId.setText(user_id + "");
		}
		updateMima_Event = (RelativeLayout) this
				.findViewById(R.id.updateMima_Event);
		bindTel_Event = (RelativeLayout) this.findViewById(R.id.bindTel_Event);
		autoBuyBookList_Event = (RelativeLayout) this
				.findViewById(R.id.autoBuyBookList_Event);
		// Focus goes to the password row rather than to any input field.
		updateMima_Event.requestFocus();
	}

	public void loadPhoto() {
		// A local variable that hides the field of the same name; it is read straight from storage
		// here, before or apart from isLogin.
		String temp_userid = StorageUtils.getUserLoginInfo(this, "user_id");
		// The cache key is the lowercased MD5 of PHOTO_URL_NEW with IP_HOST replaced by a fixed
		// host, formatted with the user id, plus ".jpg". Because of the host replacement, the key
		// does not depend on which host the real URL uses.
		photoName = Md5Util.getMD5Str(
				String.format(HttpRequestUrl.PHOTO_URL_NEW.replace(
						HttpRequestUrl.IP_HOST, "app-host.example"),
						temp_userid)).toLowerCase()
				+ ".jpg";

		// A second ".jpg" is appended, so the file on disk ends in ".jpg.jpg". The crop-result
		// handler and upload build the same path.
		File photoFile = new File(StorageUtils.FILE_ROOT + "/portrait/"
				+ photoName + ".jpg");
		if (photoFile.exists()) {
			// An empty cache file shows nothing and also triggers no download.
			if (new File(StorageUtils.FILE_ROOT + "/portrait/" + photoName
					+ ".jpg").length() > 0) {
				ivPhoto.setImageBitmap(ImageTools.zoomBitmap(
						BitmapFactory.decodeFile(StorageUtils.FILE_ROOT
								+ "/portrait/" + photoName + ".jpg"), 200, 200));
			}
		} else {
			// The download uses the unreplaced URL, while the file is still named by the
			// host-replaced key above.
			startDownPhoto(String.format(HttpRequestUrl.PHOTO_URL_NEW,
					temp_userid));

		}

	}

	private void startDownPhoto(final String coverUrl) {

		// The no-argument Handler binds to the calling thread's looper; loadPhoto runs from
		// onCreate, so handleMessage updates ivPhoto on the main thread.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					ivPhoto.setImageBitmap(ImageTools.zoomBitmap(
							BitmapFactory.decodeFile(StorageUtils.FILE_ROOT
									+ "/portrait/" + photoName + ".jpg"), 200,
							200));
					break;
				}
				super.handleMessage(msg);
			}
		};
		// downloads the portrait into the local cache, then shows it
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {

					LogUtil.e("startDownPhoto", "startDownPhoto:" + coverUrl);

					try {
						URL url = new URL(coverUrl);
						InputStream is = url.openStream();
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						// A response that does not decode as an image returns without creating or
						// overwriting the cache file.
						if (bitmap == null) {
							is.close();
							return;
						}

						File dirFile = new File(StorageUtils.FILE_ROOT
								+ "/portrait/");
						if (!dirFile.exists()) {
							// mkdir creates only the last directory level, so FILE_ROOT itself
							// must already exist.
							dirFile.mkdir();
						}
						File myCaptureFile = new File(StorageUtils.FILE_ROOT
								+ "/portrait/" + photoName + ".jpg");

						if (myCaptureFile.exists()) {
							// deleteOnExit only schedules removal at VM exit; the FileOutputStream
							// below still overwrites the existing file now.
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
						// Message 1 is sent only after the JPEG is fully written and closed, so
						// the handler decodes a complete file.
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
		};
		thread.start();
	}

	private void setOnlistener() {
		edit_btn.setOnClickListener(this);
		nicheng_del_btn.setOnClickListener(this);
		updateMima_Event.setOnClickListener(this);
		info_layout_id.setOnClickListener(this);
		btnChangUser.setOnClickListener(this);
		bindTel_Event.setOnClickListener(this);
		autoBuyBookList_Event.setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BookUserEditActivity.this.finish();
			}
		});
		((TextView) findViewById(R.id.title_edit)).setText("账户和安全");
		findViewById(R.id.title_right).setVisibility(View.GONE);
	}

	public void onClick_UpdateMima_Event(View v) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.info_layout_id:

			CharSequence[] items = { getString(R.string.img_from_album),
					getString(R.string.img_from_camera) };
			imageChooseItem(items);
			break;
		case R.id.rlChangeNickname:
			Intent mIntentNickname = new Intent(context,
					BookUserNicknameEditActivity.class);
			// Request code 100; the nickname screen answers with result code 20 and a "nickname"
			// extra, handled in onActivityResult.
			startActivityForResult(mIntentNickname, 100);
			break;
		case R.id.nicheng_del_btn:
			nicheng_input.setText("");
			break;
		case R.id.updateMima_Event:
			// Records an analytics event through TCAgent before opening the password screen.
			TCAgent.onEvent(this, "76");

			Intent mIntentMima = new Intent(context,
					UpdatePasswordActivity.class);
			context.startActivity(mIntentMima);

			break;
		case R.id.bindTel_Event:
			TCAgent.onEvent(this, "78");
			// The branch taken depends on isLogin and on the values that isLogin loaded.
			onClick_Binding_Event();
			break;
		case R.id.autoBuyBookList_Event:
			onClick_AutoBuyBookList_Event();
			break;
		case R.id.btnChangUser:
			onClick_ChangeUser_Event();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns false and shows a toast when the nickname text is empty; the view is looked up again
	 * before reading it.
	 */
	private boolean checkInputInfo() {
		boolean isInfoOk = true;

		nicheng_input = (TextView) findViewById(R.id.nicheng_input);

		if (TextUtils.isEmpty(nicheng_input.getText().toString())) {
			Toast.makeText(context, R.string.nickname_null, Toast.LENGTH_SHORT)
					.show();
			isInfoOk = false;
		}

		return isInfoOk;
	}

	private Bundle setPersonalInfoBundle(PersonalInfo mPersonalInfo) {
		Bundle mBundle = new Bundle();
		// Wraps the info under the key "personalInfo" for passing to another screen.
		mBundle.putSerializable("personalInfo", mPersonalInfo);
		return mBundle;
	}

	public void onClick_ChangeUser_Event() {
		TCAgent.onEvent(this, "81");
		Intent mIntent = new Intent(context, BookLoginActivity.class);
		// Request code 200; a login screen result code of 30 with reLogin true closes this screen
		// in onActivityResult.
		startActivityForResult(mIntent, 200);
	}

	private void isLogin() {
		temp_userid = StorageUtils.getUserLoginInfo(this, "user_id");
		temp_phonenumber = StorageUtils.getUserLoginInfo(this, "user_name");
		// Logged in means only that a non-empty user_id is stored; the stored user_name is kept
		// for the binding check.
		if (!TextUtils.isEmpty(temp_userid)) {
			isLogin = true;
		} else {
			isLogin = false;
		}
	}

	public void onClick_Binding_Event() {

		if (!isLogin) {
			Intent mIntentLogin = new Intent(context, BookLoginActivity.class);
			context.startActivity(mIntentLogin);
		} else {
			// When the stored user name equals the user id (ignoring case), the registration
			// screen opens; otherwise the phone-binding screen opens.
			if (temp_phonenumber.equalsIgnoreCase(temp_userid)) {
				Intent mIntentReg = new Intent(context, BookRegActivity.class);
				context.startActivity(mIntentReg);
			} else {
				Intent mIntentBindPhone = new Intent(context,
						BindPhonedActivity.class);
				context.startActivity(mIntentBindPhone);
			}
		}

	}

	public void onClick_AutoBuyBookList_Event() {

		if (!isLogin) {
			Intent mIntentLogin = new Intent(context, BookLoginActivity.class);
			context.startActivity(mIntentLogin);
		} else {
			TCAgent.onEvent(this, "80");
			Intent mIntentBindPhone = new Intent(context,
					AutoBuyBookListActivity.class);
			context.startActivity(mIntentBindPhone);
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result codes 20 and 30 come from the nickname and login screens and are checked before
		// RESULT_OK (-1); both branches read extras from data without a null check.
		if (20 == resultCode) {
			String nickname = data.getExtras().getString("nickname");
			nicheng_input.setText(nickname);

		} else if (30 == resultCode) {
			boolean isReLogin = data.getExtras().getBoolean("reLogin");
			if (isReLogin) {
				finish();
			}

		}

		if (resultCode == RESULT_OK) {
			switch (requestCode) {

			case REQUEST_CODE_GETIMAGE_BYCROP:
				// Decoding and re-encoding the picked image is moved off the main thread, and the
				// loading dialog covers it until onPostExecute.
				CommonUtil.getInstance().showLoadingDialog("正在处理", this,
						null, false);
				new AsyncTask<Uri, Void, File>() {
					@Override
					protected File doInBackground(Uri... params) {
						File galleryChooseFile = saveBitmap(params[0]);
						return galleryChooseFile;
					}

					@Override
					protected void onPostExecute(File file) {
						super.onPostExecute(file);
						CommonUtil.getInstance().dismissLoadingDialog();
						if (file != null) {
							// The copy in temp.jpg is cropped rather than the picked URI itself; a
							// null file (IOException or no SD card) ends the flow here.
							startActionCrop(Uri.fromFile(file));
						}
					}
				}.execute(data.getData());

				break;
			case REQUEST_CODE_GETIMAGE_BYSDCARD:
				try {
					protraitPath = StorageUtils.FILE_ROOT
							+ "/portrait/temp_crop.jpg";

					// This bitmap only feeds the size log; if temp_crop.jpg is missing, the null
					// dereference falls into the empty catch.
					Bitmap bitmapCrop = BitmapFactory
							.decodeFile(protraitPath);
					LogUtil.e("ImageTools",
							"REQUEST_CODE_GETIMAGE_BYSDCARD()-bitmapCrop.getWidth():"
									+ bitmapCrop.getWidth()
									+ ";bitmapCrop.getHeight():"
									+ bitmapCrop.getHeight());
					String photoName = Md5Util
							.getMD5Str(
									String.format(
											HttpRequestUrl.PHOTO_URL_NEW
													.replace(
															HttpRequestUrl.IP_HOST,
															"app-host.example"),
											temp_userid)).toLowerCase()
							+ ".jpg";

					File photoFile = new File(StorageUtils.FILE_ROOT
							+ "/portrait/" + photoName + ".jpg");
					// The crop output is written as PNG at the cache path, so loadPhoto will find
					// it next time without downloading.
					FileOutputStream fOut = new FileOutputStream(photoFile);
					// protraitFile points at temp_crop.jpg here because getUploadTempFile ran when
					// the crop was started.
					Bitmap bitmap = ImageLoaderLocal.getPhoto(protraitFile
							.getAbsolutePath());
					bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
					fOut.flush();
					fOut.close();

					if (!bitmap.isRecycled()) {
						bitmap.recycle();
					}
				} catch (Exception e) {
				}

				// upload runs even if the copy above threw; it sends nothing unless the cache file
				// exists.
				upload();
				break;
			case REQUEST_CODE_GETIMAGE_BYCAMERA:
				// The camera has already written to temp.jpg (origUri), so the shot goes straight
				// to cropping.
				startActionCrop(origUri);// 拍照后裁剪
				break;
			default:
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void imageChooseItem(CharSequence[] items) {
		AlertDialog imageDialog = new AlertDialog.Builder(this)
				.setTitle("上传头像")
				.setIcon(android.R.drawable.btn_star)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == REQUEST_CODE_GETIMAGE_BYSDCARD) {
							startImagePick();

						} else if (item == REQUEST_CODE_GETIMAGE_BYCAMERA) {
							startActionCamera();
						}
					}
				}).create();
		imageDialog.show();
	}

	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(
				Intent.createChooser(intent, "选择图片"),
				REQUEST_CODE_GETIMAGE_BYCROP);
	}

	private void startActionCamera() {
		// Without a mounted SD card getCameraTempFile shows why and gives no file to shoot into.
		File cameraTempFile = getCameraTempFile();
		// A null file means storage is not mounted; the toast was already posted, so no camera
		// intent is started.
		if (cameraTempFile == null) {
			return;
		}
		cropUri = Uri.fromFile(cameraTempFile);
		origUri = cropUri;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYCAMERA);
	}

	private void startActionCrop(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		// The crop app writes to temp_crop.jpg; getUploadTempFile also sets protraitFile, which
		// the crop-result branch reads.
		intent.putExtra("output", getUploadTempFile(data));
		intent.putExtra("crop", "true");
		// A 1:1 ratio with a 200x200 output gives a square portrait that matches the 200x200 zoom
		// used for display.
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);// 输出X方向的像素
		intent.putExtra("outputY", 200);
		intent.putExtra("scale", true);// 是否保留比例
		intent.putExtra("scaleUpIfNeeded", true);// 设置输出是否可以超过实际像素
		// The crop result comes back under BYSDCARD, which saves and uploads it.
		startActivityForResult(intent, REQUEST_CODE_GETIMAGE_BYSDCARD);
	}

	/**
	 * Decodes the content URI into a bitmap and writes it to temp.jpg as PNG. Returns null if
	 * reading or writing throws IOException, or if the SD card is not mounted.
	 */
	private File saveBitmap(Uri uri) {
		Bitmap photo = null;
		File cameraTempFile = null;
		try {
			photo = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
					uri);

			// This also repoints protraitPath and protraitFile at temp.jpg.
			cameraTempFile = getCameraTempFile();
			if (cameraTempFile == null) {
				photo.recycle();
				return null;
			}
			FileOutputStream fOut = new FileOutputStream(cameraTempFile);
			photo.compress(Bitmap.CompressFormat.PNG, 85, fOut);
			fOut.flush();
			fOut.close();

			if (!photo.isRecycled()) {
				photo.recycle();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (photo != null && !photo.isRecycled()) {
				photo.recycle();
			}
			// Any IOException turns the result into null, and the caller then skips the crop.
			cameraTempFile = null;
		}
		return cameraTempFile;
	}

	/**
	 * The uri argument is not used; the result is always temp_crop.jpg under the portrait
	 * directory.
	 */
	private Uri getUploadTempFile(Uri uri) {

		protraitPath = StorageUtils.FILE_ROOT + "/portrait/temp_crop.jpg";
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);

		return cropUri;
	}

	private File getCameraTempFile() {

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// mkdirs also creates missing parent directories, unlike the mkdir in the download
			// thread.
			File savedir = new File(StorageUtils.FILE_ROOT + "/portrait");
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
			String cropFileName = "temp.jpg";

			protraitPath = StorageUtils.FILE_ROOT + "/portrait/" + cropFileName;
			protraitFile = new File(protraitPath);
		} else {
			// saveBitmap calls this from a background thread, so the toast goes to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "无法保存上传的头像，请检查SD卡是否挂载",
							Toast.LENGTH_SHORT).show();
				}
			});
			return null;
		}
		return protraitFile;
	}

	public void upload() {
		Toast.makeText(context, "正在上传图片", Toast.LENGTH_SHORT).show();
		String reqUrl1 = String.format(HttpRequestUrl.UPLOAD_PHOTO_URL,
				temp_userid);
		String getImageUrl1 = String.format(HttpRequestUrl.PHOTO_URL_NEW,
				temp_userid);

		// photoName1 uses the unreplaced URL and is only logged; the file actually sent is named
		// by the host-replaced key below.
		String photoName1 = Md5Util.getMD5Str(getImageUrl1).toLowerCase()
				+ ".jpg";

		LogUtil.e("1", "ip----" + getImageUrl1);
		LogUtil.e("1", "ip----" + photoName1);

		String getImageUrl = HttpRequestUrl.PHOTO_URL_NEW.replace(
				HttpRequestUrl.IP_HOST, "app-host.example");
		final String photoName = Md5Util.getMD5Str(
				String.format(getImageUrl, temp_userid)).toLowerCase() + ".jpg";
		LogUtil.e("1", "host----" + getImageUrl);
		LogUtil.e("1", "host----" + photoName);

		// This is the same ".jpg.jpg" cache path that the crop-result branch just wrote, so the
		// upload sends the cropped portrait.
		final File photoFile = new File(StorageUtils.FILE_ROOT + "/portrait/"
				+ photoName + ".jpg");
		LogUtil.e("BookUserEdit", "photoName:" + photoName);

		if (photoFile.exists()) {
			MultipartRequest<BaseType> updateRequest = new MultipartRequest<BaseType>(
					reqUrl1, BaseType.class, null, photoFile, temp_userid,
					new Response.Listener<BaseType>() {

						@Override
						public void onResponse(BaseType baseType) {
							// Only a ret of "0000" counts as success; the cached file is then
							// shown at 200x200.
							if ("0000".equals(baseType.ret)) {
								Toast.makeText(getApplicationContext(), "上传成功",
										Toast.LENGTH_SHORT).show();

								ivPhoto.setImageBitmap(ImageTools
										.zoomBitmap(
												BitmapFactory
														.decodeFile(StorageUtils.FILE_ROOT
																+ "/portrait/"
																+ photoName
																+ ".jpg"), 200,
												200));
							} else {
								// A rejected upload deletes the cache file, so the next loadPhoto
								// downloads the server's copy instead of showing the unsent one.
								File file = new File(StorageUtils.FILE_ROOT
										+ "/portrait/" + photoName + ".jpg");
								if (file.exists()) {
									file.delete();
								}

								Toast.makeText(BookUserEditActivity.this,
										"上传失败，请稍候再试", Toast.LENGTH_SHORT)
										.show();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// A network failure removes the cache file in the same way as a
							// rejected response.
							File file = new File(StorageUtils.FILE_ROOT
									+ "/portrait/" + photoName + ".jpg");
							if (file.exists()) {
								file.delete();
							}
							Toast.makeText(BookUserEditActivity.this,
									"上传失败，请稍候再试", Toast.LENGTH_SHORT).show();

						}
					});
			// The request is queued with the tag "uploaduserheaderimg" through RequestManager.
			RequestManager.addRequest(updateRequest, "uploaduserheaderimg");

		}
	}
}
