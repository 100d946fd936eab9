/*
 * Robolectric tests for the home and profile fragments inside FragmentHostActivity, and for the
 * meeting QR-code list, run against the stub BackendServer that ScreenTest starts before each
 * test. Each test seeds the server with ads, modules, members or meetings through small helpers
 * and logs in through the login screen. It then opens the host with the profile flag and runs the
 * main looper, using waitFor or Screens.idleFor, until the screen shows the server's answer.
 * Screens a click asks for are mostly checked by their intent alone; open starts one only when its
 * content is needed.
 */
package com.alrorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dravetec.activity.addr.SelectPhoneBookActivity;
import com.dravetec.db.SQLiteManager;
import com.dravetec.fragment.FragmentHostActivity;
import com.dravetec.fragment.FragmentMain_Sign;
import com.dravetec.fragment.FragmentProfile_Sign;
import com.dravetec.my.activity.ModPhoneActivity;
import com.dravetec.my.activity.ModPwdActivity;
import com.dravetec.my.activity.MyQrcodeFragment;
import com.dravetec.my.activity.QrcodeListActivity;
import com.google.gson.JsonObject;
import com.zalrador.activity.AboutUsActivity;
import com.zalrador.activity.MyWebView;
import com.zalrador.activity.my.FeedBackActivity;
import com.zalrador.activity.my.SettingActivity;
import com.zalrador.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.simple.eventbus.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

/** The home and profile fragments (in FragmentHostActivity), the ad banner, my meetings' QR codes. */
@RunWith(RobolectricTestRunner.class)
public class HomeProfileTest extends ScreenTest {

	@Test
	public void bannerShowsAdsTurnsByItselfAndOpensTheTappedOne() {
		loggedIn();
		// The first URL has no scheme and the second has spaces around it; the expected set below
		// has them as an http URL and a trimmed https one, so the banner normalises both before
		// opening.
		ad("春季活动", "www.ad.example/spring");
		ad("新功能", " https://ad.example/new ");
		FragmentMain_Sign home = host(false);
		ViewPager pager = (ViewPager) home.getView().findViewById(R.id.viewPager);
		// the placeholder page between two end copies, then both ads between two end copies
		assertTrue(waitFor(() -> pager.getAdapter().getCount() == 4));
		assertEquals(View.VISIBLE, home.getView().findViewById(R.id.dot).getVisibility());
		// Item 0 is an end copy, so the pager starts on 1, the first real ad.
		assertEquals(1, pager.getCurrentItem());
		// Moving the looper's clock 5100 ms allows one automatic turn, from the first ad to the
		// second.
		Screens.idleFor(5100);
		assertEquals(2, pager.getCurrentItem());
		// Another 3000 ms reaches item 3, the copy of the first ad, after which the pager lands on
		// 1 again.
		Screens.idleFor(3000);
		assertEquals("the end copy jumps back to the first ad", 1, pager.getCurrentItem());

		Set<String> opened = new HashSet<>();
		// Only the pages the pager has laid out are children. End copies open the same ad as the
		// page they copy, so the set merges them and checks that both ads were opened and nothing
		// else was.
		for (int i = 0; i < pager.getChildCount(); i++) {
			pager.getChildAt(i).performClick();
			// next asserts that MyWebView was asked for and takes that intent, so the next click's
			// intent is the one read after it.
			Intent web = next(home.getActivity(), MyWebView.class);
			opened.add(web.getStringExtra("URL") + " " + web.getStringExtra("TITLE"));
		}
		Set<String> ads = new HashSet<>();
		ads.add("http://www.ad.example/spring 春季活动");
		ads.add("https://ad.example/new 新功能");
		assertEquals(ads, opened);

		// coming back to the foreground reloads the ads, without doubling them
		ad("第三条", "ad.example/3");
		// Posting to the tag isAppOnForeground through the simple EventBus has the same effect as
		// the app returning to the foreground.
		EventBus.getDefault().post("", "isAppOnForeground");
		// Five pages are three ads plus two end copies; a list appended to the old one would give
		// more.
		assertTrue(waitFor(() -> pager.getAdapter().getCount() == 5));
		// once the screen is closed the banner turns no more
		close(home.getActivity());
		int last = pager.getCurrentItem();
		// 9000 ms is longer than the two turns seen above, so an unchanged item shows the
		// destroyed screen's timer no longer runs.
		Screens.idleFor(9000);
		assertEquals(last, pager.getCurrentItem());
	}

