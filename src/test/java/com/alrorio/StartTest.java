/*
 * Starts the app from its launcher with no stored login and checks that, after one second of idle
 * time, the welcome screen finishes and hands over to the login screen with its number and
 * password fields visible.
 */
package com.alrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dravetec.my.activity.LoginActivity;
import com.zalrador.activity.Welcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherWithoutStoredLoginReachesLogin() {
		Activity welcome = Screens.launch();
		assertEquals(Welcome.class, welcome.getClass());

		Screens.idleFor(1000);
		Activity login = Screens.next(welcome);
		assertEquals(LoginActivity.class, login.getClass());
		assertTrue(welcome.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(R.id.et_numb).getVisibility());
		assertEquals(View.VISIBLE, login.findViewById(R.id.et_passw).getVisibility());
	}
}
