/*
 * Covers the earn-points hub and each offer wall it opens. openHub reaches the hub through the
 * main footer and waits until the hub's private task field reports FINISHED, so points and banners
 * are set before assertions run. openWall clicks a hub row and builds whatever activity that row
 * started. Tests first prepare State, the SDK classes' static fields and the Android id, then
 * check what the hub or wall displays, what the SDK classes recorded and which requests the server
 * saw.
 */
package com.pridetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.flurry.android.AppCircle;
import com.flurry.android.FlurryAgent;
import com.flurry.android.Offer;
import com.pridetro.offer.FlurryOffer;
import com.ralbetia.RalbetiaContact;
import com.ralbetia.RalbetiaOfferActivity;
import com.sponsorpay.sdk.android.publisher.OfferWallActivity;
import com.tapjoy.TapjoyConnect;
import com.valdedex.Publisher;
import com.w3i.offerwall.ApplicationInputs;
import com.w3i.offerwall.W3iPublisher;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.State;

public class EarnPointsTest extends AppTestBase {

	/**
	 * Tag that the Ralbetia wall requests with and reports back when it ignores an offer; tests
	 * key the server's offers by it.
	 */
	private static final String PLACEMENT = "YOUR_RALBETIA_PLACEMENT_ID";

	private static Activity openHub() throws Exception {
		Activity main = startApp();
		main.findViewById(R.id.footer_earn_point_tab).performClick();
		final Activity earn = next(main);
		// Reads the hub's background task by reflection; its FINISHED status means the point fetch
		// and banner update are done.
		waitUntil(() -> ((AsyncTask<?, ?, ?>) ReflectionHelpers.getField(earn, "task")).getStatus() == AsyncTask.Status.FINISHED);
		return earn;
	}

	private static Activity openWall(Activity earn, int wall) throws Exception {
		earn.findViewById(wall).performClick();
		return next(earn);
	}

