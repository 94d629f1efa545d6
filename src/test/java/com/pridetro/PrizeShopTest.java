/*
 * Drives the prize shop screens end to end against the in-process test server, whose data lives in
 * the static State tables. It covers the gift-card gallery and its denomination list, the my-gifts
 * tab, the card page that shows a gift's progress, the apply-points screen that moves points onto
 * a gift, and the buy-outright screens. Helpers reach each screen by clicking through from the
 * previous one and waiting for its asynchronous load, so tests call logIn first and then openShop,
 * openCard or openApplyPoints. State is seeded before a screen opens whenever its first load must
 * see the data.
 */
package com.pridetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gafmedia.Graph.ViewPieChart;
import com.peldaro.android.ui.common.WebImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.State;

public class PrizeShopTest extends AppTestBase {

	/**
	 * Clicks the footer tab of the started app and returns the shop only once its denomination
	 * list has laid out at least one row; the list fills asynchronously, so reading it any earlier
	 * would find it empty.
	 */
	private static Activity openShop() throws Exception {
		Activity main = startApp();
		main.findViewById(R.id.footer_prize_shop_tab).performClick();
		final Activity shop = next(main);
		waitUntil(() -> ((ListView) shop.findViewById(R.id.lvGiftCardDeno)).getChildCount() > 0);
		return shop;
	}

	/** Opens the card page of a denomination row of the first card (Acme). */
	private static Activity openCard(int row) throws Exception {
		// The row indexes laid-out children, so it must already be visible on screen; a non-empty
		// description is the sign that the card page has finished loading.
		Activity shop = openShop();
		((ListView) shop.findViewById(R.id.lvGiftCardDeno)).getChildAt(row).performClick();
		final Activity merchant = next(shop);
		waitUntil(() -> text(merchant, R.id.tvMerchantDescription).length() > 0);
		return merchant;
	}

	/** Opens the buy screen of the brand in row `row` of BuyGiftActivity's list. */
	private static Activity openBuyScreen(int row, String brand) throws Exception {
		// The brand list counts as complete only when its child count equals State.cards, so a
		// card added to State before this call is listed too and `row` must match its position;
		// the brand assertion fails fast if the order differs.
		Activity buy = Robolectric.buildActivity(BuyGiftActivity.class).setup().get();
		final ListView brands = (ListView) buy.findViewById(R.id.ListView01);
		waitUntil(() -> brands.getChildCount() == State.cards.size());
		assertEquals(brand, ((TextView) brands.getChildAt(row)).getText().toString());
		// The row index is passed as both position and id of the clicked item.
		brands.performItemClick(brands.getChildAt(row), row, row);
		final Activity merchant = next(buy);
		// The buy screen writes the brand into its ribbin view once loaded, which is what the wait
		// watches for.
		waitUntil(() -> text(merchant, R.id.ribbin).equals(brand));
		return merchant;
	}

	private static Activity openApplyPoints(int row) throws Exception {
		final Activity merchant = openCard(row);
		merchant.findViewById(R.id.btnApplyPoints).performClick();
		// The apply button starts the next screen only after a server round trip, so the wait
		// polls with peek, which leaves the intent queued for next() to consume.
		waitUntil(() -> shadowOf(merchant).peekNextStartedActivity() != null);
		return next(merchant);
	}

