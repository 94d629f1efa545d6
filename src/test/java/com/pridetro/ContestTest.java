/*
 * Exercises the daily prize flow: opening the prize screen from the main footer, the contest image
 * and points banner, the confirm screen's entry counter and e-mail field, and the point deduction
 * after entering. logIn stores the seed user's 1500 points in preferences before a test raises the
 * server-side total, so banner values are the difference between the two. Helpers at the end open
 * the screens and wait for the background fetch before returning.
 */
package com.pridetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralbetia.RalbetiaContact;
import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

public class ContestTest extends AppTestBase {

	@Test
	public void todayPrizeShowsContestImageAndEarnedPoints() throws Exception {
		// The server holds 1600 while preferences keep 1500, so the banner reports 100.
		logIn().points = 1600;
		Activity prize = openPrize();
		assertEquals("TODAY'S PRIZE IS A ACME GIFT CARD", text(prize, R.id.tvTodayPrizeIntro));
		ImageView img = (ImageView) prize.findViewById(R.id.amazon_fifty);
		assertTrue(img.getDrawable() instanceof BitmapDrawable);
		// A resource id of -1 means the image was decoded from downloaded bytes, not from a
		// bundled drawable; the next line confirms that the server served it.
		assertEquals(-1, shadowOf(img.getDrawable()).getCreatedFromResId());
		assertNotNull(State.lastRequest("/mobile/contest/contest3.png"));
		assertEquals("25", text(prize, R.id.tvCardValue));
		assertEquals("100", text(prize, R.id.tvPointsNeeded));
		assertEquals(View.VISIBLE, prize.findViewById(R.id.enter_contest).getVisibility());
		assertEquals("You have earned 100 Points!", text(prize, R.id.tv_notification_of_points));
		assertEquals(1, ((ViewFlipper) prize.findViewById(R.id.tutorial_main_view)).getDisplayedChild());
	}

	@Test
	public void prizeScreenFallbacksAndBonusBanner() throws Exception {
		logIn();
		// With no contests the screen falls back to na_contest and hides entry. It shows no banner
		// because stored and fetched points are both 1500.
		State.contests.clear();
		Activity prize = openPrize();
		assertEquals(R.drawable.na_contest, drawableRes(prize));
		assertEquals(View.GONE, prize.findViewById(R.id.enter_contest).getVisibility());
		assertEquals(View.GONE, prize.findViewById(R.id.header_barpart2).getVisibility());

		// Reset restores the server's contests but leaves preferences alone. A bonus of 30 fills
		// the banner even though points did not grow.
		State.reset();
		State.contests.get(0).image = "missing.png";
		State.findUser(1).bonus = 30;
		prize = openPrize();
		assertEquals(R.drawable.na_image, drawableRes(prize));
		assertEquals("You have earned 30 Points!", text(prize, R.id.tv_notification_of_points));
	}

