/*
 * Robolectric tests drive the account screens by clicking and typing into real views, dialogs and
 * toasts. They then check the results in the app's preferences and in the users, feedback,
 * password resets and requests recorded by server.State. The private helpers build on each other:
 * loginScreen feeds signUp, and openChangePassword goes through options and pick. Asynchronous
 * server calls are awaited with waitUntil. Negative checks sleep 200 ms before asserting that no
 * request was recorded, giving any stray request time to arrive. The base class's startApp, next,
 * logIn, prefs and text supply the app, the next started screen, a logged-in state and the
 * preferences.
 */
package com.pridetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.State;

public class AccountTest extends AppTestBase {

	/**
	 * getNextStartedActivity removes the intent it returns. Each call therefore sees only what was
	 * started since the previous call and returns null when nothing new was started.
	 */
	private static String started(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// The class name is returned so that it can be compared with SomeActivity.class.getName().
		return i == null ? null : i.getComponent().getClassName();
	}

	/**
	 * performClick runs the click listener synchronously on the calling thread.
	 */
	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * The id must name an EditText under root; any other view type throws ClassCastException.
	 */
	private static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/**
	 * While logged out, the today tab starts LoginActivity, as
	 * footerTabsOpenLoginUntilLoggedInThenTheirScreens checks. next then yields that started
	 * screen.
	 */
	private static Activity loginScreen() throws Exception {
		Activity main = startApp();
		click(main, R.id.footer_today_tab);
		return next(main);
	}

	/**
	 * Runs the whole two-page sign-up on one login activity with matching passwords, so the first
	 * page's check passes and the flipper moves on to the name and referral fields. After the
	 * activity finishes, the screen it started is returned, which
	 * signUpCreatesTheUserAndStartsTheTutorial shows to be TutorialActivity.
	 */
	private static Activity signUp(String email, String code) throws Exception {
		Activity login = loginScreen();
		click(login, R.id.tvSignUp);
		type(login.getWindow().getDecorView(), R.id.etEmail, email);
		type(login.getWindow().getDecorView(), R.id.etPassword, "pw1234");
		type(login.getWindow().getDecorView(), R.id.etPasswordConfirm, "pw1234");
		// The name fields are typed only after this click; the assertions of
		// loginScreenRefusesWrongPasswordEmptyEmailAndMismatchedPasswords show that a mismatch
		// keeps the flipper on page 0.
		click(login, R.id.btnSignUp);
		type(login.getWindow().getDecorView(), R.id.etFirstName, "Sam");
		type(login.getWindow().getDecorView(), R.id.etLastName, "Roe");
		type(login.getWindow().getDecorView(), R.id.etReferralCode, code);
		click(login, R.id.btnFinishRegister);
		// Registration is asynchronous, so the helper waits for the login screen to finish before
		// asking for the next activity.
		waitUntil(login::isFinishing);
		return next(login);
	}

	/** Logs in on the login screen as the seed user with the given password. */
	private static void logInAs(Activity login, String password) {
		// "secret1" is the password that logs this user in, per
		// logInStoresTheUserForTheOtherScreens; any other text, such as "wrong", is refused.
		type(login.getWindow().getDecorView(), R.id.etEmail, "jane@example.com");
		type(login.getWindow().getDecorView(), R.id.etPassword, password);
		click(login, R.id.btnLogin);
	}

	/**
	 * Logs in, starts the app again so its menu sees the login, and picks item 2, which
	 * optionsMenuOpensLoginOrListsTheOptions shows to be CHANGE PASSWORD.
	 */
	private Dialog openChangePassword() throws Exception {
		logIn();
		pick(options(startApp()), 2);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * The fields and the submit button live in the dialog's own window, not the activity's, so
	 * they are looked up on the dialog.
	 */
	private static void submitPasswords(Dialog d, String password, String confirm) {
		type(d.getWindow().getDecorView(), R.id.etPassword, password);
		type(d.getWindow().getDecorView(), R.id.etPasswordConfirm, confirm);
		d.findViewById(R.id.bt_submit_changepassword).performClick();
	}

	/**
	 * When logged in, this button shows the options dialog and the latest dialog is returned. When
	 * logged out it starts LoginActivity instead, and the returned dialog is whatever was shown
	 * last.
	 */
	private static Dialog options(Activity a) {
		click(a, R.id.btnReferralInfo);
		return ShadowDialog.getLatestDialog();
	}

	private static void pick(Dialog options, int position) {
		ListView lv = (ListView) options.findViewById(R.id.lv_options);
		// A fresh row view is built with getView and passed in with its position, which also
		// serves as the item id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
	}

	private static String option(Dialog options, int position) {
		ListView lv = (ListView) options.findViewById(R.id.lv_options);
		// Reads the label from a newly built row view rather than a visible child, so it works
		// whatever is on screen.
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(R.id.tv_sett_opt)).getText().toString();
	}

