/*
 * Opens the remaining offer screens directly, without the hub, and checks what each one hands to
 * its SDK class or to the server. The AdColony tests also read the virtual-currency totals the
 * screen writes to vc_info.properties in app-private storage; these totals carry over between
 * instances. Special offers are fetched from State.specialOffer and opened in a WebView with the
 * user id appended.
 */
package com.pridetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.Leadbolt.AdController;
import com.flurry.android.AppCircle;
import com.flurry.android.CallbackEvent;
import com.flurry.android.FlurryAgent;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.peldaro.android.ui.common.CustomWebViewClient;
import com.pridetro.offer.AdColonyOffer;
import com.pridetro.offer.CustomOfferWallActivity;
import com.pridetro.offer.LeadboltOffer;
import com.pridetro.offer.LeadboltOfferHtml;
import com.pridetro.offer.SponsorPayOffer;
import com.pridetro.offer.TalleriaOffer;
import com.w3i.offerwall.ApplicationInputs;
import com.w3i.offerwall.W3iPublisher;

import java.util.Arrays;
import java.util.Properties;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import server.State;

public class OfferScreensTest extends AppTestBase {

	private static Activity start(Class<? extends Activity> cls) {
		return Robolectric.buildActivity(cls).setup().get();
	}

	private static Activity adColony() {
		ActivityController<AdColonyOffer> c = Robolectric.buildActivity(AdColonyOffer.class);
		// The device id must be set on the telephony shadow before setup, because the screen
		// passes it to AdColony while being created.
		shadowOf((TelephonyManager) c.get().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("dev-1");
		return c.setup().get();
	}

	private static Properties vcInfo(Activity a) throws Exception {
		Properties p = new Properties();
		p.load(a.openFileInput("vc_info.properties"));
		return p;
	}

	@Test
	public void adColonyOffersReadyVideoAndAddsRewardsToTheStoredTotal() throws Exception {
		AdColonyVideoAd.ready = true;
		AdColonyVideoAd.offeredZones.clear();
		Activity ac = adColony();
		assertEquals("dev-1", AdColony.deviceId);
		Button video = (Button) ac.findViewById(R.id.video_button);
		assertTrue(video.isEnabled());
		video.performClick();
		assertEquals(Arrays.asList("YOUR_ADCOLONY_ZONE_ID2"), AdColonyVideoAd.offeredZones);
		// Only successful results count: 10 plus 15 gives 25, and the failed 99 is ignored.
		AdColony.v4vcListener.onV4VCResult(true, "Coins", 10);
		AdColony.v4vcListener.onV4VCResult(false, "Gems", 99);
		AdColony.v4vcListener.onV4VCResult(true, "Coins", 15);
		assertEquals("25", vcInfo(ac).getProperty("total_amount"));
		assertEquals("Coins", vcInfo(ac).getProperty("vc_name"));

		// With no video ready the button is disabled and a notice appears, yet a new result still
		// adds to the saved total: 25 plus 5 gives 30.
		AdColonyVideoAd.ready = false;
		ac = adColony();
		assertFalse(((Button) ac.findViewById(R.id.video_button)).isEnabled());
		assertEquals("Ad Colony is not available right now. Please try again later", text(ac, R.id.results_view));
		AdColony.v4vcListener.onV4VCResult(true, "Coins", 5);
		assertEquals("30", vcInfo(ac).getProperty("total_amount"));
	}

	@Test
	public void adColonyOpensOnADeviceWithoutAPhoneId() throws Exception {
		AdColonyVideoAd.ready = true;
		Activity ac = start(AdColonyOffer.class);
		// Without a phone id none reaches AdColony, but the video button is still enabled.
		assertNull(AdColony.deviceId);
		assertTrue(((Button) ac.findViewById(R.id.video_button)).isEnabled());
	}

	@Test
	public void otherOfferScreensPassTheUserOn() throws Exception {
		logIn();
		Activity lb = start(LeadboltOffer.class);
		// The Leadbolt ad loads after queued main-thread work runs, so the looper is drained
		// first.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", AdController.last.subId);
		assertTrue(AdController.last.loaded);

		Activity html = start(LeadboltOfferHtml.class);
		// The HTML wall loads the app wall URL with the user id as sid.
		assertEquals("https://ad.leadboltads.net/show_app_wall?section_id=YOUR_LEADBOLT_SECTION_ID&sid=1",
				shadowOf((WebView) html.findViewById(R.id.web_engine)).getLastLoadedUrl());

		assertNotNull(start(SponsorPayOffer.class).findViewById(R.id.fourth_offer_ll));

		start(TalleriaOffer.class);
		// The Talleria screen posts the exchange flag check in the background, so the test waits
		// for the request.
		waitUntil(() -> State.lastRequest("/android/exchange/check-for-current-flags.php") != null);

		AppCircle.offers.clear();
		Activity wall = start(CustomOfferWallActivity.class);
		assertTrue(FlurryAgent.appCircleEnabled);
		// The custom wall enables AppCircle and registers itself as the callback. Delivering event
		// 202 must not throw.
		assertEquals(wall, AppCircle.callback);
		AppCircle.callback.onAdsUpdated(new CallbackEvent(202));

		W3iPublisher.shownWith.clear();
		start(w3iOffer.class);
		assertEquals(1, W3iPublisher.shownWith.size());
		ApplicationInputs in = W3iPublisher.shownWith.get(0);
		assertEquals("1", in.getPublisherUserId());
		assertEquals("com.pridetro", in.getPackageName());
	}

	@Test
	public void specialOfferShowsTheOfferAndOpensItsPage() throws Exception {
		logIn();
		final State.SpecialOffer o = State.specialOffer;
		final Activity so = start(SpecialOfferActivity.class);
		waitUntil(() -> text(so, R.id.tvSOfferTitle).equals(o.title));
		// Points appear with a leading space and a pts suffix.
		assertEquals(" " + o.points + " pts", text(so, R.id.tvPoints));
		assertEquals(o.description, text(so, R.id.tvSOfferDescription));
		WebView web = (WebView) so.findViewById(R.id.wvWebpage);
		assertEquals(View.GONE, web.getVisibility());
		so.findViewById(R.id.ivbtnLetsGo).performClick();
		assertEquals(View.VISIBLE, web.getVisibility());
		// The page stays hidden until Let's Go is pressed, then loads the offer URL with user id 1
		// appended.
		assertEquals(o.url + "1", shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient() instanceof CustomWebViewClient);
		// The CustomWebViewClient claims the link and loads it in the same WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.giveaway-site.example/next"));
		assertEquals("http://www.giveaway-site.example/next", shadowOf(web).getLastLoadedUrl());
	}
}