	@Test
	public void modulesAreCachedAndNoAdsKeepThePlaceholderBanner() {
		loggedIn();
		JsonObject module = new JsonObject();
		module.addProperty("name", "会议管理");
		module.addProperty("isvisible", 1);
		server.addItem("modules", module);
		FragmentMain_Sign home = host(false);
		// String.valueOf turns a not-yet-saved null into the text "null", so the check simply
		// fails until the modules answer is stored.
		assertTrue(waitFor(() -> String.valueOf(SharedPreferencesUtil.getMainModules(app())).contains("会议管理")));
		// the empty ad list, asked before the modules, leaves the placeholder page between its two end copies
		ViewPager pager = (ViewPager) home.getView().findViewById(R.id.viewPager);
		// idleUntil returns false only if the count stayed at 3 for the whole second.
		assertFalse(Screens.idleUntil(() -> pager.getAdapter().getCount() != 3, 1000));
	}

	@Test
	public void addShowsForSuperAdminsAndAdminsEvenAfterHideAndShow() {
		// BOSS creates the company and is its super administrator; the two added members carry the
		// role values "2" and "3".
		String code = company(BOSS, "pw1234", "老板");
		server.addMember(code, "13800000002", "pw1234", "管理员", "2");
		server.addMember(code, "13800000003", "pw1234", "员工", "3");
		// The member with role "2" sees the add icon and the one with role "3" does not, each
		// checked after a hide and show.
		assertEquals(View.VISIBLE, addOnHome("13800000002"));
		assertEquals(View.GONE, addOnHome("13800000003"));
	}

	@Test
	public void addStaysHiddenWhileNoRowOfTheMemberIsKept() {
		// Nothing is logged in here, so the member's own row is not in SQLite and the icon stays
		// hidden.
		FragmentMain_Sign home = host(false);
		assertEquals(View.GONE, home.getView().findViewById(R.id.iv_add).getVisibility());
	}

	@Test
	public void expiredSessionKeepsThePlaceholderBannerAndTheCachedModules() {
		loggedIn();
		ad("春季活动", "ad.example/spring");
		String cached = "{\"resid\":0,\"data\":[{\"name\":\"考勤\"}]}";
		// The module cache is filled before the screen opens, so the assert at the end can tell
		// whether any answer overwrote it.
		SharedPreferencesUtil.saveMainModules(app(), cached);
		SharedPreferencesUtil.saveQdbPhoneNum(app(), BOSS, "ended", SharedPreferencesUtil.readUserid(app()), "", "", "", false, "1");
		FragmentMain_Sign home = host(false);
		ViewPager pager = (ViewPager) home.getView().findViewById(R.id.viewPager);
		// waitFor returning false means the placeholder banner stayed at three pages for the full
		// WAIT of ten seconds.
		assertFalse(waitFor(() -> pager.getAdapter().getCount() != 3));
		assertEquals(View.GONE, home.getView().findViewById(R.id.dot).getVisibility());
		assertEquals(cached, SharedPreferencesUtil.getMainModules(app()));
	}

	@Test
	public void profileShowsTheStoredUser() {
		String code = company(BOSS, "pw1234", "老板");
		// addDepartment returns the new department's id, which becomes BOSS's department; the name
		// label then ends with it.
		server.setDepartment(code, BOSS, server.addDepartment(code, "销售部", 0));
		assertTrue(login(BOSS, "pw1234"));
		FragmentProfile_Sign me = host(true);
		View v = me.getView();
		assertEquals("姓名:老板 销售部", text(v, R.id.tv_account_name));
		assertEquals("公司代码:" + code, text(v, R.id.tv_company_code));
		assertEquals("公司:测试企业" + BOSS, text(v, R.id.tv_company));
		assertEquals("手机:" + BOSS, text(v, R.id.tv_account_phoneNumber));
		assertEquals("老板", SharedPreferencesUtil.getMyUserName(app()));
	}