	/**
	 * Asks the adapter for each row with a null convert view instead of reading laid-out children,
	 * so rows off screen are included; each row's tvCardValue text is followed by ";", and an
	 * empty adapter gives "".
	 */
	private static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			s.append(text(list.getAdapter().getView(i, null, list), R.id.tvCardValue)).append(";");
		return s.toString();
	}

	/**
	 * The resource the drawable was created from tells the na_image placeholder apart from a
	 * downloaded image.
	 */
	private static int resId(ImageView image) {
		return shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Adds a gift for user 1 to the server table with required set to 100 points per dollar, e.g.
	 * value 10 gives 1000; the gift is returned so a caller can set more fields such as completed.
	 */
	private static State.Gift gift(int cardId, int value, int applied, String approved) {
		State.Gift g = new State.Gift();
		g.userId = 1;
		g.cardId = cardId;
		g.value = value;
		g.required = value * 100;
		g.applied = applied;
		g.approved = approved;
		State.gifts.add(g);
		return g;
	}

	/**
	 * applied_points and completed default to -1 so that a missing extra fails instead of matching
	 * an expected 0; every caller expects approved to be "N".
	 */
	private static void assertCardPage(Intent i, int cardId, int value, int needed, int applied) {
		assertEquals(MerchantActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(cardId, i.getIntExtra("card_id", 0));
		assertEquals(value, i.getIntExtra("value", 0));
		assertEquals("N", i.getStringExtra("approved"));
		assertEquals(needed, i.getIntExtra("needed_points", 0));
		assertEquals(applied, i.getIntExtra("applied_points", -1));
		assertEquals(0, i.getIntExtra("completed", -1));
	}

	@Test
	public void giftCardsFillGalleryAndDenominations() throws Exception {
		logIn();
		Activity shop = openShop();
		final Gallery gallery = (Gallery) shop.findViewById(R.id.gvCardImages);
		final SeekBar bar = (SeekBar) shop.findViewById(R.id.sbImageSelector);
		ListView list = (ListView) shop.findViewById(R.id.lvGiftCardDeno);
		// Three seeded cards fill the gallery, and the list starts on the first card's $5, $10 and
		// $50 rows.
		assertEquals(3, gallery.getAdapter().getCount());
		assertEquals("$5 Gift Card;$10 Gift Card;$50 Gift Card;", rows(list));
		View item = gallery.getAdapter().getView(1, null, gallery);
		assertEquals("Brightmart", text(item, R.id.tvGiftCardName));
		final ImageView image = (ImageView) ((WebImageView) item.findViewById(R.id.ivGiftCard)).getChildAt(0);
		// The logo shows the placeholder until the download from the server's logo path ends, then
		// becomes an image 120 pixels wide.
		assertEquals(R.drawable.na_image, resId(image));
		waitUntil(() -> resId(image) != R.drawable.na_image);
		assertEquals(120, image.getDrawable().getIntrinsicWidth());
		assertTrue(State.lastRequest("/mobile/logo/brightmart.png") != null);

		// Bar and gallery follow each other both ways: bar position 2 selects the third card and
		// its rows, and selecting gallery item 1 moves the bar back to 1 and lists that card's
		// four denominations.
		bar.setProgress(2);
		waitUntil(() -> gallery.getSelectedItemPosition() == 2);
		assertEquals("$5 Gift Card;$10 Gift Card;$25 Gift Card;", rows(list));
		gallery.setSelection(1);
		waitUntil(() -> bar.getProgress() == 1);
		assertEquals("$5 Gift Card;$10 Gift Card;$25 Gift Card;$50 Gift Card;", rows(list));
	}

	@Test
	public void denominationOpensCardPage() throws Exception {
		logIn();
		Activity shop = openShop();
		((ListView) shop.findViewById(R.id.lvGiftCardDeno)).getChildAt(2).performClick();
		// Row 2 is the $50 denomination of card 12, so the page needs 50 × 100 = 5000 points and
		// has none applied.
		assertCardPage(shadowOf(shop).getNextStartedActivity(), 12, 50, 5000, 0);
	}

	@Test
	public void myGiftsListOpensOnlyUnapprovedGifts() throws Exception {
		logIn();
		// One approved, completed gift on card 14 and one unapproved gift on card 12 with 300 of
		// its 1000 points applied.
		gift(14, 25, 2500, "Y").completed = 1;
		gift(12, 10, 300, "N");
		Activity shop = openShop();
		shop.findViewById(R.id.btnMyGifts).performClick();
		final ListView list = (ListView) shop.findViewById(R.id.lvGiftCardDeno);
		waitUntil(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
		// In this tab the gallery is hidden, and each row's tvCardValue holds the brand while
		// tvPointsText holds the denomination.
		assertEquals(View.GONE, shop.findViewById(R.id.rl_galleryview).getVisibility());
		View approved = list.getChildAt(0);
		assertEquals("Brightmart", text(approved, R.id.tvCardValue));
		assertEquals("$25 Gift Card", text(approved, R.id.tvPointsText));
		// Only the approved row shows the approve button, and it shows it in place of the go
		// button.
		assertEquals(View.VISIBLE, approved.findViewById(R.id.btnApprove).getVisibility());
		assertEquals(View.GONE, approved.findViewById(R.id.btnPrizeGo).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.btnApprove).getVisibility());

		// Tapping the approved row opens nothing; tapping the unapproved one opens its card page
		// with 10 × 100 = 1000 needed and 300 applied.
		list.performItemClick(approved, 0, 0);
		assertNull(shadowOf(shop).getNextStartedActivity());
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertCardPage(shadowOf(shop).getNextStartedActivity(), 12, 10, 1000, 300);
	}

	@Test
	public void cardPageShowsGiftAndAppliesReturnedPoints() throws Exception {
		State.User jane = logIn();
		// Row 2 is the $50 gift of card 12: the page shows the fifty image, no approval yet, 0
		// applied, and a progress bar whose maximum equals the 5000 needed.
		final Activity merchant = openCard(2);
		assertTrue(text(merchant, R.id.tvMerchantDescription).contains("Acme"));
		assertEquals(R.drawable.merchantfifty, resId((ImageView) merchant.findViewById(R.id.ivMerchantImage)));
		assertEquals("Not approved yet", text(merchant, R.id.tvMerchantApproval));
		assertEquals("0", text(merchant, R.id.tvAppliedPoints));
		assertEquals("5000", text(merchant, R.id.tvNeededPoints));
		assertEquals(5000, ((ProgressBar) merchant.findViewById(R.id.pbProgressView)).getMax());
		// Tapping the short description opens a dialog that holds the card's full description.
		merchant.findViewById(R.id.tvMerchantFullDescription).performClick();
		assertEquals(State.findCard(12).description,
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_card_fulldescription));

		merchant.findViewById(R.id.btnApplyPoints).performClick();
		waitUntil(() -> shadowOf(merchant).peekNextStartedActivity() != null);
		Intent i = shadowOf(merchant).peekNextStartedActivity();
		assertEquals(ApplyPointsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(12, i.getIntExtra("card_id", 0));
		assertEquals(5000, i.getIntExtra("points", 0));
		// Opening apply-points also makes the server create user 1's gift record for card 12, with
		// 5000 required.
		assertEquals(5000, State.findGift(1, 12).required);

		Activity apply = next(merchant);
		// One plus step moves 100 points; applying returns to a new card page, and the gift, the
		// server user and the stored "points" preference all go from 1500 to 1400 remaining.
		apply.findViewById(R.id.btnPlus).performClick();
		apply.findViewById(R.id.btnClickToApply).performClick();
		final Activity back = next(apply);
		waitUntil(() -> text(back, R.id.tvMerchantDescription).length() > 0);
		assertEquals("100", text(back, R.id.tvAppliedPoints));
		assertEquals(100, State.findGift(1, 12).applied);
		assertEquals(1400, jane.points);
		assertEquals(1400, prefs().getInt("points", 0));
		assertEquals(100, ((ProgressBar) back.findViewById(R.id.pbProgressView)).getProgress());
	}

	@Test
	public void applyPointsStepsWithinPointsLeft() throws Exception {
		// 750 points against the $10 card's 1000 needed leaves 1000 − 750 = 250 to go, which the
		// screen shows as 75 %.
		State.findUser(1).points = 750;
		logIn();
		ApplyPointsActivity apply = (ApplyPointsActivity) openApplyPoints(1);
		assertEquals("750", text(apply, R.id.tvYourPointsValue));
		assertEquals("250", text(apply, R.id.tvPointsLeftValue));
		assertEquals("75 %", text(apply, R.id.tvPercentage));
		ViewGroup holder = (ViewGroup) apply.findViewById(R.id.rlHolder);
		assertTrue(holder.getChildAt(0) instanceof ViewPieChart);
		View plus = apply.findViewById(R.id.btnPlus), minus = apply.findViewById(R.id.btnMinus);
		// Each tap moves the entry by 100, kept between 0 and the 250 points left, so four pluses
		// read 100, 200, 250, 250 and four minuses fall back through 200 and 100 to 0.
		String seen = "";
		for (View b : new View[] {plus, plus, plus, plus, minus, minus, minus, minus, plus, plus}) {
			b.performClick();
			seen += text(apply, R.id.etNumberHolder) + " ";
		}
		assertEquals("100 200 250 250 200 100 0 0 100 200 ", seen);
		// With 200 entered, the pie slices hold 750, 200 and 250 − 200 = 50.
		assertEquals(750, apply.mPieData.get(0).Count);
		assertEquals(200, apply.mPieData.get(1).Count);
		assertEquals(50, apply.mPieData.get(2).Count);

		// Applying hands the 200 entered back to the card page for card 12.
		apply.findViewById(R.id.btnClickToApply).performClick();
		Intent i = shadowOf(apply).getNextStartedActivity();
		assertEquals(MerchantActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(200, i.getIntExtra("applied_points", 0));
		assertEquals(12, i.getIntExtra("card_id", 0));
	}

	@Test
	public void buyCardOutright() throws Exception {
		State.User jane = logIn();
		final Activity merchant = openBuyScreen(0, "Acme");
		assertEquals(View.VISIBLE, merchant.findViewById(R.id.ten).getVisibility());
		assertEquals(View.VISIBLE, merchant.findViewById(R.id.na_twenty_five).getVisibility());
		assertEquals(View.GONE, merchant.findViewById(R.id.twenty_five).getVisibility());
		// The Acme buy screen shows a plain view for each offered denomination and an na_ view for
		// the others; at quantity 1 it reads " 500" with a leading space, and after a quantity tap
		// it reads "1000", without the space, for 2 × 500.
		assertEquals(" 500", text(merchant, R.id.points_need));
		merchant.findViewById(R.id.plus).performClick();
		assertEquals("2", text(merchant, R.id.quantity));
		assertEquals("1000", text(merchant, R.id.points_need));
		merchant.findViewById(R.id.minus).performClick();

		// For a user with 1500 points the $50 card raises the "Not Enough Points" alert, while the
		// $10 card asks for confirmation, which the positive button gives.
		merchant.findViewById(R.id.fifty).performClick();
		assertEquals("Not Enough Points", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		merchant.findViewById(R.id.ten).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The purchase records a $10 card and leaves 1500 − 1000 = 500 points on the server, in
		// the screen's points text and in the preferences.
		waitUntil(() -> State.purchases.size() == 1 && text(merchant, R.id.points_txt).equals("500"));
		assertEquals(10, State.purchases.get(0).value);
		assertEquals(500, jane.points);
		assertEquals(500, prefs().getInt("points", 0));
	}

	@Test
	public void denominationListFollowsSelectedCardAndTab() throws Exception {
		// A fourth card whose offered denominations are left unset lists no rows when it is
		// selected.
		State.Card plain = new State.Card();
		plain.id = 20;
		plain.brand = plain.logo = plain.description = "Plain";
		State.cards.add(plain);
		logIn();
		// A pending gift gives the my-gifts tab exactly one row, which is the sign that the tab
		// has switched.
		gift(14, 25, 0, "N");
		Activity shop = openShop();
		final Gallery gallery = (Gallery) shop.findViewById(R.id.gvCardImages);
		final ListView list = (ListView) shop.findViewById(R.id.lvGiftCardDeno);
		gallery.setSelection(3);
		waitUntil(() -> gallery.getSelectedItemPosition() == 3);
		assertEquals("", rows(list));

		shop.findViewById(R.id.btnMyGifts).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		// Back on the gift cards tab the gallery shows again, the bar agrees with it, and the list
		// is back on the $5, $10 and $50 rows.
		shop.findViewById(R.id.btnGiftCards).performClick();
		waitUntil(() -> shop.findViewById(R.id.rl_galleryview).getVisibility() == View.VISIBLE);
		assertEquals(gallery.getSelectedItemPosition(), ((SeekBar) shop.findViewById(R.id.sbImageSelector)).getProgress());
		assertEquals("$5 Gift Card;$10 Gift Card;$50 Gift Card;", rows(list));
	}

	@Test
	public void applyPointsWithMorePointsThanTheCardNeeds() throws Exception {
		logIn();
		ApplyPointsActivity apply = (ApplyPointsActivity) openApplyPoints(1);
		// The seeded 1500 points exceed the $10 card's 1000, so nothing is left to go, the chart
		// reads 100 %, plus keeps the entry at 0, and the pie's first slice holds the full 1000.
		assertEquals("0", text(apply, R.id.tvPointsLeftValue));
		assertEquals("100 %", text(apply, R.id.tvPercentage));
		apply.findViewById(R.id.btnPlus).performClick();
		assertEquals("0", text(apply, R.id.etNumberHolder));
		assertEquals(1000, apply.mPieData.get(0).Count);
		assertEquals(0, apply.mPieData.get(2).Count);

		// Applying 0 points returns to the ten-dollar card page with 1000 needed and leaves the
		// user's 1500 points untouched.
		apply.findViewById(R.id.btnClickToApply).performClick();
		final Activity back = next(apply);
		waitUntil(() -> text(back, R.id.tvMerchantDescription).length() > 0);
		assertEquals(R.drawable.merchantten, resId((ImageView) back.findViewById(R.id.ivMerchantImage)));
		assertEquals("1000", text(back, R.id.tvNeededPoints));
		assertEquals(1500, State.findUser(1).points);
	}

	@Test
	public void purchaseRefusedByServerShowsError() throws Exception {
		logIn();
		final Activity merchant = openBuyScreen(1, "Brightmart");
		// The points drop to 100 on the server only after the buy screen has loaded, so the $5 tap
		// still reaches the confirmation; the server's refusal then shows an "Error" alert, makes
		// no purchase and leaves the stored 1500 unchanged.
		State.findUser(1).points = 100;
		merchant.findViewById(R.id.five).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "Error".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertEquals(0, State.purchases.size());
		assertEquals(1500, prefs().getInt("points", 0));
	}

	@Test
	public void reCreatedCardPageDoesNotApplyThePointsAgain() throws Exception {
		State.User jane = logIn();
		Activity apply = openApplyPoints(2);
		apply.findViewById(R.id.btnPlus).performClick();
		apply.findViewById(R.id.btnClickToApply).performClick();
		// The card page is built from the intent that apply-points started, and recreating it
		// replays the same extras; applied must stay 100 and the user 1400, so the points are sent
		// once only.
		ActivityController<MerchantActivity> page = Robolectric
				.buildActivity(MerchantActivity.class, shadowOf(apply).getNextStartedActivity()).setup();
		waitUntil(() -> text(page.get(), R.id.tvMerchantDescription).length() > 0);
		page.recreate();
		waitUntil(() -> text(page.get(), R.id.tvMerchantDescription).length() > 0);
		assertEquals("100", text(page.get(), R.id.tvAppliedPoints));
		assertEquals(100, State.findGift(1, 12).applied);
		assertEquals(1400, jane.points);
	}

	@Test
	public void buyScreenPointsFollowQuantityOnACardWithoutFiveDollars() throws Exception {
		State.Card card = new State.Card();
		card.id = 20;
		card.brand = card.logo = card.description = "Plain";
		// By the test's name this card lacks the $5 denomination, and its screen starts at " 1000"
		// instead of " 500", goes to 2000 at quantity 2 and back to 1000 on minus.
		card.offered = new int[] {0, 1, 1, 0};
		State.cards.add(card);
		logIn();
		Activity merchant = openBuyScreen(3, "Plain");
		assertEquals(" 1000", text(merchant, R.id.points_need));
		merchant.findViewById(R.id.plus).performClick();
		assertEquals("2000", text(merchant, R.id.points_need));
		merchant.findViewById(R.id.minus).performClick();
		assertEquals("1000", text(merchant, R.id.points_need));
	}

	@Test
	public void buyListShowsThePointsTheServerSends() throws Exception {
		logIn();
		// The points change on the server after login; the list screen must show " 700" and write
		// 700 into the preferences.
		State.findUser(1).points = 700;
		final Activity buy = Robolectric.buildActivity(BuyGiftActivity.class).setup().get();
		waitUntil(() -> ((ListView) buy.findViewById(R.id.ListView01)).getChildCount() == State.cards.size());
		assertEquals(" 700", text(buy, R.id.tvEarnPointNum));
		assertEquals(700, prefs().getInt("points", 0));
	}

	@Test
	public void buyRequestThatCannotReachTheServerShowsError() throws Exception {
		logIn();
		final Activity merchant = openBuyScreen(0, "Acme");
		merchant.findViewById(R.id.ten).performClick();
		// Only the confirmation tap and the wait for the error run with the server down;
		// afterwards no progress dialog may still be showing.
		withServerDown(() -> {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			waitUntil(() -> "Error".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		});
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog && d.isShowing());
	}

	@Test
	public void buyScreensOpenOfflineAndTakeQuantityTaps() throws Exception {
		logIn();
		// With no active network the buy list still opens, and the merchant screen given ID "12"
		// still counts quantity taps.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Robolectric.buildActivity(BuyGiftActivity.class).setup();
		Activity merchant = Robolectric.buildActivity(__MerchantActivity.class,
				new Intent().putExtra("ID", "12")).setup().get();
		merchant.findViewById(R.id.plus).performClick();
		assertEquals("2", text(merchant, R.id.quantity));
		merchant.findViewById(R.id.minus).performClick();
		assertEquals("1", text(merchant, R.id.quantity));
	}
}
