/*
 * Drives the customer and visit screens end to end against the fake server held by the ScreenTest
 * base class. Each test seeds customers, visits and comments through the small helpers at the
 * bottom, opens a screen, and then waits for the list's adapter to reach an expected count before
 * it checks rows, toasts, dialogs or started intents. The setup runs before every test: it logs
 * in, fixes the device location and adds two customer types, so tests can rely on the company
 * code, the user id and the type names "VIP" and "普通". Lists page ten rows at a time; the counts
 * asserted below follow from that.
 */
package com.alrorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.dravetec.ydbg.activity.FriendsDetailActivity;
import com.google.gson.JsonObject;
import com.zalrador.MyApplication;
import com.zalrador.SettingMainActivity;
import com.zalrador.SigninMainActivity;
import com.zalrador.comm.Constant;
import com.zalrador.config.CommKey;
import com.zalrador.customer.CustomerDetailActivity;
import com.zalrador.customer.CustomerJournalActivity;
import com.zalrador.customer.CustomerManageActivity;
import com.zalrador.customer.CutomerMapActivity;
import com.zalrador.customer.NewCustomerActivity;
import com.zalrador.customer.NewVisitActivity;
import com.zalrador.customer.VisitDetailListActivity;
import com.zalrador.image.pager.ImagePagerActivity;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.widget.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

