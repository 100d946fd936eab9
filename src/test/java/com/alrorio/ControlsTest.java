/*
 * Exercises dialogs, popups, custom views and helper classes directly, as a caller would, each
 * built on a bare Activity from host() or on the application context. The checks cover which
 * listener fired with which view, visibility, drawn text and geometry, replies and records of the
 * inherited backend server, and values read from bundled data. Tests that need a session call
 * loggedIn, or loggedInWithColleague, which also waits for the colleague to reach the local phone
 * book. consumers and logged inspect the statistics helper's worker threads and log file from
 * outside.
 */
package com.alrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dravetec.db.SQLiteManager;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrador.JsInterface;
import com.zalrador.MyApplication;
import com.zalrador.config.CommKey;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.db.DataManager;
import com.zalrador.dialog.ChooseTimeDialog;
import com.zalrador.dialog.DeleteOptionDialog;
import com.zalrador.dialog.DialogNoticeMessage;
import com.zalrador.dialog.DialogTipMessage;
import com.zalrador.dialog.MyselfQRCodeDialog;
import com.zalrador.http.HttpClientHelper;
import com.zalrador.http.HttpUtil;
import com.zalrador.message.domain.User;
import com.zalrador.message.utils.GetUserInfo;
import com.zalrador.message.utils.GroupUtil;
import com.zalrador.message.utils.UserInfoUtil;
import com.zalrador.utils.OperatingStatisticsUtil;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.view.BatteryView;
import com.zalrador.view.BtnListView;
import com.zalrador.view.CostMorePopWindow;
import com.zalrador.view.MeetingEditMorePopWindow;
import com.zalrador.view.PopupPhotoMenuView;
import com.zalrador.view.TitlePopupView;
import com.zalrador.widget.photoview.SDK16;
import com.zalrador.widget.spinner.DropDownSpinner;
import com.zalrador.zxing.camera.OpenCameraInterface;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The dialogs, popups, views and helpers that no screen uses, used as a caller would. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest extends ScreenTest {

	/**
	 * A blank Activity gives the dialogs and popups a window to attach to.
	 */
	private Activity host() {
		return open(Activity.class);
	}

	@Test
	public void tipDialogOneButtonCallsOk() {
		DialogTipMessage d = new DialogTipMessage(host());
		List<View> ok = new ArrayList<>();
		d.setOnDialogClickListener(ok::add);
		// With a null third argument the title view stays hidden.
		d.setMessageText("知道了", "已保存", null);
		d.show();
		assertEquals(View.GONE, d.findViewById(R.id.tv_title).getVisibility());
		assertEquals("已保存", d.getTextMessage());
		assertTrue(d.findViewById(R.id.img_submit).performClick());
		assertEquals(R.id.img_submit, ok.get(0).getId());
		// The button carries its label as a tag under the key DialogTipMessage.LEFT_STATIC.
		assertEquals("知道了", ok.get(0).getTag(DialogTipMessage.LEFT_STATIC));
	}

	@Test
	public void noticeDialogButtonsCallTheirSide() {
		DialogNoticeMessage d = new DialogNoticeMessage(host(), R.style.MyDialogStyle);
		List<String> calls = new ArrayList<>();
		d.setOnDialogClickListener(new DialogNoticeMessage.OnDialogClickListener() {
			public void onDialogClickLeftButton(View v) {
				calls.add("left " + ((Button) v).getText());
			}

			public void onDialogClickRightButton(View v) {
				calls.add("right " + ((Button) v).getText());
			}
		});
		// An empty right label hides the right button; the four-argument form, given a label,
		// shows it again.
		d.setMessageText("删除", "", "删除这条记录？");
		d.show();
		assertEquals(View.GONE, d.findViewById(R.id.img_cancel).getVisibility());
		assertEquals("删除这条记录？", d.getTextMessage());
		d.setMessageText("删除", "保留", "删除这条记录？", "提示");
		assertEquals(View.VISIBLE, d.findViewById(R.id.img_cancel).getVisibility());
		// The submit view calls the left callback and the cancel view the right one, each passing
		// the button with its label.
		d.findViewById(R.id.img_submit).performClick();
		d.findViewById(R.id.img_cancel).performClick();
		assertEquals(List.of("left 删除", "right 保留"), calls);
	}

	@Test
	public void chooseTimeDialogRowsAndButtonsReachCaller() {
		ChooseTimeDialog d = new ChooseTimeDialog(host());
		List<Integer> ids = new ArrayList<>();
		// On the start row's click the listener writes into getTv_starttime(), and the test later
		// reads that text back from the shown dialog.
		d.setOnClickListener(v -> {
			ids.add(v.getId());
			if (v.getId() == R.id.start_rl) {
				d.getTv_starttime().setText("2026-12-01");
			}
		});
		d.show();
		Dialog shown = dialog("选择查询时间");
		shown.findViewById(R.id.start_rl).performClick();
		shown.findViewById(R.id.end_rl).performClick();
		shown.findViewById(R.id.btn_ok).performClick();
		assertEquals(List.of(R.id.start_rl, R.id.end_rl, R.id.btn_ok), ids);
		assertEquals("2026-12-01", text(shown, R.id.tv_newtask_starttime));
	}

	@Test
	public void deleteDialogAsksAndReportsButton() {
		DeleteOptionDialog d = new DeleteOptionDialog(host());
		List<Integer> ids = new ArrayList<>();
		d.setOnClickListener(v -> {
			ids.add(v.getId());
			// The listener dismisses the dialog itself, which the final isShowing check confirms.
			d.dismiss();
		});
		d.show();
		Dialog shown = dialog("确定删除？");
		shown.findViewById(R.id.btn_ok).performClick();
		assertEquals(List.of(R.id.btn_ok), ids);
		assertFalse(shown.isShowing());
	}

	@Test
	public void myQrDialogShowsMeAndFriendCode() throws Exception {
		Context c = app();
		// The fourth value saved here, 42, is the id that ends up in the QR content.
		SharedPreferencesUtil.saveQdbPhoneNum(c, BOSS, "s", "42", "", PW, "1", true, "1");
		SharedPreferencesUtil.saveMyUserName(c, "老板");
		SharedPreferencesUtil.putString(c, CommKey.key_getuserinfo, "{\"sex\":\"男\"}");
		MyselfQRCodeDialog d = new MyselfQRCodeDialog(host(), ImageLoader.getInstance(), null);
		d.show();
		assertEquals("老板", text(d, R.id.m_name_tv));
		assertEquals(BOSS, text(d, R.id.m_tel_tv));
		assertEquals(R.drawable.man_img, shadowOf(d.findViewById(R.id.m_sex_img).getBackground()).getCreatedFromResId());
		View qr = d.findViewById(R.id.bigPic);
		// The QR background decodes to the fixed prefix followed by the id 42 saved above.
		assertEquals("qrcode_makefrends42", decode(qr.getBackground()));
		// Tapping the QR closes the dialog.
		qr.performClick();
		assertFalse(d.isShowing());
	}

	@Test
	public void morePopupsToggleAndReportRows() {
		Activity a = host();
		View anchor = a.getWindow().getDecorView();
		List<Integer> ids = new ArrayList<>();
		MeetingEditMorePopWindow meeting = new MeetingEditMorePopWindow(a, R.layout.meeting_edit_more_pop);
		meeting.setOnClickListener(v -> ids.add(v.getId()));
		meeting.showPopupWindow(anchor);
		assertTrue(meeting.isShowing());
		// The row click reports its id but leaves the popup open, so the next showPopupWindow call
		// closes it.
		meeting.getRe_del_meeting().performClick();
		meeting.showPopupWindow(anchor);
		assertFalse(meeting.isShowing());

		CostMorePopWindow cost = new CostMorePopWindow(a, R.layout.cost_more_pop);
		cost.setOnClickListener(v -> ids.add(v.getId()));
		cost.getPop_title_tv().setText("报销");
		cost.showPopupWindow(anchor);
		assertTrue(cost.isShowing());
		// The cost popup behaves the same way, and its row id follows the meeting one in the same
		// list.
		cost.getRe_i_pass().performClick();
		cost.showPopupWindow(anchor);
		assertFalse(cost.isShowing());
		assertEquals(List.of(R.id.re_del_meeting, R.id.re_i_pass), ids);
	}

	@Test
	public void btnListReportsCheckedAndMovesIndicator() {
		Activity a = host();
		// Built in code with no attributes and set as the content so it lays out against the
		// screen.
		BtnListView tabs = new BtnListView(a, null);
		a.setContentView(tabs);
		List<Integer> acted = new ArrayList<>();
		tabs.setOnBtnActed(acted::add);
		tabs.setBtnString(new String[] { "全部", "待审", "已审" });
		// With three labels the fourth button is hidden.
		assertEquals(View.GONE, tabs.findViewById(R.id.btn_four).getVisibility());
		View indicator = tabs.findViewById(R.id.img1);
		int width = a.getResources().getDisplayMetrics().widthPixels;
		// The indicator is one third of the screen width.
		assertEquals(width / 3, indicator.getLayoutParams().width);
		tabs.setPosition(2);
		// setPosition also fires the listener with the new position.
		assertEquals(List.of(2), acted);
		Animation slide = indicator.getAnimation();
		// The slide is run by hand: once initialised and started at 0, its matrix at 150 ms gives
		// an X translation of 2 × width / 3, the start of the third slot.
		slide.initialize(0, 0, 0, 0);
		slide.setStartTime(0);
		Transformation end = new Transformation();
		slide.getTransformation(150, end);
		float[] m = new float[9];
		end.getMatrix().getValues(m);
		assertEquals(2 * width / 3, m[Matrix.MTRANS_X], 0);
		// The checked tab takes the title colour and the others gray.
		assertEquals(a.getResources().getColor(R.color.title_bg), ((TextView) tabs.findViewById(R.id.btn_three)).getCurrentTextColor());
		assertEquals(a.getResources().getColor(R.color.text_gray), ((TextView) tabs.findViewById(R.id.btn_one)).getCurrentTextColor());
	}

	@Test
	public void batteryDrawsPercentAndTextOrFailure() {
		BatteryView v = new BatteryView(host());
		// With a width of 202, a value of 50 gives a fill ending at x = 101.
		v.layout(0, 0, 202, 40);
		List<String> texts = new ArrayList<>();
		float[] fillRight = { -1 };
		int[] colors = new int[2];
		// The canvas records the drawn text and the last rectangle, with their paint colours,
		// instead of drawing.
		Canvas canvas = new Canvas() {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				texts.add(text);
				colors[0] = paint.getColor();
			}

			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				fillRight[0] = right;
				colors[1] = paint.getColor();
			}
		};
		v.setData(50);
		v.setText("50%");
		v.draw(canvas);
		assertEquals(List.of("50%"), texts);
		assertEquals(101, fillRight[0], 0);
		assertNotEquals("the text shows on the fill", colors[1], colors[0]);
		// After setFaild(true) the failure text is drawn in place of the text set earlier.
		v.setFaild(true);
		v.draw(canvas);
		assertEquals("上传失败!", texts.get(1));
	}

	@Test
	public void photoMenuShowsAndHidesItself() {
		Activity a = host();
		PopupPhotoMenuView menu = new PopupPhotoMenuView(a, R.layout.popwnd_photo);
		List<Integer> ids = new ArrayList<>();
		menu.setOnClickListener(v -> ids.add(v.getId()));
		menu.ShowWnd(a.getWindow().getDecorView());
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.btn_local).performClick();
		// ShowWnd and HideWnd open and close the menu, and show opens it again; the listener saw
		// the local-photo button once.
		menu.HideWnd();
		assertFalse(menu.isShowing());
		menu.show(a.getWindow().getDecorView());
		assertTrue(menu.isShowing());
		assertEquals(List.of(R.id.btn_local), ids);
	}

	@Test
	public void titlePopupOfWrapSizeSitsLeftOfItsAnchor() {
		Activity a = host();
		TitlePopupView popup = new TitlePopupView(a);
		popup.show(a.getWindow().getDecorView());
		// The popup window's layout params hold its position relative to the anchor.
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
		assertTrue(popup.getWidth() > 0);
		// The x offset equals minus the popup's width minus 10.
		assertEquals(-popup.getWidth() - 10, at.x);
	}

	@Test
	public void dropDownSpinnerHidesKeyboardAndOpensList() {
		Activity a = host();
		DropDownSpinner spinner = new DropDownSpinner(a);
		a.setContentView(spinner);
		spinner.setActivity(a);
		spinner.setAdapter(new ArrayAdapter<>(a, android.R.layout.simple_list_item_1, new String[] { "北京", "上海" }));
		InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is shown first so the test can see the click hide it.
		imm.showSoftInput(spinner, 0);
		assertTrue(shadowOf(imm).isSoftInputVisible());
		spinner.performClick();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertTrue(spinner.isPopupShowing());
		// the list closes by itself (a tap outside): a tap within 100 ms does not reopen it, a later one does
		shadowOf(a.getApplication()).getLatestListPopupWindow().dismiss();
		spinner.performClick();
		assertFalse(spinner.isPopupShowing());
		Screens.idleFor(100);
		spinner.performClick();
		assertTrue(spinner.isPopupShowing());
	}

	@Test
	public void sdk16PostsOnAnimation() {
		boolean[] ran = { false };
		// The runnable runs only once the looper advances, here by 100 ms.
		SDK16.postOnAnimation(host().getWindow().getDecorView(), () -> ran[0] = true);
		Screens.idleFor(100);
		assertTrue(ran[0]);
	}

	@Test
	public void defaultCameraInterfaceOpensCamera() throws Exception {
		// The class is looked up by name and its no-argument constructor made accessible, since
		// the test cannot call it directly.
		Constructor<?> c = Class.forName("com.zalrador.zxing.camera.DefaultOpenCameraInterface").getDeclaredConstructor();
		c.setAccessible(true);
		Camera camera = ((OpenCameraInterface) c.newInstance()).open();
		assertNotNull(camera);
		camera.release();
	}

	@Test
	public void httpUtilPostsWithSessionAndChecksReply() throws Exception {
		loggedIn();
		RequestParams params = new RequestParams();
		params.put("data", new JSONArray().put(new JSONObject().put("type", "2").put("time", "2026-12-16 10:00:00").put("event_id", "btn_ok")));
		String[] reply = { null };
		// The handler stores the body on success, or "failed" plus the status, so the waitFor
		// below ends either way.
		HttpUtil.post(app(), "/button_log/", params, new TextHttpResponseHandler() {
			@Override
			public void onSuccess(int status, Header[] headers, String body) {
				reply[0] = body;
			}

			@Override
			public void onFailure(int status, Header[] headers, String body, Throwable error) {
				reply[0] = "failed " + status;
			}
		});
		assertTrue(waitFor(() -> reply[0] != null));
		// Given a context and true, isSuccess shows the reply's message as a toast, here 上传成功.
		assertTrue(reply[0], HttpUtil.isSuccess(reply[0], app(), true));
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		JsonObject log = server.getItems("button_log").get(0);
		assertEquals("btn_ok", log.get("event_id").getAsString());
		// The server stored the userid sent with the session, equal to the one kept in
		// preferences.
		assertEquals(SharedPreferencesUtil.readUserid(app()), log.get("userid").getAsString());
		// resid 99 counts as failure, and its resmsg still shows as a toast.
		assertFalse(HttpUtil.isSuccess("{\"resid\":99,\"resmsg\":\"登录已失效\"}", app(), true));
		assertEquals("登录已失效", ShadowToast.getTextOfLatestToast());
		// A reply that is not JSON is not a success, even with no context.
		assertFalse(HttpUtil.isSuccess("<html>", null, false));
	}

	@Test
	public void httpClientHelperDeletes() throws Exception {
		loggedIn();
		int id = server.addItem("contracts", new JsonObject());
		// Deleting an existing contract returns resid 0 and empties the server's list.
		String reply = HttpClientHelper.queryStringForDelete(server.getBaseUrl() + "/contract/", app(), new JSONObject().put("id", id));
		assertEquals(0, new JSONObject(reply).getInt("resid"));
		assertTrue(server.getItems("contracts").isEmpty());
		String url = server.getBaseUrl() + "/button_log/";
		// On a path with no delete handling the helper returns null, and a post there returns an
		// empty string.
		assertNull(HttpClientHelper.queryStringForDelete(url, app(), new JSONObject().put("id", 1)));
		assertEquals("", HttpClientHelper.queryForPost(url, "{\"id\":1}", app()));
		// With the server stopped the connection fails and the helper returns the string -404.
		server.stop();
		assertEquals("-404", HttpClientHelper.queryStringForDelete(url, app(), new JSONObject().put("id", 1)));
	}

	@Test
	public void jsInterfaceCallsListener() {
		JsInterface js = new JsInterface();
		// Without a listener, javaFunction neither throws nor counts; the single call after
		// setting one gives a count of 1.
		js.javaFunction();
		int[] calls = { 0 };
		js.setWvClientClickListener(() -> calls[0]++);
		js.javaFunction();
		assertEquals(1, calls[0]);
	}

	@Test
	public void dataManagerReadsBundledDatabase() {
		DataManager data = DataManager.getInstance(app());
		// Type 1 gives five values; type 9 gives an empty array rather than null.
		assertEquals(List.of("4.2米", "6.8米", "9.6米", "13米", "17.5米"), List.of(data.query(1, "米")));
		assertEquals(0, data.query(9, "米").length);
		String[] provinces = data.getProvince();
		assertEquals("北京市", provinces[0]);
		// The provinces run from 北京市 at index 0 to 澳门特别行政区 at index 33.
		assertEquals("澳门特别行政区", provinces[33]);
	}

	@Test
	public void getUserInfoMakesContactsFromFriends() {
		Map<String, Object> reply = new JsonMessageConverter().convertStringToMap("{\"data\":["
				+ "{\"friendid\":\"7\",\"friendname\":\"张三\",\"faceurl\":\"\",\"sex\":\"男\",\"remark\":\"\",\"mobileno\":\"13900000007\",\"departname\":\"销售部\"},"
				+ "{\"friendid\":\"8\",\"friendname\":\"\",\"faceurl\":\"\",\"sex\":\"\",\"remark\":\"\",\"mobileno\":\"13900000008\"}]}");
		// Friend 8 has an empty name and sex, and no departname.
		Map<String, User> friends = GetUserInfo.getFriendList(app(), reply);
		User zhang = friends.get("7");
		// A named friend gets the name as remark and the pinyin initial Z as header; one with no
		// name falls back to the mobile number and the # header.
		assertEquals("张三", zhang.getBeizhu());
		assertEquals("Z", zhang.getHeader());
		assertEquals("13900000008", friends.get("8").getBeizhu());
		assertEquals("#", friends.get("8").getHeader());
		GetUserInfo.addUserListTitle(app(), friends);
		// addUserListTitle adds an item_groups entry to the application's contact list.
		assertEquals("群聊", MyApplication.getInstance().getContactList().get("item_groups").getNick());
		assertEquals("张三", GetUserInfo.getRemark(app(), "7"));
		// An unknown id comes back as the remark itself.
		assertEquals("99", GetUserInfo.getRemark(app(), "99"));
	}

	/**
	 * Member id of 小李, set by loggedInWithColleague and used in lookups as a string key.
	 */
	private int lee;

	private void loggedInWithColleague() {
		String code = company(BOSS, PW, "老板");
		lee = server.addMember(code, "13800000002", PW, "小李", "3");
		assertTrue(login(BOSS, PW));
		// The lookups by id below depend on the phone book holding this row, so the test waits for
		// it.
		assertTrue(waitFor(() -> SQLiteManager.getInstance().getPhoneBookInfoByID("" + lee) != null));
	}

	@Test
	public void userInfoUtilNamesFromPhoneBook() {
		loggedInWithColleague();
		UserInfoUtil info = UserInfoUtil.getInstance(app());
		assertEquals("小李", info.getUserName(app(), "" + lee));
		assertEquals("小李", info.getUserName("" + lee, new EMMessage()));
		// Special ids map to fixed names, an unknown id is returned as is, and its avatar is
		// empty.
		assertEquals("管理员", info.getUserName(app(), "admin_group"));
		assertEquals("手机办(系统消息)", info.getUserName("admin", new EMMessage()));
		assertEquals("77", info.getUserName("77", new EMMessage()));
		assertEquals("", info.getUserAvatar(app(), "77"));
	}

	@Test
	public void groupUtilWritesAndReadsGroupDesc() throws Exception {
		loggedInWithColleague();
		GroupUtil group = GroupUtil.getInstance();
		// Two member ids, one of them unknown. An empty remark reads back as 暂无备注, and the last
		// argument comes back as the task id.
		String desc = group.creatNewDesc(app(), new String[] { "" + lee, "999" }, "", "t1");
		assertEquals(2, group.getMembersNum(desc));
		assertEquals(SharedPreferencesUtil.getMyUserName(app()), group.getOwnerName(desc));
		assertEquals("暂无备注", group.getGroupDesc(desc));
		assertEquals("t1", group.gettaskId(desc));
		// With two members, slot 2 of the avatars array is null.
		assertNull(group.getAvatarsList(desc)[2]);
		// A plain string that is not a description is returned unchanged.
		assertEquals("周会", group.getGroupDesc("周会"));
		// An empty new name is stored as 未命名.
		assertEquals("未命名", new JSONObject(group.editGroupName(desc, "")).getString("groupname"));
	}

	/**
	 * Counts live threads with OperatingStatisticsUtil.run on their stack, one per thread at most
	 * thanks to the break. The statistics test uses it to show that later events reuse the same
	 * consumer.
	 */
	private static int consumers() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement e : stack) {
				if (e.getClassName().equals(OperatingStatisticsUtil.class.getName()) && e.getMethodName().equals("run")) {
					n++;
					break;
				}
			}
		}
		return n;
	}

	@Test
	public void statisticsLogToFileThenUpload() throws Exception {
		loggedIn();
		OperatingStatisticsUtil stats = OperatingStatisticsUtil.getInstance();
		stats.init(app());
		OperatingStatisticsUtil.onPageStart("SettingMainActivity");
		OperatingStatisticsUtil.onEvent("btn_exit");
		// The page start and the event write two records, and splitting on event_id gives three
		// pieces for two occurrences.
		assertTrue(waitFor(() -> logged().split("event_id").length == 3));
		// Thread count taken before the upload, to compare with the count afterwards.
		int threads = consumers();
		stats.upload();
		// Upload sends both records, and the file is kept but left empty.
		assertTrue(waitFor(() -> server.getItems("button_log").size() == 2 && OperatingStatisticsUtil.file.exists() && logged().isEmpty()));
		List<JsonObject> logs = server.getItems("button_log");
		// The page-start record, type 0, is first in the log.
		assertEquals("0", logs.get(0).get("type").getAsString());
		assertEquals("btn_exit", logs.get(1).get("event_id").getAsString());
		// the uploaded records are gone from the file, which takes the next ones through the same consumer
		OperatingStatisticsUtil.onPageEnd("SettingMainActivity");
		// onPageEnd writes a record with type 1 at the start of the emptied file.
		assertTrue(waitFor(() -> logged().startsWith("{\"type\":\"1\"")));
		// No extra consumer thread was started.
		assertEquals(threads, consumers());
	}

	private static String logged() {
		try {
			// Reads the whole log as UTF-8; any read failure, such as a missing file, counts as
			// empty.
			return new String(Files.readAllBytes(OperatingStatisticsUtil.file.toPath()), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