	@Test
	public void enterContestDeductsPointsAndRecordsEntries() throws Exception {
		logIn();
		SponsorPayAdvertiser.registrations = 0;
		RalbetiaContact.events.clear();
		final Activity prize = openPrize();
		Activity confirm = openConfirm(prize);
		assertEquals("100 PTS", text(confirm, R.id.tvPrizePoints));
		// Entries start at one, so two plus clicks and one minus leave 2 entries costing 200
		// points.
		click(confirm, R.id.btnPrizePlus);
		click(confirm, R.id.btnPrizePlus);
		click(confirm, R.id.btnPrizeMinus);
		assertEquals("2", text(confirm, R.id.tvNumberOfEntries));
		assertEquals("200 PTS", text(confirm, R.id.tvPrizePoints));
		EditText mail = (EditText) confirm.findViewById(R.id.tvEmailText);
		assertEquals("jane@example.com", mail.getText().toString());
		assertFalse(mail.isEnabled());
		click(confirm, R.id.btnEdit);
		assertTrue(mail.isEnabled());
		mail.setText("win@example.com");
		click(confirm, R.id.btnEnterContest);
		assertTrue(confirm.isFinishing());
		// Entering runs in the background; the enter button hiding on the prize screen marks its
		// completion.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return prize.findViewById(R.id.enter_contest).getVisibility() == View.GONE;
			}
		});
		// 1500 minus 200 leaves 1300, which shows in the header, on the server and in preferences.
		assertEquals("00001300", text(prize, R.id.tvEarnPointNum));
		assertEquals(1300, State.findUser(1).points);
		assertEquals(1, State.entries.size());
		State.Entry e = State.entries.get(0);
		assertEquals(3, e.contestId);
		assertEquals(2, e.count);
		assertEquals("win@example.com", e.mail);
		assertEquals(1300, prefs().getInt("points", 0));
		// Entering also registers once with SponsorPayAdvertiser and logs one RalbetiaContact
		// event.
		assertEquals(1, SponsorPayAdvertiser.registrations);
		assertEquals(1, RalbetiaContact.events.size());
	}

	@Test
	public void entriesStayWithinPointsAndAboveOne() throws Exception {
		logIn().points = 250;
		prefs().edit().putInt("points", 250).commit();
		Activity confirm = openConfirm(openPrize());
		// At 100 points per entry, 250 points allow at most 2, so the third plus is ignored; the
		// minus clicks stop at 1.
		for (int i = 0; i < 3; i++) click(confirm, R.id.btnPrizePlus);
		assertEquals("2", text(confirm, R.id.tvNumberOfEntries));
		assertEquals("200 PTS", text(confirm, R.id.tvPrizePoints));
		for (int i = 0; i < 3; i++) click(confirm, R.id.btnPrizeMinus);
		assertEquals("1", text(confirm, R.id.tvNumberOfEntries));
		assertEquals("100 PTS", text(confirm, R.id.tvPrizePoints));
	}

	@Test
	public void tooFewPointsShowsInsufficientPoints() throws Exception {
		logIn().points = 50;
		prefs().edit().putInt("points", 50).commit();
		Activity prize = openPrize();
		click(prize, R.id.enter_contest);
		// 50 points are below the 100 needed, so no confirm screen starts and a dialog appears
		// instead; its button closes the prize screen.
		assertNull(shadowOf(prize).getNextStartedActivity());
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Insufficient Points", shadowOf(alert).getTitle().toString());
		assertEquals("You do not have enough points to enter this contest.", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prize.isFinishing());
	}

	@Test
	public void prizeScreenStoresTheFetchedPointsForTheBannerAndTheEntryCheck() throws Exception {
		logIn().points = 150;
		// Stored 50 and fetched 150 give a 100-point banner. The screen saves 150, which then
		// passes the entry check, and a second visit shows no banner.
		prefs().edit().putInt("points", 50).commit();
		Activity prize = openPrize();
		assertEquals("You have earned 100 Points!", text(prize, R.id.tv_notification_of_points));
		assertEquals(150, prefs().getInt("points", 0));
		click(prize, R.id.enter_contest);
		assertEquals(ConfirmContest.class.getName(), shadowOf(prize).getNextStartedActivity().getComponent().getClassName());
		prize = openPrize();
		assertEquals(View.GONE, prize.findViewById(R.id.header_barpart2).getVisibility());
	}

	@Test
	public void brokenContestReplyToastsAndCloses() throws Exception {
		logIn();
		// An empty card price makes the contest reply unusable, so the screen toasts and finishes
		// instead of showing an image.
		State.contests.get(0).cardPrice = "";
		Activity main = startApp();
		click(main, R.id.footer_today_tab);
		final Activity prize = next(main);
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return prize.isFinishing();
			}
		});
		assertEquals("Error while fetching data from the server", ShadowToast.getTextOfLatestToast());
	}

	private Activity openPrize() throws Exception {
		Activity main = startApp();
		click(main, R.id.footer_today_tab);
		final Activity prize = next(main);
		// The prize image appears once the fetch has been handled, so waiting for it lets later
		// assertions see the filled screen.
		waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) prize.findViewById(R.id.amazon_fifty)).getDrawable() != null;
			}
		});
		return prize;
	}

	private Activity openConfirm(Activity prize) throws Exception {
		click(prize, R.id.enter_contest);
		return next(prize);
	}

	private static int drawableRes(Activity prize) {
		return shadowOf(((ImageView) prize.findViewById(R.id.amazon_fifty)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Asserting the click's result makes a missing listener fail the test rather than pass
	 * silently.
	 */
	private static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
	}
}
