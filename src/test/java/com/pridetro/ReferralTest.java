/*
 * Exercises the referral page: its status texts, the share row kept in the local PPD.sqlite
 * database, copying the referral code, and sharing by mail, Facebook and Twitter, where a Facebook
 * or Twitter share earns 10 points and counts once a day. Pages do their work in AsyncTasks, so
 * each step that starts network or database work is followed by settle() before results are read.
 * Facebook.posts and the server State tables are static, so openPage() clears the recorded posts
 * first.
 */
package com.pridetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.facebook.android.Facebook;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.State;

public class ReferralTest extends AppTestBase {

	/**
	 * The referral info button opens a dialog of options; item 0 opens the page, and settle lets
	 * its loading tasks finish before the page is returned.
	 */
	private static Activity openPage(Activity main) throws Exception {
		main.findViewById(R.id.btnReferralInfo).performClick();
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_options);
		options.performItemClick(null, 0, 0);
		Activity page = next(main);
		settle();
		return page;
	}

	private static Activity openPage() throws Exception {
		logIn();
		Facebook.posts.clear();
		return openPage(startApp());
	}

	/** Lets every queued AsyncTask finish and the main looper run what they posted. */
	private static void settle() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// The serial executor runs tasks in order, so when this marker runs every task queued
		// before it has finished; the second idle then runs what those tasks posted to the main
		// thread.
		final boolean[] done = { false };
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done[0] = true;
			}
		});
		waitUntil(() -> done[0]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Share row 1 of PPD.sqlite: userid, facebookshare, twittershare, dateandtime. */
	private static String[] shareRow() {
		// Exactly one share row must exist; cursor columns 1, 4, 5 and 3 are copied out in the
		// order the comment names.
		DBAdapter db = DBAdapter.getDBAdapterInstance(RuntimeEnvironment.getApplication());
		db.openDataBase();
		Cursor c = db.getShare_info();
		assertEquals(1, c.getCount());
		c.moveToFirst();
		String[] row = { c.getString(1), c.getString(4), c.getString(5), c.getString(3) };
		c.close();
		db.close();
		return row;
	}

	private static void facebookSharedHoursAgo(int hours) {
		DBAdapter db = DBAdapter.getDBAdapterInstance(RuntimeEnvironment.getApplication());
		db.openDataBase();
		// Backdates the stored Facebook share time so a test can act as if days have passed; the
		// long literal keeps hours × 3600000 in long arithmetic, e.g. 25 hours is 90000000 ms.
		db.updateentry("FaceBook", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date(System.currentTimeMillis() - hours * 3600000L)));
		db.close();
	}

	@Test
	public void statusShowsReferralsPointsBannerCodeAndCreatesShareRow() throws Exception {
		logIn();
		State.User jane = State.findUser(1);
		jane.referrals = 2;
		jane.referralBonus = 100;
		jane.points = 1600;
		jane.bonus = 100;
		Activity page = openPage(startApp());
		assertEquals("You have referred 2 users and earned 100 bonus points. Keep Sharing!",
				text(page, R.id.tv_bonuspointbyreferral));
		// Points are zero-padded to eight digits, so 1600 reads "00001600".
		assertEquals("00001600", text(page, R.id.tvEarnPointNum));
		assertEquals("You have earned 100 Points!", text(page, R.id.tv_notification_of_points));
		assertEquals(1, ((ViewFlipper) page.findViewById(R.id.tutorial_main_view)).getDisplayedChild());
		assertEquals("JANE1", text(page, R.id.et_referralcode));
		// Opening the page created the share row for user 1, with both share flags "0" and an
		// empty date.
		String[] row = shareRow();
		assertEquals("1", row[0]);
		assertEquals("0", row[1]);
		assertEquals("0", row[2]);
		assertEquals("", row[3]);
	}

	@Test
	public void tappingTheCodeFromTheEarnPointsShareRowCopiesIt() throws Exception {
		logIn();
		Activity main = startApp();
		main.findViewById(R.id.footer_earn_point_tab).performClick();
		Activity earn = next(main);
		// Reaches the same page through the earn-points screen's share row instead of the referral
		// dialog.
		earn.findViewById(R.id.earnpointsshare).performClick();
		Activity page = next(earn);
		settle();
		page.findViewById(R.id.et_referralcode).performClick();
		ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("JANE1", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void mailShareOpensChooserWithCodeAndLink() throws Exception {
		Activity page = openPage();
		// Mail goes through a chooser wrapping a SEND intent whose text carries the code and the
		// short link.
		page.findViewById(R.id.iv_shareviewmail).performClick();
		Intent chooser = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String body = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("JANE1") && body.contains("http://bit.ly/ww4URD"));
	}

	@Test
	public void facebookShareLogsInPostsOnTheWallAndCredits() throws Exception {
		Activity page = openPage();
		page.findViewById(R.id.iv_shareonfacebook).performClick();
		// Facebook.last is the client the page has just used; completing its authorization lets
		// the page post, after which the user goes from 1500 to 1510 and the icon switches to its
		// off image.
		Facebook.last.completeAuthorize();
		settle();
		assertEquals(1, Facebook.posts.size());
		assertTrue(Facebook.posts.get(0), Facebook.posts.get(0).contains("JANE1"));
		assertEquals(1, State.shares.size());
		assertEquals("00001510", text(page, R.id.tvEarnPointNum));
		assertEquals("You have earned 10 Points!", text(page, R.id.tv_notification_of_points));
		assertEquals(R.drawable.shareviafacebookoff, icon(page, R.id.iv_shareonfacebook));
	}

	@Test
	public void facebookFailedLoginRollsBackAndSharesCountOncePerDay() throws Exception {
		Activity page = openPage();
		View share = page.findViewById(R.id.iv_shareonfacebook);
		share.performClick();
		// A refused login leaves the share flag at "0" with an empty date and records no server
		// share.
		Facebook.last.failAuthorize("denied");
		settle();
		assertEquals("0", shareRow()[1]);
		assertEquals("", shareRow()[3]);
		assertEquals(0, State.shares.size());

		share.performClick();
		Facebook.last.completeAuthorize();
		settle();
		// A third tap on the same day, after the successful share, posts nothing more.
		share.performClick();
		settle();
		assertEquals(1, State.shares.size());
		assertEquals(1, Facebook.posts.size());

		// With the last share backdated by 25 hours, a freshly opened page counts a second share,
		// taking the points to 1520.
		facebookSharedHoursAgo(25);
		Activity nextDay = openPage(startApp());
		nextDay.findViewById(R.id.iv_shareonfacebook).performClick();
		Facebook.last.completeAuthorize();
		settle();
		assertEquals(2, State.shares.size());
		assertEquals("00001520", text(nextDay, R.id.tvEarnPointNum));
	}

	/** Taps the Twitter share, then comes back from the authorize page with the callback query `reply(token)`. */
	private static Activity authorizeTwitter(Function<String, String> reply) throws Exception {
		// The prepare screen sends the browser to the authorize path with a request token; the
		// test then answers the way the callback would, through onNewIntent, with a query that
		// `reply` builds from that token.
		Activity page = openPage();
		page.findViewById(R.id.iv_shareontwitter).performClick();
		Activity prepare = next(page);
		settle();
		Intent browser = shadowOf(prepare).getNextStartedActivity();
		assertEquals("/oauth/authorize", browser.getData().getPath());
		((PrepareRequestTokenActivity) prepare).onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(
				"x-oauthflow-twitter://callback?" + reply.apply(browser.getData().getQueryParameter("oauth_token")))));
		settle();
		return prepare;
	}

	@Test
	public void twitterShareRunsOAuthThenTweetsAndCredits() throws Exception {
		// The access token saved in preferences must be one the server issued; going back to the
		// page tweets the code and credits 10 points.
		Activity prepare = authorizeTwitter(token -> "oauth_token=" + token + "&oauth_verifier=v1");
		String token = prefs().getString("oauth_token", "");
		assertTrue(State.twitterAccessTokens.containsKey(token));
		Activity back = next(prepare);
		settle();
		assertTrue(State.tweets.get(token).get(0).contains("JANE1"));
		assertEquals(1, State.shares.size());
		assertEquals("00001510", text(back, R.id.tvEarnPointNum));
		assertEquals(R.drawable.shareviatwitteroff, icon(back, R.id.iv_shareontwitter));
	}

	@Test
	public void cancelledTwitterAuthorizationStoresNoTokensTweetsNothingAndCreditsNothing() throws Exception {
		// A callback carrying only "denied" stores no token and starts nothing, so the user keeps
		// the seeded 1500 points.
		Activity prepare = authorizeTwitter(token -> "denied=" + token);
		assertEquals("", prefs().getString("oauth_token", ""));
		assertNull(shadowOf(prepare).getNextStartedActivity());
		assertTrue(State.tweets.isEmpty());
		assertEquals(0, State.shares.size());
		assertEquals(1500, State.findUser(1).points);
	}

	@Test
	public void tweetWithStoredTokensGoesOutAtOnceOncePerDayAndRefusalCreditsNothing() throws Exception {
		State.twitterAccessTokens.put("at1", "ats1");
		Activity page = openPage();
		// With a token the server does not know, the tweet is refused, no share is recorded and
		// the Twitter flag stays "0".
		prefs().edit().putString("oauth_token", "revoked").putString("oauth_token_secret", "s").commit();
		View share = page.findViewById(R.id.iv_shareontwitter);
		share.performClick();
		settle();
		assertEquals(0, State.shares.size());
		assertEquals("0", shareRow()[2]);

		// With a known pair the tweet goes out at once without starting any activity, and a second
		// tap on the same day sends nothing.
		prefs().edit().putString("oauth_token", "at1").putString("oauth_token_secret", "ats1").commit();
		share.performClick();
		settle();
		assertNull(shadowOf(page).getNextStartedActivity());
		assertEquals(1, State.tweets.get("at1").size());
		assertEquals("1", shareRow()[2]);
		assertEquals("00001510", text(page, R.id.tvEarnPointNum));
		share.performClick();
		settle();
		assertEquals(1, State.tweets.get("at1").size());
		assertEquals(1, State.shares.size());
	}
}
