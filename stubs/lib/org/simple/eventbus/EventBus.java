/*
 * Stand-in for AndroidEventBus: a small event bus. post(event, tag) reaches the registered objects'
 * methods marked @Subscriber with that tag whose single parameter takes the event (private methods
 * and those of superclasses too). MAIN methods run on the main thread: directly when posting from it,
 * else through a main-looper Handler. Registering an object twice is harmless.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventBus {
	public static final String DEFAULT_TAG = "default_tag";
	private static final String TAG = "EventBus";
	private static final EventBus sDefault = new EventBus();

	private final List<Subscription> subscriptions = new ArrayList<Subscription>();
	private Handler mainHandler;

	public static EventBus getDefault() {
		return sDefault;
	}

	public void register(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		synchronized (subscriptions) {
			for (Subscription s : subscriptions) {
				if (s.target == subscriber) {
					return;
				}
			}
			Set<String> seen = new HashSet<String>();	// a method overridden below is taken once (the call is virtual)
			for (Class<?> c = subscriber.getClass(); c != null && !isSystemClass(c); c = c.getSuperclass()) {
				for (Method m : c.getDeclaredMethods()) {
					Subscriber a = m.getAnnotation(Subscriber.class);
					if (a == null || m.getParameterTypes().length != 1) {
						continue;
					}
					if (!Modifier.isPrivate(m.getModifiers())
							&& !seen.add(m.getName() + "(" + m.getParameterTypes()[0].getName() + ")")) {
						continue;
					}
					m.setAccessible(true);
					subscriptions.add(new Subscription(subscriber, m, a.tag(), a.mode()));
				}
			}
		}
	}

	public void unregister(Object subscriber) {
		synchronized (subscriptions) {
			for (int i = subscriptions.size() - 1; i >= 0; i--) {
				Subscription s = subscriptions.get(i);
				if (s.target == subscriber) {
					s.active = false;
					subscriptions.remove(i);
				}
			}
		}
	}

	public void post(Object event) {
		post(event, DEFAULT_TAG);
	}

	public void post(Object event, String tag) {
		if (event == null || tag == null) {
			return;
		}
		List<Subscription> matches = new ArrayList<Subscription>();
		synchronized (subscriptions) {
			for (Subscription s : subscriptions) {
				if (tag.equals(s.tag) && s.paramType.isInstance(event)) {
					matches.add(s);
				}
			}
		}
		boolean onMain = Looper.myLooper() == Looper.getMainLooper();
		for (final Subscription s : matches) {
			final Object e = event;
			Runnable deliver = new Runnable() {
				@Override
				public void run() {
					s.invoke(e);
				}
			};
			if (s.mode == ThreadMode.POST || onMain) {
				deliver.run();
			} else {
				mainHandler().post(deliver);
			}
		}
	}

	private synchronized Handler mainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	private static boolean isSystemClass(Class<?> c) {
		String n = c.getName();
		return n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("android.");
	}

	private static Class<?> boxed(Class<?> t) {
		if (!t.isPrimitive()) {
			return t;
		}
		if (t == int.class) return Integer.class;
		if (t == long.class) return Long.class;
		if (t == boolean.class) return Boolean.class;
		if (t == double.class) return Double.class;
		if (t == float.class) return Float.class;
		if (t == short.class) return Short.class;
		if (t == byte.class) return Byte.class;
		if (t == char.class) return Character.class;
		return Void.class;
	}

	private static class Subscription {
		final Object target;
		final Method method;
		final String tag;
		final ThreadMode mode;
		final Class<?> paramType;
		volatile boolean active = true;

		Subscription(Object target, Method method, String tag, ThreadMode mode) {
			this.target = target;
			this.method = method;
			this.tag = tag;
			this.mode = mode;
			this.paramType = boxed(method.getParameterTypes()[0]);
		}

		void invoke(Object event) {
			if (!active) {
				return;	// unregistered after the post
			}
			try {
				method.invoke(target, event);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				Log.e(TAG, "cannot call " + method, e);
			}
		}
	}
}
