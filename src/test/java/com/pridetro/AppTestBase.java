package com.pridetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import server.State;
import server.StandInServer;

/** Runs each test against the stand-in server, from a fresh database folder and server state. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Before
	public void freshWorld() {
		StandInServer.reset();
		File dir = new File("/data/data/com.pridetro/databases");
		File[] old = dir.listFiles();
		if (old != null) {
			for (File f : old) {
				f.delete();
			}
		}
		dir.mkdirs();
		ReflectionHelpers.setStaticField(DBAdapter.class, "mDBConnection", null);
	}

	protected static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Stores what LoginActivity stores for the seed user, who is then logged in. */
	protected static State.User logIn() {
		State.User user = State.findUser("jane@example.com");
		prefs().edit().putInt("loginAccess", user.id).putInt("points", user.points)
				.putString("user_mailorname", user.email).putString("referralcode", user.referralCode)
				.putString("userMail", user.email).commit();
		return user;
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/** Launches the manifest's launcher activity, as the app starts. */
	protected static Activity startApp() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Builds and resumes the activity that `from` started last. */
	protected static Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Lets workers and the main looper run until the condition holds (at most 10 s). */
	/** A test step that may throw. */
	protected interface Step {
		void run() throws Exception;
	}

	/** Runs the step while the stand-in server is stopped, as when the phone can't reach the site. */
	protected static void withServerDown(Step step) throws Exception {
		StandInServer.stop();
		try {
			step.run();
		} finally {
			StandInServer.start();
		}
	}

	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in 10 s");
			}
			Thread.sleep(20);
		}
	}
}
