/*
 * Robolectric tests drive the setup wizard in two ways: by calling ChimaApplication's navigate
 * methods directly, and by clicking views on activities built with Robolectric. Each test then
 * checks the intents that were started, the "currentstate" preference, DataStore rows, toasts,
 * dialogs and field errors. The helpers next and assertNext run the main looper and then take the
 * next started intent. The helper reach runs a list of actions and throws away every intent they
 * start, so later assertions see only new screens. Some tests call a real XML-RPC server whose URL
 * comes from the kidsworld.server system property. Tests share the application and DataStore
 * singletons, shared preferences and the shadow records of dialogs and toasts, which is why
 * ShadowDialog.reset is called before checks that must see a new dialog.
 */
package com.evvezo.kidsworld;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvezo.kidsworld.activities.CategorizeInstalledAppsActivity;
import com.evvezo.kidsworld.activities.ForgotPasswordActivity;
import com.evvezo.kidsworld.activities.LoginExistingAccountActivity;
import com.evvezo.kidsworld.activities.LoginSelectProfileActivity;
import com.evvezo.kidsworld.activities.ProfileSelectorActivity;
import com.evvezo.kidsworld.activities.RegisterChildActivity;
import com.evvezo.kidsworld.activities.RegisterDefaultPatternActivity;
import com.evvezo.kidsworld.activities.RegisterOfflineActivity;
import com.evvezo.kidsworld.activities.RegisterParentActivity;
import com.evvezo.kidsworld.activities.RegistrationSubscribeActivity;
import com.evvezo.kidsworld.activities.SetSelfAsHomeActivity;
import com.evvezo.kidsworld.activities.WelcomeScreenActivity;
import com.evvezo.kidsworld.common.CommonInformation;
import com.evvezo.kidsworld.database.DataStore;
import com.evvezo.kidsworld.dialogs.RegistrationReminderActivity;
import com.evvezo.kidsworld.listeners.ApiClient;
import com.evvezo.kidsworld.listeners.ResponseCallback;
import com.evvezo.kidsworld.fragments.ProfileListFragment;
import com.evvezo.kidsworld.model.AppCategory;
import com.evvezo.kidsworld.model.AppDownload;
import com.evvezo.kidsworld.model.ChildProfile;
import com.evvezo.kidsworld.model.LockType;
import com.evvezo.kidsworld.model.ParentProfile;
import com.evvezo.kidsworld.model.Profile;