	@Test
	public void footerTabsOpenLoginUntilLoggedInThenTheirScreens() {
		Activity main = startApp();
		// Every footer tab starts LoginActivity while logged out. started consumes each intent, so
		// each assertion sees only the latest one.
		for (int tab : new int[] {R.id.footer_today_tab, R.id.footer_earn_point_tab, R.id.footer_prize_shop_tab}) {
			click(main, tab);
			assertEquals(LoginActivity.class.getName(), started(main));
		}
		logIn();
		// Points are written straight into the preferences before main is recreated, so the header
		// reads 42 when it is built.
		prefs().edit().putInt("points", 42).commit();
		main = startApp();
		// The header pads points to eight digits: 42 shows as "00000042".
		assertEquals("00000042", ((TextView) main.findViewById(R.id.tvEarnPointNum)).getText().toString());
		click(main, R.id.footer_today_tab);
		assertEquals(TodayPrizeActivity.class.getName(), started(main));
		click(main, R.id.footer_earn_point_tab);
		assertEquals(EarnPointActivity.class.getName(), started(main));
		click(main, R.id.footer_prize_shop_tab);
		assertEquals(PrizeShopActivity.class.getName(), started(main));
	}

	@Test
	public void logInStoresTheUserForTheOtherScreens() throws Exception {
		Activity login = loginScreen();
		logInAs(login, "secret1");
		waitUntil(login::isFinishing);
		// The seed user has id 1, which other tests read through State.findUser(1). Login stores
		// that id as loginAccess along with 1500 points, the email under both keys and the
		// referral code JANE1.
		assertEquals(1, prefs().getInt("loginAccess", 0));
		assertEquals(1500, prefs().getInt("points", 0));
		assertEquals("jane@example.com", prefs().getString("user_mailorname", null));
		assertEquals("jane@example.com", prefs().getString("userMail", null));
		assertEquals("JANE1", prefs().getString("referralcode", null));
	}

	@Test
	public void homeHeaderShowsThePointsAfterLoggingIn() throws Exception {
		// The home screen is kept in one controller across the login, so the header check sees
		// this same instance refreshing and not a new one.
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		click(home.get(), R.id.footer_earn_point_tab);
		Activity login = next(home.get());
		// Pausing and stopping home, then restarting and resuming it after login, copies what
		// happens when the user comes back from the login screen; the header shows the new 1500
		// only after this return.
		home.pause().stop();
		logInAs(login, "secret1");
		waitUntil(login::isFinishing);
		home.restart().resume();
		assertEquals("00001500", text(home.get(), R.id.tvEarnPointNum));
	}

