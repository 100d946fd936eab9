/*
 * Robolectric tests for the work-team feed, with posts stored straight into the stub server's
 * workteam collection. The feed screen is checked for paging, reloads, failures, text expansion,
 * links, image grids, avatars, praise, and deleting posts and comments; one more test covers the
 * question list adapter. Before each test, a company is set up with a boss and two role-3 members,
 * whose ids me and other let post and comment build entries for either author. Helpers read the
 * feed's inner ListView, its laid-out rows and bound ItemEntity items, and drive the row menu and
 * clickable spans.
 */
package com.alrorio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetec.ydbg.activity.FriendsDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalrador.activity.MyWebView;
import com.zalrador.activity.workteam.ItemEntity;
import com.zalrador.activity.workteam.WorkTeamActivity;
import com.zalrador.adapter.PartakeListAdapter;
import com.zalrador.config.CommKey;
import com.zalrador.image.pager.ImagePagerActivity;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.widget.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** The work-team feed: paging, a post's text, links, images, avatar, praise, deleting posts and comments. */
@RunWith(RobolectricTestRunner.class)
public class WorkTeamTest extends ScreenTest {

	/**
	 * Phone number of the member whose server id is kept in me; tests log in with it.
	 */
	private static final String ME = "13700000002";
	/**
	 * Server ids of the two members, set in members() before each test and written into posts and
	 * comments.
	 */
	private int me;
	private int other;

	@Before
	public void members() {
		String code = company(BOSS, "pw1234", "老板");
		me = server.addMember(code, ME, "pw1234", "小王", "3");
		other = server.addMember(code, "13700000003", "pw1234", "老李", "3");
	}

	@Test
	public void feedPagesWithPullDownAndUp() {
		assertTrue(login(ME, "pw1234"));
		WorkTeamActivity feed = open(WorkTeamActivity.class);
		// An empty feed first shows the no-data view.
		assertTrue(waitFor(() -> feed.findViewById(R.id.not_data_ll).getVisibility() == View.VISIBLE));
		for (int i = 1; i <= 12; i++) {
			server.addItem("workteam", post(other, "动态" + i));
		}
		// Reloading after storing 12 posts gives the first page of 10, newest first.
		leaveAndReturn(feed);
		assertTrue(waitFor(() -> list(feed).getCount() == 10));
		assertEquals(View.GONE, feed.findViewById(R.id.not_data_ll).getVisibility());
		assertEquals("动态12", content(feed, 0));

		// Pulling with false loads the rest, putting the oldest post last, at position 11.
		pull(feed.findViewById(R.id.listview_logtrends), false);
		assertTrue(waitFor(() -> list(feed).getCount() == 12));
		assertEquals("动态1", content(feed, 11));

		server.addItem("workteam", post(other, "动态13"));
		// Pulling with true reloads page one only, so the count drops back to 10 with the new post
		// on top.
		pull(feed.findViewById(R.id.listview_logtrends), true);
		assertTrue(waitFor(() -> content(feed, 0).equals("动态13")));
		assertEquals(10, list(feed).getCount());
	}

	@Test
	public void aNextPageThatFailsToParseAddsNoPostTwice() {
		JsonObject noFace = post(other, "动态1");
		// The oldest post lacks faceurl, so page two, which holds it, fails to parse.
		noFace.remove("faceurl");
		server.addItem("workteam", noFace);
		for (int i = 2; i <= 12; i++) {
			server.addItem("workteam", post(other, "动态" + i));
		}
		assertTrue(login(ME, "pw1234"));
		WorkTeamActivity feed = open(WorkTeamActivity.class);
		assertTrue(waitFor(() -> list(feed).getCount() == 10));
		// Two next-page pulls, each waiting for the latest dialog to close; neither may add rows,
		// so the count stays 10.
		for (int i = 0; i < 2; i++) {
			pull(feed.findViewById(R.id.listview_logtrends), false);
			assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
		}
		assertEquals(10, list(feed).getCount());
	}

