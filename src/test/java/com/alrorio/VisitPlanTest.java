package com.alrorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravetec.ydbg.activity.visit.plan.NewVisitPlanActivity;
import com.dravetec.ydbg.activity.visit.plan.VisitPlanDetailActivity;
import com.dravetec.ydbg.activity.visit.plan.VisitPlanListActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrador.image.pager.ImagePagerActivity;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.zalrador.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Visit plans: the paged list, a new plan with date and photos, the detail with edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class VisitPlanTest extends ScreenTest {

	private static final String BOSS = "13800000001";

	@Test
	public void listPagesPullsAndOpensRows() {
		int me = loggedIn();
		VisitPlanListActivity list = open(VisitPlanListActivity.class);
		assertTrue(waitFor(() -> list.findViewById(R.id.not_data_ll).getVisibility() == View.VISIBLE));
		int last = 0;
		for (int i = 1; i <= 12; i++) {
			last = plan(me, "计划" + i, "[]");
		}
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.listview_bolist);
		ListView rows = pull.getRefreshableView();
		leaveAndReturn(list);
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 10));
		assertEquals(View.GONE, list.findViewById(R.id.not_data_ll).getVisibility());
		pull(pull, false);
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 12));
		pull(pull, true);
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 10));

		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("计划12", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(first.performClick());
		assertEquals(last, next(list, VisitPlanDetailActivity.class).getIntExtra("id", 0));
		click(list, R.id.btn_cost_apply);
		next(list, NewVisitPlanActivity.class);

		// the server gone: its failure shows, and the first-page reply still empties the list
		server.stop();
		leaveAndReturn(list);
		waitToast(app().getString(R.string.connect_failure));
		rows.requestLayout();
		Screens.idleFor(100);
		assertEquals(0, rows.getChildCount());
	}

	@Test
	public void newPlanChecksThenSavesDateAndPhoto() throws Exception {
		loggedIn();
		NewVisitPlanActivity add = open(NewVisitPlanActivity.class);
		click(add, R.id.btn_newtask_sure);
		waitToast("标题不能为空");
		type(add, R.id.et_title, "回访");
		click(add, R.id.btn_newtask_sure);
		waitToast("客户名称不能为空");
		type(add, R.id.et_taskname, "东方公司");
		type(add, R.id.et_newtask_describe, "带样品");

		click(add, R.id.iv_startTime);
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.year)).setCurrentItem(2030 - 1990);
		((WheelView) picker.findViewById(R.id.month)).setCurrentItem(4);
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(19);
		picker.findViewById(R.id.btn_time_confirm).performClick();
		assertEquals("2030-05-20", text(add, R.id.tv_newtask_starttime));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		byte[] photo = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		takePhoto(add, R.id.gd_newtask, photo);
		click(add, R.id.btn_newtask_sure);
		assertTrue(waitFor(() -> add.isFinishing()));
		waitToast("新建成功");
		JsonObject saved = server.getItems("visitplans").get(0);
		assertEquals("回访", saved.get("title").getAsString());
		assertEquals("东方公司", saved.get("customer").getAsString());
		assertEquals("2030-05-20", saved.get("plantime").getAsString());
		assertEquals("带样品", saved.get("remark").getAsString());
		assertEquals(1, saved.getAsJsonArray("picurl").size());
		assertArrayEquals(photo, server.getUpload(saved.getAsJsonArray("picurl").get(0).getAsString()));
	}

	@Test
	public void detailShowsPlanThenEditsAndDeletes() {
		int me = loggedIn();
		String pic = server.getBaseUrl() + "/upload/files/small/p1.jpg";
		int id = plan(me, "首访", "[\"" + pic + "\"]");
		VisitPlanDetailActivity detail = open(new Intent(app(), VisitPlanDetailActivity.class).putExtra("id", id));
		assertTrue(waitFor(() -> "首访".equals(text(detail, R.id.et_title))));
		assertEquals("客户首访", text(detail, R.id.et_taskname));
		assertEquals("2030-01-02", text(detail, R.id.tv_newtask_starttime));
		assertEquals("备注首访", text(detail, R.id.et_newtask_describe));
		GridView photos = (GridView) detail.findViewById(R.id.gd_business);
		assertEquals(1, photos.getAdapter().getCount());
		photos.performItemClick(null, 0, 0);
		Intent viewer = next(detail, ImagePagerActivity.class);
		assertArrayEquals(new String[] { pic.replace("small", "big") }, viewer.getStringArrayExtra("image_urls"));

		more(detail, "编辑");
		NewVisitPlanActivity edit = open(next(detail, NewVisitPlanActivity.class));
		assertEquals("修改拜访计划", text(edit, R.id.b_title_tv));
		assertEquals("客户首访", text(edit, R.id.et_taskname));
		assertEquals(View.GONE, edit.findViewById(R.id.gd_newtask).getVisibility());
		type(edit, R.id.et_title, "二访");
		click(edit, R.id.btn_newtask_sure);
		assertTrue(waitFor(() -> edit.isFinishing()));
		waitToast("修改成功");
		leaveAndReturn(detail);
		assertTrue(waitFor(() -> "二访".equals(text(detail, R.id.et_title))));
		assertEquals(pic, server.getItems("visitplans").get(0).getAsJsonArray("picurl").get(0).getAsString());

		more(detail, "编辑");
		NewVisitPlanActivity stale = open(next(detail, NewVisitPlanActivity.class));
		more(detail, "删除");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您确定删除该拜访计划?", ((TextView) ask.findViewById(R.id.title)).getText().toString());
		ask.findViewById(R.id.btn_cancel).performClick();
		assertEquals(1, server.getItems("visitplans").size());
		more(detail, "删除");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		assertTrue(waitFor(() -> detail.isFinishing()));
		waitToast("删除成功");
		assertTrue(server.getItems("visitplans").isEmpty());

		// a plan that is gone: an edit, the detail and a second delete show the server's message
		click(stale, R.id.btn_newtask_sure);
		waitToast("拜访计划不存在");
		assertFalse(stale.isFinishing());
		ShadowToast.reset();
		VisitPlanDetailActivity gone = open(new Intent(app(), VisitPlanDetailActivity.class).putExtra("id", id));
		waitToast("拜访计划不存在");
		ShadowToast.reset();
		more(gone, "删除");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		waitToast("拜访计划不存在");
		assertFalse(gone.isFinishing());
	}

	@Test
	public void offlineListAndDetailSayNetworkError() {
		int me = loggedIn();
		int id = plan(me, "首访", "[]");
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		String netErr = app().getString(R.string.net_err);
		open(VisitPlanListActivity.class);
		waitToast(netErr);
		ShadowToast.reset();
		VisitPlanDetailActivity detail = open(new Intent(app(), VisitPlanDetailActivity.class).putExtra("id", id));
		waitToast(netErr);
		assertEquals("", text(detail, R.id.et_title));
	}

	/** Logged in as the boss of a new company; returns the boss's userid. */
	private int loggedIn() {
		company(BOSS, "pw1234", "老板");
		assertTrue(login(BOSS, "pw1234"));
		return Integer.parseInt(SharedPreferencesUtil.readUserid(app()));
	}

	/** A stored plan of this member; its customer, remark and date follow from the title. */
	private int plan(int userid, String title, String picurl) {
		JsonObject p = new JsonObject();
		p.addProperty("userid", userid);
		p.addProperty("title", title);
		p.addProperty("customer", "客户" + title);
		p.addProperty("plantime", "2030-01-02");
		p.addProperty("remark", "备注" + title);
		p.add("picurl", JsonParser.parseString(picurl).getAsJsonArray());
		return server.addItem("visitplans", p);
	}

	/** Opens the "more" popup of the detail and taps the row showing this label. */
	private static void more(VisitPlanDetailActivity detail, String label) {
		click(detail, R.id.btn_more);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View row = menu.getContentView().findViewById(R.id.re_del);
		if (!label.equals(((TextView) row.findViewById(R.id.notify_tv)).getText().toString())) {
			row = menu.getContentView().findViewById(R.id.re_edit_employee);
			assertEquals(label, ((TextView) row.findViewById(R.id.edit_tv)).getText().toString());
		}
		assertTrue(row.performClick());
	}
}
