/*
 * Robolectric tests that drive the library's request-body builders, HTTP helper, network manager,
 * dialogs and paged offer views inside a simulated Android runtime. Every test starts from
 * freshLibrary, which clears the library's static state so values from an earlier test cannot leak
 * in. The small helpers below parse inline JSON, set the active connection, run the main looper
 * and replay a three-event swipe. Replies to HTTP calls come from server.State, which the test
 * also reads back to check what was posted.
 */
package com.pridetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.egoclean.android.widget.flinger.ViewFlinger;
import com.google.gson.Gson;
import com.w3i.advertiser.AdvertiserJsonRequestManager;
import com.w3i.advertiser.AdvertiserSharedData;
import com.w3i.advertiser.DeviceManager;
import com.w3i.advertiser.HttpConnectionManager;
import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.offerwall.business.CTAOffer;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.GetFeaturedOfferResponseData;
import com.w3i.offerwall.business.Message;
import com.w3i.offerwall.business.OfferBasic;
import com.w3i.offerwall.business.OfferFull;
import com.w3i.offerwall.business.Violation;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.dialogs.CustomAlertDialog;
import com.w3i.offerwall.dialogs.custom.CTADialogBody;
import com.w3i.offerwall.dialogs.custom.FeaturedOfferDialog;
import com.w3i.offerwall.dialogs.custom.HorizontalViewFlipper;
import com.w3i.offerwall.dialogs.custom.OfferLayout;
import com.w3i.offerwall.dialogs.custom.ViewFlingerScroller;
import com.w3i.offerwall.enums.SortOrder;
import com.w3i.offerwall.listeners.OnFlipListener;
import com.w3i.offerwall.manager.CurrencyRedemptionManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.HistoryDownloadParams;
import com.w3i.offerwall.manager.ManagementService;
import com.w3i.offerwall.manager.OfferManager;
import com.w3i.offerwall.manager.PublisherJsonRequestManager;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SessionManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import server.State;

public class W3iLibraryTest extends AppTestBase {

	/**
	 * Refreshed before each test so every system-service shadow below is taken from the current
	 * application.
	 */
	private Application app;

	@Before
	public void freshLibrary() {
		app = RuntimeEnvironment.getApplication();
		// These statics hold the device, network manager, service, last balance time and session
		// ids; clearing them stops a value set by one test from showing up in the next.
		ReflectionHelpers.setStaticField(DeviceManager.class, "device", null);
		ReflectionHelpers.setStaticField(NetworkConnectionManager.class, "instance", null);
		ReflectionHelpers.setStaticField(ManagementService.class, "instance", null);
		ReflectionHelpers.setStaticField(CurrencyRedemptionManager.class, "balanceDateTime", null);
		// A session id of 0 means no open session: bodies that need a session return null then, as
		// sessionBodiesNeedAnOpenSessionAndClicksAValidOffer checks.
		ReflectionHelpers.setStaticField(SessionManager.class, "sessionId", 0L);
		ReflectionHelpers.setStaticField(SessionManager.class, "previousSessionId", 0L);
		// The shared-data managers are given this test's application as their context before any
		// body is built.
		PublisherSharedDataManager.setContext(app);
		AdvertiserSharedData.setContext(app);
		// savedOfferClicks is a static list that the featured-offer test compares for exact
		// contents, so it must start empty.
		ServerRequestManager.savedOfferClicks.clear();
	}


	/**
	 * Every apostrophe becomes a double quote, so {'id':5} is parsed as {"id":5}; as a result, a
	 * value written here cannot itself contain an apostrophe.
	 */
	private static <T> T gson(String json, Class<T> cls) {
		return new Gson().fromJson(json.replace('\'', '"'), cls);
	}