	@Test
	public void returnReloadsWhatWasLoaded() {
		for (int i = 1; i <= 12; i++) {
			server.addItem("workteam", post(other, "动态" + i));
		}
		assertTrue(login(ME, "pw1234"));
		WorkTeamActivity feed = open(WorkTeamActivity.class);
		assertTrue(waitFor(() -> list(feed).getCount() == 10));
		pull(feed.findViewById(R.id.listview_logtrends), false);
		assertTrue(waitFor(() -> list(feed).getCount() == 12));

		server.addItem("workteam", post(other, "动态13"));
		// Returning reloads as many rows as were loaded, now 13 with the new post, not just the
		// first page.
		leaveAndReturn(feed);
		assertTrue(waitFor(() -> list(feed).getCount() == 13));
		assertEquals("动态13", content(feed, 0));
	}

	@Test
	public void offlineShowsNetErrAndAnErrorReplyEmptiesTheList() {
		server.addItem("workteam", post(other, "动态1"));
		assertTrue(login(ME, "pw1234"));
		WorkTeamActivity feed = open(WorkTeamActivity.class);
		assertTrue(waitFor(() -> list(feed).getCount() == 1));

		// Kept so the network can be restored later.
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, praise and pull fail before any request; the row stays and the
		// server gets no praise.
		shadowOf(cm).setActiveNetworkInfo(null);
		praise(feed);
		waitToast(app().getString(R.string.net_err));
		ShadowToast.reset();
		pull(feed.findViewById(R.id.listview_logtrends), true);
		waitToast(app().getString(R.string.net_err));
		assertEquals(1, list(feed).getCount());
		assertEquals(0, server.getItems("workteam").get(0).getAsJsonArray("praise").size());

		// the session has ended on the server: the reply's message shows and page 0 is emptied
		shadowOf(cm).setActiveNetworkInfo(online);
		// A session id the server does not know makes it answer with an error.
		SharedPreferencesUtil.putString(app(), "sessionid", "ended");
		pull(feed.findViewById(R.id.listview_logtrends), true);
		waitToast("登录已失效，请重新登录");
		assertEquals(0, list(feed).getCount());
	}

	@Test
	public void postTextLinksAndShowMore() {
		// The feed shows newest first: the second five-line post is row 0, the link post row 1,
		// the digit post row 2.
		server.addItem("workteam", post(other, "1\n2\n3\n4\n5"));
		server.addItem("workteam", post(other, "看 https://example.com/a 和 www.example.org"));
		server.addItem("workteam", post(other, "一\n二\n三\n四\n五"));
		assertTrue(login(ME, "pw1234"));
		WorkTeamActivity feed = open(WorkTeamActivity.class);
		assertTrue(waitFor(() -> list(feed).getCount() == 3));

		View more = row(feed, 0);
		// Show-more appears for five-line posts once the text is measured; collapsed text is
		// capped at 3 lines.
		assertTrue(waitFor(() -> more.findViewById(R.id.ll_develop).getVisibility() == View.VISIBLE));
		TextView label = (TextView) more.findViewById(R.id.tv_develop);
		TextView text = (TextView) more.findViewById(R.id.tv_content);
		assertEquals("老李", text(more, R.id.tv_title));
		assertEquals(3, text.getMaxLines());
		// Expanding lifts the cap to Integer.MAX_VALUE and switches the label.
		more.findViewById(R.id.ll_develop).performClick();
		assertEquals("收起", label.getText().toString());
		assertEquals(Integer.MAX_VALUE, text.getMaxLines());
		// another long post's show-more expands that one as well
		View second = row(list(feed), 2);
		second.findViewById(R.id.ll_develop).performClick();
		assertEquals("收起", text(second, R.id.tv_develop));
		// a reload binds the row again: collapsed, and the label says so
		pull(feed.findViewById(R.id.listview_logtrends), true);
		assertTrue(waitFor(() -> text.getMaxLines() == 3 && label.getText().toString().equals("显示更多")));

		TextView links = (TextView) row(feed, 1).findViewById(R.id.tv_content);
		// Offset + 1 lands inside each link, so getSpans finds that link's span.
		tap(links, links.getText().toString().indexOf("https") + 1);
		assertEquals("https://example.com/a", next(feed, MyWebView.class).getStringExtra("URL"));
		tap(links, links.getText().toString().indexOf("www") + 1);
		assertEquals("http://www.example.org", next(feed, MyWebView.class).getStringExtra("URL"));
	}

