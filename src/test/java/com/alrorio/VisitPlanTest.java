/*
 * Robolectric tests for the visit-plan screens: the pull-to-refresh list paged ten rows at a time,
 * the form that creates or edits a plan, and the detail screen with its photo viewer and its edit
 * and delete menu. Plans are stored straight into the stub server's visitplans collection through
 * plan(), and the detail test reads back the customer, remark and date that plan() derives from
 * the title. Failure paths stop the server, go offline or delete the plan underneath a screen,
 * then expect the matching message and check that nothing finished or was lost.
 */
package com.alrorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dravetec.ydbg.activity.visit.plan.NewVisitPlanActivity;
import com.dravetec.ydbg.activity.visit.plan.VisitPlanDetailActivity;
import com.dravetec.ydbg.activity.visit.plan.VisitPlanListActivity;
import com.google.gson.JsonObject;
import com.zalrador.comm.Constant;
import com.zalrador.image.pager.ImagePagerActivity;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Visit plans: the paged list, a new plan with date and photos, the detail with edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class VisitPlanTest extends ScreenTest {

	@Test
	public void listPagesPullsAndOpensRows() {
		loggedIn();
		VisitPlanListActivity list = open(VisitPlanListActivity.class);
		// An empty first reply shows the no-data view.
		assertTrue(waitFor(() -> list.findViewById(R.id.not_data_ll).getVisibility() == View.VISIBLE));
		// last keeps the id of the twelfth plan, the newest, which the first row must open.
		int last = 0;
		for (int i = 1; i <= 12; i++) {
			last = plan("计划" + i, "[]");
		}
		PullToRefreshListView pull = (PullToRefreshListView) list.findViewById(R.id.listview_bolist);
		ListView rows = pull.getRefreshableView();
		// Leaving and returning reloads the first page: 10 of the 12 plans.
		leaveAndReturn(list);
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 10));
		assertEquals(View.GONE, list.findViewById(R.id.not_data_ll).getVisibility());
		// Pulling with false loads the next page and adds the remaining 2; pulling with true
		// reloads page one, bringing the count back to 10.
		pull(pull, false);
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 12));
		pull(pull, true);
		assertTrue(waitFor(() -> rows.getAdapter().getCount() == 10));

		View first = row(rows, 0);
		// Rows are newest first.
		assertEquals("计划12", text(first, R.id.tv_title));
		assertTrue(first.performClick());
		assertEquals(last, next(list, VisitPlanDetailActivity.class).getIntExtra("id", 0));
		click(list, R.id.btn_cost_apply);
		next(list, NewVisitPlanActivity.class);

		// the server gone: its failure shows, and the first-page reply still empties the list
		server.stop();
		leaveAndReturn(list);
		waitToast(app().getString(R.string.connect_failure));
		// requestLayout and a short idle let the list redraw the emptied adapter before its
		// children are counted.
		rows.requestLayout();
		Screens.idleFor(100);
		assertEquals(0, rows.getChildCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.not_data_ll).getVisibility());
	}

	@Test
	public void newPlanChecksThenSavesDateAndPhoto() throws Exception {
		loggedIn();
		NewVisitPlanActivity add = open(NewVisitPlanActivity.class);
		// Title, then customer name, are checked in that order before any request.
		click(add, R.id.btn_newtask_sure);
		waitToast("标题不能为空");
		type(add, R.id.et_title, "回访");
		click(add, R.id.btn_newtask_sure);
		waitToast("客户名称不能为空");
		type(add, R.id.et_taskname, "东方公司");
		type(add, R.id.et_newtask_describe, "带样品");

		click(add, R.id.iv_startTime);
		// Picking 2030, 5, 20 must show 2030-05-20 in the start-time field.
		pickDate(2030, 5, 20);
		assertEquals("2030-05-20", text(add, R.id.tv_newtask_starttime));

		byte[] photo = Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png"));
		takePhoto(add, R.id.gd_newtask, photo);
		server.stop();	// the upload fails; the photo is kept for the next try
		click(add, R.id.btn_newtask_sure);
		waitToast(app().getString(R.string.connect_failure));
		// A new server on a free port (0), with the base URL property pointed at it; the retry
		// reaches it only through this property.
		System.setProperty(Constant.KEY_BASE_URL, server.start(0).getBaseUrl());
		click(add, R.id.btn_newtask_sure);
		assertTrue(waitFor(() -> add.isFinishing()));
		waitToast("新建成功");
		// Each typed field is saved under its own key, and the one picture holds the photo's
		// bytes.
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
		loggedIn();
		// A small-image URL; the viewer must get the same URL with small replaced by big.
		String pic = server.getBaseUrl() + "/upload/files/small/p1.jpg";
		int id = plan("首访", "['" + pic + "']");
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

		// Editing opens the form titled as a change, with the photo grid hidden, and saving keeps
		// the stored picture.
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
		// A second edit form is opened now and left open, to be submitted after the plan is
		// deleted.
		NewVisitPlanActivity stale = open(next(detail, NewVisitPlanActivity.class));
		more(detail, "删除");
		// Cancelling the delete dialog leaves the plan stored.
		dialog("您确定删除该拜访计划?").findViewById(R.id.btn_cancel).performClick();
		assertEquals(1, server.getItems("visitplans").size());
		more(detail, "删除");
		confirm("您确定删除该拜访计划?");
		assertTrue(waitFor(() -> detail.isFinishing()));
		waitToast("删除成功");
		assertTrue(server.getItems("visitplans").isEmpty());

		// a plan that is gone: an edit, the detail and a second delete show the server's message
		click(stale, R.id.btn_newtask_sure);
		waitToast("拜访计划不存在");
		assertFalse(stale.isFinishing());
		// Toasts are reset so that each wait matches a newly shown message.
		ShadowToast.reset();
		VisitPlanDetailActivity gone = open(new Intent(app(), VisitPlanDetailActivity.class).putExtra("id", id));
		waitToast("拜访计划不存在");
		ShadowToast.reset();
		more(gone, "删除");
		confirm("您确定删除该拜访计划?");
		waitToast("拜访计划不存在");
		assertFalse(gone.isFinishing());
	}

	@Test
	public void offlineListAndDetailSayNetworkError() {
		loggedIn();
		int id = plan("首访", "[]");
		// With the network cut, both screens fail with the net_err string, and the detail's title
		// stays empty.
		offline();
		String netErr = app().getString(R.string.net_err);
		open(VisitPlanListActivity.class);
		waitToast(netErr);
		ShadowToast.reset();
		VisitPlanDetailActivity detail = open(new Intent(app(), VisitPlanDetailActivity.class).putExtra("id", id));
		waitToast(netErr);
		assertEquals("", text(detail, R.id.et_title));
	}

	/** A stored plan of the one logged in; its customer, remark and date follow from the title. */
	private int plan(String title, String picurl) {
		// %s takes the user id, %2$s the title three times, %3$s the raw picurl JSON; title 首访
		// stores customer 客户首访, remark 备注首访 and date 2030-01-02. The id from addItem is returned.
		return server.addItem("visitplans", json("{userid:%s,title:'%2$s',customer:'客户%2$s',plantime:'2030-01-02',remark:'备注%2$s',picurl:%3$s}",
				SharedPreferencesUtil.readUserid(app()), title, picurl));
	}

	/** Opens the "more" popup of the detail and taps the row showing this label. */
	private static void more(VisitPlanDetailActivity detail, String label) {
		// The popup has a delete row and an edit row; the delete row is tried first, and if its
		// label differs, the edit row must carry the label.
		click(detail, R.id.btn_more);
		PopupWindow menu = popup();
		View row = menu.getContentView().findViewById(R.id.re_del);
		if (!label.equals(text(row, R.id.notify_tv))) {
			row = menu.getContentView().findViewById(R.id.re_edit_employee);
			assertEquals(label, text(row, R.id.edit_tv));
		}
		assertTrue(row.performClick());
	}
}
