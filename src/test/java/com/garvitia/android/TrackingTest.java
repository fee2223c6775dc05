/*
 * Robolectric tests that drive the SDK through the game activity and check what reaches Facebook's
 * AppEventsLogger, Kochava's Tracker, the test server and the screens it starts. configure adds
 * server settings chosen by the running test's name, resets TrackerApp's static state and clears
 * the recorded Facebook and Kochava events, so each test counts from zero. Each test calls the SDK
 * directly or through the activity with a call number, then reads the results through the helpers
 * at the end. trackingForm and requests read the server's recorded requests, answer reads the
 * game's reply for a call number, and alertMessage opens the next AlertActivity and checks that
 * its text matches its extra.
 */
package com.garvitia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.HandlerThread;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.share.widget.ShareDialog;
import com.kochava.base.Tracker;
import com.solvarex.play.TQSDKError;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import custom.AlertActivity;
import custom.BindingActivity;
import custom.CfgIsdk;
import custom.LoginActivity;
import custom.ProfileActivity;
import custom.ServiceTimeReport;
import custom.TrackerApp;
import custom.TrackerOption;
import custom.WebApi;
import custom.WebviewActivity;
import testsupport.GameTestCase;

public class TrackingTest extends GameTestCase {
    /**
     * The rule exposes the running test's method name, so configure can pick that test's server
     * settings before the test body runs.
     */
    @Rule
    public TestName name = new TestName();

    @Override
    protected void configure() throws Exception {
        super.configure();
        // Settings are keyed by exact method name, so renaming one of these tests drops it into
        // default and silently loses its settings.
        switch (name.getMethodName()) {
            // All three tracking switches at "0" is what storedZeroSwitchesBlockTracking needs to
            // see no events, no play-time buckets and no report service.
            case "storedZeroSwitchesBlockTracking":
                serverConfig("is_tracking_event_time", "0");
                serverConfig("is_tracking_purchase_time", "0");
                serverConfig("is_tracking_time", "0");
                break;
            case "deviceChecksRefuseLoginWithTheirMessage":
                serverConfig("sku_lists", "");  // a config with no SKU list still stores its switches
                serverConfig("is_emulator_access", "0");
                serverConfig("is_broadband_access", "0");
                serverConfig("is_developer_option_access", "0");
                serverConfig("msg_emulator_access", "emulator refused");
                serverConfig("msg_developer_option_access", "developer options refused");
                break;
            // rootSwitchRefusesARootedDevice only sees the refusal message when the root switch is
            // "0" and the host has an su file on its PATH.
            case "rootSwitchRefusesARootedDevice":
                serverConfig("is_root_access", "0");
                serverConfig("msg_root_access", "root refused");
                break;
            default:
                break;
        }
        // Resetting these statics leaves the tracker uninitialized at the start of every test;
        // trackingReachesFacebookKochavaAndTheServer relies on this for the toasts from its first
        // two calls.
        TrackerApp.isInit = false;
        TrackerApp.AppEventsLogger_ = null;
        // Clearing both recorders makes the "last event" and size checks in the tests refer to
        // this test's events only.
        AppEventsLogger.LOGGED_EVENTS.clear();
        Tracker.sentEvents.clear();
    }

    @Test
    public void floatingButtonAfterLoginOpensItsTargetsAndLogoutRemovesIt() throws Exception {
        // The account is registered on the server directly, so the login screen below signs in to
        // an existing account.
        post("/v2.3/user/register", "username=floaty&password=pw12345");
        activity.login("", 5);
        LoginActivity login = launchNext(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username_textfield)).setText("floaty");
        ((EditText) login.findViewById(R.id.password_textfield)).setText("pw12345");
        click(login, R.id.btn_login);
        // The floating button is only looked for once the game has an answer for call 5.
        waitUntil("the login answer", () -> answer(5) != null);