	@Test
	public void imageTapOpensPagerWithBigImages() {
		// Three images use one grid and four use the other; the four-image post, stored last, is
		// row 0.
		server.addItem("workteam", post(other, "三张", "http://h/small/1.jpg", "http://h/small/2.jpg", "http://h/small/3.jpg"));
		server.addItem("workteam", post(other, "四张", "http://h/small/a.jpg", "http://h/small/b.jpg", "http://h/small/c.jpg", "http://h/small/d.jpg"));
		assertTrue(login(ME, "pw1234"));
		WorkTeamActivity feed = open(WorkTeamActivity.class);
		assertTrue(waitFor(() -> list(feed).getCount() == 2));

		assertEquals(View.GONE, row(feed, 0).findViewById(R.id.gridview_logtr).getVisibility());
		GridView four = (GridView) row(feed, 0).findViewById(R.id.gridview_logtr_two);
		assertEquals(View.VISIBLE, four.getVisibility());
		GridView three = (GridView) row(feed, 1).findViewById(R.id.gridview_logtr);
		assertEquals(View.VISIBLE, three.getVisibility());
		// Tapping the second image passes every big URL, with small replaced by big in each path,
		// and index 1.
		three.performItemClick(null, 1, 1);
		Intent pager = next(feed, ImagePagerActivity.class);
		assertArrayEquals(new String[] { "http://h/big/1.jpg", "http://h/big/2.jpg", "http://h/big/3.jpg" },
				pager.getStringArrayExtra("image_urls"));
		assertEquals(1, pager.getIntExtra("image_index", -1));
	}

	@Test
	public void avatarOpensTheAuthorsDetailButNotMine() {
		server.addItem("workteam", post(other, "他的"));
		server.addItem("workteam", post(me, "我的"));
		assertTrue(login(ME, "pw1234"));
		WorkTeamActivity feed = open(WorkTeamActivity.class);
		assertTrue(waitFor(() -> list(feed).getCount() == 2));

		row(feed, 0).findViewById(R.id.iv_trends_avatar).performClick();
		// The own post is newer, so it is row 0; its avatar starts nothing, while the other's
		// avatar opens the author's detail with the user id as a string.
		assertNull(shadowOf(feed).getNextStartedActivity());
		row(feed, 1).findViewById(R.id.iv_trends_avatar).performClick();
		assertEquals(String.valueOf(other), next(feed, FriendsDetailActivity.class).getStringExtra(CommKey.key_userid));
	}

	@Test
	public void praiseShowsWhoPraisedAndTwiceIsRefused() {
		JsonObject p = post(other, "求赞");
		JsonObject someone = new JsonObject();
		// A praiser with an empty name shows as the last six digits of the user id: 1234567890
		// gives 567890.
		someone.addProperty("userid", "1234567890");
		someone.addProperty("username", "");
		p.getAsJsonArray("praise").add(someone);
		server.addItem("workteam", p);
		assertTrue(login(ME, "pw1234"));
		WorkTeamActivity feed = open(WorkTeamActivity.class);
		assertTrue(waitFor(() -> list(feed).getCount() == 1));
		assertEquals("567890", praises(feed));

		praise(feed);
		// The own name is appended after a full-width space.
		assertTrue(waitFor(() -> praises(feed).equals("567890　小王")));
		assertEquals(2, server.getItems("workteam").get(0).getAsJsonArray("praise").size());

		// A second praise is refused and the line does not change.
		praise(feed);
		waitToast("您已经赞过了");
		assertEquals("567890　小王", praises(feed));
	}