	@Test
	public void forgottenPasswordAsksTheServer() throws Exception {
		Activity login = loginScreen();
		click(login, R.id.tv_forgetPassword);
		Dialog d = ShadowDialog.getLatestDialog();
		type(d.getWindow().getDecorView(), R.id.et_email_forgetpassword, "jane@example.com");
		d.findViewById(R.id.bt_submit_forgetpassword).performClick();
		// The server records the email first and the app's confirmation toast follows, so the test
		// waits for each in turn.
		waitUntil(() -> State.passwordResets.contains("jane@example.com"));
		waitUntil(() -> "A password reset mail has been sent to you.".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void signUpCreatesTheUserAndStartsTheTutorial() throws Exception {
		// JANE1 is the seed user's referral code, so signing up with it should raise user 1's
		// referral count to 1.
		Activity tutorial = signUp("sam@example.com", "JANE1");
		State.User sam = State.findUser("sam@example.com");
		assertTrue(tutorial instanceof TutorialActivity);
		// The tutorial gets the new user's numeric id as a string extra named responseText.
		assertEquals(String.valueOf(sam.id), tutorial.getIntent().getStringExtra("responseText"));
		assertEquals(State.SIGNUP_BONUS, prefs().getInt("points", 0));
		assertEquals(1, State.findUser(1).referrals);
	}

	@Test
	public void tutorialPagesThenFinishLogsInAndOpensEarnPoints() throws Exception {
		// An empty referral code still completes sign-up and reaches the tutorial.
		Activity tutorial = signUp("sam@example.com", "");
		ViewFlipper pages = (ViewFlipper) tutorial.findViewById(R.id.tutorial_main_view);
		click(tutorial, R.id.iv_tuto_next);
		click(tutorial, R.id.iv_tuto_next);
		// Two clicks on next from page 0 reach index 2, the last page, where the next arrow is
		// hidden.
		assertEquals(2, pages.getDisplayedChild());
		assertEquals(View.GONE, tutorial.findViewById(R.id.iv_tuto_next).getVisibility());
		click(tutorial, R.id.iv_tuto_previous);
		assertEquals(1, pages.getDisplayedChild());
		// Going back to 1 and forward to 2 again makes the step label read "Finish Tutorial", the
		// label shown only on the last page.
		click(tutorial, R.id.iv_tuto_next);
		assertEquals("Finish Tutorial", ((TextView) tutorial.findViewById(R.id.tv_tuto_step)).getText().toString());
		click(tutorial, R.id.tv_tuto_step);
		// Finishing stores the new user's id as loginAccess, the same key login uses.
		assertEquals(State.findUser("sam@example.com").id, prefs().getInt("loginAccess", 0));
		assertEquals(EarnPointActivity.class.getName(), started(tutorial));
	}

	@Test
	public void optionsMenuOpensLoginOrListsTheOptions() throws Exception {
		Activity main = startApp();
		// While logged out the options button starts LoginActivity instead of showing the menu.
		click(main, R.id.btnReferralInfo);
		assertEquals(LoginActivity.class.getName(), started(main));
		logIn();
		Dialog menu = options(main);
		// Once logged in the menu lists three options in a fixed order, so positions 0, 1 and 2
		// are what the other tests pick.
		assertEquals(3, ((ListView) menu.findViewById(R.id.lv_options)).getAdapter().getCount());
		assertEquals("SHARE & EARN POINTS", option(menu, 0));
		assertEquals("SEND US FEEDBACK", option(menu, 1));
		assertEquals("CHANGE PASSWORD", option(menu, 2));
		pick(menu, 0);
		assertEquals(ReferralPageActivity.class.getName(), started(main));
		pick(options(main), 1);
		assertEquals(FeedbackActivity.class.getName(), started(main));
		pick(options(main), 2);
		// The change-password dialog is recognised by its submit button, since it starts no
		// activity.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.bt_submit_changepassword) != null);
	}

	@Test
	public void changePasswordChangesTheServerPassword() throws Exception {
		submitPasswords(openChangePassword(), "newpass", "newpass");
		waitUntil(() -> "Your password is resetted.".equals(ShadowToast.getTextOfLatestToast()));
		// The server's copy of user 1 now holds the new password.
		assertEquals("newpass", State.findUser(1).password);
	}

	@Test
	public void changePasswordRefusesMismatchedAndBlankPasswords() throws Exception {
		Dialog d = openChangePassword();
		// Confirm differs by one letter, so the app refuses it locally with a toast.
		submitPasswords(d, "newpass", "newpas");
		assertEquals("Password not match", ShadowToast.getTextOfLatestToast());
		// Spaces alone count as no password here.
		submitPasswords(d, "   ", "   ");
		assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
		// Gives any request that was wrongly sent time to be recorded before asserting that none
		// exists.
		Thread.sleep(200);
		assertNull(State.lastRequest("/mobile/API/change_pass.php"));
	}

	@Test
	public void changePasswordRefusedByTheServerIsReportedAndTheProgressCloses() throws Exception {
		Dialog d = openChangePassword();
		// Removing user 1 from server.State makes the server refuse the change.
		State.users.remove(State.findUser(1));
		submitPasswords(d, "newpass", "newpass");
		// Taken right after submit, the latest dialog is the progress dialog the submit opened; it
		// must be closed once the failure toast appears.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> "Your password could not be changed.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
	}

	@Test
	public void feedbackIsStoredOnTheServer() throws Exception {
		logIn();
		Activity main = startApp();
		pick(options(main), 1);
		Activity feedback = next(main);
		type(feedback.getWindow().getDecorView(), R.id.et_email_feedback, "jane@example.com");
		type(feedback.getWindow().getDecorView(), R.id.et_subject_feedback, "Hi");
		type(feedback.getWindow().getDecorView(), R.id.et_message_feedback, "Great app");
		click(feedback, R.id.iv_feedback_submit);
		waitUntil(feedback::isFinishing);
		// The feedback is stored with the logged-in user's id, 1, together with the typed subject
		// and message.
		State.Feedback f = State.feedback.get(0);
		assertEquals(1, f.userId);
		assertEquals("Hi", f.subject);
		assertEquals("Great app", f.message);
	}

	@Test
	public void loginScreenRefusesWrongPasswordEmptyEmailAndMismatchedPasswords() throws Exception {
		Activity login = loginScreen();
		// A wrong password keeps the login screen open and writes neither loginAccess nor points.
		logInAs(login, "wrong");
		waitUntil(() -> "Login failed. Check your email and password.".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(prefs().contains("loginAccess"));
		assertFalse(prefs().contains("points"));
		click(login, R.id.tv_forgetPassword);
		// Submitting the forgot-password dialog with an empty email is refused locally, and later
		// the test asserts that no forgot_password request arrived.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_submit_forgetpassword).performClick();
		assertEquals("Please enter your email address", ShadowToast.getTextOfLatestToast());
		click(login, R.id.tvSignUp);
		type(login.getWindow().getDecorView(), R.id.etEmail, "sam@example.com");
		type(login.getWindow().getDecorView(), R.id.etPassword, "pw1234");
		type(login.getWindow().getDecorView(), R.id.etPasswordConfirm, "pw1235");
		click(login, R.id.btnSignUp);
		assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
		// The mismatch keeps the sign-up flipper on its first page, index 0.
		assertEquals(0, ((ViewFlipper) login.findViewById(R.id.vfRegisterFlip)).getDisplayedChild());
		Thread.sleep(200);
		assertNull(State.lastRequest("/mobile/API/forgot_password.php"));
	}

	@Test
	public void emptyPasswordAndEmptyFeedbackAreRefused() throws Exception {
		logIn();
		Activity main = startApp();
		pick(options(main), 2);
		// Submitting the change-password dialog untouched is refused with a toast.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_submit_changepassword).performClick();
		assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
		pick(options(main), 1);
		Activity feedback = next(main);
		click(feedback, R.id.iv_feedback_submit);
		// An empty feedback message is refused before anything is sent, which the empty
		// State.feedback confirms.
		assertEquals("Please enter your message", ShadowToast.getTextOfLatestToast());
		Thread.sleep(200);
		assertNull(State.lastRequest("/mobile/API/change_pass.php"));
		assertTrue(State.feedback.isEmpty());
	}

	@Test
	public void tutorialSkipLogsInButTheStepLabelWaitsForTheLastPage() {
		// Starting the tutorial directly with responseText "7" shows that the extra is read as the
		// user id to store.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialActivity.class).putExtra("responseText", "7");
		Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
		click(tutorial, R.id.iv_tuto_next);
		// After one next the tutorial is on page 1, not the last page, so the step label does
		// nothing: nothing is started and loginAccess stays unset.
		click(tutorial, R.id.tv_tuto_step);
		assertNull(started(tutorial));
		assertFalse(prefs().contains("loginAccess"));
		// Skip stores the id 7 and opens EarnPointActivity from any page.
		click(tutorial, R.id.btnSkipTutorial);
		assertEquals(7, prefs().getInt("loginAccess", 0));
		assertEquals(EarnPointActivity.class.getName(), started(tutorial));
	}
}
