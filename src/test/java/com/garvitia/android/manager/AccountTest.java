/*
 * Drives the account manager and the game's entry points end to end against a test HTTP server.
 * Each test checks what a call hands its listener and which form fields reach which host. Most
 * tests go through call, which starts a request with a fresh Result and blocks until its listener
 * has fired at least once. Result counts callbacks, so a test can also prove that an answer
 * arrived exactly once and on the main thread. configure puts fixed API and log bases into the
 * server's config, and later requests are checked against those hosts. settle waits for the HTTP
 * client to drain and the main looper to idle, for cases where the right outcome is that nothing
 * is delivered.
 */
package com.garvitia.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;

import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.manager.listener.RequestListener;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.model.Account;
import com.solvarex.play.TQSDKError;
import com.solvarex.play.TQUnityContext;
import com.solvarex.sdk.GetTargetGid;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import custom.LoginActivity;
import okhttp3.OkHttpClient;
import testsupport.GameTestCase;

public class AccountTest extends GameTestCase {
    private static final String API = "sdklogin.vendor-one.example";
    private static final String LOG = "recharge.vendor-two.example";
    /**
     * Only the failing-answers test starts this loopback server, and stopOwnServer stops it after
     * each test so its port does not outlive that test.
     */
    private HttpServer own;

    @Override
    protected void configure() throws Exception {
        // The base set-up runs first, then these three values go into the server's config answer,
        // which the first test reads back from the stored prefs.
        super.configure();
        serverConfig("api_url", "http://" + API);
        serverConfig("log_url", "http://" + LOG);
        serverConfig("msg_root_access", "t3-root");
    }

    @After
    public void stopOwnServer() {
        // Null in every test but one, hence the check.
        if (own != null) {
            own.stop(0);
        }
    }

    /** Collects what a LoginListener / RequestListener heard. */
    static final class Result implements LoginListener, RequestListener {
        /**
         * Number of callbacks received; call returns once this leaves zero, and a test that still
         * sees 1 after more waiting proves there was no second delivery.
         */
        int count;
        /**
         * Code and message of the latest callback; a later callback overwrites them.
         */
        int code;
        String message;
        /**
         * Set only by onLoginComplete, so it stays null for plain requests.
         */
        Account account;
        /**
         * Sticky: once any callback runs off the main looper this stays true, so a single stray
         * background delivery is caught.
         */
        boolean offMain;

        @Override
        public void onLoginComplete(int aCode, String aMessage, Account aAccount) {
            // Delegating keeps count, code, message and offMain in one place, so a login callback
            // is counted once like any other.
            onRequestComplete(aCode, aMessage);
            account = aAccount;
        }

        @Override
        public void onRequestComplete(int aCode, String aMessage) {
            // Using |= rather than = keeps a later main-thread delivery from hiding an earlier
            // off-main one.
            offMain |= Looper.myLooper() != Looper.getMainLooper();
            count++;
            code = aCode;
            message = aMessage;
        }
    }

    private static AccountManager am() {
        return AccountManager.getInstance();
    }

    private static SharedPreferencesManager session() {
        return SharedPreferencesManager.getInstance(app());
    }

    /**
     * Starts one manager call with a fresh Result and blocks until its first callback; callbacks
     * after that still land in the same Result.
     */
    private static Result call(Consumer<Result> aCall) {
        Result r = new Result();
        aCall.accept(r);
        waitUntil("the listener", () -> r.count > 0);
        return r;
    }

    private Account register(String aUser, String aPassword) {
        Result r = call(l -> am().doRegisterGarvitia(activity, aUser, aPassword, aUser + "@example.org", l));
        assertEquals(r.message, 1, r.code);
        return r.account;
    }