	@Test
	public void deleteOwnPostButNotAnothers() {
		server.addItem("workteam", post(other, "他的"));
		int mine = server.addItem("workteam", post(me, "我的"));
		assertTrue(login(ME, "pw1234"));
		WorkTeamActivity feed = open(WorkTeamActivity.class);
		assertTrue(waitFor(() -> list(feed).getCount() == 2));
		// The other's post (row 1) shows no delete control to a plain member.
		assertEquals(View.GONE, row(feed, 1).findViewById(R.id.del_tv).getVisibility());

		row(feed, 0).findViewById(R.id.del_tv).performClick();
		confirm("您确定删除本条工作圈?");
		waitToast("删除成功");
		assertEquals(1, list(feed).getCount());
		assertEquals("他的", content(feed, 0));
		// The stored post with the own id is gone from the server.
		assertTrue(server.getItems("workteam").stream().noneMatch(o -> o.get("id").getAsInt() == mine));
	}

	@Test
	public void adminDeletesAnothersPostAndAGoneOneStays() {
		server.addItem("workteam", post(other, "第一条"));
		server.addItem("workteam", post(me, "第二条"));
		assertTrue(login(BOSS, "pw1234"));
		WorkTeamActivity feed = open(WorkTeamActivity.class);
		assertTrue(waitFor(() -> list(feed).getCount() == 2));
		// As boss, the delete control shows on the other's post as well.
		assertEquals(View.VISIBLE, row(feed, 1).findViewById(R.id.del_tv).getVisibility());

		row(feed, 1).findViewById(R.id.del_tv).performClick();
		confirm("您确定删除本条工作圈?");
		waitToast("删除成功");
		assertEquals(1, server.getItems("workteam").size());

		// removed meanwhile on another screen: the server says so and the row stays
		WorkTeamActivity again = open(WorkTeamActivity.class);
		assertTrue(waitFor(() -> list(again).getCount() == 1));
		// The second feed removes the post first, so the stale row in the first feed gets the
		// already-deleted message.
		row(again, 0).findViewById(R.id.del_tv).performClick();
		confirm("您确定删除本条工作圈?");
		waitToast("删除成功");
		row(feed, 0).findViewById(R.id.del_tv).performClick();
		confirm("您确定删除本条工作圈?");
		waitToast("该动态已删除");
		assertEquals("第二条", content(feed, 0));
	}

	@Test
	public void longPressOwnCommentDeletesIt() {
		JsonObject p = post(other, "有评论");
		p.getAsJsonArray("comment").add(comment(1, other, "老李", "他的评论"));
		p.getAsJsonArray("comment").add(comment(2, me, "小王", "我的评论"));
		server.addItem("workteam", p);
		assertTrue(login(ME, "pw1234"));
		WorkTeamActivity feed = open(WorkTeamActivity.class);
		assertTrue(waitFor(() -> list(feed).getCount() == 1));
		ViewGroup comments = (ViewGroup) row(feed, 0).findViewById(R.id.add_comment_ll);
		assertEquals(2, comments.getChildCount());

		Dialog before = ShadowDialog.getLatestDialog();
		// Long-pressing another's comment opens no dialog, so the latest dialog is unchanged.
		comments.getChildAt(0).findViewById(R.id.add_com_ll).performLongClick();
		assertSame(before, ShadowDialog.getLatestDialog());
		comments.getChildAt(1).findViewById(R.id.add_com_ll).performLongClick();
		confirm("您确定删除本条评论?");
		waitToast("评论已删除");
		ViewGroup after = (ViewGroup) row(feed, 0).findViewById(R.id.add_comment_ll);
		assertEquals(1, after.getChildCount());
		assertEquals("他的评论", text(after.getChildAt(0), R.id.comment_content));
		assertEquals(1, server.getItems("workteam").get(0).getAsJsonArray("comment").size());
	}