	/**
	 * Written to Settings.Secure, where the hub and the gwallet wall read the device id.
	 */
	private static void setAndroidId(String id) {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	@Test
	public void hubShowsEarnedPointsAndRunsTheExchangeCheck() throws Exception {
		logIn();
		// The seed user's 1500 points plus a 40-point credit give 1540, and the banner shows the
		// 40.
		State.addCredit(1, 40);
		setAndroidId("dev-1");
		// A PREFS_READ entry holding 77, plus a server flag matching the package, device id dev-1
		// and that value, makes the hub clear both and report 77 as gsauID.
		final SharedPreferences read = RuntimeEnvironment.getApplication().getSharedPreferences("PREFS_READ", 0);
		read.edit().putString("com.pridetro", "77").commit();
		State.Flag flag = new State.Flag();
		flag.hostpn = "com.pridetro";
		flag.udid = "dev-1";
		flag.auid = "77";
		State.hubFlags.add(flag);
		// Cleared first so that the later assertion proves the hub sets the Tapjoy app id.
		TapjoyConnect.appId = null;
		Activity earn = openHub();
		assertEquals(1540, prefs().getInt("points", 0));
		assertEquals("00001540", text(earn, R.id.tvEarnPointNum));
		assertEquals("You have earned 40 Points!", text(earn, R.id.tv_notification_of_points));
		assertEquals(1, ((ViewFlipper) earn.findViewById(R.id.tutorial_main_view)).getDisplayedChild());
		assertEquals("YOUR_TAPJOY_APP_ID", TapjoyConnect.appId);
		waitUntil(() -> State.hubFlags.isEmpty() && !read.contains("com.pridetro"));
		assertEquals("77", State.lastRequest("/android/android_offerwall_mark_opened_tblAppUser.php").params.get("gsauID"));
	}

	@Test
	public void hubBannerWithoutBonusShowsOnlyGrowthOverStoredPoints() throws Exception {
		// 1600 on the server against 1500 stored gives a 100-point banner. The second visit finds
		// the stored total already at 1600 and shows none.
		logIn().points = 1600;
		Activity earn = openHub();
		assertEquals("You have earned 100 Points!", text(earn, R.id.tv_notification_of_points));
		assertEquals(1, ((ViewFlipper) earn.findViewById(R.id.tutorial_main_view)).getDisplayedChild());

		earn = openHub();
		assertEquals(View.GONE, earn.findViewById(R.id.header_barpart2).getVisibility());

		// A stored total of 0 produces no banner either, while the header still shows the fetched
		// 1600.
		prefs().edit().putInt("points", 0).commit();
		earn = openHub();
		assertEquals(View.GONE, earn.findViewById(R.id.header_barpart2).getVisibility());
		assertEquals("00001600", text(earn, R.id.tvEarnPointNum));
	}

	@Test
	public void flurryWallListsTheHookOffersAndAcceptsOne() throws Exception {
		logIn();
		AppCircle.offers.clear();
		AppCircle.cookies.clear();
		AppCircle.acceptedOffers.clear();
		byte[] png = Files.readAllBytes(Paths.get("stubs/server/images/acme.png"));
		// Only offers under the GiftApplication hook are listed, so the OtherHook offer must not
		// appear.
		AppCircle.setOffers("GiftApplication", Arrays.asList(new Offer(7, "Acme Quest", "Play to level 3", "http://a", png)));
		AppCircle.setOffers("OtherHook", Arrays.asList(new Offer(8, "Other", "x", "http://b", png)));
		Activity flurry = openWall(openHub(), R.id.linearLayoutOfferWall1);
		assertTrue(flurry instanceof FlurryOffer);
		final ListView list = (ListView) flurry.findViewById(R.id.listViewOffers);
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Acme Quest", text(row, R.id.textViewName));
		assertEquals("Play to level 3", text(row, R.id.textViewDesc));
		assertTrue(row.findViewById(R.id.imageViewPreview).getBackground() instanceof BitmapDrawable);
		// Clicking the row accepts offer 7 and sets cookies holding the reward and the user id 1.
		list.performItemClick(row, 0, 0);
		assertEquals(Arrays.asList(7L), AppCircle.acceptedOffers);
		assertEquals("{reward=25, uid=1}", AppCircle.cookies.toString());
	}

	@Test
	public void flurryWallShowsItsWaitWhileOffersLoadAndListsThemWhenTheyArrive() throws Exception {
		logIn();
		AppCircle.offers.clear();
		Activity flurry = openWall(openHub(), R.id.linearLayoutOfferWall1);
		// The wall shows a Fetching Data progress dialog while it has no offers. Setting offers
		// later must fill the list and dismiss the dialog.
		final Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		assertEquals("Fetching Data", shadowOf((ProgressDialog) wait).getMessage());
		byte[] png = Files.readAllBytes(Paths.get("stubs/server/images/acme.png"));
		AppCircle.setOffers("GiftApplication", Arrays.asList(new Offer(7, "Acme Quest", "Play to level 3", "http://a", png)));
		final ListView list = (ListView) flurry.findViewById(R.id.listViewOffers);
		waitUntil(() -> list.getAdapter() != null && !wait.isShowing());
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void flurryWallStartsItsSessionAgainWhenTheUserReturns() throws Exception {
		logIn();
		AppCircle.setOffers("GiftApplication", Arrays.<Offer>asList());
		// Counts the sessions still open so the check holds whatever earlier tests left behind.
		// Stopping the wall ends its session, and restarting begins a new one.
		int open = FlurryAgent.sessionStarts - FlurryAgent.sessionEnds;
		ActivityController<FlurryOffer> flurry = Robolectric.buildActivity(FlurryOffer.class).setup();
		assertEquals(open + 1, FlurryAgent.sessionStarts - FlurryAgent.sessionEnds);
		flurry.pause().stop();
		assertEquals(open, FlurryAgent.sessionStarts - FlurryAgent.sessionEnds);
		flurry.restart().resume();
		assertEquals(open + 1, FlurryAgent.sessionStarts - FlurryAgent.sessionEnds);
	}

	@Test
	public void sponsorPayWallOpensWithUserAndAppId() throws Exception {
		logIn();
		Activity earn = openHub();
		earn.findViewById(R.id.linearLayoutOfferWall2).performClick();
		// The wall starts for a result with request code 0xff, passing the user id 1 and the app
		// id as extras.
		ShadowActivity.IntentForResult started = shadowOf(earn).getNextStartedActivityForResult();
		assertEquals(0xff, started.requestCode);
		assertEquals(OfferWallActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals("1", started.intent.getStringExtra("user_id"));
		assertEquals("YOUR_SPONSORPAY_APP_ID", started.intent.getStringExtra("app_id"));
	}

	@Test
	public void gwalletWallLoadsImpressionAndReportsAvailability() throws Exception {
		logIn();
		setAndroidId("dev-1");
		// Cleared so the wall reads the device id set above, not one cached by an earlier test.
		ReflectionHelpers.setStaticField(Publisher.class, "deviceId", null);
		Activity pub = openWall(openHub(), R.id.linearLayoutOfferWall3);
		ViewGroup container = (ViewGroup) ((ViewGroup) pub.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
		// Country, device name and screen density vary with the host, so the pattern fixes only
		// the other query values.
		assertTrue(url, url.matches("http://panel\\.gwallet\\.com/network-node/impression\\?appId=pridetro-app&userId=dev-1"
				+ "&panelId=10&countryCode=[A-Z]+&sdk=1\\.2&deviceName=[^&]+&osName=Android&osVersion=35"
				+ "&screenDensity=\\d+x\\d+&trackId=1"));
		// Availability follows the server's offer list for the app id and stays false until
		// State.gwalletOffers holds one.
		assertFalse(Publisher.offersAvailable(RuntimeEnvironment.getApplication()));
		State.gwalletOffers.put("pridetro-app", Arrays.asList("Try Acme"));
		assertTrue(Publisher.offersAvailable(RuntimeEnvironment.getApplication()));
		assertEquals("dev-1", State.lastRequest("/network-node/impression").params.get("userId"));
	}

	@Test
	public void gwalletPageErrorArrivingAfterTheWallClosedIsIgnored() throws Exception {
		logIn();
		ActivityController<Publisher> pub = Robolectric.buildActivity(Publisher.class).setup();
		ViewGroup container = (ViewGroup) ((ViewGroup) pub.get().findViewById(android.R.id.content)).getChildAt(0);
		WebView web = (WebView) container.getChildAt(0);
		// The page error arrives after destroy, and the wall must not try to show a dialog for it.
		pub.pause().stop().destroy();
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "Host not found",
				"http://panel.gwallet.com/network-node/impression");
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void w3iWallShowsWithTheAppInputs() throws Exception {
		logIn();
		W3iPublisher.shownWith.clear();
		Activity earn = openHub();
		earn.findViewById(R.id.linearLayoutOfferWall4).performClick();
		assertEquals(1, W3iPublisher.shownWith.size());
		ApplicationInputs in = W3iPublisher.shownWith.get(0);
		// The hub supplies the app id, name, package and the user id 1, and the W3iPublisher
		// instance keeps the hub as its context.
		assertEquals(11169, in.getAppId());
		assertEquals("Prize Per Day", in.getApplicationName());
		assertEquals("com.pridetro", in.getPackageName());
		assertEquals("1", in.getPublisherUserId());
		assertEquals(earn, W3iPublisher.lastInstance.context);
	}

	@Test
	public void ralbetiaWallShowsTheOfferItRequested() throws Exception {
		logIn();
		RalbetiaOfferActivity.loadedOffer = null;
		State.RalbetiaOffer o = new State.RalbetiaOffer();
		o.offerName = "Acme Trial";
		o.longName = "Acme Trial for 7 days";
		o.reward = "30";
		o.offerUrl = "http://offers.example/acme";
		o.sessionId = "s1";
		// The server answers requests for this placement with this offer. The wall shows the
		// offer's short name, and the request body carries a signature.
		State.ralbetiaOffers.put(PLACEMENT, o);
		final Activity ral = openWall(openHub(), R.id.linearLayoutOfferWall5);
		assertEquals("1", RalbetiaContact.userId);
		waitUntil(() -> RalbetiaOfferActivity.loadedOffer != null);
		assertEquals("Acme Trial", ((TextView) ((ViewGroup) ral.findViewById(android.R.id.content)).getChildAt(0)).getText());
		assertEquals("30", ReflectionHelpers.getField(RalbetiaOfferActivity.loadedOffer, "reward"));
		assertTrue(State.lastRequest("/request").body.contains("\"signature\""));
	}

	@Test
	public void ralbetiaWallClosesOnIgnoreAndOnError() throws Exception {
		logIn();
		RalbetiaOfferActivity.ignoredTag = null;
		RalbetiaOfferActivity.failureCode = 0;
		Activity earn = openHub();
		// With no offer stored for the placement, the wall reports that it ignored the placement
		// tag and finishes.
		final Activity ignored = openWall(earn, R.id.linearLayoutOfferWall5);
		waitUntil(ignored::isFinishing);
		assertEquals(PLACEMENT, RalbetiaOfferActivity.ignoredTag);
		// With the server stopped the request fails, so the wall records failure code -1 and
		// finishes.
		withServerDown(() -> {
			final Activity failed = openWall(earn, R.id.linearLayoutOfferWall5);
			waitUntil(failed::isFinishing);
			assertEquals(-1, RalbetiaOfferActivity.failureCode);
		});
	}

	@Test
	public void shareRowOpensTheReferralPage() throws Exception {
		logIn();
		// The share row opens the referral page.
		assertTrue(openWall(openHub(), R.id.earnpointsshare) instanceof ReferralPageActivity);
	}
}
