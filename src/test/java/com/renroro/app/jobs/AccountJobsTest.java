/*
 * Robolectric tests that drive the reader app's account screens through AppDriver against the
 * in-process AccountApi server. They check toasts, started intents, stored login info and the
 * server's own records (online, sms, captchas). Each test starts from a new device set up in
 * device(). Most tests reach a screen by launching the app and following started intents with
 * next() and open(). Those two helpers record each launched activity's intent in startedBy, so
 * that result() can later hand a finished screen's result back to the screen that started it. The
 * captcha and SMS helpers read the server's records, which lets a test type the exact codes the
 * app was sent, and waiting is done by polling with d.waitFor and d.pump rather than sleeping.
 */
package com.renroro.app.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renroro.app.AppDriver;
import com.renroro.app.reader.fragment.ContentFragment;
import com.renroro.app.reader.fragment.HomeFramentActivity;
import com.renroro.app.reader.ui.BookLoginActivity;
import com.renroro.app.reader.ui.BookRegActivity;
import com.renroro.app.reader.ui.InviteRegActivity;
import com.renroro.app.reader.ui.ShowDialogActivity;
import com.renroro.app.reader.ui.UpdatePasswordActivity;
import com.renroro.app.reader.utils.DeviceUuidFactory;
import com.renroro.app.reader.utils.StorageUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import bookserver.AccountApi;

