/*
 * Stand-in for AndroidEventBus: a small event bus. post(event, tag) reaches the registered objects'
 * methods marked @Subscriber with that tag whose single parameter takes the event (private methods
 * and those of superclasses too). They run on the main thread: directly when posting from it, else
 * through a main-looper Handler. Registering an object twice is harmless.
 */
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventBus {
	public static final String DEFAULT_TAG = "default_tag";
	private static final EventBus sDefault = new EventBus();

	private final List<Subscription> subscriptions = new ArrayList<Subscription>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static EventBus getDefault() {
		return sDefault;
	}

	public void register(Object subscriber) {
		synchronized (subscriptions) {
			for (Subscription s : subscriptions) {
				if (s.target == subscriber) {
					return;
				}
			}
			for (Class<?> c = subscriber.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
				for (Method m : c.getDeclaredMethods()) {
					Subscriber a = m.getAnnotation(Subscriber.class);
					if (a != null && m.getParameterTypes().length == 1) {
						m.setAccessible(true);
						subscriptions.add(new Subscription(subscriber, m, a.tag()));
					}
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

	public void post(final Object event, String tag) {
		List<Subscription> matches = new ArrayList<Subscription>();
		synchronized (subscriptions) {
			for (Subscription s : subscriptions) {
				if (s.tag.equals(tag) && s.method.getParameterTypes()[0].isInstance(event)) {
					matches.add(s);
				}
			}
		}
		boolean onMain = Looper.myLooper() == Looper.getMainLooper();
		for (final Subscription s : matches) {
			if (onMain) {
				s.invoke(event);
			} else {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						s.invoke(event);
					}
				});
			}
		}
	}

	private static class Subscription {
		final Object target;
		final Method method;
		final String tag;
		volatile boolean active = true;

		Subscription(Object target, Method method, String tag) {
			this.target = target;
			this.method = method;
			this.tag = tag;
		}

		void invoke(Object event) {
			if (!active) {
				return;	// unregistered after the post
			}
			try {
				method.invoke(target, event);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