    /**
     * Wraps serverRequests so it can run inside a waitUntil condition, which cannot throw checked
     * exceptions.
     */
    private static List<JSONObject> sent(String aPath) {
        try {
            return serverRequests(aPath);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Same wrapping for answerFor, which gives null while the game has no answer for that request
     * number; the waiting conditions rely on that null.
     */
    private static JSONObject answer(int aPfn) {
        try {
            return answerFor(aPfn);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the form of the newest request to the path, failing with the path in the message
     * when none was sent, so a test checks the call it just made.
     */
    private static JSONObject lastForm(String aPath) throws Exception {
        List<JSONObject> found = serverRequests(aPath);
        assertFalse("no request to " + aPath, found.isEmpty());
        return found.get(found.size() - 1).getJSONObject("form");
    }

    /** Waits until every request of RequestFactory has answered and its answer was delivered. */
    private static void settle() throws Exception {
        // The client field is private, so it is read by reflection; its dispatcher counts both
        // calls in flight and calls waiting for a free slot.
        Field f = RequestFactory.class.getDeclaredField("mOkHttpClient");
        f.setAccessible(true);
        OkHttpClient client = (OkHttpClient) f.get(RequestFactory.getInstance(null));
        // Both counts must be zero, since a queued call has not started yet and would be missed by
        // the running count alone.
        waitUntil("no running request", () -> client.dispatcher().runningCallsCount() == 0
                && client.dispatcher().queuedCallsCount() == 0);
        // Idling after the client drains lets any answer queued for the main looper be delivered
        // before the test looks at it.
        idle();
    }

    @Test
    public void configAtStartIsCachedAndLaterRequestsUseItsBases() throws Exception {
        // The very first config request goes to the built-in host, since no base from the config
        // exists yet.
        assertEquals("api.garvitia.example", serverRequests("/v2.3/config").get(0).getString("host"));
        assertEquals("http://" + API, pref("api9977d3url"));
        assertEquals("http://" + LOG, pref("log7838d88url"));
        assertEquals("t3-root", pref("msg_root654access"));
        assertEquals("1", pref("is_autologin2112"));

        Result guest = call(l -> am().doPlayNowLogin(activity, l));
        assertEquals(1, guest.code);
        // Later requests use the cached bases: the guest registration goes to the API host and the
        // device log goes to the log host.
        assertEquals(API, serverRequests("/v2.3/user/playnow/register").get(0).getString("host"));
        // The device log may still be in flight when the login answer arrives, so it is waited for
        // separately.
        waitUntil("the device log", () -> !sent("/v2.3/log/device").isEmpty());
        JSONObject log = serverRequests("/v2.3/log/device").get(0);
        assertEquals(LOG, log.getString("host"));
        assertEquals(guest.account.getId(), log.getJSONObject("form").getString("i"));
    }

    @Test
    public void registerAndLoginStoreTheSession() throws Exception {
        Account created = register("alice", "pw1");
        JSONObject form = lastForm("/v2.3/user/register");
        assertEquals("alice", form.getString("username"));
        assertEquals("pw1", form.getString("password"));
        assertEquals("alice@example.org", form.getString("email"));
        // Besides the entered values, the form carries the game id 1429 in g and the game's key in
        // s.
        assertEquals("1429", form.getString("g"));
        assertEquals("tq-sdk-key-1429", form.getString("s"));

        // Clearing the session and the stored password makes the login below the only source of
        // the values checked afterwards.
        session().clearSession();
        session().setLastPassword("");
        Result in = call(l -> am().doLogin(activity, "alice", "pw1", l));
        assertEquals(1, in.code);
        assertEquals(created.getId(), in.account.getId());
        // A successful login writes id, token, name and password into the stored session and marks
        // the user as not a guest.
        assertEquals(in.account.getId(), session().getLastUserId());
        assertEquals(in.account.getToken(), session().getLastToken());
        assertFalse(in.account.getToken().isEmpty());
        assertEquals("alice", session().getLastUsername());
        assertEquals("pw1", session().getLastPassword());
        assertFalse(session().isLastUserPlayNow());
    }

    @Test
    public void wrongPasswordGivesTheServersMessageAndKeepsTheSession() throws Exception {
        Account alice = register("alice", "pw1");
        // With a wrong password the code is -1, the message is the server's text unchanged and the
        // account is null.
        Result r = call(l -> am().doLogin(activity, "alice", "nope", l));
        assertEquals(-1, r.code);
        assertEquals("密码错误", r.message);
        assertNull(r.account);
        // The failed login leaves the session from registration in place.
        assertEquals(alice.getToken(), session().getLastToken());
        assertEquals("pw1", session().getLastPassword());
    }

    @Test
    public void guestPlayNowIsCreatedOnceAndFoundAgain() throws Exception {
        Result first = call(l -> am().doPlayNowLogin(activity, l));
        assertEquals(1, first.code);
        assertEquals(1, first.account.getIsPlayNow());
        assertTrue(session().isLastUserPlayNow());
        assertEquals(first.account.getId(), session().getLastPlayNowUserId());

        // The second play-now call reuses the stored guest: only one registration is ever sent,
        // and the guest is found by reading the user with the stored id and token.
        Result again = call(l -> am().doPlayNowLogin(activity, l));
        assertEquals(1, again.code);
        assertEquals(first.account.getId(), again.account.getId());
        assertEquals(1, serverRequests("/v2.3/user/playnow/register").size());
        JSONObject read = lastForm("/v2.3/user/playnow/read");
        assertEquals(first.account.getId(), read.getString("i"));
        assertEquals(first.account.getToken(), read.getString("t"));
    }

    @Test
    public void guestBoundToAGarvitiaAccountLogsInWithIt() throws Exception {
        Account guest = call(l -> am().doPlayNowLogin(activity, l)).account;
        // Binding turns the current guest into a named account: the bind form carries the guest's
        // id, and the session switches to the new name and password.
        Result bind = call(l -> am().doBindWithGarvitia(activity, "bob", "pw2", "bob@example.org", l));
        assertEquals(bind.message, 1, bind.code);
        assertEquals(guest.getId(), lastForm("/v2.3/user/bind/garvitia").getString("i"));
        assertFalse(session().isLastUserPlayNow());
        assertEquals("bob", session().getLastUsername());
        assertEquals("pw2", session().getLastPassword());

        // Logging in with the bound name yields the guest's id, no longer flagged as a guest.
        Result in = call(l -> am().doLogin(activity, "bob", "pw2", l));
        assertEquals(guest.getId(), in.account.getId());
        assertEquals(0, in.account.getIsPlayNow());
    }

    @Test
    public void changePasswordChecksTheOldOneAndStoresTheNewOne() throws Exception {
        register("carol", "old");
        // A wrong old password is refused with the server's message, and the stored password is
        // not touched.
        Result wrong = call(l -> am().doChangePassword(activity, "bad", "new", l));
        assertEquals(-1, wrong.code);
        assertEquals("旧密码错误", wrong.message);
        assertEquals("old", session().getLastPassword());

        Result ok = call(l -> am().doChangePassword(activity, "old", "new", l));
        assertEquals(1, ok.code);
        // A count of 1 shows the success was delivered once; the new password is then stored and
        // works for a fresh login.
        assertEquals(1, ok.count);
        assertEquals("new", session().getLastPassword());
        assertEquals(1, call(l -> am().doLogin(activity, "carol", "new", l)).code);
    }

    @Test
    public void updatedProfileLandsInTheServerFieldsByPositionAndReadsBack() throws Exception {
        register("dave", "pw");
        // The eight values are passed by position, and the loop checks that each one reached the
        // form field for that position, for instance the fourth value, male, in gender.
        Result r = call(l -> am().doUpdateProfile(activity, "Dave Full", "dave@mail.example", "0812",
                "male", "Jakarta", "1990-02-03", "2", "blue", l));
        assertEquals(r.message, 1, r.code);
        JSONObject form = lastForm("/v2.3/user/profile/update");
        String[][] expected = {{"name", "Dave Full"}, {"email", "dave@mail.example"}, {"phone", "0812"},
                {"gender", "male"}, {"city", "Jakarta"}, {"birthdate", "1990-02-03"}, {"question", "2"}, {"answer", "blue"}};
        for (String[] e : expected) {
            assertEquals(e[0], e[1], form.getString(e[0]));
        }

        // Reading the user back shows where each field lands in Account; the city comes back
        // through getCountry.
        Account read = call(l -> am().doReadUserData(activity, l)).account;
        assertEquals("dave", read.getUsername());
        assertEquals("Dave Full", read.getName());
        assertEquals("dave@mail.example", read.getEmail());
        assertEquals("0812", read.getPhoneNumber());
        assertEquals("Jakarta", read.getCountry());
        assertEquals("1990-02-03", read.getBirthdate());
    }

    @Test
    public void forgotPasswordReportsSentOrTheServersRefusal() throws Exception {
        register("eve", "pw");
        // A known email gets code 1 exactly once; an unknown one gets -1 with the server's text.
        Result sent = call(l -> am().doForgotPassword(activity, "eve@example.org", l));
        assertEquals(1, sent.code);
        assertEquals(1, sent.count);
        assertEquals("eve@example.org", lastForm("/v2.3/user/password/forgot").getString("email"));

        Result unknown = call(l -> am().doForgotPassword(activity, "nobody@example.org", l));
        assertEquals(-1, unknown.code);
        assertEquals("该邮箱未注册", unknown.message);
    }

    @Test
    public void logoutInvalidatesTheTokenAtTheServer() throws Exception {
        register("fay", "pw");
        // After logout the old token is refused by the server, so reading the user fails with the
        // session-expired message.
        Result out = call(l -> am().doLogout(activity, l));
        assertEquals(1, out.code);
        assertEquals(1, out.count);

        Result read = call(l -> am().doReadUserData(activity, l));
        assertEquals(-1, read.code);
        assertEquals("登录已失效，请重新登录", read.message);
    }

    @Test
    public void loginScreenLogsInWithTheStoredTokenAndIgnoresAStaleOne() throws Exception {
        Account frank = register("frank", "pw");
        // With a stale token in the session, the login screen checks it with a user read; after
        // that check settles, the game gets no answer and no further screen is started.
        session().setLastToken("stale");
        // The second argument is the request number the answer is filed under, which answerFor
        // reads back.
        activity.login("", 4);
        launchNext(LoginActivity.class);
        waitUntil("the token check", () -> !sent("/v2.3/user/read").isEmpty());
        // settle is needed because the expected outcome is the absence of an answer, which waiting
        // on a condition cannot show.
        settle();
        assertNull(answerFor(4));
        assertNull(nextStarted());

        // With the real token, the same path answers request 5 with success, the user id and the
        // token itself.
        session().setLastToken(frank.getToken());
        activity.login("", 5);
        launchNext(LoginActivity.class);
        waitUntil("the game's login answer", () -> answer(5) != null);
        JSONObject answer = answerFor(5);
        assertEquals(TQSDKError.Succeed, answer.getInt("err"));
        assertEquals(frank.getId(), answer.getJSONObject("parms").getString("strLoginUID"));
        assertEquals("the game server checks the session token", frank.getToken(), answer.getJSONObject("parms").getString("strLoginToken"));
        // The last user read carried the stored id and token, which is how the screen validated
        // them.
        JSONObject read = lastForm("/v2.3/user/read");
        assertEquals(frank.getId(), read.getString("i"));
        assertEquals(frank.getToken(), read.getString("t"));
    }

    @Test
    public void roleCreationIsReportedAndAnIncompleteReportRefused() throws Exception {
        // The role report takes the user id from this pref, so the pref is set to a known value
        // before reporting.
        setPref("game_idCheck6675s2", "100042");
        String role = "strOper=eRoleCreate&nServerID=7&strServerName=Seven&strRoleName=Hero&nRoleLevel=3&nMoneyNum=0&nProfID=1";
        // The first report lacks nRoleID and is refused with ErrorParm under request 12; the
        // second adds nRoleID=r9 and succeeds under request 11.
        activity.reportRoleInfo(role, 12);
        activity.reportRoleInfo(role + "&nRoleID=r9", 11);
        idle();
        assertEquals(TQSDKError.ErrorParm, answerFor(12).getInt("err"));
        assertEquals(TQSDKError.Succeed, answerFor(11).getInt("err"));

        waitUntil("the role report", () -> !sent("/v2.3/user/in-game-character").isEmpty());
        assertEquals(1, serverRequests("/v2.3/user/in-game-character").size());
        JSONObject form = lastForm("/v2.3/user/in-game-character");
        // Each game parameter maps to a short form field: nServerID to si, strServerName to sn,
        // strRoleName to ig, nRoleLevel to lv and nRoleID to ci.
        String[][] expected = {{"g", "1429"}, {"i", "100042"}, {"si", "7"}, {"sn", "Seven"}, {"ig", "Hero"}, {"lv", "3"}, {"ci", "r9"}};
        for (String[] e : expected) {
            assertEquals(e[0], e[1], form.getString(e[0]));
        }
    }

    @Test
    public void pushOpenedGameLogsTheAdAndOpensItsPage() throws Exception {
        // A guest login first gives the push log a user id to send.
        Account guest = call(l -> am().doPlayNowLogin(activity, l)).account;
        Intent push = new Intent(app(), TQUnityContext.class)
                .putExtra("im", "ad-7").putExtra("ia", "http://img.example/a.png").putExtra("url", "promo.example/x");
        // The running game is torn down and rebuilt with the push extras, as if the notification
        // had opened it.
        game.pause().stop().destroy();
        game = Robolectric.buildActivity(TQUnityContext.class, push).setup();
        activity = game.get();

        waitUntil("the push-open log", () -> !sent("/v2.3/log/push-open").isEmpty());
        JSONObject log = serverRequests("/v2.3/log/push-open").get(0);
        assertEquals(LOG, log.getString("host"));
        JSONObject form = log.getJSONObject("form");
        assertEquals("ad-7", form.getString("im"));
        assertEquals("http://img.example/a.png", form.getString("ia"));
        assertEquals(guest.getId(), form.getString("i"));
        assertEquals("1429", form.getString("g"));
        // Every started intent is drained and recorded as its action plus its data, so the check
        // does not depend on their order.
        List<String> opened = new ArrayList<>();
        for (Intent i = nextStarted(); i != null; i = nextStarted()) {
            opened.add(i.getAction() + " " + i.getDataString());
        }
        assertTrue(opened.toString(), opened.contains(Intent.ACTION_VIEW + " http://promo.example/x"));
    }

    @Test
    public void installReferrerBroadcastIsReportedWithTheGameId() throws Exception {
        // The broadcast is limited to the app's own package, so only its receiver gets it.
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app().getPackageName()).putExtra("referrer", "utm_source=t3");
        app().sendBroadcast(referrer);
        idle();
        assertEquals("utm_source=t3", pref("tracker_referrer_x2112"));
        List<JSONObject> found = new ArrayList<>();
        // The list is rebuilt on each poll and keeps only entries whose path field is exactly
        // /v2.3/tracking.
        waitUntil("the referrer report", () -> {
            found.clear();
            for (JSONObject r : sent("/v2.3/tracking")) {
                if (r.optString("path").equals("/v2.3/tracking")) {
                    found.add(r);
                }
            }
            return !found.isEmpty();
        });
        JSONObject form = found.get(0).getJSONObject("form");
        assertEquals("1429", form.getString("g"));
        assertEquals("utm_source=t3", form.getString("tracker"));
    }

    @Test
    public void vendorHostsGetTheSdkStartAndAnswerTheChannelTriple() throws Exception {
        // The start report carries the game id, status 1 and the package name.
        waitUntil("the SDK start report", () -> !sent("/sdk.xl").isEmpty());
        JSONObject start = lastForm("/sdk.xl");
        assertEquals("1429", start.getString("gid"));
        assertEquals("1", start.getString("status"));
        assertEquals(app().getPackageName(), start.getString("package"));

        AtomicReference<String> triple = new AtomicReference<>();
        // The callback gets a pipe-separated triple; with game id 1429 and last argument 88, the
        // answer is 0|1429|88.
        GetTargetGid.getChannelOP("1429", "2", "88", triple::set);
        waitUntil("the channel answer", () -> triple.get() != null);
        assertEquals("0|1429|88", triple.get());

        AtomicReference<String> refused = new AtomicReference<>();
        // Requests are counted from here, so earlier ones do not skew the total.
        int before = sent("/game/getTargetGid.xl").size();
        GetTargetGid.getChannelOP("", "2", "88", refused::set);
        waitUntil("the answer after a refusing status", () -> refused.get() != null);
        // An empty game id gets 3|0|0, and four requests for it were sent before that answer.
        assertEquals("3|0|0", refused.get());
        assertEquals(4, sent("/game/getTargetGid.xl").size() - before);
    }

    @Test
    public void failedAnswersReachTheListenerOnceWithTheirMessage() throws Exception {
        AtomicReference<Object[]> reply = new AtomicReference<>();
        // A loopback server on a free port replays whatever status and body the current case
        // holds.
        own = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        own.createContext("/", ex -> {
            byte[] body = ((String) reply.get()[1]).getBytes(StandardCharsets.UTF_8);
            // An empty body is sent with length -1, which tells HttpServer there is no body at
            // all.
            ex.sendResponseHeaders((Integer) reply.get()[0], body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        own.start();
        // Pointing the cached API base at the local server sends the login requests there.
        setPref("api9977d3url", "http://localhost:" + own.getAddress().getPort());
        // Each case is a status, a body and the expected message: an empty 200, a 503, and a 200
        // whose body is not JSON each give their own text.
        Object[][] cases = {{200, "", "服务器无响应，请稍后再试"}, {503, "{\"s\":1}", "服务器繁忙，请稍后再试 (503)"},
                {200, "<html>busy</html>", "网络连接失败，请稍后再试"}};
        for (Object[] c : cases) {
            reply.set(c);
            Result r = call(l -> am().doLogin(activity, "gus", "pw", l));
            assertEquals(-1, r.code);
            assertEquals(c[2], r.message);
        }

        // Names under .invalid never resolve, so the request fails before any answer.
        setPref("api9977d3url", "http://unreachable.invalid");
        Result down = call(l -> am().doForgotPassword(activity, "gus@example.org", l));
        // settle lets any extra delivery happen before count and offMain are checked; the failure
        // must arrive once and on the main thread.
        settle();
        assertEquals(1, down.count);
        assertFalse(down.offMain);
        assertEquals(-1, down.code);
        assertEquals("网络连接失败，请检查网络后重试", down.message);
    }
}