	@Test
	public void avatarFromCameraCroppedUploadedAndChanged() throws Exception {
		loggedIn();
		// The camera path needs mounted external storage; without it the picture choice could not
		// go on to the camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FragmentProfile_Sign me = host(true);
		Activity host = me.getActivity();
		me.getView().findViewById(R.id.account_userImg).performClick();
		popup().getContentView().findViewById(R.id.btn_camera).performClick();
		Intent camera = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera gets no data intent, matching a capture that is written to a file rather than
		// returned.
		shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bundle cropped = new Bundle();
		// The crop screen hands back a 120 by 120 bitmap under the "data" extra.
		cropped.putParcelable("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888));
		shadowOf(host).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtras(cropped));

		waitToast("头像修改成功");
		String face = server.getFaceUrl(BOSS);
		// The bytes of tmp1.jpg in external storage must equal what the server stored under the
		// new face URL, so the cropped image is saved there and uploaded unchanged.
		assertArrayEquals(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "tmp1.jpg").toPath()),
				server.getUpload(face));
		assertEquals(face, SharedPreferencesUtil.getMyFaceUrl(app()));
	}

	@Test
	public void avatarUploadRefusedOrUnreachableSaysSo() throws Exception {
		loggedIn();
		FragmentProfile_Sign me = host(true);
		// createTempFile makes an empty file, which the server refuses.
		File empty = File.createTempFile("face", ".jpg");
		me.uploadLogo(empty.getPath());
		waitToast("没有收到文件");
		// With the server stopped, the second upload cannot connect at all.
		server.stop();
		me.uploadLogo(empty.getPath());
		waitToast("连接服务器失败");
		// Neither attempt succeeded, so BOSS still has no face URL.
		assertEquals("", server.getFaceUrl(BOSS));
	}

	@Test
	public void profileEntriesOpenTheirScreens() {
		loggedIn();
		FragmentProfile_Sign me = host(true);
		Activity host = me.getActivity();
		View v = me.getView();
		// Each click is checked before the next, since next takes the intents in the order they
		// were started.
		v.findViewById(R.id.rl_fragmentprofile_set).performClick();
		next(host, SettingActivity.class);
		v.findViewById(R.id.rl_fragmentprofile_mobilesigh).performClick();
		next(host, ModPhoneActivity.class);
		v.findViewById(R.id.rl_fragmentprofile_modpwd).performClick();
		next(host, ModPwdActivity.class);
		v.findViewById(R.id.rl_fragmentprofile_feedback).performClick();
		next(host, FeedBackActivity.class);
		v.findViewById(R.id.rl_fragmentprofile_qrcode).performClick();
		next(host, QrcodeListActivity.class);
		v.findViewById(R.id.rl_fragmentprofile_aboutus).performClick();
		// AboutUsActivity is started for real, because its version label is filled in only when
		// the screen is created.
		AboutUsActivity about = open(next(host, AboutUsActivity.class));
		assertTrue(text(about, R.id.tv_version).startsWith("签到宝 "));
		// the address-book picker, in multi-select mode
		v.findViewById(R.id.iv_add).performClick();
		// getIntExtra returns 0 when the extra is missing, so 1 proves the multi-select mode was
		// passed.
		assertEquals(1, next(host, SelectPhoneBookActivity.class).getIntExtra("mode", 0));
	}

	@Test
	public void exitAsksThenLogsOutAndClosesTheScreens() {
		loggedIn();
		// A second screen is opened so the test can check that logging out finishes other screens
		// too.
		AboutUsActivity tab = open(AboutUsActivity.class);
		FragmentProfile_Sign me = host(true);
		me.getView().findViewById(R.id.btn_exit).performClick();
		Dialog ask = dialog("您确定退出手机办？");
		// Cancel only closes the dialog; the other screen must still be running.
		ask.findViewById(R.id.btn_cancel).performClick();
		assertFalse(ask.isShowing());
		assertFalse(tab.isFinishing());

		me.getView().findViewById(R.id.btn_exit).performClick();
		confirm("您确定退出手机办？");
		assertTrue(tab.isFinishing());
		assertTrue(me.getActivity().isFinishing());
		// Logging out clears the stored user id to an empty string.
		assertEquals("", SharedPreferencesUtil.readUserid(app()));
	}

	@Test
	public void myMeetingsShowTheirQrCodesAndOneOpensBig() throws Exception {
		loggedIn();
		// meeting returns the server's id for the item, which differs from the meetingID field
		// "12".
		int id = meeting("季度会", "三楼会议室", "abc");
		QrcodeListActivity list = open(QrcodeListActivity.class);
		View row = row(rows(list, R.id.lv_qrcode, 1), 0);
		assertEquals("季度会", text(row, R.id.meeting_name_tv));
		assertEquals("三楼会议室", text(row, R.id.meeting_add_tv));
		// The helper's fixed start and end times are shown as month-day hour:minute, joined by 到.
		assertEquals("12-20 09:00到12-20 11:00", text(row, R.id.meeting_date_tv));
		// The QR text joins the meetingID, the server's item id and the qrcode field.
		String payload = "meetingsign:12:" + id + ":abc";
		assertEquals(payload, decode(row.findViewById(R.id.qrcode_im).getBackground()));
		assertEquals(View.GONE, list.findViewById(R.id.not_data_ll).getVisibility());

		row.findViewById(R.id.qrcode_im).performClick();
		MyQrcodeFragment big = open(next(list, MyQrcodeFragment.class));
		assertEquals(payload, decode(big.findViewById(R.id.big_im).getBackground()));
		// Tapping the big image's layout closes that screen.
		click(big, R.id.show_big_image_layout);
		assertTrue(big.isFinishing());
		// once the meeting is gone, coming back shows the empty note
		server.removeItem("meetings", id);
		// Leaving and returning runs restart and resume, which fetches the meetings again.
		leaveAndReturn(list);
		assertTrue(waitFor(() -> list.findViewById(R.id.not_data_ll).getVisibility() == View.VISIBLE));
	}

	@Test
	public void noMeetingsShowsTheEmptyNote() {
		loggedIn();
		QrcodeListActivity list = open(QrcodeListActivity.class);
		assertTrue(waitFor(() -> list.findViewById(R.id.not_data_ll).getVisibility() == View.VISIBLE));
		assertEquals(View.GONE, list.findViewById(R.id.lv_qrcode).getVisibility());
		// The loading dialog shown while fetching must be closed once the empty answer arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void offlineMeetingsToastAndCloseTheLoadingDialog() {
		loggedIn();
		// With no active network the list cannot reach the server and shows its network toast.
		offline();
		open(QrcodeListActivity.class);
		waitToast("网络不给力，请检查网络设置");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The fragment that the app's FragmentHostActivity shows, started as the system would. */
	@SuppressWarnings("unchecked")
	private <F extends Fragment> F host(boolean profile) {
		// KEY_PROFILE chooses the fragment: true gives the profile and false the home one.
		FragmentActivity host = open(new Intent(app(), FragmentHostActivity.class).putExtra(FragmentHostActivity.KEY_PROFILE, profile));
		// The cast is unchecked, so the type of the caller's variable picks F; a mismatch fails as
		// a ClassCastException where the result is assigned.
		return (F) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** iv_add's visibility on the home fragment for this member, after it is hidden and shown again. */
	private int addOnHome(String mobile) {
		assertTrue(login(mobile, "pw1234"));
		String me = SharedPreferencesUtil.readUserid(app());
		// The test waits until the member's own row is saved in SQLite, because the add icon stays
		// hidden while no row is kept.
		assertTrue(waitFor(() -> SQLiteManager.getInstance().getPhoneBookInfoByID(me) != null));
		FragmentMain_Sign home = host(false);
		int shown = home.getView().findViewById(R.id.iv_add).getVisibility();
		// commitNow runs the hide and then the show at once, so the fragment's hidden-state
		// handling runs before the visibility is read again.
		home.getFragmentManager().beginTransaction().hide(home).commitNow();
		home.getFragmentManager().beginTransaction().show(home).commitNow();
		assertEquals(shown, home.getView().findViewById(R.id.iv_add).getVisibility());
		return shown;
	}

	private void ad(String content, String weburl) {
		JsonObject ad = new JsonObject();
		// Each ad's picture points to a path on the stub server, so the banner can load its image
		// without any outside network.
		ad.addProperty("picurl", server.getBaseUrl() + "/upload/files/none.png");
		ad.addProperty("content", content);
		ad.addProperty("weburl", weburl);
		server.addItem("ads", ad);
	}

	private int meeting(String name, String address, String qrcode) {
		JsonObject m = new JsonObject();
		// Every meeting made here has the same meetingID; only the id the server assigns tells
		// them apart.
		m.addProperty("meetingID", "12");
		m.addProperty("meetingname", name);
		m.addProperty("datestart", "2026-12-20 09:00:00");
		m.addProperty("dateend", "2026-12-20 11:00:00");
		m.addProperty("address", address);
		m.addProperty("qrcode", qrcode);
		return server.addItem("meetings", m);
	}
}
