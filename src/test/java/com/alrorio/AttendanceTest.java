/*
 * Drives the attendance and field-staff screens under Robolectric against the backend server
 * inherited from ScreenTest. Each test logs in or builds a company with members, sets the reported
 * place through the location.* system properties, and signs in or out through NewSignInActivity.
 * It then opens list, audit, check-point or map screens and compares their views with the records
 * the server holds. The helpers at the end create places, sign records and staff, force a refused
 * reload, and read markers, labels, info windows and zoom off a map. clearPlace runs after each
 * test because the properties are JVM-wide and would otherwise carry into the next test.
 */
package com.alrorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.dravetec.ydbg.activity.field.manager.FieldManagerActivity;
import com.dravetec.ydbg.activity.field.manager.SignOutLocationActivity;
import com.dravetec.ydbg.activity.field.manager.SignOutLocationMapActivity;
import com.dravetec.ydbg.activity.qiandao.NewSignActivity;
import com.dravetec.ydbg.activity.qiandao.NewSignPoiActivity;
import com.dravetec.ydbg.activity.qiandao.SignExamineActivity;
import com.dravetec.ydbg.activity.qiandao.SignListActivity;
import com.dravetec.ydbg.activity.qiandao.SignMainActivity;
import com.dravetec.ydbg.activity.qiandao.SignPoiListActivity;
import com.google.gson.JsonObject;
import com.zalrador.MainActivity;
import com.zalrador.NewSignInActivity;
import com.zalrador.SigninMainActivity;
import com.zalrador.activity.MyWebView;
import com.zalrador.image.pager.ImagePagerActivity;
import com.zalrador.message.activity.BaiduMapActivity;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Attendance (sign in and out, sign records, audit, check points) and field staff on the map. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest extends ScreenTest {

	/**
	 * Phone numbers of the extra members that tests add to a company; both log in with the
	 * inherited PW.
	 */
	static final String STAFF = "13800000002", STAFF2 = "13800000003";
	/**
	 * List view ids passed to rows(), pull() and findViewById: sign records, check points, one
	 * person's locations and the field-staff list.
	 */
	static final int SIGNS = R.id.listview_signpoi, POINTS = R.id.listview_logtrends, PLACES = R.id.listview_loaction,
			STAFF_LIST = R.id.listview_phone_book;

	/**
	 * Removes the three place properties that here() sets, so the next test starts with no
	 * reported place.
	 */
	@After
	public void clearPlace() {
		for (String key : new String[] { "location.lat", "location.lng", "location.addr" }) {
			System.clearProperty(key);
		}
	}

	/**
	 * Signs in with a photo and a note and checks the stored record field by field, including the
	 * uploaded bytes. It then signs out and checks the two state icons on the main screen and the
	 * list order. Finally it shows that another member logging in on the same phone sees no sign
	 * state.
	 */
	@Test
	public void signInAndOutSendThePlaceAndPhotoAndSetTheState() throws Exception {
		String code = loggedIn();
		SigninMainActivity tab = open(SigninMainActivity.class);
		// The sign-in screen shows this address and sends these coordinates; the joined assertion
		// below expects exactly 珞瑜路1号, 30.51 and 114.41.
		here("珞瑜路1号", 30.51, 114.41);
		byText(tab, "上班签到").performClick();
		NewSignInActivity in = (NewSignInActivity) Screens.next(tab);
		assertEquals("签到", text(in, R.id.tv_title));
		assertTrue(waitFor(() -> text(in, R.id.tv_address).equals("珞瑜路1号")));
		// The app's own icon file serves as the photo so the server's stored upload can be
		// compared byte for byte.
		byte[] photo = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		takePhoto(in, R.id.gv_photo, photo);
		type(in, R.id.et_content, "准时到");
		click(in, R.id.btn_sure);
		assertTrue(waitFor(in::isFinishing));
		waitToast("签到成功");
		// Item 0 is the first sign record the server stored, the sign-in; the sign-out is only
		// added later in this test.
		JsonObject rec = server.getItems("sign").get(0);
		assertEquals("签到|准时到|珞瑜路1号|30.51|114.41", rec.get("atype").getAsString() + "|" + rec.get("content").getAsString() + "|"
				+ rec.get("uposition").getAsString() + "|" + rec.get("lat").getAsString() + "|" + rec.get("lng").getAsString());
		assertArrayEquals(photo, server.getUpload(rec.getAsJsonArray("picurl").get(0).getAsString()));
		// After a sign-in the stored sign-off flag reads false.
		assertFalse(SharedPreferencesUtil.getSignOff(app()));

		byText(tab, "下班签退").performClick();
		NewSignInActivity out = (NewSignInActivity) Screens.next(tab);
		assertTrue(waitFor(() -> text(out, R.id.tv_address).equals("珞瑜路1号")));
		click(out, R.id.btn_sure);
		assertTrue(waitFor(out::isFinishing));
		// With both a sign-in and a sign-out done for this member, both icons on the main screen
		// carry their second drawable.
		MainActivity main = open(MainActivity.class);
		assertEquals(R.drawable.gowork2, bg(main.findViewById(R.id.imagegoWork)));
		assertEquals(R.drawable.offwork2, bg(main.findViewById(R.id.imageoffWork)));
		// Newest first: row 0 is the sign-out, and row 1 is the earlier sign-in that holds the
		// note.
		ListView lv = rows(open(SignListActivity.class), SIGNS, 2);
		assertEquals("签退|准时到", text(row(lv, 0), R.id.tv_signtype) + "|" + text(row(lv, 1), R.id.tv_content));
		// another member on this phone has not signed
		server.addMember(code, STAFF, PW, "李四", "3");
		assertTrue(login(STAFF, PW));
		// The first member's sign state does not carry over to this login: the icon has no
		// background at all.
		assertNull(open(MainActivity.class).findViewById(R.id.imagegoWork).getBackground());
	}

	/**
	 * Eleven records against a page of ten. Pull-up loads the eleventh. Pull-down after a new sign
	 * reloads only the first page. A reload refused for an ended session empties the list.
	 */
	@Test
	public void signListPagesWithPullUpAndPullDown() {
		loggedIn();
		// Longitudes run from 114.01 to 114.11 so each record has its own position; only the
		// addresses are checked.
		for (int i = 1; i <= 11; i++) {
			sign("签到", "地点" + i, 30, 114 + i / 100.0);
		}
		SignListActivity list = open(SignListActivity.class);
		ListView lv = rows(list, SIGNS, 10);
		// The newest record, 地点11, is the top row.
		assertEquals("地点11", text(row(lv, 0), R.id.tv_address));
		// each row's toggle expands that row
		View first = row(lv, 0), second = row(lv, 1);
		click(first, R.id.ll_develop);
		click(second, R.id.ll_develop);
		assertEquals("收起|收起", text(first, R.id.tv_develop) + "|" + text(second, R.id.tv_develop));
		// false means pull-up, which fetches the next page: the one remaining record makes 11
		// rows, and the oldest, 地点1, lands last.
		pull(list.findViewById(R.id.listview_signpoi), false);
		rows(list, SIGNS, 11);
		assertEquals("地点1", text(row(lv, 10), R.id.tv_address));
		sign("签退", "地点12", 30, 114.2);
		// true means pull-down. Twelve records now exist but the adapter ends with 10, so a
		// refresh replaces the rows instead of appending to them.
		pull(list.findViewById(R.id.listview_signpoi), true);
		assertTrue(waitFor(() -> text(row(lv, 0), R.id.tv_address).equals("地点12")));
		assertEquals(10, lv.getAdapter().getCount());
		sessionEndsAndReturn(list);
		// The refused reload leaves the list with no rows.
		assertEquals(0, lv.getCount());
	}

	/**
	 * Signs by a member and by the boss. A rightward drag opens the member list on the left, and
	 * picking a member filters the records to that member's signs.
	 */
	@Test
	public void signListFiltersByMember() {
		String code = company(BOSS, PW, "老板");
		server.addMember(code, STAFF, PW, "小王", "3");
		assertTrue(login(STAFF, PW));
		sign("签到", "仓库", 30, 114);
		assertTrue(login(BOSS, PW));
		sign("签到", "总部", 31, 115);
		SignListActivity list = open(SignListActivity.class);
		rows(list, SIGNS, 2);
		ListView left = (ListView) list.findViewById(R.id.lv_left);
		assertEquals(View.GONE, left.getVisibility());
		// A 300-pixel horizontal drag on the gesture layout reveals the hidden left list.
		drag(list.findViewById(R.id.gesture_layout), 300, 0);
		assertEquals(View.VISIBLE, left.getVisibility());
		// Three entries for two people; the entry at position 2 is the one that filters to 小王.
		assertEquals(3, left.getAdapter().getCount());
		// color_ll has one child for each of the two people.
		assertEquals(2, ((ViewGroup) list.findViewById(R.id.color_ll)).getChildCount());
		left.performItemClick(left.getAdapter().getView(2, null, left), 2, 2);
		ListView lv = rows(list, SIGNS, 1);
		assertEquals("小王|仓库", text(row(lv, 0), R.id.tv_creatname) + "|" + text(row(lv, 0), R.id.tv_address));
		// the members are loaded once
		leaveAndReturn(list);
		// After returning, the filter still holds with one row, and color_ll still has two
		// children rather than four.
		rows(list, SIGNS, 1);
		assertEquals(2, ((ViewGroup) list.findViewById(R.id.color_ll)).getChildCount());
	}

	/**
	 * A sign with a place and a photo. Tapping the row opens BaiduMapActivity at the sign's
	 * coordinates with one marker. Tapping the photo opens the image pager on the uploaded URL.
	 */
	@Test
	public void signRowOpensItsPlaceOnTheMapAndItsImages() throws Exception {
		loggedIn();
		here("光谷广场", 30.5, 114.4);
		NewSignInActivity in = open(new Intent(app(), NewSignInActivity.class).putExtra("sendType", "签到"));
		assertTrue(waitFor(() -> text(in, R.id.tv_address).equals("光谷广场")));
		takePhoto(in, R.id.gv_photo, Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
		click(in, R.id.btn_sure);
		assertTrue(waitFor(in::isFinishing));
		SignListActivity list = open(SignListActivity.class);
		ListView lv = rows(list, SIGNS, 1);
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent map = next(list, BaiduMapActivity.class);
		// Both extras are checked through their sum, 30.5 + 114.4 = 144.9, within 1e-9; a missing
		// extra would count as 0 and fail the check.
		assertEquals(30.5 + 114.4, map.getDoubleExtra("latitude", 0) + map.getDoubleExtra("longitude", 0), 1e-9);
		// The map opened from the intent shows exactly one ImageView overlay, the marker.
		assertEquals(1, overlays(open(map), ImageView.class).size());

		GridView grid = (GridView) row(lv, 0).findViewById(R.id.gridview_logtr);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Intent pager = next(list, ImagePagerActivity.class);
		String url = server.getItems("sign").get(0).getAsJsonArray("picurl").get(0).getAsString();
		assertArrayEquals(new String[] { url }, pager.getStringArrayExtra("image_urls"));
		// The pager's indicator reads first of one image.
		assertEquals("1/1", text(open(pager), R.id.indicator));
	}

	/**
	 * Two records. The older row (row 1, the sign-in) gets a sign audit with a chosen time and
	 * reason. The newer row (row 0, the sign-out) gets an overtime audit whose time section is
	 * hidden. A later audit shows the saved history.
	 */
	@Test
	public void auditAndOvertimeShowAsAuditedInTheList() {
		loggedIn();
		sign("签到", "总部", 30, 114);
		sign("签退", "总部", 30, 114);
		SignListActivity list = open(SignListActivity.class);
		ListView lv = rows(list, SIGNS, 2);
		assertEquals(R.drawable.sign_no_examine, bg(row(lv, 1).findViewById(R.id.iv_examine)));
		click(row(lv, 1), R.id.iv_examine);
		SignExamineActivity audit = (SignExamineActivity) Screens.next(list);
		assertEquals("签到审核", text(audit, R.id.sign_title_tv));
		click(audit, R.id.btn_sure);
		// Submitting before a time is chosen is refused with a toast.
		waitToast("请先选择签到时间");
		click(audit, R.id.tv_startdate);
		// The time picker opens as a dialog with hour and minute wheels; items 12 and 30 give
		// 12:30.
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.hour)).setCurrentItem(12);
		((WheelView) wheel.findViewById(R.id.min)).setCurrentItem(30);
		wheel.findViewById(R.id.btn_time_confirm).performClick();
		// reopened, the picker starts at the chosen 24-hour time
		click(audit, R.id.tv_startdate);
		// Confirming again without turning the wheels must keep 12:30, which the pattern below
		// checks.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_time_confirm).performClick();
		String time = text(audit, R.id.tv_startdate);
		// Only the hour and minute are fixed; the date part depends on the clock, so it is matched
		// by pattern.
		assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d 12:30"));
		type(audit, R.id.edit_sign_text, "路上堵车");
		click(audit, R.id.btn_sure);
		assertTrue(waitFor(audit::isFinishing));
		waitToast("审核成功");
		String log = server.getItems("sign").get(0).get("auditlog").getAsString();
		// The server's audit log stores the chosen time with ":00" seconds, followed by a space
		// and the reason.
		assertTrue(log, log.contains(time + ":00 路上堵车"));
		leaveAndReturn(list);
		// Returning reloads the list, and the sign-in row's audit icon turns into the audited
		// drawable.
		assertTrue(waitFor(() -> bg(row(lv, 1).findViewById(R.id.iv_examine)) == R.drawable.sign_yes_examine));

		assertEquals(R.drawable.overtime_no_examine, bg(row(lv, 0).findViewById(R.id.iv_overtime)));
		click(row(lv, 0), R.id.iv_overtime);
		SignExamineActivity overtime = (SignExamineActivity) Screens.next(list);
		// The overtime audit has no time row, so its submit goes through without the time check
		// that blocked the first audit.
		assertEquals(View.GONE, overtime.findViewById(R.id.time_rl).getVisibility());
		click(overtime, R.id.btn_sure);
		assertTrue(waitFor(overtime::isFinishing));
		leaveAndReturn(list);
		assertTrue(waitFor(() -> bg(row(lv, 0).findViewById(R.id.iv_overtime)) == R.drawable.overtime_yes_examine));
		// the history shows on the next audit
		click(row(lv, 1), R.id.iv_examine);
		// The history text is the fixed heading, a newline, then the log saved by the first audit.
		assertEquals("审核历史:\n" + log, text(Screens.next(list), R.id.sign_history_tv));
	}

	/**
	 * The boss first hits a refused empty submit, then adds a check point, sees it listed, and
	 * opens it on the map at the current latitude. A long press then deletes it.
	 */
	@Test
	public void checkPointsAddListOpenAndDelete() {
		company(BOSS, PW, "老板");
		here("汉街", 30.55, 114.34);
		assertTrue(login(BOSS, PW));
		SigninMainActivity tab = open(SigninMainActivity.class);
		byText(tab, "签到点").performClick();
		SignPoiListActivity list = (SignPoiListActivity) Screens.next(tab);
		// With no points, the empty-state view shows; the add button is visible to the boss.
		assertTrue(waitFor(() -> list.findViewById(R.id.not_data_ll).getVisibility() == View.VISIBLE));
		assertEquals(View.VISIBLE, list.findViewById(R.id.ib_add).getVisibility());
		click(list, R.id.ib_add);
		NewSignPoiActivity add = (NewSignPoiActivity) Screens.next(list);
		click(add, R.id.btn_sure);
		waitToast("请填写签到点名称");
		type(add, R.id.et_signpoi_name, "客户A");
		type(add, R.id.et_signpoi_address, "汉街1号");
		type(add, R.id.et_signpoi_contact, "李经理");
		type(add, R.id.et_signpoi_tel, "027-1234");
		click(add, R.id.btn_sure);
		assertTrue(waitFor(add::isFinishing));
		waitToast("新建签到点成功");
		leaveAndReturn(list);
		ListView lv = rows(list, POINTS, 1);
		View row = row(lv, 0);
		assertEquals("签到点名称:客户A|联系人:李经理|联系电话:027-1234", text(row, R.id.tv_signpoilist_name) + "|"
				+ text(row, R.id.tv_signpoilist_contact) + "|" + text(row, R.id.tv_signpoilist_tel));
		assertTrue(row.performClick());
		// Only name, address, contact and phone were typed, so the point takes the latitude set by
		// here(), 30.55.
		assertEquals(30.55, next(list, BaiduMapActivity.class).getDoubleExtra("latitude", 0), 1e-9);

		// The long press goes to the row the list has laid out, not to one built from the adapter.
		longPress(shownRow(lv, 0));
		confirm("您确定要删除该签到点吗？");
		waitToast("删除成功");
		assertTrue(waitFor(() -> list.findViewById(R.id.not_data_ll).getVisibility() == View.VISIBLE));
		// the long press opened no map
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	/**
	 * A member without rights sees the audit icon hidden on their own sign. A direct audit is
	 * refused and the screen stays open. The add button is hidden. Deleting the boss's point is
	 * refused, and the server still holds it.
	 */
	@Test
	public void staffMayNotAuditAddOrDeleteAnothersPoint() {
		String code = company(BOSS, PW, "老板");
		server.addMember(code, STAFF, PW, "小王", "3");
		assertTrue(login(BOSS, PW));
		NewSignPoiActivity add = open(NewSignPoiActivity.class);
		type(add, R.id.et_signpoi_name, "客户B");
		type(add, R.id.et_signpoi_address, "江汉路");
		click(add, R.id.btn_sure);
		assertTrue(waitFor(add::isFinishing));
		assertTrue(login(STAFF, PW));
		sign("签退", "仓库", 30, 114);
		ListView signs = rows(open(SignListActivity.class), SIGNS, 1);
		assertEquals(View.GONE, row(signs, 0).findViewById(R.id.iv_examine).getVisibility());
		int id = server.getItems("sign").get(0).get("id").getAsInt();
		// The audit screen is opened directly with the record's server id and flag 1, since its
		// icon is hidden for this member.
		SignExamineActivity audit = open(new Intent(app(), SignExamineActivity.class).putExtra("id", id).putExtra("flag", 1));
		click(audit, R.id.btn_sure);
		waitToast("没有审核权限");
		assertFalse(audit.isFinishing());

		SignPoiListActivity list = open(SignPoiListActivity.class);
		ListView lv = rows(list, POINTS, 1);
		assertEquals(View.GONE, list.findViewById(R.id.ib_add).getVisibility());
		shownRow(lv, 0).performLongClick();
		confirm("您确定要删除该签到点吗？");
		waitToast("没有删除权限");
		assertEquals(1, server.getItems("signpoint").size());
		sessionEndsAndReturn(list);
		assertEquals(0, lv.getCount());
	}

	/**
	 * The sign main screen shows one marker drawn from my_position, and each tile or button starts
	 * its own screen.
	 */
	@Test
	public void signMainFollowsThePlaceAndItsTilesOpenTheirScreens() {
		loggedIn();
		SignMainActivity main = open(SignMainActivity.class);
		assertEquals(R.drawable.my_position, shadowOf(waitMarkers(main, 1).get(0).getDrawable()).getCreatedFromResId());
		click(main, R.id.ll_body_sign);
		next(main, NewSignActivity.class);
		click(main, R.id.ll_body_signpoi);
		next(main, SignListActivity.class);
		click(main, R.id.imgbtn_sign_add);
		next(main, SignPoiListActivity.class);
		click(main, R.id.help_im);
		// The two MyWebView launches are told apart by their TITLE extra.
		assertEquals("使用指南", next(main, MyWebView.class).getStringExtra("TITLE"));
		click(main, R.id.ll_body_sign_web);
		assertEquals("考勤", next(main, MyWebView.class).getStringExtra("TITLE"));
	}

	/**
	 * The first type row shows a time. Choosing row 1 switches the button to 签退 and clears row 0's
	 * time. The record sent to the server takes the chosen type.
	 */
	@Test
	public void newSignChoosesItsTypeFromTheList() {
		loggedIn();
		here("公司", 30, 114);
		NewSignActivity s = open(NewSignActivity.class);
		ListView types = (ListView) s.findViewById(R.id.lv_sign_type);
		assertEquals("签到", text(s, R.id.btn_sure));
		assertTrue(text(row(types, 0), R.id.tv_sign_time).length() > 0);
		types.performItemClick(row(types, 1), 1, 1);
		assertEquals("签退|", text(s, R.id.btn_sure) + "|" + text(row(types, 0), R.id.tv_sign_time));
		assertTrue(waitFor(() -> text(s, R.id.tv_address).equals("公司")));
		click(s, R.id.btn_sure);
		assertTrue(waitFor(s::isFinishing));
		assertEquals("签退", server.getItems("sign").get(0).get("atype").getAsString());
	}

	/**
	 * Three people, each with a latest place. The list sorts them by pinyin initial with a letter
	 * header, and a touch on the sidebar selects a letter's row.
	 */
	@Test
	public void fieldStaffShowTheirLatestPlaceSortedByPinyinWithTheSidebar() {
		staff();
		assertTrue(login(STAFF, PW));
		sign("签到", "李四家", 30.1, 114.1);
		assertTrue(login(STAFF2, PW));
		sign("签到", "王五家", 30.2, 114.2);
		assertTrue(login(BOSS, PW));
		sign("签到", "总部A", 30.3, 114.3);
		// 张三 signs twice; only the later place, 总部B, is shown for him.
		sign("签退", "总部B", 30.4, 114.4);
		FieldManagerActivity fm = open(FieldManagerActivity.class);
		ListView lv = rows(fm, STAFF_LIST, 3);
		assertEquals("L 李四 李四家|W 王五 王五家|Z 张三 总部B", person(lv, 0) + "|" + person(lv, 1) + "|" + person(lv, 2));
		View sidebar = fm.findViewById(R.id.sidebar);
		long t = SystemClock.uptimeMillis();
		// y = height × 25.5 / 27 is the middle of slot 25 when the height is split into 27 slots;
		// the test expects this to select position 2, 张三's Z row.
		sidebar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, sidebar.getHeight() * 25.5f / 27, 0));
		assertEquals(2, lv.getSelectedItemPosition());
		// 王五's latest place comes without its latitude: the list is told of the rows read before it
		JsonObject place = server.getItems("signout").get(1);
		// Re-added without id and lat, the copy becomes 王五's newest place, one that lacks a
		// latitude.
		place.remove("id");
		place.remove("lat");
		server.addItem("signout", place);
		leaveAndReturn(fm);
		assertTrue(waitFor(() -> lv.getAdapter().getCount() == 2));
		// The ListView itself reports 2 as well, so it was notified of the shortened data.
		assertEquals(2, lv.getCount());
	}

	/**
	 * 销售部 has the child 销售一组, which holds 李四; 技术部 holds 王五. Picking a department that has children
	 * lists them, and picking a leaf filters the staff. The test then searches by name.
	 */
	@Test
	public void fieldStaffFilterByDepartmentAndSearchByName() {
		String code = staff();
		// addDepartment takes a parent id, with 0 for the top level, and returns the new id used
		// as the parent or member department.
		int sales = server.addDepartment(code, "销售部", 0);
		server.setDepartment(code, STAFF, server.addDepartment(code, "销售一组", sales));
		server.setDepartment(code, STAFF2, server.addDepartment(code, "技术部", 0));
		assertTrue(login(STAFF, PW));
		sign("签到", "李四家", 30.1, 114.1);
		assertTrue(login(STAFF2, PW));
		sign("签到", "王五家", 30.2, 114.2);
		assertTrue(login(BOSS, PW));
		sign("签到", "总部", 30.3, 114.3);
		FieldManagerActivity fm = open(FieldManagerActivity.class);
		ListView lv = rows(fm, STAFF_LIST, 3);
		assertTrue(waitFor(() -> fm.findViewById(R.id.first_ll).performClick() && popup() != null));	// once the departments have come
		assertEquals("全部|销售部|技术部", entries());
		pick("销售部");
		// Picking 销售部 replaces the entries with its only child instead of filtering the list.
		assertEquals("销售一组", entries());
		pick("销售一组");
		rows(fm, STAFF_LIST, 1);
		// Only 李四 remains, and the header names the chosen department.
		assertEquals("L 李四 李四家|销售一组", person(lv, 0) + "|" + text(fm, R.id.person_tv));
		click(fm, R.id.first_ll);
		pick("全部");
		rows(fm, STAFF_LIST, 3);

		click(fm, R.id.search_rl);
		assertEquals(View.VISIBLE, fm.findViewById(R.id.second_rl).getVisibility());
		type(fm, R.id.query, "王");
		// Typing turns the cancel button into 确定, which runs the search. Clearing the query turns
		// it back to 取消, and pressing that leaves search and restores the three rows.
		assertEquals("确定", text(fm, R.id.cancel_btn));
		click(fm, R.id.cancel_btn);
		rows(fm, STAFF_LIST, 1);
		assertEquals("W 王五 王五家", person(lv, 0));
		click(fm, R.id.search_clear);
		assertEquals("|取消", text(fm, R.id.query) + "|" + text(fm, R.id.cancel_btn));
		click(fm, R.id.cancel_btn);
		assertEquals(View.VISIBLE, fm.findViewById(R.id.first_ll).getVisibility());
		rows(fm, STAFF_LIST, 3);
	}

	/**
	 * No one is logged in, so both the department request and the staff request are refused. With
	 * no departments loaded, the department choice only shows a toast.
	 */
	@Test
	public void fieldStaffWithoutDepartmentsHaveNoChoice() {
		FieldManagerActivity fm = open(FieldManagerActivity.class);
		assertTrue(waitFor(() -> ShadowToast.shownToastCount() == 2));	// the department and staff replies both came
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		click(fm, R.id.first_ll);
		waitToast("没有选择项");
	}

	/**
	 * After a refresh the list shows the newer place. Tapping a person opens
	 * SignOutLocationActivity with their name and server userID, and all_map opens the all-staff
	 * map with type 0.
	 */
	@Test
	public void fieldStaffPullToRefreshAndOpenAPersonAndTheMap() throws Exception {
		staff();
		assertTrue(login(STAFF, PW));
		sign("签到", "路口1", 30.1, 114.1);
		assertTrue(login(BOSS, PW));
		FieldManagerActivity fm = open(FieldManagerActivity.class);
		ListView lv = rows(fm, STAFF_LIST, 1);
		assertEquals("L 李四 路口1", person(lv, 0));
		assertTrue(login(STAFF, PW));
		sign("签退", "路口2", 30.2, 114.2);
		assertTrue(login(BOSS, PW));
		// the swipe layout's spinner only ends in a drawn animation, so the pull hands over here
		Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
		// mListener is private in SwipeRefreshLayout; reflection fetches the registered listener
		// so onRefresh runs just as a finished pull would call it.
		pulled.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) pulled.get(fm.findViewById(R.id.wipe_layout))).onRefresh();
		// Lets the refresh request go out on the looper clock before the row is polled.
		Screens.idleFor(1000);
		assertTrue(waitFor(() -> person(lv, 0).equals("L 李四 路口2")));
		lv.performItemClick(row(lv, 0), 0, 0);
		Intent person = next(fm, SignOutLocationActivity.class);
		assertEquals("李四", person.getStringExtra("name"));
		assertEquals(server.getItems("signout").get(0).get("userID").getAsInt(), person.getIntExtra("userid", 0));
		click(fm, R.id.all_map);
		assertEquals(0, next(fm, SignOutLocationMapActivity.class).getIntExtra("type", -1));
	}

	/**
	 * Eleven places for one person. The first page has ten rows and pull-up adds the eleventh. A
	 * row opens a one-point map at zoom 18. The map button opens all points at zoom 16.
	 */
	@Test
	public void personLocationsPageAndOpenTheMapOnAPointOrAll() {
		staff();
		assertTrue(login(STAFF, PW));
		for (int i = 1; i <= 11; i++) {
			// Latitudes run from 30.01 to 30.11, giving each point its own position.
			sign("签到", "点" + i, 30 + i / 100.0, 114);
		}
		// Signout item 0 is 李四's first record, and its userID identifies him to the location
		// screen.
		int userid = server.getItems("signout").get(0).get("userID").getAsInt();
		SignOutLocationActivity loc = open(new Intent(app(), SignOutLocationActivity.class).putExtra("name", "李四").putExtra("userid", userid));
		assertEquals("李四-定位信息", text(loc, R.id.s_tv));
		ListView lv = rows(loc, PLACES, 10);
		// Newest first: 点11, with its sign type in brackets.
		assertEquals("点11|[签到]", text(row(lv, 0), R.id.tv_location) + "|" + text(row(lv, 0), R.id.tv_lbstype));
		pull(loc.findViewById(PLACES), false);
		rows(loc, PLACES, 11);

		lv.performItemClick(row(lv, 0), 0, 0);
		SignOutLocationMapActivity one = (SignOutLocationMapActivity) Screens.next(loc);
		assertEquals("李四-定位信息|1", text(one, R.id.s_tv) + "|" + labels(one));
		assertEquals(18f, zoom(one), 0);
		// coming back to the map draws the point once
		leaveAndReturn(one);
		assertEquals("1", labels(one));
		// A map opened from a single row hides its own button_map.
		assertEquals(View.GONE, one.findViewById(R.id.button_map).getVisibility());
		overlays(one, ImageView.class).get(0).performClick();
		// The info window's last line is the place of the tapped marker.
		assertTrue(infoWindow(one).endsWith("\n点11"));

		click(loc, R.id.button_map);
		SignOutLocationMapActivity all = (SignOutLocationMapActivity) Screens.next(loc);
		assertEquals(11, waitMarkers(all, 11).size());
		// Labels number the points 1 to 11 in overlay order. Overlay 10, the eleventh, carries 点1,
		// so markers follow the list order, newest first.
		assertEquals("1 2 3 4 5 6 7 8 9 10 11", labels(all));
		assertEquals(16f, zoom(all), 0);
		overlays(all, ImageView.class).get(10).performClick();
		assertTrue(infoWindow(all).endsWith("\n点1"));
		// the list keeps its own replies
		assertEquals(11, lv.getAdapter().getCount());
		sessionEndsAndReturn(loc);
		assertEquals(0, lv.getCount());
	}

	/**
	 * Two people's latest places on the all-staff map. Zoom starts at 8 and the buttons keep it
	 * between 3 and 20. The map's button leads to the track screen.
	 */
	@Test
	public void allStaffMapShowsEachPersonWithInfoZoomLimitsAndTrack() {
		staff();
		assertTrue(login(STAFF, PW));
		sign("签到", "李四家", 30.1, 114.1);
		assertTrue(login(BOSS, PW));
		sign("签到", "总部", 30.3, 114.3);
		SignOutLocationMapActivity map = open(new Intent(app(), SignOutLocationMapActivity.class).putExtra("type", 0));
		waitMarkers(map, 2);
		assertEquals("1 2", labels(map));
		assertEquals(8f, zoom(map), 0);
		overlays(map, ImageView.class).get(0).performClick();
		// Signout item 1 is 张三's record, the one under the first marker, so its curtime appears in
		// the window.
		String time = server.getItems("signout").get(1).get("curtime").getAsString();
		// The window reads the name, two spaces, the time, a newline, then the place.
		assertEquals("张三  " + time + "\n总部", infoWindow(map));
		overlays(map, Button.class).get(0).performClick();
		// Tapping the info window's button removes it.
		assertTrue(overlays(map, Button.class).isEmpty());

		// Five narrows go from 8 to 3, one level each.
		for (int i = 0; i < 5; i++) {
			click(map, R.id.btnnarrow);
		}
		assertEquals(3f, zoom(map), 0);
		// A sixth narrow at 3 only toasts and disables the narrow button.
		click(map, R.id.btnnarrow);
		waitToast("已经缩至最小！");
		assertFalse(map.findViewById(R.id.btnnarrow).isEnabled());
		// Seventeen magnifies go from 3 to 20 and enable narrow again; an eighteenth toasts and
		// disables magnify.
		for (int i = 0; i < 17; i++) {
			click(map, R.id.btnmagnify);
		}
		assertEquals(20f, zoom(map), 0);
		assertTrue(map.findViewById(R.id.btnnarrow).isEnabled());
		click(map, R.id.btnmagnify);
		waitToast("已经放至最大！");
		assertFalse(map.findViewById(R.id.btnmagnify).isEnabled());

		click(map, R.id.button_map);
		assertNotNull(byText(Screens.next(map), "查看轨迹"));
	}

	// ---- helpers ----

	/** The location stand-in reports this place from now on. */
	static void here(String place, double lat, double lng) {
		// The values stay in place until clearPlace or the next call replaces them.
		System.setProperty("location.addr", place);
		System.setProperty("location.lat", String.valueOf(lat));
		System.setProperty("location.lng", String.valueOf(lng));
	}

	/** Signs in or out at a place as the logged-in person, through the sign-in screen. */
	void sign(String type, String place, double lat, double lng) {
		// The test submits only once the screen shows this address, so the record carries this
		// place rather than an earlier one; waiting for isFinishing keeps the next step from
		// starting early.
		here(place, lat, lng);
		NewSignInActivity s = open(new Intent(app(), NewSignInActivity.class).putExtra("sendType", type));
		assertTrue(waitFor(() -> text(s, R.id.tv_address).equals(place)));
		click(s, R.id.btn_sure);
		assertTrue(waitFor(s::isFinishing));
	}

	/** The session ends on the server and the person comes back to the screen: its reload is refused. */
	void sessionEndsAndReturn(Activity a) {
		// A session id the server does not know makes the next request fail with the expired-login
		// reply, which leaveAndReturn triggers as a reload.
		SharedPreferencesUtil.putString(app(), "sessionid", "ended");
		leaveAndReturn(a);
		waitToast("登录已失效，请重新登录");
	}

	/** A row as the list shows it. */
	static View shownRow(ListView lv, int i) {
		// Fails if the list never lays out row i within the waitFor limit.
		assertTrue(waitFor(() -> lv.getChildCount() > i));
		return lv.getChildAt(i);
	}

	static void click(View v, int id) {
		// performClick returns true only when a click listener ran, so a view with no handler
		// fails the test.
		assertTrue(v.findViewById(id).performClick());
	}

	static int bg(View v) {
		// Drawables are compared by the resource id they were created from.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	static List<ImageView> waitMarkers(Activity a, int count) {
		// Polls until exactly count marker images are on the map, then reads them again.
		assertTrue(waitFor(() -> overlays(a, ImageView.class).size() == count));
		return overlays(a, ImageView.class);
	}

	/**
	 * Joins the overlay TextViews' texts with spaces, giving "1 2" for two numbered markers.
	 */
	static String labels(Activity a) {
		List<String> texts = new ArrayList<String>();
		for (TextView t : overlays(a, TextView.class)) {
			texts.add(t.getText().toString());
		}
		return String.join(" ", texts);
	}

	static String infoWindow(Activity a) {
		// The info window is the first Button overlay; with none showing, get(0) throws.
		return overlays(a, Button.class).get(0).getText().toString();
	}

	static float zoom(Activity a) {
		// The zoom level is read from the map's current status.
		return ((MapView) a.findViewById(R.id.bmapView)).getMap().getMapStatus().zoom;
	}

	/** A company of 张三 (the boss) with 李四 and 王五; returns its code. */
	String staff() {
		// The boss is named 张三 here so that the pinyin sorting puts him under Z.
		String code = company(BOSS, PW, "张三");
		server.addMember(code, STAFF, PW, "李四", "3");
		server.addMember(code, STAFF2, PW, "王五", "3");
		return code;
	}

	/** A row of the field-staff list: letter (when shown), name, place. */
	static String person(ListView lv, int i) {
		View r = row(lv, i);
		// When the header is hidden, no letter or space is added, and the row reads as just the
		// name and the place.
		String letter = r.findViewById(R.id.header).getVisibility() == View.VISIBLE ? text(r, R.id.header) + " " : "";
		return letter + text(r, R.id.name) + " " + text(r, R.id.tv_location);
	}
}