/** Customers and their visits: the visit tab, new customer, detail, visit log, map, visits. */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest extends ScreenTest {

	/**
	 * Company code returned by the login; every seeded customer and visit is stamped with it so
	 * the server lists them for this user.
	 */
	private String code;
	/**
	 * User id of the logged-in boss, read back from preferences; seeded items use it as their
	 * author.
	 */
	private int me;

	@Before
	public void loggedInWithTypes() {
		// Login must come first: the company code it returns is needed by the type items added
		// below.
		code = loggedIn();
		me = Integer.parseInt(SharedPreferencesUtil.readUserid(app()));
		// Set before any screen opens, so distances and map centring use it; the seeded customers
		// sit at lat 39.915, lng 116.414, i.e. 0.01° of longitude east of this point.
		MyApplication.getInstance().getScreenLockLocation().setLocation(39.915, 116.404);
		// Two types in a fixed order; the type popups and filters below pick them by these names.
		server.addItem("customertypes", json("{company:'%s',name:'VIP'}", code));
		server.addItem("customertypes", json("{company:'%s',name:'普通'}", code));
	}

	@Test
	public void customersPagedWithPullUpAndDownAndKeptAfterADelete() {
		// Twelve customers are two more than one page, so the first load shows 10 and a pull-up
		// adds the last 2.
		for (int i = 1; i <= 12; i++) {
			customer("客户" + i, "VIP", "[]");
		}
		CustomerManageActivity tab = open(CustomerManageActivity.class);
		assertTrue(waitFor(() -> rows(tab) == 10));
		// The last one added is listed first. At latitude 39.915, 0.01° of longitude is about
		// 111320 m × cos(39.915°) × 0.01 ≈ 853.8 m, shown as "853m".
		assertEquals("客户12", text(row(tab, 0), R.id.title_tv));
		assertEquals("853m", text(row(tab, 0), R.id.distance_tv));
		pull(list(tab), false);
		assertTrue(waitFor(() -> rows(tab) == 12));
		// a delete reloads as many rows as were shown
		row(tab, 0).findViewById(R.id.ll_sign).performLongClick();
		confirm("注意：删除客户的同时会删除对该客户的所有拜访信息，确定要删除吗？");
		waitToast("删除成功");
		// Twelve rows were shown and one was deleted, so the reload asks for twelve and gets the
		// 11 left; the following pull-down resets to a single page of 10.
		assertTrue(waitFor(() -> rows(tab) == 11));
		pull(list(tab), true);
		assertTrue(waitFor(() -> rows(tab) == 10));

		// With the server unreachable, a pull shows the network-error string instead of changing
		// the rows.
		offline();
		pull(list(tab), true);
		waitToast(app().getString(R.string.net_err));
	}

	@Test
	public void customersFilteredByTypeAndSearchedByName() {
		customer("甲公司", "VIP", "[]");
		customer("乙公司", "普通", "[]");
		customer("甲工厂", "普通", "[]");
		CustomerManageActivity tab = open(CustomerManageActivity.class);
		assertTrue(waitFor(() -> rows(tab) == 3));
		// The click is retried inside the wait because the type popup only opens once the types
		// have arrived from the server.
		assertTrue(waitFor(() -> tab.findViewById(R.id.type_tv).performClick() && popup() != null));	// once the types have come
		pick("普通");
		// Only 乙公司 and 甲工厂 have type 普通.
		assertTrue(waitFor(() -> rows(tab) == 2));
		assertEquals("普通", text(tab, R.id.type_tv));

		click(tab, R.id.search_rl);
		type(tab, R.id.query, "甲");
		click(tab, R.id.cancel_btn);
		// The name filter combines with the type filter still set to 普通, so of the two 甲 customers
		// only 甲工厂 matches.
		assertTrue(waitFor(() -> rows(tab) == 1));
		assertEquals("甲工厂", text(row(tab, 0), R.id.title_tv));
		click(tab, R.id.search_clear);
		click(tab, R.id.cancel_btn);
		// Clearing the query and cancelling hides the search bar and restores the 普通 list of two.
		assertEquals(View.GONE, tab.findViewById(R.id.second_rl).getVisibility());
		assertTrue(waitFor(() -> rows(tab) == 2));
		customer("甲&乙", "普通", "[]");
		click(tab, R.id.search_rl);
		// A query containing '&' must still match as plain text: exactly the one customer with
		// that name.
		type(tab, R.id.query, "甲&乙");
		click(tab, R.id.cancel_btn);
		assertTrue(waitFor(() -> rows(tab) == 1));
	}

	@Test
	public void longPressDeletesCustomerWithItsVisits() {
		int keep = customer("留下", "VIP", "[]");
		int gone = customer("删掉", "VIP", "[]");
		// Each customer gets one visit, so the delete can be checked to remove only the deleted
		// customer's visits.
		visit(gone, me, "谈合同", "2026-01-05 09:00:00", "[]");
		visit(keep, me, "送样品", "2026-01-06 09:00:00", "[]");
		CustomerManageActivity tab = open(CustomerManageActivity.class);
		assertTrue(waitFor(() -> rows(tab) == 2));
		View row = row(tab, 0);
		row.findViewById(R.id.ll_sign).performLongClick();
		Dialog ask = dialog("注意：删除客户的同时会删除对该客户的所有拜访信息，确定要删除吗？");
		// A second long-press opens a second confirm for the same row before the first is
		// answered; it is kept to confirm after the delete.
		row.findViewById(R.id.ll_sign).performLongClick();
		Dialog again = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btn_ok).performClick();
		waitToast("删除成功");
		assertTrue(waitFor(() -> rows(tab) == 1));
		assertEquals("留下", text(row(tab, 0), R.id.title_tv));
		// Only the visit of the kept customer remains.
		assertEquals(1, server.getItems("visits").size());
		// a second confirm for the customer already deleted: the server's message
		again.findViewById(R.id.btn_ok).performClick();
		waitToast("客户不存在");
	}

	@Test
	public void tabBarAndTitleShortcuts() {
		CustomerManageActivity tab = open(CustomerManageActivity.class);
		// Each tab-bar entry opens its screen and finishes this one, so a fresh tab is opened
		// before each next check.
		byText(tab, "签到").performClick();
		next(tab, SigninMainActivity.class);
		assertTrue(tab.isFinishing());
		CustomerManageActivity tab2 = open(CustomerManageActivity.class);
		byText(tab2, "设置").performClick();
		next(tab2, SettingMainActivity.class);
		assertTrue(tab2.isFinishing());
		CustomerManageActivity tab3 = open(CustomerManageActivity.class);
		byText(tab3, "返回").performClick();
		assertTrue(tab3.isFinishing());
	}

	@Test
	public void rowOpensNewVisitHistoryDetailAndMap() {
		int id = customer("甲公司", "VIP", "[]");
		CustomerManageActivity tab = open(CustomerManageActivity.class);
		assertTrue(waitFor(() -> rows(tab) == 1));
		View row = row(tab, 0);
		row.findViewById(R.id.vis_btn).performClick();
		// Every row button passes the customer id as a string extra named customer_id.
		assertEquals(id + "", next(tab, NewVisitActivity.class).getStringExtra("customer_id"));
		row.findViewById(R.id.history_tv).performClick();
		assertEquals(id + "", next(tab, VisitDetailListActivity.class).getStringExtra("customer_id"));
		row.findViewById(R.id.detail_tv).performClick();
		assertEquals(id + "", next(tab, CustomerDetailActivity.class).getStringExtra("customer_id"));
		row.findViewById(R.id.im_address).performClick();
		Intent map = next(tab, CutomerMapActivity.class);
		// Type 0 with the row's own longitude (116.414 from the seeded customer) asks the map for
		// this single customer.
		assertEquals(0, map.getIntExtra("type", -1));
		assertEquals(116.414, map.getDoubleExtra("longitude", 0), 1e-9);
	}

	@Test
	public void newCustomerChecksUploadsPhotosAndShowsInList() throws Exception {
		CustomerManageActivity tab = open(CustomerManageActivity.class);
		// With no customers, the empty-state view shows once the first load answers.
		assertTrue(waitFor(() -> tab.findViewById(R.id.not_data_ll).getVisibility() == View.VISIBLE));
		byText(tab, "新建").performClick();
		NewCustomerActivity form = open(next(tab, NewCustomerActivity.class));
		// The address is left empty and the name is not yet typed; the name message comes first,
		// which shows the name is checked before the address.
		type(form, R.id.et_fragment_addre, "");
		click(form, R.id.btn_sure);
		waitToast("请填写客户名称");
		type(form, R.id.et_fragment_name, "甲公司");
		click(form, R.id.btn_sure);
		waitToast("请填写地址");
		type(form, R.id.et_fragment_addre, "人民路1号");
		type(form, R.id.et_fragment_text, "老客户");
		// Three characters typed leave 297, so the counter counts down from 300.
		assertEquals("297", text(form, R.id.max_num_tv_fragment));
		click(form, R.id.type_et);
		pick("普通");
		byte[] photo = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		takePhoto(form, R.id.gd_fragment, photo);
		// Stopping the server makes the submit fail with the connect-failure string; the second
		// submit, after the restart, still carries the photo, as the upload assertion at the end
		// shows.
		server.stop();	// the upload fails; the photo is kept for the next try
		click(form, R.id.btn_sure);
		waitToast(app().getString(R.string.connect_failure));
		// Restarting on port 0 gives a new port, so the base URL property must be updated before
		// the next submit.
		System.setProperty(Constant.KEY_BASE_URL, server.start(0).getBaseUrl());
		click(form, R.id.btn_sure);
		assertTrue(waitFor(() -> form.isFinishing()));
		waitToast("新建客户成功");
		JsonObject made = server.getItems("customers").get(0);
		// The type picked from the popup (普通), not the first in the list, is what gets saved.
		assertEquals("普通", made.get("atype").getAsString());
		assertEquals("老客户", made.get("content").getAsString());
		assertArrayEquals(photo, server.getUpload(made.getAsJsonArray("picurl").get(0).getAsString()));

		// An empty type list passed in makes the type field show "没有选择项" instead of a popup.
		NewCustomerActivity form2 = open(new Intent(app(), NewCustomerActivity.class).putExtra("typelist", new ArrayList<String>()));
		click(form2, R.id.type_et);
		waitToast("没有选择项");
		type(form2, R.id.et_fragment_name, "乙公司");
		type(form2, R.id.et_fragment_addre, "人民路2号");
		click(form2, R.id.btn_sure);
		assertTrue(waitFor(() -> form2.isFinishing()));
		// No photo taken gives an empty picurl array, not a missing one.
		assertEquals(0, server.getItems("customers").get(1).getAsJsonArray("picurl").size());
		// Clears earlier toasts so the wait below cannot be satisfied by the identical message
		// shown above.
		ShadowToast.reset();
		click(open(NewCustomerActivity.class), R.id.type_et);	// started without the type list
		waitToast("没有选择项");

		// Coming back to the tab reloads it; the customer made last (乙公司) is listed first.
		leaveAndReturn(tab);
		assertTrue(waitFor(() -> rows(tab) == 2));
		assertEquals("乙公司", text(row(tab, 0), R.id.title_tv));
	}

	@Test
	public void detailShowsFieldsAndPhotos() {
		int id = customer("甲公司", "VIP", "['http://h/small/1.jpg']");
		CustomerDetailActivity detail = open(new Intent(app(), CustomerDetailActivity.class).putExtra("customer_id", id + ""));
		assertTrue(waitFor(() -> text(detail, R.id.et_fragment_name).equals("甲公司")));
		assertEquals("老板", text(detail, R.id.et_username));
		assertEquals("VIP", text(detail, R.id.type_et));
		// The seeded content 常客 is shown after a "描述" prefix with this exact spacing.
		assertEquals("  描述  常客", text(detail, R.id.et_fragment_text));
		GridView photos = (GridView) detail.findViewById(R.id.gd_fragment);
		assertEquals(1, photos.getAdapter().getCount());
		photos.performItemClick(null, 0, 0);
		// Tapping a photo opens the pager with the URL's "small" path segment replaced by "big".
		assertArrayEquals(new String[] { "http://h/big/1.jpg" }, next(detail, ImagePagerActivity.class).getStringArrayExtra("image_urls"));

		// An id with no customer shows the server's message instead of the fields.
		open(new Intent(app(), CustomerDetailActivity.class).putExtra("customer_id", "9999"));
		waitToast("客户不存在");
	}

	@Test
	public void visitLogFilteredByTypeNameAndDatesAndPaged() {
		int a = customer("甲公司", "VIP", "[]");
		int b = customer("乙公司", "普通", "[]");
		// One visit from 2025 and eleven from 2026 give twelve in all: a first page of 10 and 2
		// more on the pull-up.
		visit(a, me, "去年", "2025-03-01 10:00:00", "[]");
		for (int i = 1; i <= 11; i++) {
			visit(b, me, "今年" + i, "2026-02-01 10:00:00", "[]");
		}
		CustomerJournalActivity log = open(new Intent(app(), CustomerJournalActivity.class)
				.putExtra("typelist", new ArrayList<String>(Arrays.asList("VIP", "普通"))));
		assertTrue(waitFor(() -> rows(log) == 10));
		pull(list(log), false);
		assertTrue(waitFor(() -> rows(log) == 12));
		click(log, R.id.all_rl);
		pick("VIP");
		// The VIP filter leaves only 甲公司's single visit.
		loaded(log);
		assertEquals("甲公司", text(row(log, 0), R.id.customer_tv));
		click(log, R.id.all_rl);
		pick("全部类型");
		loaded(log);
		type(log, R.id.query, "乙");
		click(log, R.id.search_btn);
		loaded(log);
		// Eleven visits match "乙", so the first page holds 10, and the last row on it is still
		// 乙公司.
		assertEquals(10, rows(log));
		assertEquals("乙公司", text(row(log, 9), R.id.customer_tv));
		// A query with '&' is matched as plain text; no customer name contains "乙&甲", so the empty
		// view shows.
		type(log, R.id.query, "乙&甲");
		click(log, R.id.search_btn);
		loaded(log);
		assertEquals(View.VISIBLE, log.findViewById(R.id.not_data_ll).getVisibility());
		type(log, R.id.query, "");

		click(log, R.id.enddate_rl);
		// With the query cleared, an end date of 2025-06-01 leaves only the 2025-03-01 visit once
		// searched.
		pickDate(2025, 6, 1);
		assertEquals("2025-06-01", text(log, R.id.enddate_tv));
		// reopened, the picker starts at the chosen date
		click(log, R.id.enddate_rl);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_time_confirm).performClick();
		assertEquals("2025-06-01", text(log, R.id.enddate_tv));
		click(log, R.id.search_btn);
		loaded(log);
		assertEquals(1, rows(log));
		assertEquals("去年", text(row(log, 0), R.id.content_tv));
		click(log, R.id.begindate_rl);
		// Confirming the begin picker unchanged sets a begin date that, with the end date above,
		// leaves no visit in range.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_time_confirm).performClick();
		click(log, R.id.search_btn);
		loaded(log);
		assertEquals(View.VISIBLE, log.findViewById(R.id.not_data_ll).getVisibility());
	}

	@Test
	public void mapShowsOneOrAllCustomersWithZoomAndInfoWindow() throws Exception {
		customer("甲公司", "VIP", "[]");
		customer("乙公司", "VIP", "[]");
		CustomerManageActivity tab = open(CustomerManageActivity.class);
		assertTrue(waitFor(() -> rows(tab) == 2));
		// Row 1 is 甲公司 because the customer added later (乙公司) is listed first.
		row(tab, 1).findViewById(R.id.distance_tv).performClick();
		CutomerMapActivity one = open(next(tab, CutomerMapActivity.class));
		assertEquals("甲公司-定位信息", text(one, R.id.s_tv));
		BaiduMap map = ((MapView) one.findViewById(R.id.bmapView)).getMap();
		// One customer shows one marker and one text label.
		assertEquals(2, overlays(one));	// marker and label
		leaveAndReturn(one);
		// Leaving and returning must not add the overlays a second time.
		assertEquals(2, overlays(one));
		// Zooms in until the "already at maximum" toast appears, bounded to 20 clicks; the limit
		// it stops at is 20.
		for (int i = 0; i < 20 && !"已经放至最大！".equals(ShadowToast.getTextOfLatestToast()); i++) {
			click(one, R.id.btnmagnify);
		}
		assertEquals(20f, map.getMapStatus().zoom, 0);
		// Zooms out the same way until the minimum toast; the lower limit is 3.
		for (int i = 0; i < 20 && !"已经缩至最小！".equals(ShadowToast.getTextOfLatestToast()); i++) {
			click(one, R.id.btnnarrow);
		}
		assertEquals(3f, map.getMapStatus().zoom, 0);
		tapMarker(one, 0);

		// a customer with no location: its row opens no map, and the map of all leaves it out
		server.addItem("customers", json("{company:'%s',userid:%d,name:'丙公司',lat:'',lng:''}", code, me));
		leaveAndReturn(tab);
		assertTrue(waitFor(() -> rows(tab) == 3));
		row(tab, 0).findViewById(R.id.im_address).performClick();
		assertNull(shadowOf(tab).getNextStartedActivity());
		byText(tab, "地图").performClick();
		CutomerMapActivity all = open(next(tab, CutomerMapActivity.class));
		// The two located customers give two markers and two labels; the third customer adds
		// nothing.
		assertEquals(4, overlays(all));
		tapMarker(all, 1);
	}

	@Test
	public void newVisitWithPhotoShowsInVisitList() throws Exception {
		int id = customer("甲公司", "VIP", "[]");
		VisitDetailListActivity list = visits(id);
		assertEquals("甲公司", text(list, R.id.s_tv));
		assertTrue(waitFor(() -> list.findViewById(R.id.not_data_ll).getVisibility() == View.VISIBLE));
		click(list, R.id.rl_publish);
		NewVisitActivity form = open(next(list, NewVisitActivity.class));
		assertEquals("甲公司", text(form, R.id.tv_customer_name));
		click(form, R.id.btn_sure);
		// Content is required; reason and next date are optional for this check.
		waitToast("请填写拜访内容");
		type(form, R.id.et_reason, "回访");
		type(form, R.id.et_content, "客户满意");
		click(form, R.id.tv_nextdate);
		pickDate(2027, 1, 10);
		byte[] photo = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		takePhoto(form, R.id.gd_visit, photo);
		click(form, R.id.btn_sure);
		assertTrue(waitFor(() -> form.isFinishing()));
		waitToast("拜访提交成功");
		JsonObject made = server.getItems("visits").get(0);
		assertArrayEquals(photo, server.getUpload(made.getAsJsonArray("picurl").get(0).getAsString()));
		// Submitting a visit also posts a staff position item of type 拜访.
		assertEquals("拜访", server.getItems("signout").get(0).get("lbstype").getAsString());	// the visit's place counts among the staff positions

		leaveAndReturn(list);
		assertTrue(waitFor(() -> rows(list) == 1));
		View row = row(list, 0);
		assertEquals("客户满意", text(row, R.id.tv_content));
		assertEquals("事由:回访", text(row, R.id.tv_reason));
		assertEquals("下次拜访日期:2027-01-10", text(row, R.id.tv_next_visit_time));
		// The row's title is the author's name; the boss here is "老板".
		assertEquals("老板", text(row, R.id.tv_title));
	}

	@Test
	public void visitsPagedPraisedAndOwnCommentDeleted() {
		int id = customer("甲公司", "VIP", "[]");
		int latest = 0;
		for (int i = 1; i <= 12; i++) {
			// Twelve visits share one time; the one kept in latest is the last added, and it
			// receives the comments below.
			latest = visit(id, me, "第" + i + "次", "2026-01-02 10:00:00", "[]");
		}
		int other = server.addMember(code, "13800000002", "pw1234", "小王", "3");
		int mine = comment(latest, me, "我的评论");
		comment(latest, other, "别人的评论");
		VisitDetailListActivity list = visits(id);
		assertTrue(waitFor(() -> rows(list) == 10));
		pull(list(list), false);
		assertTrue(waitFor(() -> rows(list) == 12));
		visit(id, me, "第13次", "2026-01-03 10:00:00", "[]");
		// Twelve rows were shown, so the reload asks for that many plus the new one and all 13
		// come in one page.
		leaveAndReturn(list);	// as many rows as were shown come back in one page: all 13
		assertTrue(waitFor(() -> rows(list) == 13));
		pull(list(list), true);
		assertTrue(waitFor(() -> rows(list) == 10));

		ListView lv = list(list).getRefreshableView();
		// The 13th visit has a later createtime and sorts first, so position 1 holds the visit
		// made last in the loop.
		assertEquals("第12次", text(lv.getChildAt(1), R.id.tv_content));
		lv.getChildAt(1).findViewById(R.id.iv_expand).performClick();
		popup().getContentView().findViewById(R.id.popu_praise).performClick();
		assertTrue(waitFor(() -> "老板".equals(text(row(list, 1), R.id.praise_tv))));
		// The 12th item added (index 11) is that visit; its praise array now holds only this
		// user's id.
		assertEquals("[" + me + "]", server.getItems("visits").get(11).getAsJsonArray("praise").toString());
		Object shown = list(list).getRefreshableView().getAdapter().getItem(1);
		row(list, 1).findViewById(R.id.iv_expand).performClick();
		popup().getContentView().findViewById(R.id.popu_praise).performClick();
		// Praising twice is refused by the server, and the list still reloads, which the changed
		// adapter item shows.
		waitToast("您已经赞过了");
		assertTrue(waitFor(() -> list(list).getRefreshableView().getAdapter().getItem(1) != shown));	// the list reloads

		LinearLayout comments = (LinearLayout) row(list, 1).findViewById(R.id.add_comment_ll);
		// Both comments seeded on this visit show, this user's first.
		assertEquals(2, comments.getChildCount());
		Dialog before = ShadowDialog.getLatestDialog();
		comments.getChildAt(1).findViewById(R.id.add_com_ll).performLongClick();
		// Long-pressing another user's comment opens no dialog; only one's own comment can be
		// deleted.
		assertTrue(before == ShadowDialog.getLatestDialog());	// not one's own: no dialog
		comments.getChildAt(0).findViewById(R.id.add_com_ll).performLongClick();
		confirm("您确定删除本条评论?");
		waitToast("删除成功");
		assertTrue(waitFor(() -> ((LinearLayout) row(list, 1).findViewById(R.id.add_comment_ll)).getChildCount() == 1));
		// The deleted comment is gone from the server as well as from the row.
		assertNull(server.getItems("visitcomments").stream().filter(c -> c.get("id").getAsInt() == mine).findFirst().orElse(null));
	}

	@Test
	public void visitImagesAndAvatarOpenTheirScreens() {
		int id = customer("甲公司", "VIP", "[]");
		int other = server.addMember(code, "13800000002", "pw1234", "小王", "3");
		// Written by another member, so the avatar tap below opens that member's detail, not the
		// user's own.
		visit(id, other, "看样品", "2026-01-01 10:00:00", "['http://h/small/1.jpg','http://h/small/2.jpg']");
		VisitDetailListActivity list = visits(id);
		assertTrue(waitFor(() -> rows(list) == 1));
		View row = row(list, 0);
		GridView grid = (GridView) row.findViewById(R.id.gridview_logtr);
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping the second image passes all big URLs plus index 1 to the pager.
		grid.performItemClick(null, 1, 1);
		Intent pager = next(list, ImagePagerActivity.class);
		assertArrayEquals(new String[] { "http://h/big/1.jpg", "http://h/big/2.jpg" }, pager.getStringArrayExtra("image_urls"));
		assertEquals(1, pager.getIntExtra("image_index", -1));
		row.findViewById(R.id.iv_trends_avatar).performClick();
		assertEquals(other + "", next(list, FriendsDetailActivity.class).getStringExtra(CommKey.key_userid));

		// The customer name extra is always 甲公司; only the id decides what the screen loads.
		visits(9999);
		waitToast("客户不存在");
	}

	/** A customer of the company made by the boss; returns its id. */
	private int customer(String name, String atype, String picurl) {
		// Every customer gets the same address, content and location; only name, type and photos
		// vary.
		return server.addItem("customers", json("{company:'%s',userid:%d,name:'%s',address:'人民路1号',mobileno:'',leader:'',"
				+ "atype:'%s',content:'常客',lat:'39.915',lng:'116.414',picurl:%s}", code, me, name, atype, picurl));
	}

	private int visit(int customer, int userid, String content, String createtime, String picurl) {
		// Visits store the customer id as a string; location, reason and next date are left empty.
		return server.addItem("visits", json("{company:'%s',customerid:'%d',userid:%d,reason:'',uposition:'',gposition:'',lng:'',"
				+ "lat:'',nextdate:'',content:'%s',createtime:'%s',picurl:%s,praise:[]}", code, customer, userid, content, createtime, picurl));
	}

	private VisitDetailListActivity visits(int customer) {
		return open(new Intent(app(), VisitDetailListActivity.class).putExtra("customer_id", customer + "").putExtra("customer_name", "甲公司"));
	}

	private int comment(int visit, int userid, String text) {
		return server.addItem("visitcomments", json("{visitid:%d,userid:%d,comment:'%s'}", visit, userid, text));
	}

	/** The screen's pulled list. */
	private static PullToRefreshListView list(Activity a) {
		// The visit list uses its own view id; the customer tab and the visit log share
		// listview_customer.
		return (PullToRefreshListView) a.findViewById(a instanceof VisitDetailListActivity ? R.id.listview_logtrends : R.id.listview_customer);
	}

	/** Waits for the reply to the list's request (its refreshing label hides again). */
	private static void loaded(Activity a) {
		// Children 0 and 2 of the pull list are checked together, so the wait holds only when
		// neither of them is showing.
		assertTrue(waitFor(() -> list(a).getChildAt(0).getVisibility() == View.GONE && list(a).getChildAt(2).getVisibility() == View.GONE));
	}

	private static int rows(Activity a) {
		// Counts the adapter's items, not the views laid out, so it includes rows scrolled off
		// screen.
		return list(a).getRefreshableView().getAdapter().getCount();
	}

	/** The row as the list binds it (its listeners set). */
	private static View row(Activity a, int position) {
		return row(list(a).getRefreshableView(), position);
	}

	/** Taps the i-th marker: the info window shows, and a tap on it hides it. */
	private void tapMarker(Activity a, int i) {
		// Markers are ImageView overlays and the info window is a Button; exactly one window must
		// be open after the tap, and none after tapping it.
		overlays(a, ImageView.class).get(i).performClick();
		assertEquals(1, overlays(a, Button.class).size());
		overlays(a, Button.class).get(0).performClick();
		assertTrue(overlays(a, Button.class).isEmpty());
	}

	/** markers and labels on the map */
	private int overlays(Activity a) {
		// Labels are the TextView overlays, so the sum counts each marker with its label.
		return overlays(a, ImageView.class).size() + overlays(a, TextView.class).size();
	}
}
