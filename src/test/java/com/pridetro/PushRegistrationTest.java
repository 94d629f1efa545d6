/*
 * Follows push registration after login: starting the app asks for a registration id, the
 * registration service's reply is saved under "registrationID" in the "basic_prefs" preferences, a
 * sender service then posts that id to the server for user 1, and a later start starts no service.
 */
package com.pridetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.c2dm.RegistrationService;
import com.pridetro.push.C2DMRegistrationIDSender;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.State;

public class PushRegistrationTest extends AppTestBase {

	@Test
	public void loggedInStartRegistersTheDeviceWithTheServer() throws Exception {
		logIn();
		Application app = RuntimeEnvironment.getApplication();
		startApp();
		Intent register = shadowOf(app).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		// Running the registration service and idling the main looper delivers its id to the app,
		// which stores it and queues the sender service.
		Robolectric.buildService(RegistrationService.class, register).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		String id = app.getSharedPreferences("basic_prefs", Context.MODE_PRIVATE).getString("registrationID", null);
		assertEquals(RegistrationService.registrationId, id);
		Intent send = shadowOf(app).getNextStartedService();
		Robolectric.buildService(C2DMRegistrationIDSender.class, send).create().startCommand(0, 1);
		waitUntil(() -> id.equals(State.pushRegistrations.get("1")));
		startApp();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