        View button = activity.findViewById(R.id.floating_action_button);
        assertNotNull(button);
        Resources res = activity.getResources();
        int size = res.getDimensionPixelSize(R.dimen.action_button_size);
        int margin = res.getDimensionPixelSize(R.dimen.fab_margin);
        // config floating_x 0, floating_y 200 (clamped to 100): bottom-left corner, inside the margin
        FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) button.getLayoutParams();
        // Left is exactly one margin, and top is the screen height minus the button size minus the
        // margin. For example, height 1920, size 144 and margin 48 give a top of 1728, which is
        // the lowest spot inside the margin.
        assertEquals(margin, place.leftMargin);
        assertEquals(height(res.getConfiguration()) - size - margin, place.topMargin);
        // Swapping the width and height in dp acts as a rotation; the top margin must then be
        // computed again from the new height.
        Configuration turned = new Configuration(res.getConfiguration());
        turned.screenWidthDp = res.getConfiguration().screenHeightDp;
        turned.screenHeightDp = res.getConfiguration().screenWidthDp;
        game.configurationChange(turned);
        place = (FrameLayout.LayoutParams) button.getLayoutParams();
        assertEquals(height(turned) - size - margin, place.topMargin);

        String gameId = res.getString(R.string.game_id);
        int[] targets = {R.id.floating_button_bind, R.id.floating_button_profile, R.id.floating_button_cs, R.id.floating_button_event};
        String[] opened = {BindingActivity.class.getName(), ProfileActivity.class.getName(),
                "v2.3/url/cs/" + gameId, "v2.3/url/event/" + gameId};
        // This drains every activity started so far, so each nextStarted in the loop returns only
        // what that menu click opened.
        while (nextStarted() != null) {
        }
        // The first two targets open native screens, checked by class name. The last two open
        // WebviewActivity with a url ending in the page path plus the game id.
        for (int i = 0; i < targets.length; i++) {
            button.performClick();
            click(activity, targets[i]);
            assertNull("the menu closes", activity.findViewById(R.id.floating_action_menu));
            Intent started = nextStarted();
            assertNotNull(opened[i], started);
            if (i < 2) {
                assertEquals(opened[i], started.getComponent().getClassName());
            } else {
                assertEquals(WebviewActivity.class.getName(), started.getComponent().getClassName());
                assertTrue(started.getStringExtra("url"), started.getStringExtra("url").endsWith(opened[i]));
            }
        }
        // A back press with the menu open only closes the menu; the activity must not start
        // finishing.
        button.performClick();
        activity.onBackPressed();
        assertNull("back closes the menu", activity.findViewById(R.id.floating_action_menu));
        assertFalse(activity.isFinishing());

        // The logout gets call number 6. idle runs before the check, and after it the floating
        // button must be gone from the view tree.
        activity.logout("", 6);
        idle();
        assertNull(activity.findViewById(R.id.floating_action_button));
    }

    @Test
    public void trackingReachesFacebookKochavaAndTheServer() throws Exception {
        // These calls come before trackerInit, so each of the two must show a toast with the
        // asserted text and log nothing to Facebook.
        TrackerOption early = TrackerOption.init();
        early.trackingEventFacebook("fb_early", null);
        Garvitia.trackingEvent(activity, early);
        Garvitia.trackingPurchase(activity, early);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("App追踪器未初始化", ShadowToast.getTextOfLatestToast());
        assertTrue(AppEventsLogger.LOGGED_EVENTS.isEmpty());

        // The flag is saved here and put back in finally, so a failing assertion can't leave
        // Kochava switched on for later tests.
        boolean noKochava = CfgIsdk.f_no_kochava;
        CfgIsdk.f_no_kochava = false;
        try {
            // trackerInit must hand the given guid to Kochava's configuration.
            Garvitia.trackerInit(activity, false, "kochava-guid");
            assertEquals("kochava-guid", Tracker.configuration.getAppGuid());

            // TrackerOption has helpers only for Facebook and Kochava events, so the three
            // Garvitia fields are set by hand.
            TrackerOption event = TrackerOption.init();
            event.trackingEventFacebook("fb_mobile_complete_registration", bundle("fb_registration_method", "treg1"));
            event.trackingEventKochava("completed_registration", bundle("registration", "treg1"));
            event.isGarvitia = true;
            event.strEventNameGarvitia = "registration";
            event.BundleGarvitia = bundle("level", "3");
            Garvitia.trackingEvent(activity, event);
            AppEventsLogger.LoggedEvent fb = lastFacebook();
            assertEquals("fb_mobile_complete_registration", fb.eventName);
            assertEquals("treg1", fb.parameters.getString("fb_registration_method"));
            Tracker.Event kochava = Tracker.sentEvents.get(Tracker.sentEvents.size() - 1);
            assertEquals("completed_registration", kochava.getEventName());
            assertEquals("treg1", kochava.getCustom().get("registration"));
            // The bundle is flattened into the server form, so "level" arrives as its own field
            // next to event_name.
            JSONObject form = trackingForm(1);
            assertEquals("registration", form.getString("event_name"));
            assertEquals("3", form.getString("level"));

            // There is no purchase helper, so every is* flag, name, item, currency and price is
            // set directly, with the same values for all three trackers.
            TrackerOption purchase = TrackerOption.init();
            purchase.isFacebook = purchase.isKochava = purchase.isGarvitia = true;
            purchase.strEventNameFB = "fb_mobile_purchase";
            purchase.strEventNameKochava = purchase.strEventNameGarvitia = "purchase";
            purchase.strItemNameFB = purchase.strItemNameKochava = purchase.strItemNameGarvitia = "Helmet";
            purchase.strCurencyFB = purchase.strCurencyKochava = purchase.strCurencyGarvitia = "USD";
            purchase.dblPriceFB = purchase.dblPriceKochava = purchase.dblPriceGarvitia = 9.9;
            Garvitia.trackingPurchase(activity, purchase);
            fb = lastFacebook();
            assertEquals("fb_mobile_purchase", fb.eventName);
            // Facebook gets the price as valueToSum, the currency as fb_currency and the item name
            // as fb_content_id.
            assertEquals(9.9, fb.valueToSum, 0);
            assertEquals("USD", fb.parameters.getString("fb_currency"));
            assertEquals("Helmet", fb.parameters.getString("fb_content_id"));
            kochava = Tracker.sentEvents.get(Tracker.sentEvents.size() - 1);
            assertEquals("purchase", kochava.getEventName());
            assertEquals("Helmet", kochava.getName());
            assertEquals(9.9, kochava.getPrice(), 0);
            assertEquals("USD", kochava.getCurrency());
            form = trackingForm(2);
            assertEquals("purchase", form.getString("type"));
            assertEquals("Helmet", form.getString("item_name"));
            // The server form carries the price as the string "9.9", not as a number.
            assertEquals("9.9", form.getString("price"));
            assertEquals("USD", form.getString("currency"));

            // A stored "0" for the Kochava payment key must block the next purchase for Kochava
            // only. Kochava's count stays the same while Facebook gets one more event.
            setPref("is_trackings67373payment_kochava", "0");
            int kochavaCount = Tracker.sentEvents.size();
            int fbCount = AppEventsLogger.LOGGED_EVENTS.size();
            Garvitia.trackingPurchase(activity, purchase);
            assertEquals("the stored Kochava switch blocks Kochava only", kochavaCount, Tracker.sentEvents.size());
            assertEquals(fbCount + 1, AppEventsLogger.LOGGED_EVENTS.size());
        } finally {
            CfgIsdk.f_no_kochava = noKochava;
        }
    }

    @Test
    public void playTimeBucketsFillAndTheServiceReportsThem() throws Exception {
        // doTrackingUserTime must reset all four stored buckets to "[]" and start
        // ServiceTimeReport.
        Garvitia.doTrackingUserTime(activity);
        for (String bucket : new String[]{"cr3244ff", "des3244ff", "ps244ff", "res3244ff"}) {
            assertEquals("[]", pref(bucket));
        }
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(ServiceTimeReport.class.getName(), service.getComponent().getClassName());

        // One pause and resume adds one [start, end] pair to each of two buckets. The resume pair
        // starts at the exact time the pause pair ended.
        game.pause().resume();
        JSONArray pause = new JSONArray(pref("ps244ff")).getJSONArray(0);
        JSONArray resume = new JSONArray(pref("res3244ff")).getJSONArray(0);
        assertTrue(pause.getLong(0) <= pause.getLong(1));
        assertEquals("each interval starts where the last ended", pause.getLong(1), resume.getLong(0));

        // doTimeTracking(null) must still send a time request, with an empty form.
        WebApi.init().doTimeTracking(null);
        waitUntil("a report with no details", () -> !requests("v2.3/tracking/time").isEmpty());
        assertEquals(0, requests("v2.3/tracking/time").get(0).getJSONObject("form").length());
        WebApi.init().doClickTracking(null);

        // QuickReport is used so the report is sent within 100 ms. setJSONArrayTime("") must
        // return a one-entry array, which means an empty stored list starts fresh.
        ServiceTimeReport report = Robolectric.buildService(QuickReport.class).create().get();
        assertEquals("an empty list starts anew", 1, new JSONArray(report.setJSONArrayTime("")).length());
        try {
            // The second time request is the service's report. Each interval is sent as
            // "start,end"; for example, the pause pair [1000, 1500] becomes "1000,1500".
            waitUntil("a play-time report", () -> requests("v2.3/tracking/time").size() > 1);
            JSONObject form = requests("v2.3/tracking/time").get(1).getJSONObject("form");
            assertEquals(pause.getLong(0) + "," + pause.getLong(1), form.getString("p"));
            assertEquals(resume.getLong(0) + "," + resume.getLong(1), form.getString("r"));
            assertEquals("", form.getString("c"));
            assertEquals("0", form.getString("first_install"));
            assertEquals(activity.getString(R.string.game_id), form.getString("g"));
        } finally {
            // Cleanup sets a stored value and stops each HandlerThread named ServiceTimeReport*,
            // waiting up to 5 seconds per thread, so the service's thread can't run into later
            // tests.
            setPref("tr333dfg3", "1");
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof HandlerThread && t.getName().startsWith("ServiceTimeReport")) {
                    ((HandlerThread) t).quit();
                    t.join(5000);
                }
            }
        }
    }

    @Test
    public void storedZeroSwitchesBlockTracking() throws Exception {
        // trackerInit runs first, so the missing Facebook events and toasts can only come from the
        // zero switches set in configure.
        Garvitia.trackerInit(activity, false, "kochava-guid");
        int fbCount = AppEventsLogger.LOGGED_EVENTS.size();
        TrackerOption option = TrackerOption.init();
        option.trackingEventFacebook("fb_blocked", null);
        option.isGarvitia = true;
        option.strEventNameGarvitia = "blocked";
        Garvitia.trackingEvent(activity, option);
        Garvitia.trackingPurchase(activity, option);
        assertEquals(fbCount, AppEventsLogger.LOGGED_EVENTS.size());
        assertEquals(0, ShadowToast.shownToastCount());

        // With the time switch at "0", no bucket is written and no service starts. Even a hand-set
        // "[]" bucket gets no interval from a pause and resume.
        Garvitia.doTrackingUserTime(activity);
        assertEquals("", pref("ps244ff"));
        assertNull(shadowOf(app()).getNextStartedService());
        setPref("ps244ff", "[]");
        game.pause().resume();
        assertEquals("[]", pref("ps244ff"));
        assertTrue(serverRequests("v2.3/tracking/event").isEmpty());
    }

    @Test
    public void deviceChecksRefuseLoginWithTheirMessage() throws Exception {
        // A fingerprint with no emulator markers, shared by the rows that test the other checks.
        String phone = "acme/phone/phone:15/AP3A/1:user/release-keys";
        // {fingerprint, radio, developer options, expected message or null for the login screen}
        String[][] devices = {
                {"generic/sdk_gphone64/emu:15/AP3A/1:user/release-keys", "1.0", "0", "emulator refused"},
                {phone, null, "0", "当前设备无法登录"},
                {phone, "1.0", "1", "developer options refused"},
                {"generic/sdk_gphone64/emu:15/AP3A/1:user/release-keys", "1.0", "1", "developer options refused"},
                {phone, "1.0", "0", null}};
        // Row two expects a missing radio version to give the fixed message instead of a
        // configured one. Row four expects the developer-options message when an emulator
        // fingerprint and developer options are both present. Only the last row may reach the
        // login screen.
        for (String[] d : devices) {
            ShadowBuild.setFingerprint(d[0]);
            ShadowBuild.setRadioVersion(d[1]);
            // Developer options are set through the secure setting that the check reads, as 0 or 1
            // from the row.
            Settings.Secure.putInt(activity.getContentResolver(), "development_settings_enabled", Integer.parseInt(d[2]));
            activity.login("", 11);
            idle();
            if (d[3] == null) {
                launchNext(LoginActivity.class);
            } else {
                assertEquals(d[3], alertMessage());
            }
            // A refused login must start no other activity after its alert.
            assertNull(nextStarted());
        }
    }

    @Test
    public void rootSwitchRefusesARootedDevice() throws Exception {
        // The expected result depends on the host: refusal only if some PATH directory holds an
        // "su" file.
        boolean suOnPath = false;
        for (String dir : System.getenv("PATH").split(":")) {
            suOnPath |= new File(dir, "su").exists();
        }
        activity.login("", 12);
        idle();
        if (suOnPath) {
            assertEquals("root refused", alertMessage());
        } else {
            launchNext(LoginActivity.class);
        }
    }

    @Test
    public void shareFacebookCallSharesTheFile() throws Exception {
        // The share reads Download/images.jpg under external storage, so the file and its folder
        // are created first.
        File image = new File(Environment.getExternalStorageDirectory(), "Download/images.jpg");
        assertTrue(image.getParentFile().mkdirs() || image.getParentFile().isDirectory());
        assertTrue(image.createNewFile() || image.isFile());
        // A successful share answers Succeed and starts the share intent with the file's uri
        // first, then a permission request.
        activity.call("cmd=shareFacebook", 9);
        idle();
        assertEquals(TQSDKError.Succeed, answer(9).getInt("err"));
        Intent share = nextStarted();
        assertEquals(ShareDialog.ACTION_SHARE, share.getAction());
        List<Uri> uris = share.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTO_URIS);
        assertEquals(Uri.fromFile(image), uris.get(0));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());

        // With activity checking on, Robolectric's shadow can't resolve the share intent, and the
        // SDK must show the unavailable alert.
        shadowOf(app()).checkActivities(true);
        activity.call("cmd=shareFacebook", 9);
        idle();
        assertEquals(activity.getString(R.string.social_share_unavailable_cn), alertMessage());
        shadowOf(app()).checkActivities(false);

        // Once the file is deleted, the share must show the file-missing alert instead.
        assertTrue(image.delete());
        activity.call("cmd=shareFacebook", 9);
        idle();
        assertEquals(activity.getString(R.string.social_share_file_missing_cn), alertMessage());

        // With write storage denied, the share starts nothing and asks for that permission.
        shadowOf(app()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(image.createNewFile());
        activity.call("cmd=shareFacebook", 9);
        idle();
        assertNull("no share without storage, and no login screen from any share", nextStarted());
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    /** The report service as started, with a short send interval instead of R.string.delaytracking_*. */
    public static class QuickReport extends ServiceTimeReport {
        /**
         * The wrapper answers "100" for the two delay strings and passes every other id to the
         * real resources.
         */
        @Override
        public Resources getResources() {
            final Resources base = super.getResources();
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    boolean delay = id == R.string.delaytracking_send || id == R.string.delaytracking_write;
                    return delay ? "100" : base.getString(id);
                }
            };
        }
    }

    /**
     * Converts the config's screen height from dp to rounded pixels; for example, 640 dp at
     * density 3.0 gives 1920.
     */
    private static int height(Configuration config) {
        return Math.round(config.screenHeightDp * app().getResources().getDisplayMetrics().density);
    }

    private static Bundle bundle(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    /**
     * Throws IndexOutOfBoundsException if nothing has been logged yet.
     */
    private static AppEventsLogger.LoggedEvent lastFacebook() {
        return AppEventsLogger.LOGGED_EVENTS.get(AppEventsLogger.LOGGED_EVENTS.size() - 1);
    }

    /**
     * Waits until at least count event requests exist and returns the form of the count-th one,
     * counting from 1.
     */
    private static JSONObject trackingForm(int count) throws Exception {
        waitUntil("tracking event " + count, () -> requests("v2.3/tracking/event").size() >= count);
        return requests("v2.3/tracking/event").get(count - 1).getJSONObject("form");
    }

    /**
     * Checked exceptions become AssertionError, so the helper can be called inside waitUntil
     * lambdas.
     */
    private static List<JSONObject> requests(String path) {
        try {
            return serverRequests(path);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Wrapped for the same reason as requests; it returns null while the game has no answer for
     * pfn.
     */
    private static JSONObject answer(int pfn) {
        try {
            return answerFor(pfn);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Launches the next started activity as an AlertActivity and checks that the shown popup text
     * equals the "extra" it was started with.
     */
    private static String alertMessage() {
        AlertActivity alert = launchNext(AlertActivity.class);
        String extra = alert.getIntent().getStringExtra("extra");
        assertEquals(extra, ((TextView) alert.findViewById(R.id.popup_text)).getText().toString());
        return extra;
    }
}
