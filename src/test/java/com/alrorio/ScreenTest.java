package com.alrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetec.db.SQLiteManager;
import com.dravetec.my.activity.LoginActivity;
import com.zalrador.SigninMainActivity;
import com.zalrador.comm.Constant;
import com.zalrador.widget.pull.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.BackendServer;

/**
 * Support for the tests of the app's jobs: the stub server, screens started as the app starts them
 * (and closed at the end, so they leave EventBus), typing and clicking, logging in through the login screen.
 */
public abstract class ScreenTest {
	static final long WAIT = 10000;

	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		server = new BackendServer().start(0);
		System.setProperty(Constant.KEY_BASE_URL, server.getBaseUrl());
	}

	@After
	public void closeScreens() {
		Screens.closeAll();
		SQLiteManager.getInstance().clearInstance();
		server.stop();
		System.clearProperty(Constant.KEY_BASE_URL);
	}

	/** Starts the screen the intent names, as the system would. */
	protected <T extends Activity> T open(Intent intent) {
		return Screens.start(intent);
	}

	protected <T extends Activity> T open(Class<T> type) {
		return open(new Intent(app(), type));
	}

	protected static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The screen finishes and is destroyed, as after back. */
	protected void close(Activity a) {
		a.finish();
		Screens.controllerOf(a).pause().stop().destroy();
	}

	/** The person leaves the screen and comes back to it. */
	protected void leaveAndReturn(Activity a) {
		Screens.controllerOf(a).pause().stop().restart().start().resume();
	}

	/** The screen that this one asked for (asserted), without starting it. */
	protected Intent next(Activity from, Class<? extends Activity> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The screen the given one starts once the server has answered. */
	protected static Activity waitNext(Activity from) {
		Activity[] next = new Activity[1];
		waitFor(() -> (next[0] = Screens.next(from)) != null);
		assertNotNull("no next screen from " + Screens.describe(from), next[0]);
		return next[0];
	}

	protected static boolean waitFor(BooleanSupplier done) {
		return Screens.idleUntil(done, WAIT);
	}

	protected static void waitToast(String text) {
		assertTrue("toast \"" + text + "\", last was \"" + ShadowToast.getTextOfLatestToast() + "\"",
				waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The visible view showing exactly this text (a button or label, e.g. one with an XML onClick). */
	protected static View byText(Activity a, String shown) {
		View v = find(a.getWindow().getDecorView(), shown);
		assertNotNull("no view \"" + shown + "\"", v);
		return v;
	}

	private static View find(View v, String shown) {
		if (v instanceof TextView && shown.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), shown);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What a map view shows of this exact kind: ImageView markers, TextView labels, a Button info window. */
	protected static <T extends View> List<T> overlays(Activity a, Class<T> type) {
		List<T> found = new ArrayList<T>();
		ViewGroup map = (ViewGroup) a.findViewById(a.findViewById(R.id.bmapView) != null ? R.id.bmapView : R.id.mapView_sign);
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getClass() == type) {
				found.add(type.cast(map.getChildAt(i)));
			}
		}
		return found;
	}

	/** Pulls a pull-to-refresh list down from its first row (a reload) or up from its last (the next page). */
	protected static void pull(View view, boolean down) {
		PullToRefreshListView list = (PullToRefreshListView) view;
		ListView rows = list.getRefreshableView();
		rows.setSelection(down ? 0 : rows.getCount() - 1);
		waitFor(() -> !list.isLayoutRequested()
				&& (down ? rows.getFirstVisiblePosition() == 0 : rows.getLastVisiblePosition() == rows.getCount() - 1));
		drag(list, 0, down ? 400 : -400);
	}

	/** A finger drags across the view and lets go. */
	protected static void drag(View v, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 10, y + dy / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** Taps the photo grid's add cell, chooses the camera, and the camera writes the photo. */
	protected static void takePhoto(Activity screen, int gridId, byte[] photo) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GridView grid = (GridView) screen.findViewById(gridId);
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_camera).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(Paths.get(out.getPath()), photo);
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** A company whose super administrator is this number; returns the company code. */
	protected String company(String mobile, String password, String name) {
		return server.addCompany("测试企业" + mobile, name, mobile, password);
	}

	/** Logs in on the login screen; true when it went on to the sign-in tab. */
	protected boolean login(String mobile, String password) {
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.et_numb, mobile);
		type(login, R.id.et_passw, password);
		click(login, R.id.btn_login);
		boolean in = waitFor(() -> login.isFinishing());
		if (in) {
			next(login, SigninMainActivity.class);
		}
		return in;
	}
}
