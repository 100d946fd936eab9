/*
 * Exercises list adapters and ChooseOptionDialog under Robolectric. Each adapter is bound to a
 * ListView or GridView, that list is made the content of a bare Activity, and the test then reads
 * the row views and clicks their widgets. Test data is either parsed straight into beans by
 * beans() or first stored on the fake server by stored(), which copies the server's id into the
 * bean so later server-side changes can be checked. host() must run before show(), because show()
 * sets the content view of the activity that host() stores. Dialogs are driven through
 * chooseDelete() and choose().
 */
package com.alrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetec.adapter.AddMainAdapter;
import com.dravetec.adapter.BusinessModifyHistoryAdapter;
import com.dravetec.adapter.CompanySetAdapter;
import com.dravetec.adapter.ContractAdapter;
import com.dravetec.adapter.CostAdapter;
import com.dravetec.adapter.FindAdapter;
import com.dravetec.adapter.MeetingManagerAdapter;
import com.dravetec.adapter.OptionLogAdapter;
import com.dravetec.adapter.TravelListAdapter;
import com.dravetec.adapter.YdbgTask_RemarkListAdapter;
import com.dravetec.bean.Cost;
import com.dravetec.bean.FindDataInfo;
import com.dravetec.utils.CalendarAdapter;
import com.dravetec.utils.DateInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zalrador.MyApplication;
import com.zalrador.activity.MyWebView;
import com.zalrador.bean.AddMark;
import com.zalrador.bean.BusinessOpportunity;
import com.zalrador.bean.Company;
import com.zalrador.bean.Contract;
import com.zalrador.bean.MeetingManager;
import com.zalrador.bean.QuickSet;
import com.zalrador.bean.WebType;
import com.zalrador.config.CommKey;
import com.zalrador.dialog.ChooseOptionDialog;
import com.zalrador.image.pager.ImagePagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The list adapters that no screen uses, bound to data in a plain screen as a caller would, and ChooseOptionDialog. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest extends ScreenTest {

	/**
	 * Set by host() and used by show() and by the adapters built in each test, so every test calls
	 * host() before it constructs an adapter.
	 */
	private Activity host;

	/** The list bound to the adapter, laid out in a plain screen. */
	private <T extends AbsListView> T show(T list, BaseAdapter adapter) {
		list.setAdapter(adapter);
		host.setContentView(list);
		// The condition only holds once there is one child view per adapter item, and the later
		// getChildAt(i) lookups rely on that.
		waitFor(() -> list.getChildCount() == adapter.getCount());
		return list;
	}

	private ListView show(BaseAdapter adapter) {
		return show(new ListView(host), adapter);
	}

	private Activity host() {
		// Assigns the field and returns it, so a test can write host() alone or use its result.
		return host = open(Activity.class);
	}

	/** Beans as a caller reads them from the server's JSON. */
	private static <T> ArrayList<T> beans(Class<T> type, String... json) {
		ArrayList<T> list = new ArrayList<T>();
		for (String j : json) {
			// Gson's fromJson(String) reads leniently, which lets the test JSON use single quotes;
			// a fresh Gson is made for each string.
			list.add(new Gson().fromJson(j, type));
		}
		return list;
	}

	/** Stores an item of a kind on the server and gives it back as a bean. */
	private <T> T stored(String kind, Class<T> type, String json) {
		JsonObject o = json(json);
		// The id returned by addItem is written into the JSON before conversion, so adapter calls
		// that send this bean's id reach the stored item. A bean built without stored() carries
		// whatever id its JSON gives, such as 999, which the server does not know.
		o.addProperty("id", server.addItem(kind, o));
		return new Gson().fromJson(o, type);
	}

	private static int shown(View row, int id) {
		// The row must contain a view with this id; otherwise findViewById returns null and the
		// call throws.
		return row.findViewById(id).getVisibility();
	}

	/** Clicks through the choice "选择操作" → 删除 → "您确定要删除吗？" → 确定. */
	private static void chooseDelete() {
		// In the "选择操作" dialog the delete entry is the btn_cancel button; performClick returning
		// true shows that a click listener ran.
		assertTrue(dialog("选择操作").findViewById(R.id.btn_cancel).performClick());
		assertTrue(dialog("您确定要删除吗？").findViewById(R.id.btn_ok).performClick());
	}

	@Test
	public void quickSettingRowsToggleVisibilityAndDeleteWebModules() {
		// The module rows talk to the server, so a logged-in user is needed before the items are
		// stored.
		loggedIn();
		// Rows 0 and 1 have first:true and so head their section, while row 2 has no header
		// (model_ll GONE). apptype 0 is labelled "内置模块" and apptype 1 is labelled "网页模块".
		ArrayList<QuickSet> modules = new ArrayList<QuickSet>(Arrays.asList(
				stored("modules", QuickSet.class, "{'apptype':0,'first':true,'title':'签到','weburl':'type_qdgl','isvisible':1}"),
				stored("modules", QuickSet.class, "{'apptype':1,'first':true,'title':'官网','weburl':'http://x','picurl':'','isvisible':0,'myrole':'1'}"),
				stored("modules", QuickSet.class, "{'apptype':1,'title':'商城','weburl':'http://y','picurl':'','isvisible':1,'myrole':'2'}")));
		host();
		ListView list = show(new AddMainAdapter(host, modules));
		View builtIn = list.getChildAt(0), web = list.getChildAt(1);
		assertEquals("内置模块", text(builtIn, R.id.model_tv));
		assertEquals("网页模块", text(web, R.id.model_tv));
		assertEquals(View.GONE, shown(list.getChildAt(2), R.id.model_ll));
		assertEquals(View.INVISIBLE, shown(builtIn, R.id.m_tv));
		assertEquals("超", text(web, R.id.m_tv));

		// Module 0 starts with isvisible 1; the checkbox click must flip the stored value to 0.
		assertTrue(builtIn.findViewById(R.id.checkbox).performClick());
		assertTrue(waitFor(() -> server.getItems("modules").get(0).get("isvisible").getAsInt() == 0));

		// Captures the latest dialog before the long presses, so an unchanged latest dialog
		// afterwards proves that none of them opened a new one.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertFalse(builtIn.findViewById(R.id.q_ll).performLongClick());
		// The web row's view is rebound to position 0, and its long press still opens nothing: the
		// long-press behaviour follows the bound position, not the view's earlier content.
		list.getAdapter().getView(0, web, list).findViewById(R.id.q_ll).performLongClick();	// a web row's view reused
		assertSame("built-in rows offer no delete", loading, ShadowDialog.getLatestDialog());
		// Rebinds the same view to position 1 before the long press, so the delete targets "官网"
		// and leaves "商城" as the second of the two remaining items.
		list.getAdapter().getView(1, web, list);
		web.findViewById(R.id.q_ll).performLongClick();
		chooseDelete();
		assertTrue(waitFor(() -> server.getItems("modules").size() == 2));
		assertEquals("商城", server.getItems("modules").get(1).get("title").getAsString());
	}

	@Test
	public void costAndTravelRowsShowApproveStates() {
		// The approve values 0, 1 (with status 1), -1 and 1 cover each status text the rows are
		// expected to show.
		ArrayList<Cost> costs = beans(Cost.class, "{'titlemsg':'差旅费','approve':0,'bottommsg':'申请时间 2026-01-05'}",
				"{'titlemsg':'餐费','approve':1,'status':1}", "{'titlemsg':'房租','approve':-1}", "{'titlemsg':'车费','approve':1}");
		host();
		CostAdapter cost = new CostAdapter(host, costs);
		// show() waits for four rows, so calling setData with the list the adapter already holds
		// must keep all four items.
		cost.setData(costs);	// the caller's own list, refilled and set again
		ListView list = show(cost);
		assertEquals("差旅费", text(list.getChildAt(0), R.id.tv_title));
		assertEquals("申请时间 2026-01-05", text(list.getChildAt(0), R.id.apply_time_tv));
		// approve 0 hides the status; approve 1 shows "已批准/已报销" when status is 1 and "已批准"
		// otherwise; approve -1 shows "已拒绝" in red.
		assertEquals(View.GONE, shown(list.getChildAt(0), R.id.tv_status));
		assertEquals("已批准/已报销", text(list.getChildAt(1), R.id.tv_status));
		assertEquals("已批准", text(list.getChildAt(3), R.id.tv_status));
		TextView rejected = list.getChildAt(2).findViewById(R.id.tv_status);
		assertEquals("已拒绝", rejected.getText().toString());
		assertEquals(host.getResources().getColor(R.color.red), rejected.getCurrentTextColor());

		// Built with a null list and then filled by two setData calls with the same list. Unlike
		// CostAdapter, row 1 (status 1) shows plain "已批准".
		TravelListAdapter travel = new TravelListAdapter(host, null);
		travel.setData(costs);
		travel.setData(costs);
		list = show(travel);
		assertEquals("已批准", text(list.getChildAt(1), R.id.tv_status));
		assertEquals("已拒绝", text(list.getChildAt(2), R.id.tv_status));
	}

	@Test
	public void optionLogShowsDateHeadersOnlyWhereTheDateChanges() {
		// beans(HashMap.class) gives raw HashMaps, and copying them into a raw ArrayList lets them
		// pass as the typed row list, which is why both warnings are suppressed.
		@SuppressWarnings({ "unchecked", "rawtypes" })
		ArrayList<Map<String, Object>> rows = new ArrayList(beans(HashMap.class,
				"{'username':'张三','createtime':'2026-01-05 09:00:00','content':'新建'}",
				"{'username':'李四','createtime':'2026-01-05 18:00:00','content':'修改'}",
				"{'username':'王五','createtime':'2026-01-06 08:00:00','content':'删除'}"));
		host();
		ListView list = show(new OptionLogAdapter(rows, host));
		// The header shows only the date part of createtime. Row 1 shares row 0's date, so its
		// header is hidden; row 2 starts a new date and shows it.
		assertEquals("2026-01-05", text(list.getChildAt(0), R.id.option_time));
		assertEquals(View.VISIBLE, shown(list.getChildAt(0), R.id.option_log_ll));
		assertEquals(View.GONE, shown(list.getChildAt(1), R.id.option_log_ll));
		assertEquals(View.VISIBLE, shown(list.getChildAt(2), R.id.option_log_ll));
		assertEquals("2026-01-06", text(list.getChildAt(2), R.id.option_time));
	}

	@Test
	public void businessHistoryRowsShowCustomerTimeAndRemark() {
		host();
		ListView list = show(new BusinessModifyHistoryAdapter(beans(BusinessOpportunity.class,
				"{'customer':'华为','predicttime':'2026-02-01','remark':'带样品'}"), host));
		View row = list.getChildAt(0);
		// With a single row, the test expects the date header of the shared layout to stay hidden.
		assertEquals(View.GONE, shown(row, R.id.option_log_ll));
		assertEquals("华为", text(row, R.id.option_name_tv));
		assertEquals("2026-02-01", text(row, R.id.option_time_value_tv));
		assertEquals("带样品", text(row, R.id.option_content_tv));
	}

	@Test
	public void remarksShowAsATimeline() {
		host();
		ListView list = show(new YdbgTask_RemarkListAdapter(host, beans(AddMark.class,
				"{'name':'张三','addtime':'2026-01-05 09:30:00','content':'已联系'}", "{'name':'李四','addtime':'2026-01-06 10:00:00','content':'已签约'}")));
		View first = list.getChildAt(0), last = list.getChildAt(1);
		// Timeline ends: the first row has no line above it and the last row has no line below it.
		assertEquals(View.INVISIBLE, shown(first, R.id.v_lineup));
		assertEquals(View.VISIBLE, shown(first, R.id.v_linedown));
		assertEquals(View.VISIBLE, shown(last, R.id.v_lineup));
		assertEquals(View.INVISIBLE, shown(last, R.id.v_linedown));
		assertEquals("张三", text(first, R.id.tv_name));
		// The time is shown without its seconds and prefixed with "时间："; the content is prefixed
		// with "内容：".
		assertEquals("时间：2026-01-05 09:30", text(first, R.id.tv_time));
		assertEquals("内容：已签约", text(last, R.id.tv_content));
	}

	@Test
	public void meetingStatusChangesThroughItsMenu() {
		loggedIn();
		String qr = server.getBaseUrl() + "/upload/files/qr.png";
		// The first meeting is stored on the server. The second uses id 999, which the server does
		// not know; its empty qrcodeimg hides the QR image and its state 1 shows "已开始".
		ArrayList<MeetingManager> meetings = new ArrayList<MeetingManager>(Arrays.asList(stored("meetings", MeetingManager.class,
				"{'name':'周会','datestart':'2026-01-05 09:00:00','dateend':'2026-01-05 10:00:00','address':'会议室','qrcodeimg':'" + qr + "','state':0}"),
				new Gson().fromJson("{'id':999,'name':'已删的会','qrcodeimg':'','state':1}", MeetingManager.class)));
		host();
		// The final true is the argument that meetingMenuNeedsTheRight sets to false to get the
		// no-permission toast.
		ListView list = show(new MeetingManagerAdapter(1, host, meetings, true));
		View row = list.getChildAt(0);
		assertEquals("周会", text(row, R.id.meeting_name_tv));
		// Start and end are each shown as MM-dd HH:mm and joined by "到".
		assertEquals("01-05 09:00到01-05 10:00", text(row, R.id.meeting_date_tv));
		assertEquals("未开始", text(row, R.id.meeting_state_tv));
		assertEquals(View.GONE, shown(list.getChildAt(1), R.id.qrcode_im));

		assertTrue(row.findViewById(R.id.rela).performClick());
		pick("已作废");
		// Choosing "已作废" stores state -1 on the server, and the row's text then changes to match.
		assertTrue(waitFor(() -> server.getItems("meetings").get(0).get("state").getAsInt() == -1));
		assertTrue(waitFor(() -> text(list.getChildAt(0), R.id.meeting_state_tv).equals("已作废")));

		assertTrue(list.getChildAt(1).findViewById(R.id.rela).performClick());
		pick("已结束");
		// The server rejects the unknown id with "会议不存在", so the row keeps its old state text.
		waitToast("会议不存在");
		assertEquals("已开始", text(list.getChildAt(1), R.id.meeting_state_tv));

		assertTrue(list.getChildAt(0).findViewById(R.id.qrcode_im).performClick());
		Intent pager = next(host, ImagePagerActivity.class);
		// The pager receives exactly one image URL: the meeting's QR code.
		assertEquals(Arrays.asList(qr), Arrays.asList(pager.getStringArrayExtra("image_urls")));
	}

	@Test
	public void meetingMenuNeedsTheRight() {
		host();
		ListView list = show(new MeetingManagerAdapter(1, host, beans(MeetingManager.class, "{'id':1,'name':'周会','state':0}"), false));
		assertTrue(list.getChildAt(0).findViewById(R.id.rela).performClick());
		// Without the right, the click only toasts "没有操作权限" and no popup is shown.
		waitToast("没有操作权限");
		assertNull(popup());
	}

	@Test
	public void contractLongPressDeletesItWhenAllowedOnline() {
		loggedIn();
		// Only the first contract has deleted:true, and only that one is expected to offer the
		// delete dialog on a long press.
		ArrayList<Contract> contracts = new ArrayList<Contract>(Arrays.asList(
				stored("contracts", Contract.class, "{'name':'采购合同','code':'HT-01','enddate':'2026-12-31','username':'老板','status':1,'deleted':true}"),
				stored("contracts", Contract.class, "{'name':'租赁合同','status':-1,'deleted':false}")));
		host();
		ContractAdapter adapter = new ContractAdapter(host, contracts);
		ListView list = show(adapter);
		// For the first contract (status 1), the row's right icon is expected to be built from
		// contract_no.
		assertEquals(R.drawable.contract_no, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.right_icon)).getDrawable()).getCreatedFromResId());

		Dialog before = ShadowDialog.getLatestDialog();
		// The long press is consumed (it returns true) but opens no dialog, because this contract
		// has deleted:false.
		assertTrue(list.getChildAt(1).findViewById(R.id.ll_item).performLongClick());
		assertSame("not deletable", before, ShadowDialog.getLatestDialog());
		list.getChildAt(0).findViewById(R.id.ll_item).performLongClick();
		assertTrue(dialog("您确定要删除该合同登记吗？").findViewById(R.id.btn_ok).performClick());
		waitToast("删除成功");
		assertEquals(1, server.getItems("contracts").size());
		// The adapter removes the deleted item from the list it shares with the test, so the
		// ListView shrinks to one row.
		assertTrue(waitFor(() -> list.getChildCount() == 1));
		assertEquals("租赁合同", text(list.getChildAt(0), R.id.tv_title));

		// Called directly with an id the server does not know: the server answers "合同不存在" and the
		// shared list keeps its single item.
		adapter.deleteContract(host, 0, contracts, 999);
		waitToast("合同不存在");
		assertEquals(1, contracts.size());

		offline();
		// The same call without a network only produces the net_err toast.
		adapter.deleteContract(host, 0, contracts, 999);
		waitToast(host.getString(R.string.net_err));
	}

	/** A setting of the logged-in company, stored on the server. */
	private Company setting(String json) {
		JsonObject o = json(json);
		// Ties the setting to the logged-in user's company, so loggedIn() must come first; the
		// stored sys_company_id must parse as an int.
		o.addProperty("sysCompanyID", Integer.parseInt(MyApplication.getInstance().getQdbUserInfo().getSys_company_id()));
		// helpurl and remark are always present in the stored item, with helpurl defaulting to an
		// empty string. Unlike stored(), the server's id is not copied into the bean.
		o.addProperty("helpurl", o.has("helpurl") ? o.get("helpurl").getAsString() : "");
		o.addProperty("remark", "");
		server.addItem("settings", o);
		return new Gson().fromJson(o, Company.class);
	}

	private static List<WebType> options(String... titles) {
		List<WebType> list = new ArrayList<WebType>();
		for (String t : titles) {
			// code and title get the same text, so repeated titles give entries with repeated
			// codes.
			list.add(new Gson().fromJson("{'code':'" + t + "','title':'" + t + "'}", WebType.class));
		}
		return list;
	}

	@Test
	public void companySettingSwitchesAndHelp() {
		loggedIn();
		// The first entry uses cfgcode '-' and shows as a section title without a switch (set_rl
		// GONE). The third entry is never stored, so the server rejects any change to it.
		ArrayList<Company> settings = new ArrayList<Company>(Arrays.asList(new Gson().fromJson("{'cfgcode':'-','cfgname':'考勤'}", Company.class),
				setting("{'cfgcode':'sign_photo','cfgname':'签到拍照','cfgtype':'BOOL','cfgvalue':'0','helpurl':'www.example.com/help'}"),
				new Gson().fromJson("{'cfgcode':'gone','cfgname':'旧设置','cfgtype':'BOOL','cfgvalue':'1'}", Company.class)));
		host();
		ListView list = show(new CompanySetAdapter(host, settings));
		assertEquals("考勤", text(list.getChildAt(0), R.id.title_tv));
		assertEquals(View.GONE, shown(list.getChildAt(0), R.id.set_rl));
		View row = list.getChildAt(1);
		assertEquals(R.drawable.switch_off, shadowOf(((ImageView) row.findViewById(R.id.flag_iv)).getDrawable()).getCreatedFromResId());

		assertTrue(row.findViewById(R.id.set_rl).performClick());
		// The click flips cfgvalue from "0" to "1" in the caller's bean and on the server, and the
		// row's image then changes from switch_off to switch_on.
		assertTrue(waitFor(() -> "1".equals(settings.get(1).getCfgvalue())));
		assertEquals("1", server.getItems("settings").get(0).get("cfgvalue").getAsString());
		assertTrue(waitFor(() -> shadowOf(((ImageView) list.getChildAt(1).findViewById(R.id.flag_iv)).getDrawable()).getCreatedFromResId() == R.drawable.switch_on));

		assertTrue(list.getChildAt(1).findViewById(R.id.help_im).performClick());
		Intent web = next(host, MyWebView.class);
		assertEquals("http://www.example.com/help", web.getStringExtra("URL"));
		assertEquals("www.example.com/help", web.getStringExtra("TITLE"));
		list.getChildAt(2).findViewById(R.id.set_rl).performClick();
		waitToast("设置项不存在");
		// After the server's "设置项不存在" the unstored setting keeps its old value "1".
		assertEquals("1", settings.get(2).getCfgvalue());
		settings.get(1).setHelpurl("");
		list.getChildAt(1).findViewById(R.id.help_im).performClick();
		// An empty helpurl gives the toast "此项无帮助" instead of opening a page.
		waitToast("此项无帮助");
	}

	/** Taps the dialog's options at these positions, then 确定. */
	private static void choose(String title, int... positions) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(title, text(d, R.id.option_title_tv));
		ListView options = d.findViewById(R.id.listView);
		for (int p : positions) {
			// The item click is sent with a null view; position and id are both the option index.
			options.performItemClick(null, p, p);
		}
		assertTrue(d.findViewById(R.id.btn_ok).performClick());
	}

	@Test
	public void companySettingOptionsGoThroughChooseOptionDialog() {
		loggedIn();
		// The JSON arrays stored here are what the server holds. The beans are then changed
		// locally so that the dialog's options come from valueList rather than from cfgvalue.
		Company radio = setting("{'cfgcode':'shift','cfgname':'班次','cfgtype':'RADIO','cfgvalue':\"[{'title':'早班','value':0},{'title':'晚班','value':0}]\"}");
		Company multi = setting("{'cfgcode':'days','cfgname':'工作日','cfgtype':'LIST','cfgvalue':\"[{'title':'周一','value':1},{'title':'周二','value':0}]\"}");
		radio.setCfgvalue("");
		radio.setValueList(options("早班", "晚班"));
		// The LIST setting starts with 周一 checked and cfgvalue ",周一", which the row shows as
		// "[周一]".
		multi.setCfgvalue(",周一");
		multi.setValueList(options("周一", "周二"));
		multi.getValueList().get(0).setChecked(1);
		host();
		ListView list = show(new CompanySetAdapter(host, new ArrayList<Company>(Arrays.asList(radio, multi))));
		assertEquals("[周一]", text(list.getChildAt(1), R.id.value_tv));

		list.getChildAt(0).findViewById(R.id.set_rl).performClick();
		// The RADIO dialog is titled "至多选择一项"; pressing 确定 with nothing chosen is refused with
		// "至少选择一项".
		choose("至多选择一项");
		waitToast("至少选择一项");
		// Tapping 0 and then 1 leaves only the last tap chosen, so the row shows "[晚班]" and the
		// server array gets value 0 for 早班 and value 1 for 晚班.
		choose("至多选择一项", 0, 1);
		assertTrue(waitFor(() -> text(list.getChildAt(0), R.id.value_tv).equals("[晚班]")));
		assertTrue(server.getItems("settings").get(0).get("cfgvalue").getAsString().matches(".*早班\",\"value\":0.*晚班\",\"value\":1.*"));

		list.getChildAt(1).findViewById(R.id.set_rl).performClick();
		// The LIST dialog is titled "至少选择一项"; tapping 1 adds 周二 to the already checked 周一.
		choose("至少选择一项", 1);
		assertTrue(waitFor(() -> text(list.getChildAt(1), R.id.value_tv).equals("[周一,周二]")));
		list.getChildAt(1).findViewById(R.id.set_rl).performClick();
		// Tapping both options unchecks both, and 确定 is then refused.
		choose("至少选择一项", 0, 1);
		waitToast("至少选择一项");
	}

	@Test
	public void chooseOptionDialogKeepsEachEntryWhenCodesRepeat() {
		host();
		List<WebType> list = options("甲", "甲");
		WebType first = list.get(0), second = list.get(1);
		// The third argument is passed as 0 and is not otherwise checked here.
		new ChooseOptionDialog(host, list, 0).show();
		ShadowDialog.getLatestDialog().<ListView>findViewById(R.id.listView).performItemClick(null, 0, 0);
		// Tapping the first of two entries that share the code "甲" checks that entry only: both
		// objects stay in place and neither is replaced or merged.
		assertSame(first, list.get(0));
		assertSame(second, list.get(1));
		assertEquals(1, first.getChecked());
	}

	@Test
	public void findRowsOpenTheirPageAndLongPressDeletes() {
		loggedIn();
		// issplit '0' shows the short divider v_short, and issplit '1' shows the long divider
		// v_long.
		ArrayList<FindDataInfo> found = new ArrayList<FindDataInfo>(Arrays.asList(
				stored("discover", FindDataInfo.class, "{'title':'公司新闻','picurl':'','weburl':'news.example.com','issplit':'0'}"),
				stored("discover", FindDataInfo.class, "{'title':'产品','picurl':'','weburl':'https://example.com/p','issplit':'1'}")));
		host();
		FindAdapter adapter = new FindAdapter(host, found);
		adapter.setData(found);
		ListView list = show(adapter);
		assertEquals(View.VISIBLE, shown(list.getChildAt(0), R.id.v_short));
		assertEquals(View.GONE, shown(list.getChildAt(0), R.id.v_long));
		assertEquals(View.VISIBLE, shown(list.getChildAt(1), R.id.v_long));

		assertTrue(list.getChildAt(0).findViewById(R.id.ll_finditem).performClick());
		Intent web = next(host, MyWebView.class);
		assertEquals("http://news.example.com", web.getStringExtra("URL"));
		assertEquals("公司新闻", web.getStringExtra("TITLE"));

		// a long press held and let go: the delete choice, and no page opens
		longPress(list.getChildAt(0).findViewById(R.id.ll_finditem));
		// The idle time gives any click that the long press might also have posted a chance to
		// run; no page may open.
		Screens.idleFor(100);
		assertNull(shadowOf(host).getNextStartedActivity());
		chooseDelete();
		// The long-pressed item is deleted on the server, leaving only "产品".
		assertTrue(waitFor(() -> server.getItems("discover").size() == 1));
		assertEquals("产品", server.getItems("discover").get(0).get("title").getAsString());
	}

	@Test
	public void calendarMarksCellsAndHandsOnTheDay() {
		// Day 31 belongs to another month (thisMonth false), day 1 is given a task map, and day 3
		// is a weekend.
		ArrayList<DateInfo> days = beans(DateInfo.class, "{'date':31,'nongliDate':'初一','thisMonth':false}",
				"{'date':1,'nongliDate':'元旦','holiday':true,'thisMonth':true,'taskInfoHashMap':{'task':'开会'}}",
				"{'date':3,'nongliDate':'初三','thisMonth':true,'weekend':true}");
		host();
		CalendarAdapter adapter = new CalendarAdapter(days);
		adapter.setSelectedPosition(1);
		GridView grid = new GridView(host);
		// Seven columns give a week per grid row; the three cells still fit, so show() can see a
		// child for each item.
		grid.setNumColumns(7);
		show(grid, adapter);
		TextView selected = grid.getChildAt(1).findViewById(R.id.item_date);
		assertEquals("1", selected.getText().toString());
		// The selected cell (position 1) has white text and the blue background shown.
		assertEquals(Color.WHITE, selected.getCurrentTextColor());
		assertEquals(View.VISIBLE, shown(grid.getChildAt(1), R.id.item_bgblue));
		// The other-month cell is drawn in rgb(210,210,210) and the weekend cell in #b0b4c0.
		assertEquals(Color.rgb(210, 210, 210), ((TextView) grid.getChildAt(0).findViewById(R.id.item_date)).getCurrentTextColor());
		assertEquals(Color.parseColor("#b0b4c0"), ((TextView) grid.getChildAt(2).findViewById(R.id.item_date)).getCurrentTextColor());

		assertTrue(grid.getChildAt(1).findViewById(R.id.item_layout).performClick());
		Intent day = shadowOf(host).getNextStartedActivity();
		// Clicking a day starts an activity whose key_data extra is that day's taskInfoHashMap.
		assertEquals("开会", ((HashMap<?, ?>) day.getSerializableExtra(CommKey.key_data)).get("task"));
	}
}
