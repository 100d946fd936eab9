package com.alrorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app's screens under Robolectric as its host: starts the activity that a screen starts,
 * runs the main looper while the stub server answers, and prints what a screen shows.
 */
public final class Screens {

	private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

	private Screens() {
	}

	/** Runs the main looper (real time passing too, for network answers) until the condition holds. */
	public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Lets the app's clock move on, as a splash delay needs. */
	public static void idleFor(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Starts the app's launcher activity, as the system would. */
	public static Activity launch() {
		Context app = RuntimeEnvironment.getApplication();
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts, as the system would, the activity that the given one asked for; null when it asked for none. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			ActivityController<T> controller = Robolectric.buildActivity(type, intent);
			started.add(controller);
			return controller.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The controller of a screen started here. */
	public static ActivityController<? extends Activity> controllerOf(Activity activity) {
		for (ActivityController<? extends Activity> c : started) {
			if (c.get() == activity) {
				return c;
			}
		}
		throw new IllegalArgumentException("not started here: " + activity);
	}

	/** Destroys every screen started here (for a test's end: they leave EventBus and AppManager). */
	public static void closeAll() {
		for (ActivityController<? extends Activity> c : started) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		started.clear();
	}

	/** The activity and the texts that a person sees on it. */
	public static String describe(Activity activity) {
		StringBuilder out = new StringBuilder("[" + activity.getClass().getName() + "]");
		texts(activity.getWindow().getDecorView(), out);
		return out.toString();
	}

	private static void texts(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			CharSequence shown = text.getText();
			if ((shown == null || shown.length() == 0) && view instanceof EditText) {
				shown = text.getHint();
			}
			if (shown != null && shown.toString().trim().length() > 0) {
				out.append(" | ").append(shown.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}
}
