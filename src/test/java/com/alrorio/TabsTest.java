/*
 * Robolectric tests for the tab screens reached after login: the sign-in tab, the settings
 * (profile) tab, an older tab screen, and a separate screen that stores a phone number for the
 * agent part. Each test logs in through the inherited helpers, opens a screen and asserts on its
 * views, the activities it starts, the dialogs it shows and what reaches the stub server. Two
 * private helpers locate the update dialog by its content view and detect a screen's clock thread
 * by reflection; the lifecycle test uses the second to see clocks stop on destroy.
 */
package com.alrorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dravetec.my.activity.ModPhoneActivity;
import com.dravetec.my.activity.ModPwdActivity;
import com.dravetec.ydbg.activity.field.manager.FieldManagerActivity;
import com.dravetec.ydbg.activity.qiandao.SignListActivity;
import com.dravetec.ydbg.activity.qiandao.SignPoiListActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrador.AddUser;
import com.zalrador.MainActivity;
import com.zalrador.SettingMainActivity;
import com.zalrador.SigninMainActivity;
import com.zalrador.activity.MyWebView;
import com.zalrador.activity.my.FeedBackActivity;
import com.zalrador.activity.my.SettingActivity;
import com.zalrador.customer.CustomerManageActivity;
import com.zalrador.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The tab screens: sign-in tab, settings tab (profile), and the older tab screen and agent screen. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest extends ScreenTest {

	@Test
	public void signinTabShowsDateRunningClockAndOpensItsScreens() {
		loggedIn();
		SigninMainActivity tab = open(SigninMainActivity.class);

		Date now = new Date();
		// EEEE formats the full weekday name in the default locale, and the tab must match it.
		assertEquals(new SimpleDateFormat("EEEE").format(now), text(tab, R.id.txtweek));
		String day = new SimpleDateFormat("yyyy年MM月dd日").format(now);
		// The time line is the date, two spaces, then hh:mm:ss; waitFor allows time for the first
		// tick.
		assertTrue(waitFor(() -> text(tab, R.id.txttime).matches(day + "  \\d\\d:\\d\\d:\\d\\d")));
		String first = text(tab, R.id.txttime);
		// A later reading that differs shows the clock keeps updating.
		assertTrue("the clock runs", waitFor(() -> !text(tab, R.id.txttime).equals(first)));
		// the agent part learns the logged-in number
		assertEquals(BOSS, com.zalrador.agent.utils.SharedPreferencesUtil.readPhoneNum(tab));

		// byText finds a view by its label; each entry starts its own list screen.
		byText(tab, "签到记录").performClick();
		next(tab, SignListActivity.class);
		byText(tab, "外勤管理").performClick();
		next(tab, FieldManagerActivity.class);
		byText(tab, "签到点").performClick();
		next(tab, SignPoiListActivity.class);

		// Switching to the visit or settings tab replaces this tab, which finishes.
		click(tab, R.id.tv_Visit);
		next(tab, CustomerManageActivity.class);
		assertTrue(tab.isFinishing());
		SigninMainActivity tab2 = open(SigninMainActivity.class);
		click(tab2, R.id.layoutSetUpThe);
		next(tab2, SettingMainActivity.class);
		assertTrue(tab2.isFinishing());
	}

	@Test
	public void signinTabOffersUpdateOnlyForNewerVersion() {
		loggedIn();
		// the login sends "jiancha"; the server has no newer version
		SigninMainActivity tab = open(new Intent(app(), SigninMainActivity.class).putExtra("jiancha", "true"));
		// Idles 1.5 seconds on a condition that never holds, giving the version check time to
		// reply.
		Screens.idleUntil(() -> false, 1500);
		assertNull(updateDialog());

		// The third argument is an empty download address.
		server.setNewestVersion("1.0.1", "修复了若干问题", "");
		// Reopening with this extra makes the tab check again, now finding 1.0.1.
		open(new Intent(tab, SigninMainActivity.class).putExtra("更新", "更新"));
		assertTrue(waitFor(() -> updateDialog() != null));
		Dialog update = updateDialog();
		assertTrue(update.isShowing());
		assertEquals("修复了若干问题", text(update, R.id.content_tv));
		assertEquals("1.0.1", text(update, R.id.tv_verdesc));
		// no download address: OK says the update failed
		update.findViewById(R.id.btn_ok).performClick();
		assertFalse(update.isShowing());
		waitToast(tab.getString(R.string.app_update_fail));
	}

	@Test
	public void settingsTabShowsProfileByRole() {
		// company sets up a company for this boss and returns its code; a role-3 member is then
		// added.
		String code = company(BOSS, "pw1234", "老板");
		server.addMember(code, "13800000002", "pw2", "小王", "3");
		assertTrue(login(BOSS, "pw1234"));
		SettingMainActivity me = open(SettingMainActivity.class);
		assertEquals("老板", text(me, R.id.txt_Name));
		assertEquals("(超级管理员)", text(me, R.id.txt_Roleid));
		assertEquals("测试企业" + BOSS, text(me, R.id.txt_Company));
		assertEquals("企业码：" + code, text(me, R.id.txt_Companyid));
		assertEquals(View.VISIBLE, me.findViewById(R.id.layoutAddUser).getVisibility());
		assertEquals(View.VISIBLE, me.findViewById(R.id.layoutEntrance).getVisibility());

		// Logging in as the member replaces the stored login, so a new screen shows the member's
		// profile: no role label, no code, and no invite or admin entries.
		assertTrue(login("13800000002", "pw2"));
		SettingMainActivity staff = open(SettingMainActivity.class);
		assertEquals("小王", text(staff, R.id.txt_Name));
		assertEquals("", text(staff, R.id.txt_Roleid));
		assertEquals(View.GONE, staff.findViewById(R.id.txt_Companyid).getVisibility());
		assertEquals(View.GONE, staff.findViewById(R.id.layoutAddUser).getVisibility());
		assertEquals(View.GONE, staff.findViewById(R.id.layoutEntrance).getVisibility());
	}

	@Test
	public void settingsTabOpensItsScreens() {
		loggedIn();
		SettingMainActivity me = open(SettingMainActivity.class);
		// Each row starts one screen, read back with next.
		click(me, R.id.layoutModPhone);
		next(me, ModPhoneActivity.class);
		click(me, R.id.layoutChangePaw);
		next(me, ModPwdActivity.class);
		click(me, R.id.layoutMessage);
		next(me, SettingActivity.class);
		click(me, R.id.layoutFeedBack);
		next(me, FeedBackActivity.class);
		click(me, R.id.layoutAddUser);
		next(me, AddUser.class);

		click(me, R.id.layoutAbout);
		// The about page opens in the in-app web view with its title and a fixed address.
		MyWebView about = open(next(me, MyWebView.class));
		assertEquals(me.getString(R.string.aboutus_sjb), text(about, R.id.tv_webview_title));
		assertEquals("http://www.company.example/", shadowOf((WebView) about.findViewById(R.id.webview)).getLastLoadedUrl());
		click(me, R.id.layoutEntrance);
		MyWebView admin = open(next(me, MyWebView.class));
		assertEquals("签到宝后台", text(admin, R.id.tv_webview_title));
		// The admin page URL carries the current session id as a query parameter.
		assertEquals("http://admin.company.example/appAdmin?sessionid=" + SharedPreferencesUtil.readSessionid(me),
				shadowOf((WebView) admin.findViewById(R.id.webview)).getLastLoadedUrl());

		// As on the sign-in tab, switching tabs finishes this one.
		click(me, R.id.tv_SignIn);
		next(me, SigninMainActivity.class);
		assertTrue(me.isFinishing());
		SettingMainActivity me2 = open(SettingMainActivity.class);
		click(me2, R.id.layoutVisit);
		next(me2, CustomerManageActivity.class);
		assertTrue(me2.isFinishing());
	}

	@Test
	public void settingsTabChecksVersion() {
		loggedIn();
		SettingMainActivity me = open(SettingMainActivity.class);
		// With no newer version on the server, the check shows a toast and no dialog.
		byText(me, "检查更新").performClick();
		waitToast("已是新版本");
		assertNull(updateDialog());

		// The download address is port 1 on the loopback host; the test cancels before any
		// download.
		server.setNewestVersion("2.0.0", "全新界面", "http://127.0.0.1:1/app.apk");
		byText(me, "检查更新").performClick();
		assertTrue(waitFor(() -> updateDialog() != null));
		Dialog update = updateDialog();
		assertEquals("全新界面", text(update, R.id.content_tv));
		assertEquals("2.0.0", text(update, R.id.tv_verdesc));
		waitToast("发现新版本2.0.0");
		update.findViewById(R.id.btn_cancel).performClick();
		assertFalse(update.isShowing());
	}

	@Test
	public void settingsTabChangesAvatar() throws Exception {
		loggedIn();
		SettingMainActivity me = open(SettingMainActivity.class);
		String photo = "src/main/res/drawable/icon.png";
		// uploadLogo is called directly with a file path, skipping the picker.
		me.uploadLogo(photo);
		// The server's face URL stays empty until the upload is stored.
		assertTrue(waitFor(() -> !server.getFaceUrl(BOSS).isEmpty()));
		String face = server.getFaceUrl(BOSS);
		assertArrayEquals(Files.readAllBytes(Paths.get(photo)), server.getUpload(face));
		waitToast("头像修改成功");
		assertEquals(face, SharedPreferencesUtil.getMyFaceUrl(me));
		// the new face is fetched and shown
		assertTrue(waitFor(() -> {
			// Memory cache keys begin with the image URL followed by size details, so a key with
			// the new URL as prefix means the image was fetched.
			for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
				if (key.startsWith(face)) {
					return true;
				}
			}
			return false;
		}));
		// it stays after the screen is opened again
		SettingMainActivity again = open(SettingMainActivity.class);
		assertEquals(face, SharedPreferencesUtil.getMyFaceUrl(again));
	}

	@Test
	public void olderTabScreenRunsItsClockAndTabs() {
		loggedIn();
		MainActivity main = open(MainActivity.class);
		// The clock text appears after its first tick.
		assertTrue(waitFor(() -> text(main, R.id.txttime).length() > 0));
		// The go-time line is two-digit hours and minutes around a spaced colon.
		assertTrue(text(main, R.id.txtGoTime).matches("\\d\\d : \\d\\d"));
		// The screen registers itself as the static instance.
		assertEquals(main, MainActivity.getInstance());
		// A first back press only warns and keeps the screen open.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitToast("再按一次退出程序");
		assertFalse(main.isFinishing());

		click(main, R.id.tv_SetUpThe);
		next(main, SettingMainActivity.class);
		assertTrue(main.isFinishing());
		MainActivity main2 = open(MainActivity.class);
		click(main2, R.id.layoutVisit);
		next(main2, CustomerManageActivity.class);
	}

	@Test
	public void tabClocksStopWhenTheirScreensAreDestroyed() {
		loggedIn();
		// Both tab screens are checked in the same way.
		for (Activity tab : new Activity[] { open(SigninMainActivity.class), open(MainActivity.class) }) {
			assertTrue(clockRuns(tab));
			// destroyed by the system without finishing, as when the device turns
			Screens.controllerOf(tab).pause().stop().destroy();
			// The clock thread must end even though finish was never called, so its end is tied to
			// destroy.
			assertTrue(waitFor(() -> !clockRuns(tab)));
		}
	}

	/** Whether a clock thread of this screen is still alive. */
	private static boolean clockRuns(Activity tab) {
		// Matches threads by the screen's inner class name TimeThread, then reads this$0, the
		// field a non-static inner class keeps to its outer instance, so only this very screen's
		// clock counts.
		try {
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getClass().getName().equals(tab.getClass().getName() + "$TimeThread")) {
					Field outer = t.getClass().getDeclaredField("this$0");
					outer.setAccessible(true);
					if (outer.get(t) == tab) {
						return true;
					}
				}
			}
			return false;
		} catch (ReflectiveOperationException e) {
			// A missing this$0 field fails the test instead of reporting that no clock runs.
			throw new AssertionError(e);
		}
	}

	@Test
	public void agentScreenKeepsValidNumberOnly() {
		com.example.testagent.MainActivity agent = open(com.example.testagent.MainActivity.class);
		// A three-digit number is refused and nothing is stored.
		type(agent, R.id.mobile_et, "123");
		byText(agent, "保存").performClick();
		waitToast("手机号码不合法");
		assertEquals("", com.zalrador.agent.utils.SharedPreferencesUtil.readPhoneNum(agent));

		type(agent, R.id.mobile_et, "13912345678");
		byText(agent, "保存").performClick();
		assertEquals("13912345678", com.zalrador.agent.utils.SharedPreferencesUtil.readPhoneNum(agent));
		// An emptied field is refilled from storage after leaving and returning, so the stored
		// number changes only through a save.
		type(agent, R.id.mobile_et, "");
		leaveAndReturn(agent);
		assertEquals("13912345678", text(agent, R.id.mobile_et));
	}

	/** The update dialog (check_version_dialog), or null when none was shown. */
	private static Dialog updateDialog() {
		// Returns the first shown dialog found with a content_tv view.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.content_tv) != null) {
				return d;
			}
		}
		return null;
	}
}
