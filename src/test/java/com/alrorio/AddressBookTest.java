/*
 * Drives the company address-book screens against the fake server. company() builds a company with
 * three departments and four people, logs in, waits until the local SQLiteManager phone book holds
 * all four, and then registers Picked on the default EventBus so that the picker's results land in
 * its fields; leaveBus unregisters it after each test. The picker tests open
 * SelectPhoneBookActivity with a "mode" extra and read its left department list, its right people
 * list and its bottom grid through their adapter items. The other tests cover
 * FriendsDetailActivity, the standalone bottom strips, the level buttons of CorporateAddressBook,
 * and a separate database file for each login.
 */
package com.alrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.dravetec.activity.addr.SelectPhoneBookActivity;
import com.dravetec.bean.DepartMentInfo;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;
import com.dravetec.my.activity.LoginActivity;
import com.dravetec.ydbg.activity.CorporateAddressBook;
import com.dravetec.ydbg.activity.FriendsDetailActivity;
import com.zalrador.config.CommKey;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.view.EditMorePopWindow;
import com.zalrador.widget.MultilevelBtnView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorreno.ui.ShowPhoneSelB_add_DepartMent;
import org.lorreno.ui.ShowPhoneSelB_add_PhoneBook;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;

/** Company address book: the picker, a person's detail, the level buttons, the local phone book per user. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest extends ScreenTest {

	/**
	 * The company owner's mobile, used to log in and to build the expected company name "测试企业" +
	 * BOSS.
	 */
	private static final String BOSS = "13800000001";
	private String code;
	/**
	 * Ids the server returns in company(); they are compared as strings with getUserid() and
	 * getDepartmentid().
	 */
	private int dev, sales, salesOne, zhang, li, wang;

	/** What the picker hands on. */
	static class Picked {
		/**
		 * Null until the matching EventBus post arrives, so an assertion on a field that was never
		 * posted throws.
		 */
		List<Object> people, departments, all;

		@Subscriber(tag = "updateselflag")
		void picked(List<Object> list) {
			// The first element decides the kind of the list, so an empty list is stored as
			// people.
			if (!list.isEmpty() && list.get(0) instanceof DepartMentInfo) {
				departments = list;
			} else {
				people = list;
			}
		}

		@Subscriber(tag = "all")
		void all(List<Object> list) {
			all = list;
		}
	}

	private final Picked picked = new Picked();

	@After
	public void leaveBus() {
		// Without this, a Picked registered by an earlier test would stay on the default bus.
		EventBus.getDefault().unregister(picked);
	}

	/** 老板 (admin) with 张三 in 研发部, 李四 in 销售一组 (under 销售部), 王五 in 销售部; logs in as the given number. */
	private void company(String as) {
		code = company(BOSS, "pw1234", "老板");
		// Top-level departments get parent 0; 销售一组 gets 销售部's id as its parent.
		dev = server.addDepartment(code, "研发部", 0);
		sales = server.addDepartment(code, "销售部", 0);
		salesOne = server.addDepartment(code, "销售一组", sales);
		zhang = server.addMember(code, "13800000002", "pw1234", "张三", "3");
		li = server.addMember(code, "13800000003", "pw1234", "李四", "3");
		wang = server.addMember(code, "13800000004", "pw1234", "王五", "2");
		server.setDepartment(code, "13800000002", dev);
		server.setDepartment(code, "13800000003", salesOne);
		server.setDepartment(code, "13800000004", sales);
		assertTrue(login(as, "pw1234"));
		// Four entries: the owner plus the three members.
		assertTrue(waitFor(() -> SQLiteManager.getInstance().getPhoneBookList("", "").size() == 4));
		// Registered only here, so only tests that call company() receive the picker's posts.
		EventBus.getDefault().register(picked);
	}

	private SelectPhoneBookActivity picker(int mode) {
		SelectPhoneBookActivity p = open(new Intent(app(), SelectPhoneBookActivity.class).putExtra("mode", mode));
		// Three rows on the left: "全部" plus the two top-level departments, because 销售一组 sits under
		// 销售部.
		assertTrue(waitFor(() -> list(p, R.id.lv_left).getCount() == 3));
		return p;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		// A list with no adapter yields an empty name list instead of failing.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			Object o = lv.getAdapter().getItem(i);
			// Any item that is not a PhoneBookInfo is assumed to be a DepartMentInfo.
			names.add(o instanceof PhoneBookInfo ? ((PhoneBookInfo) o).getUsername() : ((DepartMentInfo) o).getDepartmentname());
		}
		return names;
	}

	private static void tap(AdapterView<?> v, int position) {
		v.performItemClick(null, position, position);
	}

	/** Clicks the checkbox of a row (row views are made by the list's adapter). */
	private static void check(ListView lv, int position) {
		// Rows of the department list use checkbox_left; rows of any other list use checkbox.
		row(lv, position).findViewById(lv.getId() == R.id.lv_left ? R.id.checkbox_left : R.id.checkbox)
				.performClick();
	}

	private static GridView bottom(Activity a) {
		return (GridView) a.findViewById(R.id.view_conf_select_bottom_gv);
	}

	private static String bottomNames(Activity a) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < bottom(a).getCount(); i++) {
			Object o = bottom(a).getAdapter().getItem(i);
			// The grid's extra cells have null items and add nothing, so only people's names are
			// joined.
			s.append(o == null ? "" : ((PhoneBookInfo) o).getUsername() + " ");
		}
		return s.toString().trim();
	}

	@Test
	public void pickerShowsBookByDepartmentSortedByPinyin() {
		company(BOSS);
		SelectPhoneBookActivity p = picker(SelectPhoneBookActivity.MODE_MULTI_SELECT);
		ListView left = list(p, R.id.lv_left), right = list(p, R.id.lv_right);
		assertEquals("[全部, 研发部, 销售部]", names(left).toString());
		// L, L, W, Z
		assertEquals("[老板, 李四, 王五, 张三]", names(right).toString());
		assertEquals("企业通讯录(4)", text(p, R.id.tv_title));
		// the department menu slides in and out
		assertEquals(View.GONE, left.getVisibility());
		// The department list stays GONE until the slide handler is called.
		p.onClickSlide(null);
		assertEquals(View.VISIBLE, left.getVisibility());

		tap(left, 1);
		assertEquals("[张三]", names(right).toString());
		assertEquals("企业通讯录(1)", text(p, R.id.tv_title));
		// a department with sub-departments offers them
		tap(left, 2);
		// Tapping a department that has sub-departments clears the people list and offers its
		// sub-departments to choose from.
		assertNull(right.getAdapter());
		assertEquals("销售一组", entries());
		pick("销售一组");
		assertEquals("[李四]", names(right).toString());
		tap(left, 0);
		assertEquals(4, right.getAdapter().getCount());

		// a person opens the detail in phone-book mode
		tap(right, 3);
		Intent detail = next(p, FriendsDetailActivity.class);
		assertEquals(String.valueOf(zhang), detail.getStringExtra(CommKey.key_userid));
		assertEquals("1", detail.getStringExtra("phone_book"));
	}

	@Test
	public void pickerWithoutDepartmentsSaysWhy() {
		company(BOSS);
		// Stopping the server before the picker opens makes the department load fail with
		// connect_failure and leaves the left list empty.
		server.stop();
		SelectPhoneBookActivity p = open(new Intent(app(), SelectPhoneBookActivity.class).putExtra("mode", 1));
		waitToast(p.getString(R.string.connect_failure));
		assertEquals(0, list(p, R.id.lv_left).getCount());
	}

	@Test
	public void multiSelectFillsBottomBarAndOkHandsItOn() {
		company(BOSS);
		SelectPhoneBookActivity p = picker(SelectPhoneBookActivity.MODE_MULTI_SELECT);
		ListView right = list(p, R.id.lv_right);
		// The bottom bar stays hidden until someone is checked.
		assertEquals(View.GONE, bottom(p).getVisibility());
		check(right, 1);
		// 张三: checked, unchecked, checked again
		check(right, 3);
		// Three clicks on 张三 leave the box checked, so the bar lists people in the order they were
		// first checked.
		check(right, 3);
		check(right, 3);
		assertEquals(View.VISIBLE, bottom(p).getVisibility());
		assertEquals("李四 张三", bottomNames(p));

		// outside delete mode a tap on a person does nothing; the toggle cell turns it on
		tap(bottom(p), 0);
		assertEquals("李四 张三", bottomNames(p));
		// With two people the grid holds them at 0 and 1, the add cell at 2 and the delete toggle
		// at 3; tapping the toggle makes the next tap remove 李四.
		tap(bottom(p), 3);
		tap(bottom(p), 0);
		assertEquals("张三", bottomNames(p));
		// the list unchecks the person taken out
		assertFalse(((CheckBox) row(right, 1).findViewById(R.id.checkbox)).isChecked());

		p.findViewById(R.id.btn_title_right).performClick();
		assertTrue(p.isFinishing());
		assertEquals(1, picked.people.size());
		// 确定 finishes the picker and posts only the people still selected.
		assertEquals(String.valueOf(zhang), ((PhoneBookInfo) picked.people.get(0)).getUserid());
	}

	@Test
	public void singleSelectKeepsTheLastChoice() {
		company(BOSS);
		SelectPhoneBookActivity p = picker(SelectPhoneBookActivity.MODE_SINGLE_SELECT);
		check(list(p, R.id.lv_right), 1);
		check(list(p, R.id.lv_right), 2);
		// Checking 李四 and then 王五 keeps only the later choice.
		assertEquals("王五", bottomNames(p));
		p.onClickOK(null);
		assertEquals(String.valueOf(wang), ((PhoneBookInfo) picked.people.get(0)).getUserid());
	}

	@Test
	public void phoneBookModeStartsWithTheGivenPeople() {
		company(BOSS);
		ArrayList<PhoneBookInfo> given = new ArrayList<PhoneBookInfo>();
		given.add(SQLiteManager.getInstance().getPhoneBookInfoByID(String.valueOf(li)));
		SelectPhoneBookActivity p = open(new Intent(app(), SelectPhoneBookActivity.class)
				.putExtra("mode", SelectPhoneBookActivity.MODE_SINGLE_PHONEBOOK).putExtra(CommKey.key_data, given));
		assertTrue(waitFor(() -> list(p, R.id.lv_left).getCount() == 3));
		assertEquals("李四", bottomNames(p));
		check(list(p, R.id.lv_right), 0);
		p.onClickOK(null);
		// In this mode the given 李四 and the newly checked 老板 are both posted.
		assertEquals(2, picked.people.size());
	}

	@Test
	public void departmentModePostsCheckedDepartmentsOrAll() {
		company(BOSS);
		SelectPhoneBookActivity p = picker(SelectPhoneBookActivity.MODE_SINGLE_DEPARTMENT);
		assertEquals(View.VISIBLE, p.findViewById(R.id.top_ll).getVisibility());
		assertEquals(View.VISIBLE, list(p, R.id.lv_left).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.activity_select_bottom_view).getVisibility());
		// Left row 2 is 销售部.
		check(list(p, R.id.lv_left), 2);
		click(p, R.id.button_ok);
		assertTrue(p.isFinishing());
		assertEquals(1, picked.departments.size());
		assertEquals(String.valueOf(sales), ((DepartMentInfo) picked.departments.get(0)).getDepartmentid());

		SelectPhoneBookActivity q = picker(SelectPhoneBookActivity.MODE_SINGLE_DEPARTMENT);
		check(list(q, R.id.lv_left), 0);
		q.onClickOK(null);
		// Checking "全部" posts on the "all" tag instead, with two entries in this company.
		assertEquals(2, picked.all.size());

		SelectPhoneBookActivity r = picker(SelectPhoneBookActivity.MODE_SINGLE_DEPARTMENT);
		click(r, R.id.button_cancel);
		assertTrue(r.isFinishing());

		// given 研发部 and 销售部, the person unchecks 销售部, looks at someone and comes back
		ArrayList<DepartMentInfo> given = new ArrayList<DepartMentInfo>();
		for (int id : new int[] { dev, sales }) {
			DepartMentInfo d = new DepartMentInfo();
			d.setDepartmentid(String.valueOf(id));
			given.add(d);
		}
		SelectPhoneBookActivity s = open(new Intent(app(), SelectPhoneBookActivity.class)
				.putExtra("mode", SelectPhoneBookActivity.MODE_SINGLE_DEPARTMENT).putExtra(CommKey.key_data, given));
		assertTrue(waitFor(() -> list(s, R.id.lv_left).getCount() == 3));
		check(list(s, R.id.lv_left), 2);
		// The unchecked 销售部 must stay unchecked after the screen is left and shown again, so only
		// 研发部 is posted.
		leaveAndReturn(s);
		s.onClickOK(null);
		assertEquals(1, picked.departments.size());
		assertEquals(String.valueOf(dev), ((DepartMentInfo) picked.departments.get(0)).getDepartmentid());
	}

	@Test
	public void browseModeRefusesAddingToStaff() {
		// Logged in as the staff member 张三, who may not add people.
		company("13800000002");
		SelectPhoneBookActivity p = picker(SelectPhoneBookActivity.MODE_NOT_TO_CHOOSE);
		assertEquals(View.GONE, p.findViewById(R.id.btn_title_right).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.activity_select_bottom_view).getVisibility());
		click(p, R.id.iv_add);
		waitToast("没有操作权限");
	}

	@Test
	public void bottomStripsAddAndRemove() {
		List<String> events = new ArrayList<String>();
		ShowPhoneSelB_add_PhoneBook people = new ShowPhoneSelB_add_PhoneBook(app(), null);
		people.setOnConfBottomClickListener(new ShowPhoneSelB_add_PhoneBook.OnPhoneBottomClickListener() {
			public void onClickBottomAdd(ShowPhoneSelB_add_PhoneBook v) {
				events.add("add");
			}

			public void onClickBottomItem(ShowPhoneSelB_add_PhoneBook v, PhoneBookInfo info) {
				events.add(info.getUserid());
			}
		});
		List<PhoneBookInfo> two = new ArrayList<PhoneBookInfo>();
		// Userid "7" appears twice; only one is kept, so the grid holds two people, the add cell
		// (2) and the toggle (3), four cells in all.
		for (String id : new String[] { "7", "8", "7" }) {
			PhoneBookInfo info = new PhoneBookInfo();
			info.setUserid(id);
			two.add(info);
		}
		people.addListData(two);
		GridView grid = (GridView) people.findViewById(R.id.view_conf_select_bottom_gv);
		assertEquals(4, grid.getCount());
		tap(grid, 2);
		// Outside delete mode a tap on a person reports nothing; after the toggle at 3 is tapped,
		// the tap on 0 removes "7" and reports it.
		tap(grid, 0);
		tap(grid, 3);
		tap(grid, 0);
		assertEquals("[add, 7]", events.toString());
		assertEquals(1, people.getListData().size());

		ShowPhoneSelB_add_DepartMent departments = new ShowPhoneSelB_add_DepartMent(app(), null);
		departments.setOnConfBottomClickListener(new ShowPhoneSelB_add_DepartMent.OnPhoneBottomClickListener() {
			public void onClickBottomItem(DepartMentInfo info) {
				events.add(info.getDepartmentname());
			}

			public void onClickBottomAdd() {
				events.add("add");
			}
		});
		DepartMentInfo d = new DepartMentInfo();
		d.setDepartmentid("5");
		d.setDepartmentname("研发部");
		List<DepartMentInfo> one = new ArrayList<DepartMentInfo>();
		one.add(d);
		departments.addListData(one);
		grid = (GridView) departments.findViewById(R.id.view_conf_select_bottom_gv);
		// One department gives cells 0 (the department), 1 (add) and 2 (toggle).
		tap(grid, 1);
		tap(grid, 2);
		tap(grid, 0);
		assertEquals("[add, 7, add, 研发部]", events.toString());
		// only the add cell is left, and delete mode is off again
		assertEquals(1, grid.getCount());
	}

	@Test
	public void detailShowsStoredPersonThenServerAndDialsAndTexts() {
		company(BOSS);
		FriendsDetailActivity d = open(new Intent(app(), FriendsDetailActivity.class)
				.putExtra(CommKey.key_userid, String.valueOf(zhang)).putExtra("phone_book", "1"));
		// Name and department come from the local phone book; the company name only appears once
		// the server has answered.
		assertEquals("姓名:张三", text(d, R.id.textview_detail_name));
		assertEquals("部门:研发部", text(d, R.id.tv_department));
		assertTrue(waitFor(() -> text(d, R.id.tv_company).equals("公司:测试企业" + BOSS)));
		// The edit button is shown to the admin owner.
		assertEquals(View.VISIBLE, d.findViewById(R.id.edit_btn).getVisibility());

		click(d, R.id.imagebutton_detail_call);
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		// Dialling and texting use the person's mobile from the local record.
		assertEquals("tel:13800000002", call.getDataString());
		click(d, R.id.imagebutton_detail_msg);
		Intent sms = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13800000002", sms.getDataString());
		assertEquals("", sms.getStringExtra("sms_body"));
	}

	@Test
	public void detailOfPersonNotStoredComesFromServerAndIsStored() {
		company("13800000002");
		int chen = server.addMember(code, "13800000005", "pw1234", "陈六", "3");
		String id = String.valueOf(chen);
		// 陈六 is added after login, so the local book does not hold him before the detail opens.
		assertNull(SQLiteManager.getInstance().getPhoneBookInfoByID(id));
		FriendsDetailActivity d = open(new Intent(app(), FriendsDetailActivity.class).putExtra(CommKey.key_userid, id));
		assertTrue(waitFor(() -> text(d, R.id.textview_detail_name).equals("姓名:陈六")));
		// Opening the detail stores the server's record in the local book.
		assertEquals("13800000005", SQLiteManager.getInstance().getPhoneBookInfoByID(id).getMobile());
		// a staff member sees no edit for someone who is not a friend
		assertEquals(View.GONE, d.findViewById(R.id.edit_btn).getVisibility());

		FriendsDetailActivity none = open(new Intent(app(), FriendsDetailActivity.class).putExtra(CommKey.key_userid, "999"));
		waitToast("该员工不存在");
		// For an unknown id the screen shows "该员工不存在" and stays open.
		assertFalse(none.isFinishing());
	}

	private void confirmDelete(FriendsDetailActivity d) {
		click(d, R.id.edit_btn);
		EditMorePopWindow menu = (EditMorePopWindow) popup();
		// The edit button opens an EditMorePopWindow whose single action is labelled "删除员工".
		assertEquals("删除员工", menu.getNotify_tv().getText().toString());
		menu.getRe_del().performClick();
		confirm("您确定删除该员工?");
	}

	@Test
	public void adminDeletesEmployeeFromServerAndBook() {
		company(BOSS);
		FriendsDetailActivity first = open(new Intent(app(), FriendsDetailActivity.class)
				.putExtra(CommKey.key_userid, String.valueOf(li)).putExtra("phone_book", "1"));
		confirmDelete(first);
		waitToast("删除成功");
		assertTrue(first.isFinishing());
		assertFalse(server.isMember(code, "13800000003"));
		// The delete removes the member on the server and from the local phone book.
		assertNull(SQLiteManager.getInstance().getPhoneBookInfoByID(String.valueOf(li)));

		close(first);

		// already gone: the server says so (on opening, then on deleting) and the screen stays
		FriendsDetailActivity again = open(new Intent(app(), FriendsDetailActivity.class)
				.putExtra(CommKey.key_userid, String.valueOf(li)).putExtra("phone_book", "1"));
		waitToast("该员工不存在");
		// Cleared so that the next waitToast can only be met by a toast raised by the delete
		// itself.
		ShadowToast.reset();
		confirmDelete(again);
		waitToast("该员工不存在");
		assertFalse(again.isFinishing());
	}

	@Test
	public void levelsGrowAndCutBackToTheTappedOne() {
		// Opened without logging in; the level buttons need no server.
		CorporateAddressBook book = open(CorporateAddressBook.class);
		MultilevelBtnView levels = (MultilevelBtnView) book.findViewById(R.id.btnview_main);
		assertEquals(1, levels.getSize());
		for (int i = 0; i < 3; i++) {
			click(book, R.id.textview);
		}
		// Each click on textview adds a level, and textview shows the current level count.
		assertEquals(4, levels.getSize());
		assertEquals("4", text(book, R.id.textview));
		RadioGroup group = (RadioGroup) levels.findViewById(R.id.btn_rg);
		// The buttons carry the ids 0, 1, 2 … in level order, which both text(group, 2) and
		// findViewById(1) rely on.
		assertEquals("3", text(group, 2));
		group.findViewById(1).performClick();
		// Tapping the button with id 1 drops every level after it, leaving two, and the first
		// button reads "手机办".
		assertEquals(2, levels.getSize());
		assertEquals("2", text(book, R.id.textview));
		assertEquals("手机办", text(group, 0));
	}

	@Test
	public void eachUserHasOwnPhoneBook() {
		company(BOSS);
		// The first user's id, read before the second login replaces it.
		String boss = SharedPreferencesUtil.readUserid(app());
		String other = server.addCompany("另一企业", "赵七", "13900000001", "pw1234");
		server.addMember(other, "13900000002", "pw1234", "孙八", "3");
		Activity login = open(LoginActivity.class);
		type(login, R.id.et_numb, "13900000001");
		type(login, R.id.et_passw, "pw1234");
		type(login, R.id.et_companyid, other);
		click(login, R.id.btn_login);
		// The second company's book holds just its two people: 赵七 and 孙八.
		assertTrue(waitFor(() -> SQLiteManager.getInstance().getPhoneBookList("", "").size() == 2));
		assertTrue(app().getDatabasePath(SharedPreferencesUtil.readUserid(app()) + "_qdbsjb.db").exists());
		// Each login has its own database file, named after the user id plus "_qdbsjb.db", and the
		// first user's file remains.
		assertTrue(app().getDatabasePath(boss + "_qdbsjb.db").exists());
		SelectPhoneBookActivity p = open(new Intent(app(), SelectPhoneBookActivity.class).putExtra("mode", 0));
		// The picker now reads the second user's book, which holds two people.
		assertTrue(waitFor(() -> list(p, R.id.lv_right).getCount() == 2));
	}
}
