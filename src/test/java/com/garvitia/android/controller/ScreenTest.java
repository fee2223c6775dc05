/*
 * Robolectric tests of the SDK's screens: the login channels, logout, account binding, the
 * profile, the user setting menu, web pages and back presses. Each test makes a call with a number
 * (pfn) through the game activity, then drives the screen it opens by typing into and clicking
 * view ids. It checks the intents started, the alert messages, the requests the test server
 * recorded and the answer the game got for that number. configure turns auto-login off for tests
 * whose names start with "social" and turns banners on for those starting with "webPages".
 * restoreFlags puts f_login_activity back to true after each test, because
 * backPressesCloseTheTopScreenOrPopup turns it off.
 */
package com.garvitia.android.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.solvarex.play.TQSDKError;
import com.solvarex.play.TQUnityContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;

import java.util.ArrayList;
import java.util.List;

import custom.AlertActivity;
import custom.BindingActivity;
import custom.CfgIsdk;
import custom.LoadingActivity;
import custom.LoginActivity;
import custom.ProfileActivity;
import custom.UserSettingActivity;
import custom.WebviewActivity;
import standin.StandinServer;
import testsupport.GameTestCase;

public class ScreenTest extends GameTestCase {
    /**
     * Page urls are this prefix plus the page kind and the game id, for example PAGES + "cs/" +
     * gameId().
     */
    private static final String PAGES = StandinServer.API_HOST + "/v2.3/url/";

    @Rule
    public TestName name = new TestName();

    @Override
    protected void configure() throws Exception {
        super.configure();
        // Settings are chosen by name prefix, so a renamed test can gain or lose them.
        if (name.getMethodName().startsWith("social")) {
            serverConfig("is_autologin", "0");
        }
        if (name.getMethodName().startsWith("webPages")) {
            serverConfig("is_banner_show", "1");
        }
    }

    @After
    public void restoreFlags() {
        CfgIsdk.f_login_activity = true;
    }

