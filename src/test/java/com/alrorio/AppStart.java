package com.alrorio;

import android.app.Activity;

import com.zalrador.comm.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackendServer;

/**
 * The start: boots the app under Robolectric from its manifest (the Application, then the launcher
 * activity), with the backend stand-in on 127.0.0.1, and prints each screen it reaches.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendServer server = new BackendServer().start(0);
		System.setProperty(Constant.KEY_BASE_URL, server.getBaseUrl());
		try {
			Activity screen = Screens.launch();
			while (screen != null) {
				System.out.println("screen: " + Screens.describe(screen));
				Screens.idleFor(1000);
				Screens.idleUntil(() -> false, 500);
				screen = Screens.next(screen);
			}
		} finally {
			server.stop();
		}
	}
}
