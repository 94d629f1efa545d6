/*
 * Runs the Talleria offer wall, badge and connection screens against the test server, with the
 * device id fixed to "dev-9" before each test so it shows up as udid in requests and page URLs.
 * Offers and badges are seeded in State, screens are built directly with their extras, and helpers
 * wait for a list or web page to finish loading. App user ids are kept in the "PREFS_READ" store
 * keyed by package name, which several tests read to see what a click saved.
 */
package com.pridetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.talleria.connect.Badge;
import com.talleria.connect.BadgeListing;
import com.talleria.connect.OfferWall;
import com.talleria.connect.RewardBadge;
import com.talleria.connect.Talleria;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.State;

public class TalleriaTest extends AppTestBase {
	/**
	 * IMG prefixes every seeded image URL, and EX prefixes the exchange pages the screens are
	 * expected to load.
	 */
	private static final String IMG = "http://www.giveaway-site.example/mobile/logo/";
	private static final String EX = "http://www.rewardhub.example/android/exchange/";

	@Before
	public void deviceId() {
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-9");
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static SharedPreferences prefsRead() {
		return app().getSharedPreferences("PREFS_READ", 0);
	}

	/**
	 * Seeds one offer into the given list, which is either the offer wall table or one page of
	 * badges; badge tests pass null for auid, target and direct.
	 */
	private static void offer(List<State.Offer> into, String img, String title, String auid, String target, String direct) {
		State.Offer o = new State.Offer();
		o.imageUrl = IMG + img;
		o.title = title;
		o.auid = auid;
		o.target = target;
		o.direct = direct;
		into.add(o);
	}

	/**
	 * Every seeded badge belongs to app "a1" and is named "Gold Star"; profileFlag decides whether
	 * saving goes through the member check page, as the save tests show.
	 */
	private static State.RewardlyBadge badge(String id, String profileFlag) {
		State.RewardlyBadge b = new State.RewardlyBadge();
		b.id = id;
		b.app = "a1";
		b.name = "Gold Star";
		b.imageUrl = IMG + "acme.png";
		b.profileFlag = profileFlag;
		State.rewardlyBadges.add(b);
		return b;
	}

	private static <T extends Activity> T start(Class<T> cls, String... extras) {
		Intent i = new Intent(app(), cls);
		// Extras come as key, value pairs; an odd count reads past the array's end and throws.
		for (int k = 0; k < extras.length; k += 2) {
			i.putExtra(extras[k], extras[k + 1]);
		}
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	private static <T extends Activity> T listed(Class<T> cls, String... extras) throws Exception {
		final T a = start(cls, extras);
		// The progress bar is gone once the list has loaded.
		waitUntil(() -> a.findViewById(R.id.ProgressBar).getVisibility() == View.GONE);
		return a;
	}

	private static View click(Activity a, int pos) {
		ListView list = (ListView) a.findViewById(R.id.list);
		// The row is built from the adapter, so it exists even when it is not laid out, and is
		// returned so its text can be checked.
		View row = list.getAdapter().getView(pos, null, list);
		list.performItemClick(row, pos, pos);
		return row;
	}

	/**
	 * Waits for an asynchronous start, then consumes it so a later call sees the following start.
	 */
	private static Intent started(final Activity a) throws Exception {
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void waitForPage(Activity a, final String url) throws Exception {
		final WebView web = (WebView) a.findViewById(R.id.webview);
		waitUntil(() -> url.equals(shadowOf(web).getLastLoadedUrl()));
	}

	/** Calls the page's Android.loadApp as its JavaScript would, then checks the flag, the stored id and the market. */
	private static void pageLoadsApp(Activity a, String host) throws Exception {
		// The flag must join host package, device, target package and auid; the host of the flag
		// request differs between pages, which is why it is passed in.
		Object js = shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("Android");
		ReflectionHelpers.callInstanceMethod(js, "loadApp", ClassParameter.from(String.class, "55"),
				ClassParameter.from(String.class, "com.acme.quest"));
		State.Flag f = State.hubFlags.get(0);
		assertEquals("com.pridetro dev-9 com.acme.quest 55", f.hostpn + " " + f.udid + " " + f.newappPN + " " + f.auid);
		assertEquals(host, State.lastRequest("/android/exchange/flag_app.php").host);
		assertEquals("55", prefsRead().getString("com.acme.quest", null));
		assertEquals("market://details?id=com.acme.quest", shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void requestConnectionReportsTheHostAppUserAndRemovesIt() throws Exception {
		// Installs a host app whose world-readable PREFS_READ holds this app's user id "77" under
		// com.pridetro.
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.host.app";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = "com.host.app";
		pi.applicationInfo.dataDir = app().getDataDir() + "/host";
		pi.applicationInfo.targetSdkVersion = 8;
		shadowOf(app().getPackageManager()).installPackage(pi);
		final SharedPreferences host = app().createPackageContext("com.host.app", 0)
				.getSharedPreferences("PREFS_READ", Context.MODE_WORLD_READABLE | Context.MODE_WORLD_WRITEABLE);
		host.edit().putString("com.pridetro", "77").commit();
		// Two server flags for this device: one for the host with auid 77, and one for a package
		// that is not installed.
		for (String pn : new String[] {"com.gone.app", "com.host.app"}) {
			State.Flag f = new State.Flag();
			f.hostpn = pn;
			f.udid = "dev-9";
			f.auid = pn.equals("com.gone.app") ? "5" : "77";
			State.hubFlags.add(f);
		}
		// requestConnection looks up the device's flags, marks user 77 as opened, removes its key
		// from the host's store and deletes only the host's flag.
		new Talleria().requestConnection(app());
		waitUntil(() -> !host.contains("com.pridetro"));
		assertEquals("dev-9", State.lastRequest("/android/exchange/check-for-current-flags.php").params.get("udid"));
		assertEquals("77", State.lastRequest("/android/android_offerwall_mark_opened_tblAppUser.php").params.get("gsauID"));
		assertEquals(1, State.hubFlags.size());
		assertEquals("com.gone.app", State.hubFlags.get(0).hostpn);
	}

	@Test
	public void offerWallListsOffersAndStoresTheAppUserBeforeTheMarket() throws Exception {
		offer(State.hubOffers, "acme.png", "Acme Quest", "41", "com.acme.quest", "0");
		offer(State.hubOffers, "cafenova.png", "Cafe Nova", "42", "com.cafe.nova", "0");
		OfferWall w = listed(OfferWall.class);
		ListView list = (ListView) w.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Cafe Nova", text(row, R.id.text));
		final ImageView img = (ImageView) row.findViewById(R.id.image);
		// The row image is downloaded, and the wait ends when it is a bitmap 120 pixels wide.
		waitUntil(() -> img.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 120);

		// Clicking an offer reports its image, the host package and the device to the
		// direct-to-market endpoint, saves its auid 41 under the target package, and opens the
		// market page.
		assertEquals("Acme Quest", text(click(w, 0), R.id.text));
		assertEquals("market://details?id=com.acme.quest", started(w).getDataString());
		assertEquals("41", prefsRead().getString("com.acme.quest", null));
		State.Request r = State.lastRequest("/android/exchange/direct-to-market.php");
		assertEquals(IMG + "acme.png com.pridetro dev-9", r.params.get("appImgUrl") + " " + r.params.get("hostpn") + " " + r.params.get("udid"));
	}

	@Test
	public void offerWallActsOnEachDirectToMarketAnswer() throws Exception {
		offer(State.hubOffers, "acme.png", "Web", "43", "http://www.giveaway-site.example/promo.php", "0");
		offer(State.hubOffers, "cafenova.png", "Direct", "44", "com.cafe.nova", "1");
		offer(State.hubOffers, "brightmart.png", "Closed", "0", "com.bright.mart", "0");
		// Three answers from the server: a web target opens with the device appended as sid, a
		// direct offer opens the market without saving its auid, and the offer with auid "0" makes
		// the wall finish without starting anything.
		final OfferWall w = listed(OfferWall.class);
		click(w, 0);
		assertEquals("http://www.giveaway-site.example/promo.php?sid=dev-9", started(w).getDataString());
		click(w, 1);
		assertEquals("market://details?id=com.cafe.nova", started(w).getDataString());
		assertFalse(prefsRead().contains("com.cafe.nova"));
		assertFalse(w.isFinishing());
		click(w, 2);
		waitUntil(() -> w.isFinishing());
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	@Test
	public void offerWallHistoryPageFlagsTheAppItLoads() throws Exception {
		OfferWall w = listed(OfferWall.class);
		RoboMenu menu = new RoboMenu(w);
		w.onCreateOptionsMenu(menu);
		// The first menu item opens this device's download history page, whose script can flag an
		// app.
		MenuItem history = menu.getItem(0);
		assertEquals("View download history", history.getTitle().toString());
		w.onOptionsItemSelected(history);
		waitForPage(w, EX + "android_app_user_history.php?udid=dev-9");
		pageLoadsApp(w, "www.rewardhub.example");
	}

	@Test
	public void offerWallHistoryOpensAgainWhenChosenTwice() throws Exception {
		OfferWall w = listed(OfferWall.class);
		RoboMenu menu = new RoboMenu(w);
		w.onCreateOptionsMenu(menu);
		w.onOptionsItemSelected(menu.getItem(0));
		// Choosing the item twice must still end on the history page.
		w.onOptionsItemSelected(menu.getItem(0));
		waitForPage(w, EX + "android_app_user_history.php?udid=dev-9");
	}

	/** The page's script reaches Android.genericProgress on a bridge thread, not the UI thread. */
	@Test
	public void pageProgressCalledFromTheBridgeThreadShowsTheDialog() throws Exception {
		List<State.Offer> page = new ArrayList<State.Offer>();
		offer(page, "acme.png", "Acme badge", null, null, null);
		State.hubBadges.put(1, page);
		BadgeListing bl = listed(BadgeListing.class);
		click(bl, 0);
		Dialog loading = ShadowDialog.getLatestDialog();
		final Object js = shadowOf((WebView) bl.findViewById(R.id.webview)).getJavascriptInterface("Android");
		// A throw on another thread would not fail the test, so it is kept and asserted after
		// join; idling the main looper then shows a new dialog in place of the loading one.
		final Throwable[] thrown = new Throwable[1];
		Thread bridge = new Thread() {
			public void run() {
				try {
					ReflectionHelpers.callInstanceMethod(js, "genericProgress");
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}
		};
		bridge.start();
		bridge.join();
		assertNull(thrown[0]);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(loading, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void rewardBadgeRequestFailureClosesTheScreenWithAMessage() throws Exception {
		badge("b1", "1");
		// The paused executor holds the badge request until runAll, which runs it while the server
		// is down, so the failure comes from that request and the screen finishes with a toast.
		PausedExecutorService worker = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(worker);
		final RewardBadge rb = start(RewardBadge.class, "badgeID", "b1", "appID", "a1");
		withServerDown(worker::runAll);
		waitUntil(() -> rb.isFinishing());
		assertEquals("Internet access is needed for badge rewards.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rewardBadgeShowsTheEarnedBadgeAndSavesIt() throws Exception {
		badge("b1", "1");
		final RewardBadge rb = start(RewardBadge.class, "badgeID", "b1", "appID", "a1");
		waitUntil(() -> text(rb, R.id.badgeDetails).equals("You have earned the Gold Star badge."));
		assertEquals("Congratulations!", text(rb, R.id.badgeTitle));
		assertNotNull(((ImageView) rb.findViewById(R.id.badgeImage)).getDrawable());
		Button save = (Button) rb.findViewById(R.id.btnSaveBadge);
		// With profileFlag "1", saving stores the badge id under its own key, hides the button and
		// appends the saved note.
		save.performClick();
		assertEquals("b1", prefsRead().getString("b1", null));
		assertEquals(View.GONE, save.getVisibility());
		assertTrue(text(rb, R.id.badgeDetails).endsWith("Your badge has been saved!"));
	}

	@Test
	public void savingWithoutProfileOpensTheMemberCheckPage() throws Exception {
		badge("b2", "0");
		final RewardBadge rb = start(RewardBadge.class, "badgeID", "b2", "appID", "a1");
		final Button save = (Button) rb.findViewById(R.id.btnSaveBadge);
		waitUntil(() -> save.getVisibility() == View.VISIBLE);
		// With profileFlag "0", saving first asks; only the positive answer stores the id and
		// opens the Badge screen on the member check page for this badge, device, package and app.
		save.performClick();
		assertFalse(prefsRead().contains("b2"));
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("b2", prefsRead().getString("b2", null));
		Activity badge = next(rb);
		assertTrue(badge instanceof Badge);
		waitForPage(badge, EX + "remote_member_check_reward_badge.php?bID=b2&udid=dev-9&pn=com.pridetro&dippa=a1");
	}

	@Test
	public void rewardBadgeStatusesAlreadyEarnedAndRefused() throws Exception {
		// A badge this device has already earned is reported as such and saved at once, so a
		// second screen for it finishes straight away; the unknown id "b9" gets the authentication
		// message and no save button.
		badge("b1", "1").earnedBy.add("dev-9");
		final RewardBadge rb = start(RewardBadge.class, "badgeID", "b1", "appID", "a1");
		waitUntil(() -> text(rb, R.id.badgeDetails).equals("You have already earned the Gold Star badge."));
		assertEquals(View.GONE, rb.findViewById(R.id.btnSaveBadge).getVisibility());
		assertEquals("b1", prefsRead().getString("b1", null));
		assertTrue(start(RewardBadge.class, "badgeID", "b1", "appID", "a1").isFinishing());

		final RewardBadge bad = start(RewardBadge.class, "badgeID", "b9", "appID", "a1");
		waitUntil(() -> text(bad, R.id.badgeDetails)
				.equals("There is an issue authenticating the b9 badge, please contact the app developer."));
		assertEquals(View.GONE, bad.findViewById(R.id.btnSaveBadge).getVisibility());
	}

	@Test
	public void badgeListingOpensTheProfilePageWhichFlagsTheApp() throws Exception {
		List<State.Offer> page = new ArrayList<State.Offer>();
		offer(page, "acme.png", "Acme badge", null, null, null);
		offer(page, "cafenova.png", "Nova badge", null, null, null);
		State.hubBadges.put(1, page);
		BadgeListing bl = listed(BadgeListing.class);
		assertEquals("All badges on the network", text(bl, R.id.listtitle));
		// With only two badges, no load-more button ends the layout.
		assertFalse(lastChild(bl) instanceof Button);
		assertEquals("Nova badge", text(click(bl, 1), R.id.text));
		// The profile page URL carries the device and the clicked badge's image and uses the host
		// without "www", which pageLoadsApp then checks for the flag request.
		waitForPage(bl, "http://rewardhub.example/android/exchange/android_apps_profile.php?udid=dev-9&badgeImgUrl=" + IMG + "cafenova.png");
		pageLoadsApp(bl, "rewardhub.example");
	}

	private static View lastChild(Activity a) {
		// When present, the load-more button is the layout's last child.
		ViewGroup g = (ViewGroup) a.findViewById(R.id.badgelayout);
		return g.getChildAt(g.getChildCount() - 1);
	}

	@Test
	public void badgeListingPagesWhenMoreThanFiftyCome() throws Exception {
		List<State.Offer> one = new ArrayList<State.Offer>(), two = new ArrayList<State.Offer>();
		// Fifty-one badges on page 1 bring the load-more button; tapping it opens a second listing
		// that requests page 2 and shows its one badge, and the first listing finishes.
		for (int i = 0; i < 51; i++) {
			offer(one, "acme.png", "Badge " + i, null, null, null);
		}
		offer(two, "cafenova.png", "Last badge", null, null, null);
		State.hubBadges.put(1, one);
		State.hubBadges.put(2, two);
		BadgeListing bl = listed(BadgeListing.class);
		Button more = (Button) lastChild(bl);
		assertEquals("Load more...", more.getText().toString());
		more.performClick();
		final Activity second = next(bl);
		waitUntil(() -> second.findViewById(R.id.ProgressBar).getVisibility() == View.GONE);
		assertEquals(1, ((ListView) second.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("2", State.lastRequest("/android/exchange/get-badge-listing.php").params.get("page"));
		assertTrue(bl.isFinishing());
	}
}
