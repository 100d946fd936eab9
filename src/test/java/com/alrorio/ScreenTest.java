package com.alrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravetec.db.SQLiteManager;
import com.dravetec.my.activity.LoginActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zalrador.SigninMainActivity;
import com.zalrador.comm.Constant;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.zalrador.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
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
	static final String BOSS = "13800000001", PW = "pw1234";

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

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	protected static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The dialog showing last, which shows this title. */
	protected static Dialog dialog(String title) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(title, text(d, R.id.title));
		return d;
	}

	/** Answers OK to the dialog asking this question; it closes. */
	protected static void confirm(String question) {
		Dialog ask = dialog(question);
		ask.findViewById(R.id.btn_ok).performClick();
		assertFalse(ask.isShowing());
	}

	/** Sets the wheel date picker that is showing, and confirms. */
	protected static void pickDate(int year, int month, int day) {
		Dialog wheel = ShadowDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.year)).setCurrentItem(year - 1990);
		((WheelView) wheel.findViewById(R.id.month)).setCurrentItem(month - 1);
		((WheelView) wheel.findViewById(R.id.day)).setCurrentItem(day - 1);
		wheel.findViewById(R.id.btn_time_confirm).performClick();
	}

	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The entries of the drop-down list that is showing, joined with "|". */
	protected static String entries() {
		ListView menu = (ListView) popup().getContentView().findViewById(R.id.listView);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			names.add(String.valueOf(menu.getAdapter().getItem(i)));
		}
		return String.join("|", names);
	}

	/** Chooses an entry of the drop-down list that is showing. */
	protected static void pick(String entry) {
		ListView menu = (ListView) popup().getContentView().findViewById(R.id.listView);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (entry.equals(menu.getAdapter().getItem(i))) {
				menu.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	/** The screen's list (a pull list's own list) once it holds this many rows. */
	protected static ListView rows(Activity a, int listId, int count) {
		View v = a.findViewById(listId);
		ListView lv = v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
		assertTrue("rows: " + (lv.getAdapter() == null ? 0 : lv.getAdapter().getCount()),
				waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == count));
		return lv;
	}

	/** The row as the list binds it (its listeners set). */
	protected static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	/** The device has no network from now on. */
	protected static void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	protected static JsonObject json(String format, Object... args) {
		return JsonParser.parseString(String.format(format, args)).getAsJsonObject();
	}

	/** The text of the QR code that the drawable shows. */
	protected static String decode(Drawable qr) throws Exception {
		Bitmap b = ((BitmapDrawable) qr).getBitmap();
		int[] pixels = new int[b.getWidth() * b.getHeight()];
		b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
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

	/** A finger presses the view past the long-press time and lets go. */
	protected static void longPress(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Screens.idleFor(ViewConfiguration.getLongPressTimeout() + 100);
		v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Taps the photo grid's add cell, chooses the camera, and the camera writes the photo. */
	protected static void takePhoto(Activity screen, int gridId, byte[] photo) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		GridView grid = (GridView) screen.findViewById(gridId);
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		popup().getContentView().findViewById(R.id.btn_camera).performClick();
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

	/** The boss (老板) of a new company, logged in; returns the company code. */
	protected String loggedIn() {
		String code = company(BOSS, PW, "老板");
		assertTrue(login(BOSS, PW));
		return code;
	}

	/** Fills the register or join form: the number, the code the server sent to it, company, name, password twice. */
	protected void fillAccount(Activity form, String mobile, String company, String name, String password) {
		type(form, R.id.et_phonenum, mobile);
		click(form, R.id.btn_getcode);
		waitToast("验证码已发送到" + mobile);
		type(form, R.id.et_companyname, company);
		type(form, R.id.et_personname, name);
		type(form, R.id.et_loginpwd, password);
		type(form, R.id.et_nextpwd, password);
		type(form, R.id.et_code, server.getLastCode(mobile));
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
