/*
 * Robolectric tests that drive the profile and settings screens of a logged-in user against the
 * stub backend in the inherited server field. They check what the user sees (toasts, dialogs,
 * screens finishing) and also the state left behind on the server and in shared preferences. Each
 * test calls loggedIn first, opens screens directly or from the intent a click started, types and
 * clicks, and then waits for asynchronous replies with waitFor and waitToast. Form tests step
 * through the checks in the order the screen applies them, so each bad input expects the next
 * message in that order.
 */
package com.alrorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.dravetec.my.activity.CodeLoginActivity;
import com.dravetec.my.activity.ModPhoneActivity;
import com.dravetec.my.activity.ModPwdActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalrador.AddUser;
import com.zalrador.SettingMainActivity;
import com.zalrador.SigninMainActivity;
import com.zalrador.activity.my.FeedBackActivity;
import com.zalrador.activity.my.SettingActivity;
import com.zalrador.activity.my.SettingMessageActivity;
import com.zalrador.config.CommKey;
import com.zalrador.utils.FileUtil;
import com.zalrador.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.BackendServer;

/** Profile and settings jobs: change phone and password, settings, feedback, inviting a member. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ScreenTest {

	/**
	 * Target number for the phone change; the test later logs in with it and expects the same
	 * company, so it must pass the screen's 11-digit format check.
	 */
	private static final String NEW = "13900000009";

	@Test
	public void changePhoneThenNewNumberLogsIn() {
		// The value loggedIn returns is compared at the end with the company id stored after
		// logging in with the new number.
		String code = loggedIn();
		// Session id from before the change, expected to be inactive on the server once the number
		// changes.
		String session = SharedPreferencesUtil.readSessionid(app());
		SettingMainActivity me = open(SettingMainActivity.class);
		ModPhoneActivity mod = open(new Intent(me, ModPhoneActivity.class));

		// Getting a code first checks that a number was typed, then its format; a 7-digit number
		// is refused before any request.
		click(mod, R.id.button_login_getcode);
		waitToast("请输入您的手机号");
		type(mod, R.id.tv_phone, "1390000");
		click(mod, R.id.button_login_getcode);
		waitToast("您输入的手机号格式有误");
		type(mod, R.id.tv_phone, NEW);
		// OK with a valid number but no code stops at the missing code.
		click(mod, R.id.btn_ok);
		waitToast("请输入手机验证码");
		click(mod, R.id.button_login_getcode);
		// The stub server records the code it sent for each number, so polling for it waits until
		// the request has arrived.
		assertTrue(waitFor(() -> server.getLastCode(NEW) != null));
		waitToast("验证码已发送到" + NEW);

		// wrong() returns a six-digit code that differs from the real one, so the refusal does not
		// depend on which code the server drew.
		type(mod, R.id.editview_login_authcode, wrong(server.getLastCode(NEW)));
		click(mod, R.id.btn_ok);
		waitToast("验证码错误");
		// A wrong code keeps the screen open for another try.
		assertFalse(mod.isFinishing());

		type(mod, R.id.editview_login_authcode, server.getLastCode(NEW));
		click(mod, R.id.btn_ok);
		waitToast("手机号修改成功，请重新登录");
		// the app's screens close and the old session has ended
		assertTrue(mod.isFinishing());
		assertTrue(me.isFinishing());
		assertFalse(server.isSessionActive(session));
		// The emptied user id in preferences shows that the device side was logged out as well.
		assertEquals("", SharedPreferencesUtil.readUserid(mod));

		// The password is untouched by the phone change, so the new number with the old password
		// must reach the same company.
		assertTrue(login(NEW, "pw1234"));
		assertEquals(code, SharedPreferencesUtil.readCompanyid(mod));
	}

	@Test
	public void changePasswordChecksFieldsThenNewOneLogsIn() {
		loggedIn();
		ModPwdActivity mod = open(ModPwdActivity.class);
		// Each click stops at the first empty or mismatched field in the order old, new, repeat;
		// new567 differs from new5678 by its last character.
		click(mod, R.id.btn_ok);
		waitToast("请输入您的旧密码");
		type(mod, R.id.tv_oldpwd, "pw1234");
		click(mod, R.id.btn_ok);
		waitToast("请输入您的新密码");
		type(mod, R.id.tv_newpwd, "new5678");
		click(mod, R.id.btn_ok);
		waitToast("请再次输入您的密码");
		type(mod, R.id.tv_renewpwd, "new567");
		click(mod, R.id.btn_ok);
		waitToast("请确认两次输入的新密码相同");

		// With matching new fields, the server refuses a wrong old password and the stored
		// password must stay as it was.
		type(mod, R.id.tv_oldpwd, "wrong");
		type(mod, R.id.tv_renewpwd, "new5678");
		click(mod, R.id.btn_ok);
		waitToast("原密码错误");
		assertFalse(mod.isFinishing());
		assertEquals("pw1234", server.getPassword(BOSS));

		type(mod, R.id.tv_oldpwd, "pw1234");
		click(mod, R.id.btn_ok);
		// On success the screen finishes itself, after which the server holds the new password.
		assertTrue(waitFor(() -> mod.isFinishing()));
		assertEquals("new5678", server.getPassword(BOSS));
		// not remembered at login, so the new password is not kept on the device
		assertEquals("", SharedPreferencesUtil.getString(mod, CommKey.key_pwd_qdb));
		assertTrue(login(BOSS, "new5678"));
	}

	@Test
	public void settingsKeepCacheQualityAndMessageToggles() throws Exception {
		loggedIn();
		// A 2048-byte file in the media cache; 2048 / 1024 = 2, shown as 2.00KB.
		File cached = new File(FileUtil.getMediaCachePath(app()), "img.cache");
		Files.write(cached.toPath(), new byte[2048]);
		SettingActivity set = open(SettingActivity.class);
		assertEquals("2.00KB", text(set, R.id.size_tv));
		// Clearing deletes the file and resets the label to 0B.
		click(set, R.id.rl_setting_cleanbuffer);
		assertEquals("0B", text(set, R.id.size_tv));
		assertFalse(cached.exists());
		waitToast("清除缓存成功");

		SeekBar seek = (SeekBar) set.findViewById(R.id.seek);
		// Progress 0 is lifted to 1, so 1 is the lowest quality the bar keeps.
		seek.setProgress(0);
		assertEquals(1, seek.getProgress());
		seek.setProgress(4);
		assertEquals("拍照图片压缩:4", text(set, R.id.pic_tv));
		click(set, R.id.rl_setting_setmessage);
		// next returns the intent the click started; the message screen is opened from it and used
		// for the toggles below.
		SettingMessageActivity msg = open(next(set, SettingMessageActivity.class));
		close(set);
		// A fresh settings screen reads back 4, so the quality is stored and not only held by the
		// first screen.
		SettingActivity set2 = open(SettingActivity.class);
		assertEquals(4, ((SeekBar) set2.findViewById(R.id.seek)).getProgress());

		ToggleButton sound = (ToggleButton) msg.findViewById(R.id.voice_setting);
		ToggleButton speech = (ToggleButton) msg.findViewById(R.id.speech_setting);
		ToggleButton speaker = (ToggleButton) msg.findViewById(R.id.loudspeaker_setting);
		// Defaults on first open: sound on, speech off.
		assertTrue(sound.isChecked());
		assertFalse(speech.isChecked());
		// Each click flips one toggle; a second message screen then shows all three flipped, and
		// receiving new messages stays on.
		sound.performClick();
		speech.performClick();
		speaker.performClick();
		SettingMessageActivity msg2 = open(SettingMessageActivity.class);
		assertFalse(((ToggleButton) msg2.findViewById(R.id.voice_setting)).isChecked());
		assertTrue(((ToggleButton) msg2.findViewById(R.id.speech_setting)).isChecked());
		assertTrue(((ToggleButton) msg2.findViewById(R.id.loudspeaker_setting)).isChecked());
		assertTrue(((ToggleButton) msg2.findViewById(R.id.receive_new_message)).isChecked());
	}

	@Test
	public void logoutEndsSessionAndClosesScreens() {
		loggedIn();
		String session = SharedPreferencesUtil.readSessionid(app());
		SettingMainActivity me = open(SettingMainActivity.class);
		SettingActivity set = open(new Intent(me, SettingActivity.class));
		click(set, R.id.button_setting_exit);
		// Cancelling the exit question closes the dialog and leaves the server session alive.
		Dialog ask = dialog("您确定退出签到宝？");
		ask.findViewById(R.id.btn_cancel).performClick();
		assertFalse(ask.isShowing());
		assertTrue(server.isSessionActive(session));

		click(set, R.id.button_setting_exit);
		// Confirming finishes the settings screen and the profile tab it was opened from, ends the
		// session and empties the stored user id.
		confirm("您确定退出签到宝？");
		assertTrue(waitFor(() -> set.isFinishing()));
		assertTrue(me.isFinishing());
		assertFalse(server.isSessionActive(session));
		assertEquals("", SharedPreferencesUtil.readUserid(set));
	}

	@Test
	public void feedbackWithoutAndWithPhotos() throws Exception {
		loggedIn();
		FeedBackActivity fb = open(FeedBackActivity.class);
		// Empty text is refused before any request.
		click(fb, R.id.button_setting_submit);
		waitToast("请先输入反馈内容");
		type(fb, R.id.editview_feedback, "打卡很方便");
		click(fb, R.id.button_setting_submit);
		assertTrue(waitFor(() -> fb.isFinishing()));
		waitToast("提交成功，感谢您的反馈");
		// The server keeps feedback in arrival order; a text-only submit carries an empty picurl
		// array.
		JsonObject first = server.getFeedback().get(0);
		assertEquals("打卡很方便", first.get("remark").getAsString());
		assertEquals(0, first.getAsJsonArray("picurl").size());

		FeedBackActivity fb2 = open(FeedBackActivity.class);
		byte[] one = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		byte[] two = Files.readAllBytes(Paths.get("src/main/res/drawable/bg.png"));
		// takePhoto feeds these bytes into the grid as taken photos.
		takePhoto(fb2, R.id.gd_signdialog, one);
		takePhoto(fb2, R.id.gd_signdialog, two);
		GridView grid = (GridView) fb2.findViewById(R.id.gd_signdialog);
		// The grid shows one cell beyond the two photos.
		assertEquals(3, grid.getAdapter().getCount());
		type(fb2, R.id.editview_feedback, "附两张图");
		click(fb2, R.id.button_setting_submit);
		assertTrue(waitFor(() -> fb2.isFinishing()));
		JsonObject second = server.getFeedback().get(1);
		assertEquals("附两张图", second.get("remark").getAsString());
		assertEquals(2, second.getAsJsonArray("picurl").size());
		// Uploads keep their order and bytes: each picurl entry resolves on the server to the
		// exact file sent.
		assertArrayEquals(one, server.getUpload(second.getAsJsonArray("picurl").get(0).getAsString()));
		assertArrayEquals(two, server.getUpload(second.getAsJsonArray("picurl").get(1).getAsString()));
	}

	@Test
	public void feedbackPhotoUnsentOrRefusedStaysForTheNextSubmit() throws Exception {
		loggedIn();
		FeedBackActivity fb = open(FeedBackActivity.class);
		byte[] one = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		takePhoto(fb, R.id.gd_signdialog, one);
		type(fb, R.id.editview_feedback, "照片稍后送达");
		// the server unreachable, then one that has no session: each time the photo stays picked
		BackendServer up = server;
		// The port is reused so that the app, whose base URL does not change, reaches each
		// replacement server.
		int port = URI.create(up.getBaseUrl()).getPort();
		up.stop();
		// With the server stopped, the submit fails with the connection-failure string.
		click(fb, R.id.button_setting_submit);
		waitToast(app().getString(R.string.connect_failure));
		// A fresh server on the same port knows no session, so it answers with the expired-login
		// message.
		server = new BackendServer().start(port);
		click(fb, R.id.button_setting_submit);
		waitToast("登录已失效，请重新登录");
		// After the refusal, no dialog may be left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		server.stop();
		// The first server, restarted on the same port, accepts the submit with exactly one
		// picture, so the photo was neither dropped nor sent twice.
		server = up.start(port);
		click(fb, R.id.button_setting_submit);
		assertTrue(waitFor(() -> fb.isFinishing()));
		JsonArray pics = server.getFeedback().get(0).getAsJsonArray("picurl");
		assertEquals(1, pics.size());
		assertArrayEquals(one, server.getUpload(pics.get(0).getAsString()));
	}

	@Test
	public void adminInvitesMemberWhoThenJoins() {
		String code = loggedIn();
		AddUser add = open(AddUser.class);
		// Empty and malformed numbers are refused and the screen stays open.
		click(add, R.id.btn_ok);
		waitToast("请先输入您的手机号");
		type(add, R.id.tv_phone, "1370000");
		click(add, R.id.btn_ok);
		waitToast("手机号格式有误");
		assertFalse(add.isFinishing());
		type(add, R.id.tv_phone, "13700000003");
		click(add, R.id.btn_ok);
		assertTrue(waitFor(() -> add.isFinishing()));
		// The success message names the company code that the invited colleague must use.
		waitToast("邀请成功，请通知同事用企业码" + code + "加入");

		// the invited number joins with the company code
		CodeLoginActivity join = open(CodeLoginActivity.class);
		// fillAccount fills the join form with number, company code, name and password.
		fillAccount(join, "13700000003", code, "小李", "li1234");
		click(join, R.id.btn_ok);
		assertTrue(waitFor(() -> join.isFinishing()));
		// Joining leads to the sign-in tab, and the server lists the number as a member of the
		// company.
		next(join, SigninMainActivity.class);
		assertTrue(server.isMember(code, "13700000003"));
	}

	/**
	 * Returns a six-digit code unequal to the given one: 000000, unless the real code is 000000,
	 * in which case 111111.
	 */
	private static String wrong(String code) {
		return code.equals("000000") ? "111111" : "000000";
	}
}