	@Test
	public void questionRowShowsCountsAndDeleteRemovesIt() {
		// An empty stored item supplies an id that the adapter's delete can remove on the server.
		int id = server.addItem("partake", new JsonObject());
		assertTrue(login(ME, "pw1234"));
		ItemEntity question = new ItemEntity();
		question.setId(String.valueOf(id));
		question.setName("老李");
		question.setContent("怎么请假？");
		question.setComment_times("2");
		question.setPraise_times("5");
		ArrayList<ItemEntity> items = new ArrayList<>(Collections.singletonList(question));
		// The adapter is tested inside a plain host activity instead of a feed screen.
		Activity host = open(Activity.class);
		ListView lv = new ListView(host);
		host.setContentView(lv);
		PartakeListAdapter adapter = new PartakeListAdapter(host, items);
		lv.setAdapter(adapter);
		waitFor(() -> lv.getChildCount() == 1);
		View row = lv.getChildAt(0);
		// Counts come from the string fields: comment_times as replies, praise_times as reads.
		assertEquals("老李提问：", text(row, R.id.name_tv));
		assertEquals("回复：2", text(row, R.id.answer_num_tv));
		assertEquals("阅读：5", text(row, R.id.read_num_tv));
		// only the company with code 10001 sees the delete control
		assertEquals(View.GONE, row.findViewById(R.id.del_tv).getVisibility());

		adapter.deleteDynamic(host, 0, items, String.valueOf(id));
		waitToast("删除成功");
		assertEquals(0, lv.getCount());
		assertTrue(server.getItems("partake").isEmpty());
	}

	/** A post as the server keeps it, not yet stored. */
	private JsonObject post(int userid, String text, String... pics) {
		// userID and author name follow the given id; the fixed createtime and empty faceurl keep
		// posts alike, and empty praise and comment arrays let tests add to them.
		JsonObject p = new JsonObject();
		p.addProperty("userID", String.valueOf(userid));
		p.addProperty("username", userid == me ? "小王" : "老李");
		p.addProperty("todaycontent", text);
		p.addProperty("createtime", "2026-12-01 09:30:00");
		p.addProperty("faceurl", "");
		JsonArray urls = new JsonArray();
		for (String pic : pics) {
			urls.add(pic);
		}
		p.add("picurl", urls);
		p.add("praise", new JsonArray());
		p.add("comment", new JsonArray());
		return p;
	}

	private static JsonObject comment(int id, int userid, String name, String text) {
		JsonObject c = new JsonObject();
		// One comment in the fields the feed reads, with no reply target.
		c.addProperty("commentid", String.valueOf(id));
		c.addProperty("userid", String.valueOf(userid));
		c.addProperty("username", name);
		c.addProperty("replyid", "");
		c.addProperty("replyname", "");
		c.addProperty("comment", text);
		return c;
	}

	private static ListView list(WorkTeamActivity feed) {
		return ((PullToRefreshListView) feed.findViewById(R.id.listview_logtrends)).getRefreshableView();
	}

	/** The row on screen for this position (the list laid out first). */
	private static View row(WorkTeamActivity feed, int position) {
		// Waits for layout first; position minus the first visible position gives the child index,
		// and getChildAt returns null for rows off screen.
		waitFor(() -> list(feed).getChildCount() > 0);
		return list(feed).getChildAt(position - list(feed).getFirstVisiblePosition());
	}

	private static String content(WorkTeamActivity feed, int position) {
		// Reads the bound item rather than the view, so it also works for rows not laid out.
		return ((ItemEntity) list(feed).getItemAtPosition(position)).getContent();
	}

	private static String praises(WorkTeamActivity feed) {
		return text(row(feed, 0), R.id.praise_tv);
	}

	/** Opens the row's menu and taps its praise entry. */
	private static void praise(WorkTeamActivity feed) {
		row(feed, 0).findViewById(R.id.iv_expand).performClick();
		popup().getContentView().findViewById(R.id.popu_praise).performClick();
	}

	/** A finger taps the text at this character: the link there acts, as the text's link handling picks it. */
	private static void tap(TextView text, int offset) {
		((Spannable) text.getText()).getSpans(offset, offset, ClickableSpan.class)[0].onClick(text);
	}
}