	/**
	 * Null removes the active network, which reads as no connection; any other value installs a
	 * connected NetworkInfo of that type, such as TYPE_MOBILE for cellular.
	 */
	private void network(Integer type) {
		NetworkInfo info = type == null ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/**
	 * Most session-bound bodies nest the id inside a "session" object; the end-session body
	 * instead uses a top-level "sessionID" key.
	 */
	private static long sid(JSONObject body) throws Exception {
		return body.getJSONObject("session").getLong("sessionId");
	}

	private static Activity activity() {
		// setup() takes the activity through its lifecycle, giving dialogs and views a window to
		// attach to.
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, such as posted click handlers, broadcast
		// delivery and layout passes, so asserts see their effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends DOWN at (fromX, 10), MOVE at the midpoint with half the vertical drift, then UP at
	 * (toX, 10 + dy), timed at 0, 10 and 20 ms; for example swipe(v, 200, 100, 0) moves left
	 * through x = 200, 150, 100.
	 */
	private static void swipe(View v, float fromX, float toX, float dy) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, 10 + dy, 0));
		// Lets any scroll or flip that the gesture started finish before the caller asserts.
		idle();
	}

	@Test
	public void publisherBodiesCarryTheManagersState() throws Exception {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("imei-1");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "aid-1");
		ShadowBuild.setModel("Phone 9");
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
		network(ConnectivityManager.TYPE_MOBILE);
		PublisherSharedDataManager.setAppId(11169);
		PublisherSharedDataManager.setPublisherUserId("jane");
		// Setting 76 and then 77 makes 76 the previous session and 77 the current one, which the
		// create body and every later body reflect.
		SessionManager.setSessionId(76);
		SessionManager.setSessionId(77);
		// previousSessionEndTime is read from this preferences file; when it is absent the create
		// body omits the key entirely.
		app.getSharedPreferences("w3i_publisher", 0).edit().putString("previousSessionEndTime", "t-end").commit();
		PublisherJsonRequestManager m = new PublisherJsonRequestManager();

		JSONObject create = new JSONObject(m.getCreateSessionRequest());
		assertEquals(11169, create.getLong("appId"));
		assertEquals("jane", create.getString("publisherUserId"));
		assertEquals(76, create.getLong("previousSessionId"));
		assertEquals("t-end", create.getString("previousSessionEndTime"));
		assertEquals("Phone 9", create.getString("deviceGenerationInfo"));
		assertTrue(create.getBoolean("onCellular"));
		JSONObject udids = create.getJSONObject("udids").getJSONObject("udids");
		// Udid key 3 carries the telephony device id and key 4 carries ANDROID_ID.
		assertEquals("imei-1 aid-1", udids.getString("3") + " " + udids.getString("4"));
		// Key 7 matches the w3iDeviceId stored in the "w3i_device" preferences, and a second
		// create request repeats the same value, so the id is stored and then reused.
		assertEquals(app.getSharedPreferences("w3i_device", 0).getString("w3iDeviceId", null), udids.getString("7"));
		assertEquals(udids.getString("7"), new JSONObject(m.getCreateSessionRequest())
				.getJSONObject("udids").getJSONObject("udids").getString("7"));

		// Uses the current session 77, not the previous one.
		assertEquals(77, new JSONObject(m.getEndSessionRequest()).getLong("sessionID"));
		// The balance time stored here is sent back as previousBalanceDateTime in the next balance
		// request.
		new CurrencyRedemptionManager().setDeviceBalance(gson("{'balanceDateTime':'b-1'}", GetDeviceBalanceResponseData.class));
		JSONObject balance = new JSONObject(PublisherJsonRequestManager.getAvailableDeviceBalanceRequest());
		assertEquals(77, sid(balance));
		assertEquals("b-1", balance.getString("previousBalanceDateTime"));
		// The redeem body echoes the balanceDateTime of the response it is given, not the one
		// stored at 178.
		JSONObject redeem = new JSONObject(m.getRedeemCurrencyRequest(gson("{'balanceDateTime':'b-2'}", GetDeviceBalanceResponseData.class)));
		assertEquals("b-2", redeem.getString("balanceDateTime"));
		assertEquals(77, sid(redeem));
		assertEquals(77, sid(new JSONObject(PublisherJsonRequestManager.getFeaturedOfferRequest())));

		// getInstance returns one shared manager, so items added here remain visible through later
		// getInstance calls.
		OfferManager offers = OfferManager.getInstance();
		offers.getItems().add(gson("{'id':5,'smallIconUrl':'i5','publisherCurrencies':[{'id':'c1'}]}", OfferBasic.class));
		offers.getItems().add(gson("{'id':6,'selectedCurrency':{'id':'c2'}}", OfferBasic.class));
		assertSame(offers, OfferManager.getInstance());
		assertEquals("i5", offers.getIconUrl(0));
		// Only the first offer has a publisherCurrencies list, and that list has one entry.
		assertEquals(1, offers.getNumberOfCurrencies());
		JSONObject qualified = new JSONObject(PublisherJsonRequestManager.getQualifiedOffersRequest(offers.getDownloadParams(SortOrder.ASCENDING)));
		// The ascending download params are sent as a four-number array under
		// getQualifiedOffersInputs.
		assertEquals("[2,26,0,0]", qualified.getJSONArray("getQualifiedOffersInputs").toString());
		JSONObject click = new JSONObject(PublisherJsonRequestManager.getSaveOfferClickRequest(offers.getItems().get(1)));
		// The click body takes the currency id from selectedCurrency, since this offer has no
		// publisherCurrencies.
		assertEquals("6 c2 77", click.getLong("offerId") + " " + click.getString("publisherCurrencyId") + " " + sid(click));

		JSONObject history = new JSONObject(PublisherJsonRequestManager.getHistoryBody(
				new HistoryDownloadParams(3, 9, 2, 1)));
		assertEquals("3 9 2 1 77", history.getInt("offerIndexStart") + " " + history.getInt("offerIndexStop") + " "
				+ history.getInt("sortColumn") + " " + history.getInt("sortDirection") + " " + sid(history));
		JSONObject cta = new JSONObject(PublisherJsonRequestManager.getCTAOffersBody(6));
		assertEquals(6, cta.getLong("offerId"));
		assertEquals(77, sid(cta));
		JSONObject ctaClick = new JSONObject(PublisherJsonRequestManager.getCTAOfferClickBody(gson("{'offerId':8,'parentOfferId':6}", CTAOffer.class)));
		assertEquals("8 6 77", ctaClick.getLong("offerId") + " " + ctaClick.getLong("parentOfferId") + " " + sid(ctaClick));
	}

	@Test
	public void sessionBodiesNeedAnOpenSessionAndClicksAValidOffer() throws Exception {
		OfferBasic noCurrency = gson("{'id':5}", OfferBasic.class);
		OfferBasic offer = gson("{'id':6,'selectedCurrency':{'id':'c2'}}", OfferBasic.class);
		PublisherJsonRequestManager m = new PublisherJsonRequestManager();
		// No session is open yet, so each session-bound builder returns null instead of a body.
		assertNull(m.getEndSessionRequest());
		assertNull(PublisherJsonRequestManager.getCTAOffersBody(6));
		assertNull(PublisherJsonRequestManager.getCTAOfferClickBody(new CTAOffer()));
		assertNull(PublisherJsonRequestManager.getSaveOfferClickRequest(offer));
		// A create request needs no open session; with no earlier session, previousSessionId is 0.
		JSONObject create = new JSONObject(m.getCreateSessionRequest());
		assertEquals(0, create.getLong("previousSessionId"));
		assertFalse(create.has("previousSessionEndTime"));
		SessionManager.setSessionId(40);
		// Once a session is open, null is still returned for an offer without a selected currency,
		// for a null offer, for the two-argument form with -1, and for null history params or a
		// null CTA offer.
		assertNull(PublisherJsonRequestManager.getSaveOfferClickRequest(noCurrency));
		assertNull(PublisherJsonRequestManager.getSaveOfferClickRequest(null));
		assertNull(PublisherJsonRequestManager.getSaveOfferClickRequest(offer, -1));
		assertNull(PublisherJsonRequestManager.getHistoryBody(null));
		assertNull(PublisherJsonRequestManager.getCTAOfferClickBody(null));
		// The overload that takes an explicit id builds the body for that id.
		assertEquals(40, new JSONObject(m.getEndSessionRequest(40)).getLong("sessionID"));
		// Setting the id back to 0 closes the session again, and the last id, 40, becomes the
		// previous session in the next create body.
		SessionManager.setSessionId(0);
		assertNull(m.getEndSessionRequest());
		assertEquals(40, new JSONObject(m.getCreateSessionRequest()).getLong("previousSessionId"));
	}

	@Test
	public void advertiserBodiesCarryDeviceFirstRunAndReferralState() throws Exception {
		// Test-keys build tags make isHacked true in all three bodies; it is the string "true" in
		// the app-was-run and action bodies but a boolean in the V2 body.
		ShadowBuild.setTags("test-keys");
		AdvertiserJsonRequestManager m = new AdvertiserJsonRequestManager(DeviceManager.getDeviceInstance(app));
		JSONObject first = new JSONObject(m.getAppWasRunRequestBody(31));
		assertEquals(31, first.getInt("appId"));
		assertEquals("true", first.getString("isHacked"));
		assertTrue(first.getBoolean("firstRun"));
		assertTrue(first.getJSONObject("udids").getJSONObject("udids").has("7"));
		// firstRun is true only for the first app-was-run body; the same call made again reports
		// false.
		assertFalse(new JSONObject(m.getAppWasRunRequestBody(31)).getBoolean("firstRun"));

		JSONObject v2 = new JSONObject(m.getAppWasRunV2RequestBody(32));
		// No install referrer has been received yet, so the V2 body has no inputs object.
		assertFalse(v2.has("inputs"));
		// The referrer query string is split into name/value pairs and URL-decoded, so
		// "spring%20sale" becomes "spring sale"; idle() is what delivers the broadcast.
		app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source=mail&utm_campaign=spring%20sale"));
		idle();
		v2 = new JSONObject(m.getAppWasRunV2RequestBody(32));
		assertEquals(32, v2.getInt("appId"));
		assertTrue(v2.getBoolean("isHacked"));
		// The earlier app-was-run calls already used up the first run, so isFirstRun is false
		// here.
		assertFalse(v2.getBoolean("isFirstRun"));
		assertEquals("mail", v2.getJSONObject("inputs").getString("utm_source"));
		assertEquals("spring sale", v2.getJSONObject("inputs").getString("utm_campaign"));
		JSONObject action = new JSONObject(m.getActionTakenRequestBody(9));
		assertEquals(9, action.getInt("actionId"));
		assertEquals("true", action.getString("isHacked"));
	}

	@Test
	public void executeServerRequestPostsTheBodyAndReturnsTheReply() throws Exception {
		PublisherSharedDataManager.setAppId(11169);
		PublisherSharedDataManager.setPublisherUserId("jane");
		String body = new PublisherJsonRequestManager().getCreateSessionRequest();
		HttpConnectionManager http = new HttpConnectionManager();
		// For a create-session body, the server stub replies with a fixed status object.
		assertEquals("{\"status\":\"ignore\"}", http.executeServerRequest("http://api.ralbetia.example/request", body));
		State.Request r = State.lastRequest("/request");
		// The recorded request shows a POST to the URL's host, carrying the body unchanged.
		assertEquals("POST api.ralbetia.example", r.method + " " + r.host);
		assertEquals(body, r.body);

		State.RalbetiaOffer o = new State.RalbetiaOffer();
		o.offerName = "Spin";
		// Registering an offer under placement tag "home" makes a request with that placement_tag
		// return the offer's name as offer_name.
		State.ralbetiaOffers.put("home", o);
		String reply = http.executeServerRequest("http://api.ralbetia.example/request", "{\"placement_tag\":\"home\"}");
		assertEquals("Spin", new JSONObject(reply).getString("offer_name"));
		// A path the stub does not answer comes back as an empty string, not an exception.
		assertEquals("", http.executeServerRequest("http://api.ralbetia.example/nothing", "{}"));
	}

	@Test
	public void networkManagerReportsConnectivityAndType() {
		NetworkConnectionManager n = NetworkConnectionManager.getInstance(app);
		network(null);
		// With no active network, all three checks are false.
		assertFalse(n.isConnected() || n.isConnectedToWifi() || n.isOnCellular());
		network(ConnectivityManager.TYPE_MOBILE);
		assertTrue(n.isConnected() && n.isOnCellular());
		assertFalse(n.isConnectedToWifi());
		network(ConnectivityManager.TYPE_WIFI);
		assertTrue(n.isConnected() && n.isConnectedToWifi());
		assertFalse(n.isOnCellular());
		// The MAC address is read from the WifiManager's connection info.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// Without ACCESS_WIFI_STATE, getMacAddress returns null even though a connection info is
		// set.
		assertNull(n.getMacAddress());
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
		assertEquals("aa:bb:cc:dd:ee:ff", n.getMacAddress());
	}

	@Test
	public void progressAndNoNetworkDialogsShowAndItsButtonsWork() {
		Activity a = activity();
		// The progress dialog is shown right away and becomes the latest dialog, with a fixed
		// loading message.
		ProgressDialog progress = DialogManager.getInstance().showProgressDialog(a);
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertTrue(progress.isShowing());
		assertEquals("Loading, please wait...", shadowOf(progress).getMessage().toString());

		CustomAlertDialog d = DialogManager.getInstance().showNoNetworkConnectivityDialog(a);
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(d.isShowing());
		assertEquals("Example Apps", shadowOf(d).getTitle().toString());
		assertEquals("No Network Connectivity", shadowOf(d).getMessage().toString());
		// The positive button is labeled Dismiss; the negative one leads to Wi-Fi settings.
		assertEquals("Dismiss", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The negative button starts the Wi-Fi settings screen with FLAG_ACTIVITY_NEW_TASK and
		// closes the dialog.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		Intent wifi = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, wifi.getAction());
		assertTrue((wifi.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(d.isShowing());

		d = DialogManager.getInstance().showNoNetworkConnectivityDialog(a);
		// The positive button only closes the dialog and starts no activity.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(d.isShowing());
		// Without an activity no dialog is built and null is returned.
		assertNull(DialogManager.getInstance().showNoNetworkConnectivityDialog(null));
	}

	@Test
	public void messagesDialogShowsOneEntryOrANumberedList() {
		Activity a = activity();
		PublisherSharedDataManager.setApplicationName("Rewards");
		Message bonus = gson("{'displayName':'Bonus','displayText':'You earned 5'}", Message.class);
		Violation bad = gson("{'entity':'email','message':'is invalid'}", Violation.class);
		ArrayList<Message> messages = new ArrayList<Message>(Arrays.asList(bonus));
		ArrayList<Violation> violations = new ArrayList<Violation>();
		// With exactly one entry, its own name and text become the title and message.
		CustomAlertDialog d = DialogManager.getInstance().showMessagesDialog(a, messages, violations);
		assertTrue(d.isShowing());
		assertEquals("Bonus", shadowOf(d).getTitle().toString());
		assertEquals("You earned 5", shadowOf(d).getMessage().toString());
		// In the messages dialog the positive button is hidden and the negative one is labeled Ok.
		assertEquals(View.GONE, d.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals("Ok", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The dialog empties the lists it was given, taking the entries out as it shows them.
		assertTrue(messages.isEmpty());
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(d.isShowing());

		messages.add(bonus);
		violations.add(bad);
		d = DialogManager.getInstance().showMessagesDialog(a, messages, violations);
		// With two entries, the title becomes the application name and the entries are numbered
		// messages first and then violations, each as name or entity, then a newline, then text,
		// separated by a blank line.
		assertEquals("Rewards", shadowOf(d).getTitle().toString());
		assertEquals("1. Bonus\nYou earned 5\n\n2. email\nis invalid", shadowOf(d).getMessage().toString());
		assertTrue(messages.isEmpty() && violations.isEmpty());
		// Both lists are now empty, so the call returns null and no new dialog appears; the latest
		// dialog is still the one from 348.
		assertNull(DialogManager.getInstance().showMessagesDialog(a, messages, violations));
		assertSame(d, ShadowDialog.getLatestDialog());
	}

	@Test
	public void featuredOfferDialogSelectsTheOfferAndSavesOrDescribesTheClick() {
		Activity a = activity();
		// One pass has an empty fullConversionActionMessage and one has text, covering the path
		// where the click is saved at once and the path where it waits for confirmation.
		for (String message : new String[] {"", "Sign up first"}) {
			GetFeaturedOfferResponseData data = gson("{'offerFull':{'id':12,'publisherCurrencies':[{'id':'c1'},{'id':'c2'}],"
					+ "'fullConversionActionMessage':'" + message + "'},'messageBoxTitle':'Today','messageBoxDescription':'Play it'}",
					GetFeaturedOfferResponseData.class);
			OfferFull offer = data.getOfferFull();
			FeaturedOfferDialog d = DialogManager.getInstance().showFeaturedOfferDialog(a, data);
			assertTrue(d.isShowing());
			assertEquals("Today", shadowOf(d).getTitle().toString());
			// Child 0 of the content is the description text and child 1 is the control that
			// accepts the offer.
			ViewGroup content = (ViewGroup) ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("Play it", ((TextView) content.getChildAt(0)).getText().toString());
			// Showing the dialog makes its offer the selected one in OfferManager.
			assertSame(offer, OfferManager.getInstance().getSelectedOffer());
			content.getChildAt(1).performClick();
			idle();
			assertFalse(d.isShowing());
			// Accepting picks the first of the offer's publisher currencies, c1, as the selected
			// currency.
			assertEquals("c1", offer.getSelectedCurrency().getId());
			if (message.length() > 0) {
				// A non-empty message opens a second alert; the click is saved only after that
				// alert's positive button is pressed.
				AlertDialog describe = ShadowAlertDialog.getLatestAlertDialog();
				assertEquals(message, shadowOf(describe).getMessage().toString());
				assertTrue(ServerRequestManager.savedOfferClicks.isEmpty());
				describe.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				idle();
			}
			// In both passes the click list ends up with exactly this one offer; it is cleared so
			// the next pass starts empty.
			assertEquals(Arrays.<OfferBasic>asList(offer), ServerRequestManager.savedOfferClicks);
			ServerRequestManager.savedOfferClicks.clear();
		}
	}

	@Test
	public void ctaBodyAddsShowsAndRemovesOffers() {
		Activity a = activity();
		CTADialogBody body = new CTADialogBody(a);
		a.setContentView(body);
		ViewFlinger flinger = (ViewFlinger) body.findViewById(CTADialogBody.ID_VIEW_FLIPPER);
		ViewFlingerScroller dots = (ViewFlingerScroller) body.findViewById(CTADialogBody.ID_SCROLLER);
		List<CTAOffer> offers = new ArrayList<CTAOffer>();
		for (int i = 1; i <= 3; i++) {
			offers.add(gson("{'offerId':" + i + "}", CTAOffer.class));
			body.addOffer(new OfferLayout(a, offers.get(i - 1)));
		}
		idle();
		assertEquals(3, flinger.getChildCount());
		// count and selected are read by reflection because the dot view exposes no getters for
		// them.
		assertEquals(3, (int) ReflectionHelpers.getField(dots, "count"));
		int w = flinger.getWidth();
		assertTrue(w > 0);
		// A swipe from 90% to 10% of the width moves one page forward, and the selected dot
		// follows.
		swipe(flinger, w * 0.9f, w * 0.1f, 0);
		assertEquals(1, flinger.getCurrentScreen());
		assertEquals(1, (int) ReflectionHelpers.getField(dots, "selected"));

		// Showing progress adds a loading page after the three offers, at index 3, jumps to it and
		// hides the dots.
		body.showProgress(true);
		idle();
		assertEquals(4, flinger.getChildCount());
		assertEquals(3, flinger.getCurrentScreen());
		assertEquals(View.INVISIBLE, dots.getVisibility());
		// A swipe back does not leave the loading page while progress is shown.
		swipe(flinger, w * 0.1f, w * 0.9f, 0);
		assertEquals(3, flinger.getCurrentScreen());
		// Hiding progress removes the loading page, returns to the first offer and shows the dots
		// again.
		body.showProgress(false);
		idle();
		assertEquals(3, flinger.getChildCount());
		assertEquals(0, flinger.getCurrentScreen());
		assertEquals(View.VISIBLE, dots.getVisibility());

		// Removing the middle offer shifts the third into index 1 and reduces the dot count to
		// two.
		body.removeOffer(offers.get(1));
		assertEquals(2, flinger.getChildCount());
		assertSame(offers.get(2), ((OfferLayout) flinger.getChildAt(1)).getCTAOffer());
		assertEquals(2, (int) ReflectionHelpers.getField(dots, "count"));
	}

	@Test
	public void loadingScreenStaysAsALockedPageBesideASingleOffer() {
		Activity a = activity();
		CTADialogBody body = new CTADialogBody(a);
		a.setContentView(body);
		// With a single offer, the loading page is kept as a second child after progress is
		// hidden.
		body.addOffer(new OfferLayout(a, new CTAOffer()));
		body.showProgress(true);
		body.showProgress(false);
		idle();
		ViewFlinger flinger = (ViewFlinger) body.findViewById(CTADialogBody.ID_VIEW_FLIPPER);
		assertEquals(2, flinger.getChildCount());
		assertEquals(0, flinger.getCurrentScreen());
		// The flinger stays on the offer and a forward swipe does not reach the loading page.
		swipe(flinger, flinger.getWidth() * 0.9f, flinger.getWidth() * 0.1f, 0);
		assertEquals(0, flinger.getCurrentScreen());
	}

	@Test
	public void loadingScreenAheadOfTheOffersShowsAgainAndTheDotsSkipIt() {
		Activity a = activity();
		CTADialogBody body = new CTADialogBody(a);
		a.setContentView(body);
		ViewFlinger flinger = (ViewFlinger) body.findViewById(CTADialogBody.ID_VIEW_FLIPPER);
		ViewFlingerScroller dots = (ViewFlingerScroller) body.findViewById(CTADialogBody.ID_SCROLLER);
		// Progress shown before any offer puts the loading page at index 0, ahead of the offers.
		body.showProgress(true);
		idle();
		List<CTAOffer> offers = new ArrayList<CTAOffer>();
		for (int i = 1; i <= 4; i++) {
			offers.add(gson("{'offerId':" + i + "}", CTAOffer.class));
			body.addOffer(new OfferLayout(a, offers.get(i - 1)));
			if (i == 1) {
				body.showProgress(false);
				idle();
				// After progress is hidden the flinger moves to the first offer at screen 1, while
				// the dots, which skip the loading page, select index 0.
				assertEquals(1, flinger.getCurrentScreen());
				assertEquals(0, (int) ReflectionHelpers.getField(dots, "selected"));
			}
		}
		body.setSelected(2);
		body.removeOffer(offers.get(1));
		// After removing the second offer, three dots remain and the selected index is 1, having
		// been set to 2 before the removal.
		assertEquals(3, (int) ReflectionHelpers.getField(dots, "count"));
		assertEquals(1, (int) ReflectionHelpers.getField(dots, "selected"));

		body.showProgress(true);
		idle();
		// Showing progress again returns to the loading page at screen 0 and hides the dots.
		assertEquals(0, flinger.getCurrentScreen());
		assertEquals(View.INVISIBLE, dots.getVisibility());
	}

	@Test
	public void horizontalFlipperFlipsOnASwipeAndTellsItsListener() {
		Activity a = activity();
		HorizontalViewFlipper flipper = new HorizontalViewFlipper(a);
		final List<String> flips = new ArrayList<String>();
		final List<String> clicks = new ArrayList<String>();
		// Each page is a button that records its own text when clicked, to show whether a gesture
		// was taken as a click.
		for (int i = 0; i < 3; i++) {
			final Button b = new Button(a);
			b.setText("page" + i);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clicks.add(b.getText().toString());
				}
			});
			flipper.addView(b);
		}
		flipper.setOnFlipListener(new OnFlipListener() {
			public void onFlip(int index, View view) {
				flips.add(index + ":" + ((Button) view).getText().toString());
			}
		});
		a.setContentView(flipper);
		idle();
		// Three leftward 100-pixel swipes: the first two flip to pages 1 and 2, and the third,
		// made on the last page, neither flips nor calls the listener.
		swipe(flipper, 200, 100, 0);
		swipe(flipper, 200, 100, 0);
		swipe(flipper, 200, 100, 0);
		assertEquals(Arrays.asList("1:page1", "2:page2"), flips);
		assertEquals(2, flipper.getDisplayedChild());
		// A 30-pixel rightward swipe and one with 200 pixels of vertical drift both fail to flip;
		// each reaches the shown button as a click.
		swipe(flipper, 100, 130, 0);
		swipe(flipper, 100, 180, 200);
		assertEquals(2, flipper.getDisplayedChild());
		assertEquals(Arrays.asList("page2", "page2"), clicks);
		// A full 100-pixel rightward swipe flips back to page 1 and calls the listener with that
		// index and view.
		swipe(flipper, 100, 200, 0);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("1:page1", flips.get(2));
	}
}