import de.timroes.axmlrpc.XMLRPCClient;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Registration and the first run, and the wizard's rules. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

	/**
	 * The Robolectric application context. It is used for navigation calls, shared preferences,
	 * system services and the queue of started activities.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		TestApp.freshApp();
	}

	@After
	public void tearDown() throws Exception {
		TestApp.settle(ChimaApplication.getInstance());
	}

	/**
	 * Idling the main looper first runs any navigation that was posted to it. The intent is then
	 * removed from the shadow queue, so each call returns the next screen or null once the queue
	 * is empty.
	 */
	private Intent next() {
		ShadowLooper.idleMainLooper();
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * The expected class and the intent's component are compared by fully qualified class name. A
	 * missing intent fails with a message that names the expected screen, instead of failing with
	 * a NullPointerException.
	 */
	private void assertNext(Class<?> expected) {
		Intent intent = next();
		assertNotNull("no screen started, expected " + expected.getSimpleName(), intent);
		assertEquals(expected.getName(), intent.getComponent().getClassName());
	}

	/** Walks the wizard by its own actions to a state, forgetting the screens it started. */
	private void reach(NavigationAction... actions) {
		// Each action goes through the same navigate entry point the app uses, so the stored
		// wizard state moves step by step.
		for (NavigationAction action : actions) {
			ChimaApplication.getInstance().navigate(action, app);
		}
		// The empty loop drains every started intent. Without it, the screens opened while
		// reaching the state would be returned by the test's next assertNext.
		while (next() != null) {
		}
	}

	/**
	 * Returns null while no state has been written. The tests compare it with state names such as
	 * "REGISTER_FIRST_CHILD".
	 */
	private String state() {
		return app.getSharedPreferences("currentState", Context.MODE_PRIVATE).getString("currentstate", null);
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Returns null when the field shows no error. The validation tests use this to check that one
	 * field is flagged and another is not.
	 */
	private static CharSequence error(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getError();
	}

	/**
	 * Works only for dialogs whose layout has an R.id.message TextView; a dialog without one makes
	 * findViewById return null here.
	 */
	private static String dialogText(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	/**
	 * Sends one XML-RPC call with FLAGS_NIL to the server named by the system property. It turns
	 * the call's result into text with toString and parses that text as a JSON object, so callers
	 * can read fields such as "guid" or "isPasswordValid".
	 */
	private static JSONObject server(String method, Object... params) throws Exception {
		XMLRPCClient client = new XMLRPCClient(new URL(System.getProperty("kidsworld.server")), XMLRPCClient.FLAGS_NIL);
		return new JSONObject(client.call(method, params).toString());
	}

	private static String newEmail() {
		// System.nanoTime gives each call a different address, so registrations in different tests
		// do not clash on the server. The duplicate-email check then fails only when the test
		// reuses an address on purpose.
		return "parent" + System.nanoTime() + "@example.com";
	}

	private void setOffline() {
		// With no active network info, the connectivity manager reports that no network is up.
		// That is the condition under which the welcome screen shows its offline choice dialog.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static ParentProfile parent() {
		// Profile id 1 is read as the parent. The cast fails if that row is a child profile, and
		// the result is null when nothing is stored yet.
		return (ParentProfile) DataStore.getInstance().getProfile(1);
	}

	/**
	 * Scans every profile, skips parents and returns the first child whose name matches exactly.
	 * It returns null when no such child exists.
	 */
	private static ChildProfile child(String name) {
		for (Object p : DataStore.getInstance().getProfiles()) {
			if (!((Profile) p).isParent() && ((Profile) p).getName().equals(name)) {
				return (ChildProfile) p;
			}
		}
		return null;
	}

	@Test
	public void firstRunShowsWelcomeThenWizardInOrder() {
		// Setting up the profile selector on a fresh install starts the welcome screen first.
		// Every later screen is then reached through navigateNext alone.
		Robolectric.buildActivity(ProfileSelectorActivity.class).setup();
		assertNext(WelcomeScreenActivity.class);
		Class<?>[] order = {RegisterParentActivity.class, RegisterChildActivity.class, RegistrationSubscribeActivity.class,
				CategorizeInstalledAppsActivity.class, RegisterDefaultPatternActivity.class, ProfileSelectorActivity.class};
		for (Class<?> screen : order) {
			ChimaApplication.getInstance().navigateNext(app);
			assertNext(screen);
		}
		assertTrue(ChimaApplication.getInstance().isFullyRegistered());
	}

	@Test
	public void wizardTransitions() {
		ChimaApplication chima = ChimaApplication.getInstance();
		// Back on the welcome screen leaves to the system HOME and resets to the welcome state.
		chima.navigateBack(app);
		assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
		assertEquals("WELCOME_SCREEN", state());
		// NEXT moves from the welcome state to parent registration. Its screen is drained, so the
		// next intent checked is the one for the login screen.
		reach(NavigationAction.NEXT);
		chima.navigate(NavigationAction.LOGIN_EXISTING, app);
		assertNext(LoginExistingAccountActivity.class);
		chima.navigate(NavigationAction.FORGOT_PASSWORD, app);
		assertNext(ForgotPasswordActivity.class);
		chima.navigateBack(app);
		assertNext(LoginExistingAccountActivity.class);
		chima.navigateBack(app);
		assertNext(RegisterParentActivity.class);
		chima.navigate(NavigationAction.REGISTER_OFFLINE, app);
		assertNext(RegisterOfflineActivity.class);
		chima.navigateNext(app);
		assertNext(RegisterChildActivity.class);
		// Back is swallowed from the first child on: the state stays and no screen opens.
		chima.navigateBack(app);
		assertNull(next());
		assertEquals("REGISTER_FIRST_CHILD", state());
		chima.navigateNext(app);
		assertNext(RegistrationSubscribeActivity.class);
		chima.navigateBack(app);
		assertNull(next());
		assertEquals("SUBSCRIBE_TO_GAMELIBRARY", state());
		// Three NEXT steps go from subscribe through categorising apps and the pattern screen to
		// full registration. After that, back and next start nothing and the state stays put.
		reach(NavigationAction.NEXT, NavigationAction.NEXT, NavigationAction.NEXT);
		chima.navigateBack(app);
		chima.navigateNext(app);
		assertNull(next());
		assertEquals("CLIENT_FULLY_REGISTERED", state());
		// Even after full registration, ADD_CHILD still opens the child form. Adding more children
		// is therefore not blocked by the finished wizard.
		chima.navigate(NavigationAction.ADD_CHILD, app);
		assertNext(RegisterChildActivity.class);
	}

	@Test
	public void welcomeContinuesToParentFormWhenOnline() {
		// The device is online by default here, so continue goes straight to the parent form with
		// no dialog.
		Robolectric.buildActivity(WelcomeScreenActivity.class).setup().get().findViewById(R.id.continue_button).performClick();
		assertNext(RegisterParentActivity.class);
		assertEquals("REGISTER_PARENT", state());
	}

	@Test
	public void welcomeOfflineOffersSettingsOrOfflineRegistration() {
		setOffline();
		ActivityController<WelcomeScreenActivity> welcome = Robolectric.buildActivity(WelcomeScreenActivity.class).setup();
		welcome.get().findViewById(R.id.continue_button).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		choice.findViewById(R.id.startSettingsButton).performClick();
		// The settings button starts an intent whose action is Settings.ACTION_SETTINGS, and the
		// choice dialog is no longer showing afterwards.
		assertEquals(Settings.ACTION_SETTINGS, next().getAction());
		assertFalse(choice.isShowing());
		// The pause and resume cycle acts like coming back from settings. The device is still
		// offline, so a second click on continue shows the choice dialog again.
		welcome.pause().resume();
		welcome.get().findViewById(R.id.continue_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.registerOfflineButton).performClick();
		assertNext(RegisterOfflineActivity.class);
		assertEquals("REGISTER_OFFLINE", state());
	}

	private RegisterParentActivity fillParentForm(String name, String email, String pwd, String confirm, boolean terms) {
		RegisterParentActivity form = Robolectric.buildActivity(RegisterParentActivity.class).setup().get();
		type(form, R.id.nameEditText, name);
		type(form, R.id.emailEditText, email);
		type(form, R.id.passwordEditText, pwd);
		type(form, R.id.confirmPasswordEditText, confirm);
		((CheckBox) form.findViewById(R.id.terms_and_conditions_checkbox)).setChecked(terms);
		form.findViewById(R.id.registerButton).performClick();
		return form;
	}

	@Test
	public void registerParentOnlineThenSameEmailIsRefused() throws Exception {
		ServerStandIn.start();
		reach(NavigationAction.NEXT);
		String email = newEmail();
		fillParentForm("Ann Lee", email, "secret1", "secret1", true);
		// The condition waits for three things: the stored parent, the new state, and a pending
		// started activity. peek is used rather than get, so the intent stays queued for
		// assertNext.
		ServerStandIn.await(() -> DataStore.getInstance().getProfile(1) != null && "REGISTER_FIRST_CHILD".equals(state())
				&& shadowOf(app).peekNextStartedActivity() != null);
		assertNext(RegisterChildActivity.class);
		assertEquals(app.getString(R.string.registration_successful), ShadowToast.getTextOfLatestToast());
		assertEquals("Ann Lee", parent().getName());
		assertTrue(parent().isParent());
		// A login-register call with the same address and password proves the account exists on
		// the server. Its guid must equal the one saved in the default preferences.
		JSONObject login = server("evvezo.v2.login-register", email, "secret1", "x", true);
		assertTrue(login.getBoolean("isPasswordValid"));
		assertEquals(login.getString("guid"),
				PreferenceManager.getDefaultSharedPreferences(app).getString("guid", null));

		// Clearing the dialog record ensures that the latest dialog checked below comes from the
		// second, refused attempt.
		ShadowDialog.reset();
		fillParentForm("Ann Lee", email, "other12", "other12", true);
		ServerStandIn.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains("already registered"));
		// A refused email leaves the wizard where it was: no screen is started.
		assertNull(next());
	}

	@Test
	public void registerParentReplyWithoutIdShowsErrorAndAllowsRetry() throws Exception {
		int[] calls = {0};
		// The private apiClient field is replaced by reflection with a dynamic proxy that
		// implements ApiClient. Every call on it is counted and answered at once.
		Field client = ChimaApplication.class.getDeclaredField("apiClient");
		client.setAccessible(true);
		client.set(ChimaApplication.getInstance(), Proxy.newProxyInstance(ApiClient.class.getClassLoader(), new Class<?>[] {ApiClient.class},
				(proxy, method, args) -> {
					calls[0]++;
					((ResponseCallback) args[args.length - 1]).onSuccess("{\"result\":\"ok\"}", null);
					return null;
				}));
		RegisterParentActivity form = fillParentForm("Ann Lee", "ann@example.com", "secret1", "secret1", true);
		// No progress dialog may still be showing after the failed reply. This matters because a
		// spinner left open would block the retry.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertFalse(shown instanceof ProgressDialog && shown.isShowing());
		}
		assertEquals(app.getString(R.string.unknown_server_error, CommonInformation.instance.email),
				dialogText(ShadowDialog.getLatestDialog()));
		assertNull(DataStore.getInstance().getProfile(1));
		form.findViewById(R.id.registerButton).performClick();
		// One call per click adds up to two. This shows the form sends a new request after the
		// error instead of locking up.
		assertEquals(2, calls[0]);
	}

	@Test
	public void parentFormValidation() {
		// A single click flags all three bad fields at once: the empty name, the address without
		// an @ domain, and the two-character password.
		RegisterParentActivity form = fillParentForm("", "not-an-email", "ab", "ab", true);
		assertEquals(app.getString(R.string.empty_field), error(form, R.id.nameEditText));
		assertEquals(app.getString(R.string.emailRequiredForNewsletterSubscription), error(form, R.id.emailEditText));
		assertEquals(app.getString(R.string.inadequate_password), error(form, R.id.passwordEditText));
		// A fresh form with valid fields and different passwords flags only the confirm field. The
		// name error from the earlier form does not carry over.
		form = fillParentForm("Ann", "ann@example.com", "secret1", "secret2", true);
		assertEquals(app.getString(R.string.password_mismatch), error(form, R.id.confirmPasswordEditText));
		assertNull(error(form, R.id.nameEditText));
		ShadowDialog.reset();
		// With the terms left unchecked, a dialog explains the refusal and nothing is stored or
		// started.
		fillParentForm("Ann", "ann@example.com", "secret1", "secret1", false);
		assertEquals(app.getString(R.string.agreeToTermsAndConditionsCheckboxText), dialogText(ShadowDialog.getLatestDialog()));
		assertNull(DataStore.getInstance().getProfile(1));
		assertNull(next());
	}

	@Test
	public void offlineRegistrationRefusesWrongCode() {
		reach(NavigationAction.REGISTER_OFFLINE);
		RegisterOfflineActivity form = Robolectric.buildActivity(RegisterOfflineActivity.class).setup().get();
		// Each part of a valid code is below 999, so this code is wrong on every device.
		type(form, R.id.code_01, "999");
		type(form, R.id.code_02, "999");
		type(form, R.id.code_03, "999");
		((CheckBox) form.findViewById(R.id.terms_and_conditions_checkbox)).setChecked(true);
		form.findViewById(R.id.register_offline_button_continue).performClick();
		// The error appears on the first code field, and a wrong code neither creates a parent nor
		// changes the "REGISTER_OFFLINE" state.
		assertEquals(app.getString(R.string.invalid_code), error(form, R.id.code_01));
		assertNull(DataStore.getInstance().getProfile(1));
		assertNull(next());
		assertEquals("REGISTER_OFFLINE", state());
	}

	@Test
	public void loginWrongPasswordThenRightPassword() throws Exception {
		ServerStandIn.start();
		String email = newEmail();
		// The account is created directly on the server, so the app only has to log in to it.
		server("evvezo.v2.register", email, "Bo", "Ray", email, "", "pass123", "dev-" + email, true);
		reach(NavigationAction.LOGIN_EXISTING);
		LoginExistingAccountActivity login = Robolectric.buildActivity(LoginExistingAccountActivity.class).setup().get();
		type(login, R.id.userNameEditText, email);
		type(login, R.id.passwordEditText, "wrong");
		// Clearing the dialog record makes the wait below react only to the dialog produced by
		// this submit.
		ShadowDialog.reset();
		login.findViewById(R.id.submitButton).performClick();
		ServerStandIn.await(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		assertEquals(app.getString(R.string.login_error), dialogText(ShadowDialog.getLatestDialog()));
		assertNull(DataStore.getInstance().getProfile(1));

		type(login, R.id.passwordEditText, "pass123");
		login.findViewById(R.id.submitButton).performClick();
		ServerStandIn.await(() -> "REGISTER_FIRST_CHILD".equals(state()) && shadowOf(app).peekNextStartedActivity() != null);
		assertNext(RegisterChildActivity.class);
		assertEquals(app.getString(R.string.login_existing_no_child_profiles), ShadowToast.getTextOfLatestToast());
		assertTrue(parent().isParent());
		// The login reply is kept as JSON under the "result" key of the "tree" preferences. The
		// profile import screen reads its list of profiles from there.
		assertTrue(new JSONObject(app.getSharedPreferences("tree", 0).getString("result", "")).getBoolean("isPasswordValid"));
	}

	@Test
	public void importChildProfilesFromAccount() {
		// This preloads a login reply that carries one child profile. commit writes it
		// synchronously, so the values are in place before the select-profile screen reads them.
		app.getSharedPreferences("tree", 0).edit().putString("result", "{\"isPasswordValid\":true,\"profiles\":["
				+ "{\"name\":\"Mia\",\"date_of_birth\":\"01-02-2019\",\"gender\":\"F\",\"max_edu_time\":40,"
				+ "\"max_cr_time\":20,\"max_en_time\":10,\"profile_id\":7}]}").commit();
		reach(NavigationAction.LOGIN_EXISTING, NavigationAction.NEXT);
		LoginSelectProfileActivity screen = Robolectric.buildActivity(LoginSelectProfileActivity.class).setup().get();
		// Continue with nothing selected is refused.
		screen.findViewById(R.id.addExistingButton).performClick();
		// The toast text is formatted with 3, which is the number passed to the too_few_profiles
		// string.
		assertEquals(app.getString(R.string.too_few_profiles, 3), ShadowToast.getTextOfLatestToast());
		assertNull(next());
		GridView grid = (GridView) screen.findViewById(R.id.profiles_grid);
		// Clicking the view built for position 0 selects the only profile in the grid, Mia.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		screen.findViewById(R.id.addExistingButton).performClick();
		assertNext(CategorizeInstalledAppsActivity.class);
		ChildProfile mia = child("Mia");
		// 40 and 7 come from the max_edu_time and profile_id fields of the preloaded reply. The
		// import therefore keeps the account's values rather than defaults.
		assertEquals(40, mia.getMaxEduTime());
		assertEquals(7, mia.getServerProfileId());
		assertFalse(DataStore.getInstance().getProfileApps(mia.getId()).isEmpty());
		// Shown again as parents only, the grid of account children is empty.
		((ProfileListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.profileGridFrame)).showParentProfiles();
		assertEquals(0, grid.getAdapter().getCount());
	}

	@Test
	public void forgottenPasswordSendsResetAndReturnsToLogin() throws Exception {
		ServerStandIn.start();
		String email = newEmail();
		server("evvezo.v2.register", email, "Cy", "Ode", email, "", "pass123", "dev-" + email, true);
		reach(NavigationAction.LOGIN_EXISTING, NavigationAction.FORGOT_PASSWORD);
		ForgotPasswordActivity screen = Robolectric.buildActivity(ForgotPasswordActivity.class).setup().get();
		// "nobody" is refused locally as an invalid email. The state and the queue of started
		// intents stay unchanged until a valid address is submitted.
		type(screen, R.id.emailEditText, "nobody");
		screen.findViewById(R.id.submitButton).performClick();
		assertEquals(app.getString(R.string.invalid_email), error(screen, R.id.emailEditText));
		type(screen, R.id.emailEditText, email);
		screen.findViewById(R.id.submitButton).performClick();
		ServerStandIn.await(() -> "LOGIN_EXISTING_ACCOUNT".equals(state()) && shadowOf(app).peekNextStartedActivity() != null);
		assertNext(LoginExistingAccountActivity.class);
		// On success the wizard goes back to the login state and screen, and the toast includes
		// the address the reset was sent to.
		assertEquals(app.getString(R.string.forgot_password_notification_toast, email), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerFirstChild() {
		reach(NavigationAction.ADD_CHILD);
		RegisterChildActivity form = Robolectric.buildActivity(RegisterChildActivity.class).setup().get();
		// Proceed with an empty name flags the name field and does not open the confirmation
		// dialog.
		form.findViewById(R.id.Proceed).performClick();
		assertEquals(app.getString(R.string.empty_field), error(form, R.id.addEddyPaddyRegScreenEditTextNameOfChild));
		type(form, R.id.addEddyPaddyRegScreenEditTextNameOfChild, "Leo");
		form.findViewById(R.id.Proceed).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(dialogText(confirm).contains("Leo"));
		// Only the positive button in the confirmation dialog, whose text contains the child's
		// name, stores the child and moves on to subscribe.
		confirm.findViewById(R.id.positiveButton).performClick();
		assertNext(RegistrationSubscribeActivity.class);
		ChildProfile leo = child("Leo");
		// The form was never given an education time, so the child is stored with 60 minutes. The
		// child also gets a non-empty list of apps.
		assertEquals(60, leo.getMaxEduTime());
		assertFalse(DataStore.getInstance().getProfileApps(leo.getId()).isEmpty());
	}

	@Test
	public void categoriseInstalledAppsInSetup() throws Exception {
		// The package manager is given a launcher activity for a new package, so the app appears
		// as a row on the categorise screen.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.drawing", "com.example.drawing.Main"));
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.example.drawing", "com.example.drawing.Main"),
				new android.content.IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		// The date keeps today's day and month in the form "dd-MM-" and appends 2019 as the year.
		String dob = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime()).substring(0, 6) + "2019";
		int kid = DataStore.getInstance().insertProfile(new ChildProfile(1, "Zoe", "", dob, false, 60, 30, 30, 0x800005A0));
		reach(NavigationAction.ADD_CHILD, NavigationAction.NEXT, NavigationAction.NEXT);
		CategorizeInstalledAppsActivity screen = Robolectric.buildActivity(CategorizeInstalledAppsActivity.class).setup().get();
		ListView list = screen.getListView();
		// The loop keeps the index of the last row whose package matches. It starts at -1 before
		// any row is checked.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("com.example.drawing".equals(((AppDownload) list.getAdapter().getItem(i)).packageName)) {
				row = i;
			}
		}
		View cell = list.getAdapter().getView(row, null, list);
		// The creativity button is clicked on the row's own view, built straight from the adapter,
		// before done is pressed.
		cell.findViewById(R.id.creCategoryButton).performClick();
		screen.findViewById(R.id.doneButton).performClick();
		assertNext(RegisterDefaultPatternActivity.class);
		// The condition waits until the new app is linked to the child inserted above, and then
		// reads the category that was stored for the package.
		ServerStandIn.await(() -> DataStore.getInstance().getProfileApps(kid).contains("com.example.drawing"));
		ArrayList<?> rows = DataStore.getInstance().getAppsByPackageName("com.example.drawing");
		assertEquals(AppCategory.creativity, ((AppDownload) rows.get(0)).category);
	}

	private RegisterDefaultPatternActivity pinScreen() {
		// The parent is stored with a pattern lock, so the tests can see whether the PIN screen
		// switched it to TYPE_PIN.
		DataStore.getInstance().insertProfile(new ParentProfile(1, "", "Parent", "", "x", "", LockType.TYPE_PATTERN, false));
		// ADD_CHILD and three NEXT steps go through child, subscribe and categorise to the default
		// pattern screen.
		reach(NavigationAction.ADD_CHILD, NavigationAction.NEXT, NavigationAction.NEXT, NavigationAction.NEXT);
		return Robolectric.buildActivity(RegisterDefaultPatternActivity.class).setup().get();
	}

	private static void submitPin(Activity screen, String pin) {
		type(screen, R.id.pinEntryEditText, pin);
		screen.findViewById(R.id.register_offline_button_continue).performClick();
	}

	@Test
	public void setParentPinFinishesRegistration() {
		RegisterDefaultPatternActivity screen = pinScreen();
		submitPin(screen, "2468");
		// The first valid PIN is only remembered, and a toast asks for it again. The second
		// identical entry sets the PIN and finishes registration.
		assertEquals(app.getString(R.string.reenter_pin), ShadowToast.getTextOfLatestToast());
		submitPin(screen, "2468");
		assertNext(ProfileSelectorActivity.class);
		assertTrue(parent().checkPassword("2468"));
		assertEquals(LockType.TYPE_PIN, parent().getLockType());
		assertTrue(ChimaApplication.getInstance().isFullyRegistered());
	}

	@Test
	public void pinRuleLengthAndTypedTwice() {
		RegisterDefaultPatternActivity screen = pinScreen();
		submitPin(screen, "12");
		assertEquals(app.getString(R.string.pin_too_small_error, 4), error(screen, R.id.pinEntryEditText));
		// The field takes at most 10 digits.
		type(screen, R.id.pinEntryEditText, "12345678901");
		assertEquals("1234567890", ((EditText) screen.findViewById(R.id.pinEntryEditText)).getText().toString());
		screen.findViewById(R.id.register_offline_button_continue).performClick();
		// The second entry differs in its last digit. The mismatch toast shows, the parent keeps
		// its pattern lock and no screen starts.
		submitPin(screen, "1234567891");
		assertEquals(app.getString(R.string.pin_does_not_match), ShadowToast.getTextOfLatestToast());
		assertEquals(LockType.TYPE_PATTERN, parent().getLockType());
		assertNull(next());
	}

	@Test
	public void setSelfAsHomeSavesPreviousHomeAndTogglesAliases() {
		PackageManager pm = app.getPackageManager();
		ComponentName other = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		shadowOf(pm).addActivityIfNotPresent(other);
		// The other launcher is given a HOME and DEFAULT intent filter so the package manager can
		// resolve it as the current home app.
		shadowOf(pm).addIntentFilterForActivity(other, new android.content.IntentFilter(Intent.ACTION_MAIN) {{
			addCategory(Intent.CATEGORY_HOME);
			addCategory(Intent.CATEGORY_DEFAULT);
		}});
		ComponentName alias1 = new ComponentName(app, app.getPackageName() + ".HomeAlias1");
		ComponentName alias2 = new ComponentName(app, app.getPackageName() + ".HomeAlias2");
		// Another launcher is the HOME app: our first alias is off (the second is off in the manifest).
		pm.setComponentEnabledSetting(alias1, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		SetSelfAsHomeActivity screen = Robolectric.buildActivity(SetSelfAsHomeActivity.class).setup().get();
		screen.findViewById(R.id.setchildmodehome).performClick();
		// Clicking the button saves the previous home package under "prev_home", turns the first
		// alias on, leaves the second off, and then starts a HOME intent.
		assertEquals("com.example.launcher", PreferenceManager.getDefaultSharedPreferences(app).getString("prev_home", null));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(alias1));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(alias2));
		assertTrue(next().hasCategory(Intent.CATEGORY_HOME));
	}

	@Test
	public void reminderOnLeavingRegistrationAndDontShowAgain() {
		// Stopping the welcome screen partway through registration starts the reminder screen.
		Robolectric.buildActivity(WelcomeScreenActivity.class).setup().stop();
		assertNext(RegistrationReminderActivity.class);
		Robolectric.buildActivity(RegistrationReminderActivity.class).setup();
		Dialog reminder = ShadowDialog.getLatestDialog();
		((CheckBox) reminder.findViewById(R.id.show_again_checkbox)).setChecked(true);
		assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("show_registration_reminder_dialog", true));
		reminder.findViewById(R.id.launcher_icon).performClick();
		assertNext(ProfileSelectorActivity.class);
		// After that preference is off, stopping the welcome screen again starts nothing.
		Robolectric.buildActivity(WelcomeScreenActivity.class).setup().stop();
		assertNull(next());
	}
}