    @Test
    public void passwordLoginChecksTheFieldsAndReportsTheUid() throws Exception {
        String id = register("alice", "pw1", "alice@example.com");
        LoginActivity login = loginScreen(1);
        click(login, R.id.login_button);
        assertEquals(login.getString(R.string.username_must_be_filled_cn), nextAlert());
        type(login, R.id.username_textfield, "alice");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.password_must_be_filled_cn), nextAlert());
        type(login, R.id.password_textfield, "wrong");
        click(login, R.id.login_button);
        assertEquals("密码错误", nextAlert());
        assertNull(answerFor(1));
        assertFalse(login.isFinishing());

        type(login, R.id.password_textfield, "pw1");
        click(login, R.id.login_button);
        assertEquals(id, uidFor(1));
        assertTrue(login.isFinishing());
        // configure doesn't set is_banner_show for this test, so a successful login must start no
        // banner page.
        assertNull("no banner while is_banner_show is off", nextStarted());
    }

    @Test
    public void guestSeesTheBindPopupBeforeTheLoginIsReported() throws Exception {
        LoginActivity login = loginScreen(1);
        click(login, R.id.playnow_login_button);
        waitUntil("the bind popup", () -> login.findViewById(R.id.bind_now_button) != null);
        assertEquals(login.getString(R.string.account_insecure_cn), text(login, R.id.popup_text));
        click(login, R.id.bind_now_button);
        assertEquals(BindingActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertNull(answerFor(1));
        View popup = (View) login.findViewById(R.id.backgroundPopupBind).getParent();
        popup.findViewById(R.id.x_button).performClick();
        idle();
        String guest = uidFor(1);
        assertTrue(login.isFinishing());

        // the next login screen logs the stored guest back in, and the popup comes first again
        LoginActivity again = loginScreen(2);
        // The stored guest is logged in without a click, but answer 2 waits until bind later is
        // chosen, and the uid must match the first guest.
        waitUntil("the bind popup", () -> again.findViewById(R.id.bind_later_button) != null);
        assertNull(answerFor(2));
        click(again, R.id.bind_later_button);
        assertEquals(guest, uidFor(2));
    }

    @Test
    public void socialLoginsGoThroughTheProvidersScreens() throws Exception {
        LoginActivity login = loginScreen(1);
        click(login, R.id.facebook_login_button);
        Intent fb = nextStarted();
        assertEquals(LoginManager.ACTION_LOGIN, fb.getAction());
        shadowOf(login).receiveResult(fb, Activity.RESULT_CANCELED, null);
        assertEquals(CfgIsdk.str_facebook_login_canceled_cn, nextAlert());
        assertNull(answerFor(1));
        click(login, R.id.create_facebook_button);
        shadowOf(login).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-7").putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token")
                .putExtra(LoginManager.EXTRA_NAME, "Hana").putExtra(LoginManager.EXTRA_EMAIL, "hana@example.com"));
        String fbUser = uidFor(1);
        assertTrue(login.isFinishing());
        assertEquals("fb-7", last("/v2.3/user/login/facebook").getString("social_id"));

        LoginActivity second = loginScreen(2);
        click(second, R.id.google_login_button);
        Intent gg = nextStarted();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, gg.getAction());
        // A Google result without an ID token gives the cannot-read alert, not a login.
        shadowOf(second).receiveResult(gg, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-1"));
        assertEquals("a sign-in without an ID token", CfgIsdk.str_cant_read_google_login_cn, nextAlert());
        click(second, R.id.create_google_button);
        shadowOf(second).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_ID, "g-1")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "g-token").putExtra(GoogleSignIn.EXTRA_EMAIL, "ivo@example.com"));
        String googleUser = uidFor(2);
        // Different providers must give different accounts.
        assertNotEquals(fbUser, googleUser);
        assertEquals("g-1", last("/v2.3/user/login/google").getString("social_id"));
    }

    @Test
    public void createAccountRegistersAndLogsTheNewAccountIn() throws Exception {
        LoginActivity login = loginScreen(1);
        click(login, R.id.create_garvitia_button);
        type(login, R.id.username_textfield, "carol");
        type(login, R.id.password_textfield, "pw3");
        click(login, R.id.submit_button);
        assertEquals(login.getString(R.string.email_must_be_filled_cn), nextAlert());
        type(login, R.id.email_textfield, "carol@example.com");
        click(login, R.id.submit_button);
        String id = uidFor(1);
        assertTrue(login.isFinishing());
        // The same credentials must log in on the server to the uid the game was told.
        assertEquals(id, loginOnServer("carol", "pw3"));
    }

    @Test
    public void forgotPasswordSendsTheResetForAKnownEmailOnly() throws Exception {
        register("dave", "pw4", "dave@example.com");
        LoginActivity login = loginScreen(1);
        click(login, R.id.btn_forgot_password);
        type(login, R.id.email_textfield, "nobody@example.com");
        click(login, R.id.submit_button);
        assertEquals("该邮箱未注册", nextAlert());
        assertNotNull("the form stays for a correction", login.findViewById(R.id.email_textfield));
        type(login, R.id.email_textfield, "dave@example.com");
        click(login, R.id.submit_button);
        assertEquals("重置密码邮件已发送，请查收邮箱", nextAlert());
        assertEquals("dave@example.com", last("/v2.3/user/password/forgot").getString("email"));
        assertNull(login.findViewById(R.id.email_textfield));
        assertNotNull("back on the login channel", login.findViewById(R.id.login_button));
        assertNull(answerFor(1));
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndTellsTheGame() throws Exception {
        String id = register("erin", "pw5", "erin@example.com");
        loginWithPassword("erin", "pw5", 1);
        // The session token is read from the "garvitia_session" preferences, so the test can check
        // that the server accepts it before logout and refuses it after.
        String token = app().getSharedPreferences("garvitia_session", 0).getString("last_token", "");
        assertTrue(serverAnswers("/v2.3/user/read", "i=" + id + "&t=" + token));
        // Entering a role makes this logout send one onLogout message. The second logout at the
        // end, with no role entered since, must not add another.
        activity.reportRoleInfo("strOper=eRoleEnterServer&nServerID=1&strServerName=s1&nRoleID=7&strRoleName=r"
                + "&nRoleLevel=1&nMoneyNum=0&nProfID=1", 2);
        activity.logout("", 3);
        assertEquals(TQSDKError.Succeed, answerFor(3).getInt("err"));
        assertEquals(1, logoutEvents());
        waitUntil("the server ends the session", () -> !serverAnswers("/v2.3/user/read", "i=" + id + "&t=" + token));
        JSONObject form = last("/v2.3/user/logout");
        assertEquals(id, form.getString("i"));
        assertEquals(token, form.getString("t"));

        int reads = serverRequests("/v2.3/user/read").size();
        loginScreen(4);
        // The auto-login read after logout must carry an empty token and give no answer.
        waitUntil("the auto-login read", () -> requests("/v2.3/user/read").size() > reads);
        assertEquals("no session left to log in with", "", last("/v2.3/user/read").getString("t"));
        assertNull(answerFor(4));
        activity.logout("", 5);
        assertEquals("no role entered since", 1, logoutEvents());
    }

    @Test
    public void bindAccountTurnsTheGuestIntoAGarvitiaAccount() throws Exception {
        activity.call("cmd=bindAccount", 1);
        assertNull("nothing to bind before a login", nextStarted());
        String guest = loginAsGuest(2);
        activity.call("cmd=bindAccount", 3);
        assertEquals(TQSDKError.Succeed, answerFor(3).getInt("err"));
        BindingActivity bind = launchNext(BindingActivity.class);
        click(bind, R.id.bind_garvitia_button);
        assertEquals(bind.getString(R.string.username_must_be_filled_cn), nextAlert());
        type(bind, R.id.username_textfield, "frank");
        type(bind, R.id.password_textfield, "pw6");
        type(bind, R.id.email_textfield, "frank@example.com");
        click(bind, R.id.bind_garvitia_button);
        assertEquals("账号成功绑定到Indofun", nextAlert());
        assertTrue(bind.isFinishing());
        // Binding keeps the guest's uid, so the new username and password log in to that same
        // account.
        assertEquals(guest, loginOnServer("frank", "pw6"));
    }

    @Test
    public void profileShowsTheAccountAndChecksUpdatesAndPasswordChanges() throws Exception {
        // Opened without a session, the profile shows the insecure-account alert and leaves no
        // loading indicator behind.
        activity.call("cmd=openProfile", 9);
        ProfileActivity signedOut = launchNext(ProfileActivity.class);
        assertEquals(signedOut.getString(R.string.account_insecure_before_update_profile_cn), nextAlert());
        ArrayList<View> loading = new ArrayList<>();
        signedOut.getWindow().getDecorView().findViewsWithText(loading, signedOut.getString(R.string.loading_word), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue("no loading left without a session", loading.isEmpty());

        String id = register("gina", "pw7", "gina@example.com");
        loginWithPassword("gina", "pw7", 1);
        activity.call("cmd=openProfile", 2);
        ProfileActivity profile = launchNext(ProfileActivity.class);
        waitUntil("the profile read", () -> "gina".equals(text(profile, R.id.username_textfield)));
        assertEquals("gina@example.com", text(profile, R.id.email_textfield));
        // Only the third email passes both checks, so exactly one update request reaches the
        // server.
        String[][] emails = {{"", profile.getString(R.string.email_must_be_filled_cn)},
                {"gina-at-example", profile.getString(R.string.email_is_invalid_cn)},
                {"gina@new.example", profile.getString(R.string.update_profile_successful_cn)}};
        for (String[] c : emails) {
            type(profile, R.id.email_textfield, c[0]);
            click(profile, R.id.submit_button);
            assertEquals(c[1], nextAlert());
        }
        assertEquals(1, serverRequests("/v2.3/user/profile/update").size());
        assertEquals("gina@new.example", last("/v2.3/user/profile/update").getString("email"));

        click(profile, R.id.password_button);
        assertTrue(profile.findViewById(R.id.old_password_textfield).isShown());
        // Each row is old, new and confirm password, then the expected message. Empty fields are
        // checked in field order, then whether the confirmation matches, then the old password on
        // the server. Only the last row changes the password.
        String[][] changes = {{"", "", "", profile.getString(R.string.old_password_must_be_filled_cn)},
                {"pw7", "", "", profile.getString(R.string.new_password_must_be_filled_cn)},
                {"pw7", "pw8", "", profile.getString(R.string.confirm_password_must_be_filled_cn)},
                {"pw7", "pw8", "pw9", profile.getString(R.string.confirm_password_is_incorrect_cn)},
                {"bad", "pw8", "pw8", "旧密码错误"},
                {"pw7", "pw8", "pw8", profile.getString(R.string.change_password_is_successful_cn)}};
        for (String[] c : changes) {
            type(profile, R.id.old_password_textfield, c[0]);
            type(profile, R.id.new_password_textfield, c[1]);
            type(profile, R.id.password_confirm_textfield, c[2]);
            click(profile, R.id.submit_password_button);
            assertEquals(c[3], nextAlert());
        }
        assertEquals(id, loginOnServer("gina", "pw8"));
        click(profile, R.id.x_button);
        assertTrue(profile.isFinishing());
    }

    @Test
    public void userSettingMenuOpensItsFourTargets() throws Exception {
        activity.call("cmd=doUserSetting", 1);
        assertNull("no menu before a login", nextStarted());
        loginAsGuest(2);
        activity.call("cmd=doUserSetting", 3);
        UserSettingActivity menu = launchNext(UserSettingActivity.class);
        click(menu, R.id.button_bind);
        assertEquals(BindingActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(menu, R.id.button_profile);
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(menu, R.id.button_cs);
        assertEquals(PAGES + "cs/" + gameId(), pageOfNextWebview());
        click(menu, R.id.button_event);
        assertEquals(PAGES + "event/" + gameId(), pageOfNextWebview());
        click(menu, R.id.x_button);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void webPagesOpenWithTheirUrls() throws Exception {
        activity.call("cmd=isCustomer", 1);
        WebviewActivity cs = launchNext(WebviewActivity.class);
        assertEquals(PAGES + "cs/" + gameId(), shadowOf((WebView) cs.findViewById(R.id.web_view)).getLastLoadedUrl());
        click(cs, R.id.x_button);
        assertTrue(cs.isFinishing());
        activity.call("cmd=openEula", 2);
        assertEquals(PAGES + "eula/" + gameId(), pageOfNextWebview());
        Garvitia garvitia = Garvitia.getInstance(activity);
        garvitia.openEvent(activity);
        assertEquals(PAGES + "event/" + gameId(), pageOfNextWebview());
        garvitia.openBanner(activity);
        assertEquals(PAGES + "banners/" + gameId(), pageOfNextWebview());
        garvitia.openPaymentHistory(activity);
        assertEquals(PAGES + "history/payments/" + gameId(), pageOfNextWebview());
        garvitia.openNimo(activity);
        assertEquals(PAGES + "tv/" + gameId(), pageOfNextWebview());
        garvitia.showLoadingBar(activity);
        launchNext(LoadingActivity.class);

        // A one-element array lets the lambda record that the popup's callback ran after OK.
        boolean[] called = new boolean[1];
        garvitia.showStatusPopup(activity, "维护中", () -> called[0] = true);
        assertEquals("维护中", text(activity, R.id.popup_text));
        click(activity, R.id.ok_button);
        assertTrue(called[0]);
        assertNull(activity.findViewById(R.id.popup_text));
    }

    @Test
    public void backPressesCloseTheTopScreenOrPopup() throws Exception {
        CfgIsdk.f_login_activity = false;
        activity.login("strAccount=p", 1);
        click(activity, R.id.create_garvitia_button);
        assertNotNull(activity.findViewById(R.id.submit_button));
        activity.onBackPressed();
        assertNull(activity.findViewById(R.id.submit_button));
        assertNotNull("the login channel is back", activity.findViewById(R.id.playnow_login_button));
        activity.onBackPressed();
        assertNull(activity.findViewById(R.id.playnow_login_button));

        activity.login("strAccount=p", 2);
        click(activity, R.id.playnow_login_button);
        waitUntil("the bind popup", () -> activity.findViewById(R.id.bind_later_button) != null);
        // A back press on the guest bind popup closes both the popup and the channel, and the
        // guest login is still reported.
        activity.onBackPressed();
        assertNull(activity.findViewById(R.id.bind_later_button));
        assertNull(activity.findViewById(R.id.playnow_login_button));
        assertFalse(uidFor(2).isEmpty());

        activity.call("cmd=isCustomer", 3);
        assertNotNull(activity.findViewById(R.id.web_view));
        activity.onBackPressed();
        assertNull(activity.findViewById(R.id.web_view));

        boolean[] called = new boolean[1];
        // A back press on the status popup runs its callback just as OK does.
        Garvitia.getInstance(activity).showStatusPopup(activity, "维护中", () -> called[0] = true);
        activity.onBackPressed();
        assertTrue(called[0]);
        assertNull(activity.findViewById(R.id.popup_text));
    }

    // ------------------------------------------------------------------ helpers

    private LoginActivity loginScreen(int pfn) {
        // The call number pfn is what answerFor and uidFor later use to find this login's answer.
        activity.login("strAccount=p", pfn);
        return launchNext(LoginActivity.class);
    }

    private String loginWithPassword(String user, String password, int pfn) throws Exception {
        LoginActivity login = loginScreen(pfn);
        type(login, R.id.username_textfield, user);
        type(login, R.id.password_textfield, password);
        click(login, R.id.login_button);
        return uidFor(pfn);
    }

    /**
     * Picks bind later on the popup so the login is reported without opening BindingActivity.
     */
    private String loginAsGuest(int pfn) throws Exception {
        LoginActivity login = loginScreen(pfn);
        click(login, R.id.playnow_login_button);
        waitUntil("the bind popup", () -> login.findViewById(R.id.bind_later_button) != null);
        click(login, R.id.bind_later_button);
        return uidFor(pfn);
    }

    /**
     * Registers through the server's API and returns the new account's Id from its data object.
     */
    private static String register(String user, String password, String email) throws Exception {
        JSONObject o = new JSONObject(post("/v2.3/user/register", "username=" + user + "&password=" + password + "&email=" + email));
        return o.getJSONObject("data").getString("Id");
    }

    /**
     * The whole response is the failure message if "s" isn't 1.
     */
    private static String loginOnServer(String user, String password) throws Exception {
        JSONObject o = new JSONObject(post("/v2.3/user/login", "username=" + user + "&password=" + password));
        assertEquals(o.toString(), 1, o.getInt("s"));
        return o.getJSONObject("data").getString("Id");
    }

    /**
     * Any exception becomes an AssertionError so the helper works inside waitUntil lambdas; it
     * returns true only for "s" equal to 1.
     */
    private static boolean serverAnswers(String path, String form) {
        try {
            return new JSONObject(post(path, form)).getInt("s") == 1;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<JSONObject> requests(String path) {
        try {
            return serverRequests(path);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The form of the last request the server got on the path. */
    private static JSONObject last(String path) throws Exception {
        List<JSONObject> all = requests(path);
        assertFalse("no request on " + path, all.isEmpty());
        return all.get(all.size() - 1).getJSONObject("form");
    }

    private static void type(Activity host, int id, String value) {
        ((EditText) host.findViewById(id)).setText(value);
    }

    private static String text(Activity host, int id) {
        return ((TextView) host.findViewById(id)).getText().toString();
    }

    private static String gameId() {
        return app().getString(R.string.game_id);
    }

    private static Intent awaitStarted() {
        // The one-element array carries the intent out of the lambda. Polling nextStarted loses
        // nothing, because only a non-null intent ends the wait.
        Intent[] next = new Intent[1];
        waitUntil("a started activity", () -> (next[0] = nextStarted()) != null);
        return next[0];
    }

    /** The message of the AlertActivity the SDK starts next. */
    private static String nextAlert() {
        Intent alert = awaitStarted();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        return alert.getStringExtra("extra");
    }

    private static String pageOfNextWebview() {
        Intent page = awaitStarted();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        return page.getStringExtra("url");
    }

    /** Waits for the game's login answer and returns strLoginUID after checking it succeeded. */
    private static String uidFor(int pfn) throws Exception {
        // answerFor's checked exception is wrapped so it can be thrown from the waitUntil lambda.
        // A failed answer fails with its full JSON as the message.
        JSONObject[] answer = new JSONObject[1];
        waitUntil("the game's answer " + pfn, () -> {
            try {
                return (answer[0] = answerFor(pfn)) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(answer[0].toString(), TQSDKError.Succeed, answer[0].getInt("err"));
        return answer[0].getJSONObject("parms").getString("strLoginUID");
    }

    private static int logoutEvents() {
        // Counts only exact onLogout notify messages, so the total rises once for each logout that
        // sent one.
        int n = 0;
        for (String m : unityMessages()) {
            n += m.equals(TQUnityContext.UNITY_EVT_NOTIFY + " onLogout") ? 1 : 0;
        }
        return n;
    }
}