/** Login and its gate, phone binding, forgotten and changed passwords, the account hub, invitations. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountJobsTest {
	/**
	 * JUnit builds a new instance for each test method, so this driver, the map below and home
	 * never carry over from one test to the next.
	 */
	final AppDriver d = new AppDriver();
	/**
	 * Maps each activity that next() started to the intent that launched it. result() needs that
	 * same intent, because receiveResult pairs a result with the request made with it.
	 */
	final Map<Activity, Intent> startedBy = new HashMap<>();
	/**
	 * The home screen, set by fromPersonalTab or by a test that starts it directly. Storage reads
	 * and new intents use it as their Context, so it must be set before those steps run.
	 */
	Activity home;

	/** A fresh device (its own anonymous account) on Wi-Fi, the stub server running. */
	@Before
	public void device() {
		AppDriver.device();
		// Clearing the cached uuid makes the id be worked out again on this device, so each test
		// gets its own anonymous account rather than one left by an earlier test.
		DeviceUuidFactory.uuid = null;
		// Most flows need the network; the offline test switches it off itself.
		d.wifi(true);
	}

	// ------------------------------------------------------------------ jobs

	@Test
	public void loginSwitchesTheAccountRefusesAWrongPasswordAndExitLogsOut() {
		Activity edit = fromPersonalTab("rlHead", "BookUserEditActivity");
		Activity login = open(edit, "btnChangUser", "BookLoginActivity");
		// An empty phone is refused on the client, and its toast can be read at once with no wait.
		click(login, "log_btn");
		assertEquals("手机号码不能为空", toast());
		login(login, "13800000001", "wrong");
		// The wrong password is refused by the server, so the toast comes back asynchronously and
		// must be polled for.
		assertTrue(d.waitFor(() -> "手机号或密码错误".equals(toast()), 10000));
		assertFalse(login.isFinishing());
		login(login, "13800000001", "123456");
		assertTrue(d.waitFor(login::isFinishing, 10000));
		// The login screen's result is handed back by hand, and the account hub is expected to
		// finish when it gets it.
		result(login, edit);
		assertTrue(edit.isFinishing());
		assertEquals("10001", StorageUtils.getUserLoginInfo(home, "user_id"));
		// The server keeps a set of logged-in ids; the logout step below checks that 10001 has
		// left it.
		assertTrue(AccountApi.online.contains("10001"));
		// Pausing and resuming home makes the personal tab load the new account's name and number.
		resume(home);
		assertTrue(d.waitFor(() -> text(home).contains("书虫小林") && text(home).contains("书友号：10001"), 10000));

		// Back is pressed with the pager on page 0, which here brings up the exit dialog;
		// confirming it with cf_btn must log the account out on the server.
		ContentFragment.mPager.setCurrentItem(0);
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d.pump(300);
		Dialog exit = ShadowDialog.getLatestDialog();
		exit.findViewById(home.getResources().getIdentifier("cf_btn", "id", home.getPackageName())).performClick();
		assertTrue(d.waitFor(() -> !AccountApi.online.contains("10001"), 10000));
	}

	@Test
	public void bindPhoneWithCaptchaAndSmsCodeThenTheBoundNumberShows() {
		Activity edit = fromPersonalTab("rlHead", "BookUserEditActivity");
		Activity reg = open(edit, "bindTel_Event", "BookRegActivity");
		// The captcha image loads asynchronously; typing before it arrives would leave no
		// identifierStr on the server to match.
		assertTrue(d.waitFor(() -> ((ImageView) v(reg, "iv_code")).getDrawable() != null, 10000));
		// Ten digits fail the phone-number check on the client, so the toast appears without any
		// request.
		type(reg, "zhanghao_input", "1390000001");
		click(reg, "yanzhengma_btn");
		assertEquals("请输入正确的手机号码", toast());
		type(reg, "zhanghao_input", "13900000011");
		type(reg, "iamge_code_input", "x");
		click(reg, "yanzhengma_btn");
		assertTrue(d.waitFor(() -> "图形验证码错误".equals(toast()), 10000));
		// smsCode also fills in the correct captcha, so this request gets through where the "x"
		// above was refused.
		String code = smsCode(reg, "13900000011");
		TextView button = (TextView) v(reg, "yanzhengma_btn");
		// While the countdown runs, the button reads digits followed by 秒 (for example "60秒") and
		// is disabled.
		assertTrue(button.getText().toString().matches("\\d+秒") && !button.isEnabled());
		type(reg, "yanzhengma_input", code);
		type(reg, "mima_input", "pw2468");
		// The confirmation swaps the last two digits of the password, so the mismatch check has to
		// fire.
		type(reg, "mima_cog_input", "pw2486");
		type(reg, "nicheng_input", "新来的书友");
		click(reg, "reg_btn");
		assertEquals("请确认二次密码一致", toastAfterPump()); // a mistyped confirmation binds nothing
		assertFalse(reg.isFinishing());
		type(reg, "mima_cog_input", "pw2468");
		click(reg, "reg_btn");
		assertTrue(d.waitFor(reg::isFinishing, 10000));
		assertEquals("绑定成功", toast());
		// Result code 40 and the bindtel extra carry the bound number back to the account hub.
		assertEquals(40, shadowOf(reg).getResultCode());
		assertEquals("13900000011", shadowOf(reg).getResultIntent().getStringExtra("bindtel"));

		edit.finish();
		// Once a phone is bound, the same bindTel_Event entry opens BindPhonedActivity instead of
		// the registration screen.
		Activity bound = open(open(home, "rlHead", "BookUserEditActivity"), "bindTel_Event", "BindPhonedActivity");
		assertEquals("13900000011", ((TextView) v(bound, "zhanghao_input")).getText().toString());
		assertTrue(text(bound).contains("已绑定手机"));
		// The newly bound phone together with the password set during binding must now work as a
		// login.
		Activity login = d.start(new Intent(home, BookLoginActivity.class));
		login(login, "13900000011", "pw2468");
		assertTrue(d.waitFor(login::isFinishing, 10000));
	}

	@Test
	public void forgotPasswordTextsThePasswordToTheBoundPhone() {
		Activity login = open(fromPersonalTab("rlHead", "BookUserEditActivity"), "btnChangUser", "BookLoginActivity");
		Activity forgot = open(login, "forget_btn", "ForgotPasswordActivity");
		click(forgot, "forgot_password_btn");
		assertEquals("请输入已绑定的手机号", toast());
		type(forgot, "forgot_password_input", "13900000099");
		click(forgot, "forgot_password_btn");
		// Once a phone is given, the next check is for a missing captcha, and its toast is read
		// after pumping the looper.
		assertEquals("请输入图形验证码", toastAfterPump());
		captcha(forgot);
		click(forgot, "forgot_password_btn");
		// The server knows no account for 13900000099.
		assertTrue(d.waitFor(() -> "该手机号未绑定账号".equals(toast()), 10000));
		type(forgot, "forgot_password_input", "13800000001");
		// Tapping iv_code loads a new captcha; captcha() then waits for the server to hold the
		// screen's current identifierStr and types its digits.
		click(forgot, "iv_code");
		captcha(forgot);
		click(forgot, "forgot_password_btn");
		assertTrue(d.waitFor(forgot::isFinishing, 10000));
		assertEquals("密码已经以短信形式发送到您的手机中，请耐心查收", toast());
		// The server's SMS record holds the account's stored password, 123456 for this number.
		assertEquals("您的密码是123456", AccountApi.sms.get("13800000001"));
	}

	@Test
	public void changePasswordWithSmsCodeThenOnlyTheNewOneLogsIn() {
		// Passing null for both the view and the screen stops at the home screen without opening
		// anything.
		fromPersonalTab(null, null);
		logIn("13800000002", "654321");
		Activity change = open(open(home, "rlHead", "BookUserEditActivity"), "updateMima_Event", "UpdatePasswordActivity");
		// The change screen shows the logged-in account's id, 10002, for the user 13800000002.
		assertEquals("10002", ((TextView) v(change, "userid_input")).getText().toString());
		String code = smsCode(change, "13800000002");
		type(change, "yanzhengma_input", code);
		type(change, "mima_input", "newpass1");
		type(change, "mima_cog_input", "newpass2");
		click(change, "reg_btn");
		// This mismatch toast is read without a pump, unlike the binding screen's.
		assertEquals("请确认二次密码一致", toast());
		type(change, "mima_cog_input", "newpass1");
		click(change, "reg_btn");
		assertTrue(d.waitFor(change::isFinishing, 10000));
		assertEquals("修改密码成功", toast());
		Activity login = d.start(new Intent(home, BookLoginActivity.class));
		// After the change the old password 654321 must be refused, and only newpass1 logs in.
		login(login, "13800000002", "654321");
		assertTrue(d.waitFor(() -> "手机号或密码错误".equals(toast()), 10000));
		login(login, "13800000002", "newpass1");
		assertTrue(d.waitFor(login::isFinishing, 10000));
	}

	@Test
	public void accountHubUploadsAnAvatarFromTheAlbumAndTheCameraChangesTheNicknameAndThePersonalTabShowsThem() throws Exception {
		Activity edit = fromPersonalTab("rlHead", "BookUserEditActivity");
		String id = StorageUtils.getUserLoginInfo(home, "user_id");
		// Waits for the account hub's current avatar to load before anything is changed.
		assertTrue(d.waitFor(() -> ((ImageView) v(edit, "ivPhoto")).getDrawable() != null, 10000));

		Activity nick = open(edit, "rlChangeNickname", "BookUserNicknameEditActivity");
		type(nick, "nicheng_input", "");
		click(nick, "edit_btn");
		assertEquals("昵称不能为空", toast());
		type(nick, "nicheng_input", "墨");
		click(nick, "edit_btn");
		// A one-character name is refused with the nickname_not_format string, which is looked up
		// by resource name.
		assertEquals(nick.getString(nick.getResources().getIdentifier("nickname_not_format", "string", nick.getPackageName())), toast());
		type(nick, "nicheng_input", "墨香客");
		click(nick, "edit_btn");
		assertTrue(d.waitFor(nick::isFinishing, 10000));
		// Handing the nickname screen's result back is what makes the hub show the new name.
		result(nick, edit);
		assertEquals("墨香客", ((TextView) v(edit, "nicheng_input")).getText().toString());

		Intent album = avatarFrom(edit, 0);
		assertEquals("image/*", album.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// The picked content URI is given a readable PNG stream, so the app can load the picture
		// as it would from the media store.
		shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(640, 480, 0xFF3366AA)));
		shadowOf(edit).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		cropAndUpload(edit, id, 0xFF3366AA);

		Intent camera = avatarFrom(edit, 1);
		// The camera intent names its output URI in EXTRA_OUTPUT; the test writes the photo there,
		// which leaves the result itself carrying no data.
		try (OutputStream out = edit.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(png(640, 480, 0xFF66AA33));
		}
		shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
		cropAndUpload(edit, id, 0xFF66AA33);

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED); // the SD card is taken out
		assertNull(avatarFrom(edit, 1)); // no camera: nowhere to keep its picture
		assertEquals("无法保存上传的头像，请检查SD卡是否挂载", toast());
		// Clearing toasts lets the wait below see a new toast rather than the one asserted just
		// above.
		ShadowToast.reset();
		// A new stream is registered because the one registered earlier was read during the first
		// upload.
		shadowOf(edit.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png(640, 480, 0xFF3366AA)));
		shadowOf(edit).receiveResult(avatarFrom(edit, 0), Activity.RESULT_OK, new Intent().setData(picked));
		assertTrue(d.waitFor(() -> "无法保存上传的头像，请检查SD卡是否挂载".equals(toast()), 10000));
		assertNull(lastForResult(edit)); // no crop
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// Resuming home reloads the personal tab, which must show the new nickname and the sign-in
		// badge.
		resume(home);
		assertTrue(d.waitFor(() -> text(home).contains("墨香客") && text(home).contains("未签到"), 10000));
		// Finishing both screens and launching again builds home from scratch, so the avatar
		// checked next comes from saved or server state.
		edit.finish();
		home.finish();
		fromPersonalTab(null, null);
		// The camera colour is expected because the camera picture was the last one uploaded.
		assertEquals(0xFF66AA33, centre(home, "ivPhoto"));
		assertEquals(0xFF66AA33, centre(home, "left_icon")); // the side menu's avatar too
	}

	@Test
	public void inviteFriendsShowsTheServersInviteAndSharesFail() {
		Activity invite = fromPersonalTab("onClick_invite_Event", "InviteRegActivity");
		String id = StorageUtils.getUserLoginInfo(home, "user_id");
		// The invite code shown is the user's own id, filled in from the server's answer.
		assertTrue(d.waitFor(() -> id.equals(((TextView) v(invite, "invite_id")).getText().toString()), 10000));
		// A new anonymous account has invited nobody yet.
		assertEquals("0", ((TextView) v(invite, "invite_num")).getText().toString());
		click(invite, "invite_btn");
		ShadowDialog.getLatestDialog().findViewById(id(invite, "llQQ")).performClick();
		assertEquals("分享失败", toastAfterPump());
		click(invite, "invite_btn");
		ShadowDialog.getLatestDialog().findViewById(id(invite, "llWeixin")).performClick();
		assertEquals("亲，你还没有安装微信客户端哦~", toastAfterPump());
		// The share sheet is the latest dialog; after the third option is tapped, neither it nor
		// any later dialog may stay open.
		Dialog sheet = ShadowDialog.getLatestDialog();
		sheet.findViewById(id(invite, "llSinaWeibo")).performClick();
		d.pump(300);
		assertFalse(sheet.isShowing() || ShadowDialog.getLatestDialog().isShowing());
	}

	// ------------------------------------------------------------------ rules and error paths

	@Test
	public void personalTabShowsTheServersBalanceAndSignInBadge() {
		// Stores the login of user 10001 without passing through the login screen.
		signedInAs("10001", "k10001a9f3", "13800000001");
		home = d.start(HomeFramentActivity.newIntent(d.app(), ""));
		// Page 3 of the content pager is the personal tab.
		ContentFragment.mPager.setCurrentItem(3);
		assertTrue(d.waitFor(() -> text(home).contains("书虫小林") && text(home).contains("未抽奖"), 10000));
		// The server gives this account a balance of 200 and a gift balance of 0.
		assertEquals("200", ((TextView) v(home, "info_currency")).getText().toString());
		assertEquals("0", ((TextView) v(home, "info_currency_tv_zeng")).getText().toString());
	}

	@Test
	public void withoutAnAccountThePersonalTabLeadsToLoginAndTheLoginDialogChecksThePhone() {
		// No login is stored, so the personal tab has no account to show.
		home = d.start(HomeFramentActivity.newIntent(d.app(), ""));
		ContentFragment.mPager.setCurrentItem(3);
		d.pump(500);
		// Drains every intent started during launch, so each check in the loop below sees only the
		// one its click started.
		while (d.nextStarted() != null) {
		}
		assertEquals(View.VISIBLE, v(home, "btnReg").getVisibility());
		for (String entry : new String[]{"rlHead", "msg_btn", "onClick_Recharge_Event", "onClick_Consume_Event"}) {
			click(home, entry);
			// The entry name is the failure message, which shows which button failed to lead to
			// login.
			assertEquals(entry, BookLoginActivity.class.getName(), d.nextStarted().getComponent().getClassName());
		}
		Activity dialog = d.start(new Intent(home, ShowDialogActivity.class));
		// A ten-digit number is refused before anything is sent to the server.
		login(dialog, "1380000000", "123456");
		assertEquals("请输入正确的手机号码", toast());
		login(dialog, "13800000001", "123456");
		assertTrue(d.waitFor(dialog::isFinishing, 10000));
		// A successful login must send the app-wide login broadcast.
		assertTrue(shadowOf(d.app()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.kongzhong.reader.login.success".equals(i.getAction())));
		assertEquals("13800000001", StorageUtils.getUserLoginInfo(home, "user_phoneNumber"));
	}

	@Test
	public void serverRefusesAPhoneOfAnotherAccountAWrongSmsCodeAndAStrangersPhone() {
		signedInAs("10002", "k10002c71e", "13800000002");
		Activity reg = d.start(new Intent(d.app(), BookRegActivity.class));
		// 13800000001 already belongs to account 10001, so a valid code for it still cannot bind
		// it to 10002.
		String code = smsCode(reg, "13800000001");
		// Picks whichever of two codes differs from the real one, so the typed code is wrong in
		// every case.
		type(reg, "yanzhengma_input", "000000".equals(code) ? "111111" : "000000");
		click(reg, "reg_btn");
		assertTrue(d.waitFor(() -> "短信验证码错误".equals(toast()), 10000));
		type(reg, "yanzhengma_input", code);
		click(reg, "reg_btn");
		assertTrue(d.waitFor(() -> "该手机号已绑定其他账号".equals(toast()), 10000));

		Activity change = d.start(new Intent(d.app(), UpdatePasswordActivity.class));
		code = smsCode(change, "13800000001");
		type(change, "yanzhengma_input", code);
		type(change, "mima_input", "x1");
		type(change, "mima_cog_input", "x1");
		click(change, "reg_btn");
		// The password change checks that the phone is this account's own, so the screen stays
		// open.
		assertTrue(d.waitFor(() -> "手机号与本账号绑定的手机号不一致".equals(toast()), 10000));
		assertFalse(change.isFinishing());
	}

	@Test
	public void inviteWithoutNetworkShowsTheErrorAndRetryLoadsTheUsersInvite() {
		signedInAs("10001", "k10001a9f3", "13800000001");
		// With the network off, the invite screen must show its error panel and a toast as soon as
		// it starts.
		d.wifi(false);
		Activity invite = d.start(new Intent(d.app(), InviteRegActivity.class));
		assertEquals("获取失败，请检查网络", toast());
		assertEquals(View.VISIBLE, v(invite, "llError").getVisibility());
		d.wifi(true);
		click(invite, "btnRetry");
		// After the retry, user 10001's invite count is 3 and the beans earned are 300.
		assertTrue(d.waitFor(() -> "3".equals(((TextView) v(invite, "invite_num")).getText().toString()), 10000));
		assertEquals("300", ((TextView) v(invite, "invite_get_dou")).getText().toString());
		assertEquals(View.GONE, v(invite, "llError").getVisibility());
	}

	@Test
	public void countDownButtonCountsTheSecondsThenComesBack() {
		signedInAs("10002", "k10002c71e", "13800000002");
		Activity reg = d.start(new Intent(d.app(), BookRegActivity.class));
		smsCode(reg, "13900000022");
		TextView button = (TextView) v(reg, "yanzhengma_btn");
		assertEquals("60秒", button.getText().toString());
		// The countdown starts at 60 seconds, so ten idle seconds take it to 50.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("50秒", button.getText().toString());
		assertFalse(button.isEnabled());
		// A further 51 seconds makes 61 in total, past the 60-second countdown, so the button's
		// label and enabled state come back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
		assertEquals("获取验证码", button.getText().toString());
		assertTrue(button.isEnabled());
	}

	// ------------------------------------------------------------------ helpers

	/** The stored login of a user, as the app keeps it after a login. */
	void signedInAs(String id, String key, String phone) {
		// The phone number is stored as both user_name and user_phoneNumber.
		for (String[] kv : new String[][]{{"user_id", id}, {"user_key", key}, {"user_name", phone}, {"user_phoneNumber", phone}}) {
			StorageUtils.setUserLoginInfo(d.app(), kv[0], kv[1]);
		}
	}

	/** Launches the app, opens the personal tab and (when given) clicks a view there; returns the screen it opens. */
	Activity fromPersonalTab(String idName, String screen) {
		d.launch();
		// Allows up to 60 seconds because launch may pass through other screens first; next()
		// starts each of them on the way.
		home = next("HomeFramentActivity", 60000);
		ContentFragment.mPager.setCurrentItem(3);
		// The personal page counts as loaded once its 书友号 label is visible.
		assertTrue(d.waitFor(() -> text(home).contains("书友号"), 20000));
		return idName == null ? home : open(home, idName, screen);
	}

	void logIn(String phone, String password) {
		Activity login = d.start(new Intent(home, BookLoginActivity.class));
		login(login, phone, password);
		assertTrue(d.waitFor(login::isFinishing, 10000));
	}

	/**
	 * Only types and clicks; each caller asserts the outcome it expects.
	 */
	void login(Activity a, String phone, String password) {
		type(a, "zhanghao_input", phone);
		type(a, "mima_input", password);
		click(a, "log_btn");
	}

	/** Types the phone and the captcha the screen shows, asks for the SMS code and returns the code the server texted. */
	String smsCode(Activity a, String phone) {
		type(a, "zhanghao_input", phone);
		captcha(a);
		// Removing the old record means the wait below can succeed only on a newly sent text.
		AccountApi.sms.remove(phone);
		click(a, "yanzhengma_btn");
		assertTrue(d.waitFor(() -> AccountApi.sms.containsKey(phone), 10000));
		assertTrue(d.waitFor(() -> "验证码已发送，请注意查收短信".equals(toast()), 5000));
		// Strips every non-digit from the texted message, which leaves only the code.
		return AccountApi.sms.get(phone).replaceAll("\\D", "");
	}

	/** Waits for the screen's captcha image and types the digits it shows (the server's record of its identifierStr). */
	void captcha(Activity a) {
		// identifierStr is read again on every poll, so a captcha refreshed by a tap is matched by
		// its new id.
		assertTrue(d.waitFor(() -> AccountApi.captchas.containsKey(field(a, "identifierStr")), 10000));
		type(a, "iamge_code_input", AccountApi.captchas.get(field(a, "identifierStr")));
	}

	/**
	 * Reads only a field declared on the object's exact runtime class, not one inherited from a
	 * superclass; a null value comes back as the string "null".
	 */
	static String field(Object o, String name) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return String.valueOf(f.get(o));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Each round pumps for 200 ms and then takes one started intent. Every intent that names a
	 * component is started and recorded, even when it does not match, so a chain of screens such
	 * as splash to home is followed. Intents with no component are skipped. If nothing matches
	 * before the deadline, an AssertionError is thrown.
	 */
	Activity next(String suffix, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			d.pump(200);
			Intent i = d.nextStarted();
			if (i != null && i.getComponent() != null) {
				Activity a = d.start(i);
				startedBy.put(a, i);
				if (a.getClass().getName().endsWith(suffix)) {
					return a;
				}
			}
		}
		throw new AssertionError("no " + suffix);
	}

	Activity open(Activity from, String idName, String screen) {
		click(from, idName);
		// Gives the clicked screen 5 seconds to start.
		return next(screen, 5000);
	}

	/** Hands a finished screen's result to the screen that started it. */
	void result(Activity finished, Activity caller) {
		// The finished activity must have been started by next(); otherwise startedBy holds no
		// intent for it.
		shadowOf(caller).receiveResult(startedBy.get(finished), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		d.pump(300);
	}

	void resume(Activity a) {
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		// Pause and resume run on the main thread, which gives the activity the same onResume
		// refresh it would get after another screen closed.
		in.runOnMainSync(() -> {
			in.callActivityOnPause(a);
			in.callActivityOnResume(a);
		});
		d.pump(300);
	}

	/** The newest activity the screen started for a result (Robolectric lists them newest first), forgetting the rest. */
	static Intent lastForResult(Activity a) {
		org.robolectric.shadows.ShadowActivity.IntentForResult newest = shadowOf(a).getNextStartedActivityForResult();
		// Empties the rest of the queue, so a later call returns only requests made after this
		// one.
		while (shadowOf(a).getNextStartedActivityForResult() != null) {
		}
		return newest == null ? null : newest.intent;
	}

	/** Clicks the avatar and the dialog's item (0 album, 1 camera); returns the intent the app starts for the picture. */
	Intent avatarFrom(Activity edit, int item) {
		click(edit, "info_layout_id");
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		// Returns null when the item started nothing for a result, as in the case where the SD
		// card is removed.
		return lastForResult(edit);
	}

	/** Writes the crop app's 200x200 picture in one colour; then the account screen and the server show it. */
	void cropAndUpload(Activity edit, String id, int color) throws Exception {
		// A one-element array lets the lambda below pass the crop intent out.
		Intent[] crop = new Intent[1];
		assertTrue(d.waitFor(() -> (crop[0] = lastForResult(edit)) != null, 10000));
		assertEquals("com.android.camera.action.CROP", crop[0].getAction());
		// Writes the picture to the output path the crop request names, as a crop app would.
		Files.write(new File(crop[0].<Uri>getParcelableExtra("output").getPath()).toPath(), png(200, 200, color));
		shadowOf(edit).receiveResult(crop[0], Activity.RESULT_OK, null);
		// The hub shows the cropped picture once the centre pixel of ivPhoto has the colour that
		// was written.
		assertTrue(d.waitFor(() -> centre(edit, "ivPhoto") == color, 10000));
		// Reads the avatar back from the server by user id; a width of 200 and the colour at (100,
		// 100) show that the crop output is what was uploaded.
		try (InputStream in = new URL("http://app.example/android2/usercenter/getuserimg.jsp?userid=" + id).openStream()) {
			Bitmap b = BitmapFactory.decodeStream(in);
			assertEquals(200, b.getWidth());
			assertEquals(color, b.getPixel(100, 100));
		}
	}

	/** The colour at the centre of the picture an ImageView shows. */
	int centre(Activity a, String name) {
		// Expects a BitmapDrawable, and the cast fails for any other drawable; for a 200x200
		// picture the pixel read is (100, 100).
		Bitmap b = ((BitmapDrawable) ((ImageView) v(a, name)).getDrawable()).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	static byte[] png(int w, int h, int color) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG is lossless, so every pixel keeps the exact colour, and the quality argument does
		// not change the output.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	static int id(Activity a, String name) {
		// getIdentifier returns 0 for an unknown name; v() then fails its not-null check with that
		// name.
		return a.getResources().getIdentifier(name, "id", a.getPackageName());
	}

	View v(Activity a, String name) {
		View v = a.findViewById(id(a, name));
		assertNotNull(name, v);
		return v;
	}

	void type(Activity a, String name, String text) {
		((TextView) v(a, name)).setText(text);
	}

	void click(Activity a, String name) {
		d.click(a, name);
	}

	static String text(Activity a) {
		// Joins every visible text on the screen with " | ", so a single contains() can check
		// several labels.
		return String.join(" | ", AppDriver.visibleText(a.getWindow().getDecorView()));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	String toastAfterPump() {
		d.pump(300);
		return toast();
	}
}
