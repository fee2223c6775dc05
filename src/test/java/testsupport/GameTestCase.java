/*
 * Runs the game for Robolectric tests. Before each test it resets the server at
 * StandinServer.API_HOST, clears the SDK's singletons and the captured UnityPlayer messages, and
 * calls configure(). It then builds TQUnityContext and pumps the main looper until the config
 * answer has written a preference. Tests then drive the activity and use the helpers to pump the
 * looper, take started intents and launch them, and read what the SDK sent to the game. The server
 * helpers use plain HTTP to the same host for reset, config switches and the log of received
 * requests.
 */
package testsupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.solvarex.play.TQUnityContext;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandinServer;

/**
 * Starts the game as the host does (TQApplication, then TQUnityContext) against the stand-in
 * server, and gives tests the host's part: waiting for network answers, launching the activities
 * the SDK starts, reading what the SDK sent to the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestCase {
    /** Classes whose singletons outlive a test in the same sandbox. */
    private static final String[] SINGLETONS = {
            "com.garvitia.android.Garvitia", "com.garvitia.android.manager.AccountManager",
            "com.garvitia.android.manager.TopupManager", "com.garvitia.android.manager.SharedPreferencesManager",
            "com.garvitia.android.manager.LogManager", "com.garvitia.android.manager.net.RequestFactory",
            "com.garvitia.android.manager.util.GGUtils", "com.garvitia.android.manager.util.GoogleWalletManager"};

    /**
     * The controller is kept so that stopGame can drive the activity through pause, stop and
     * destroy.
     */
    protected ActivityController<TQUnityContext> game;
    protected TQUnityContext activity;

    @Before
    public void startGame() throws Exception {
        // The server must be running before the reset call below and before the activity is built,
        // since startup fetches the config.
        StandinServer.ensureStarted();
        // The reset happens before configure(), so any serverConfig call a subclass makes there
        // comes after it.
        post("/standin/reset", "");
        // Each static field named mSingletonInstance in the listed classes is set to null, so the
        // next access builds a new instance. A class without such a field is left as it is. A
        // missing class throws ClassNotFoundException and fails setup.
        for (String name : SINGLETONS) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getName().equals("mSingletonInstance")) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // This static activity reference is not named mSingletonInstance, so the loop above misses
        // it and it could still point to an earlier test's activity.
        com.garvitia.android.Garvitia.ActivityGarvitia = null;
        // Clearing the list means that unityMessages and answerFor see only this test's messages.
        UnityPlayer.messages.clear();
        // configure() runs before the activity is built, so permissions and switches set there are
        // in effect at startup.
        configure();
        game = Robolectric.buildActivity(TQUnityContext.class).setup();
        activity = game.get();
        // The key is filled from the config answer; once it is non-empty, the network reply has
        // been handled on the main thread.
        waitUntil("the config answer", () -> !pref("InitIndofunUIwrite32234").isEmpty());
    }

    /** Runs before the game starts: server switches, permissions. */
    protected void configure() throws Exception {
        // Subclasses that override this without calling super start with storage ungranted.
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stopGame() {
        // game is null if startGame failed before the activity was built.
        if (game != null) {
            game.pause().stop().destroy();
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    protected static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(app()).getString(key, "");
    }

    protected static void setPref(String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, value).commit();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        // Deadline of 30 seconds from the first call.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Runs the tasks queued on the main thread, including those posted by network threads,
            // before each check of the condition.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked only after the condition, so a poll that succeeds at the deadline still
            // passes.
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turned into an assertion error because the method declares no checked
                // exceptions.
                throw new AssertionError(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the SDK started, or null. */
    protected static Intent nextStarted() {
        // Each call removes the intent from the queue, so repeated calls walk through the started
        // activities in order.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Launches the next started activity as the platform would, checking its class. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T launchNext(Class<T> type) {
        // Consumes one intent. The test fails if none is waiting or if the intent names another
        // class. Otherwise the activity is built with the intent so it can read its extras.
        Intent intent = nextStarted();
        assertTrue("no activity was started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent() != null
                && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void click(Activity host, int id) {
        View v = host.findViewById(id);
        assertTrue("no view " + id, v != null);
        // Idling afterwards runs any work the click posted to the main looper.
        v.performClick();
        idle();
    }

    /** The messages the SDK sent to the game through UnitySendMessage, as "method message". */
    protected static List<String> unityMessages() {
        List<String> out = new ArrayList<>();
        // The list is locked while it is copied, because messages may arrive from other threads;
        // m[0], the target object name, is dropped.
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                out.add(m[1] + " " + m[2]);
            }
        }
        return out;
    }

    /** The last CallNotify answer for the game's callback number, or null. */
    protected static JSONObject answerFor(int pfn) throws Exception {
        // Scanning continues past the first match, so the last answer for the number wins.
        JSONObject found = null;
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) {
                // Only CallNotify messages are parsed; one without a pfn makes getInt throw
                // JSONException and fail the test.
                if (m[1].equals(TQUnityContext.UNITY_CALL_NOTIFY)) {
                    JSONObject o = new JSONObject(m[2]);
                    if (o.getInt("pfn") == pfn) {
                        found = o;
                    }
                }
            }
        }
        return found;
    }

    protected static String get(String path) throws Exception {
        return http("GET", path, null);
    }

    protected static String post(String path, String form) throws Exception {
        return http("POST", path, form);
    }

    /** Sets a switch of the server's config answer (before the game starts). */
    protected static void serverConfig(String key, String value) throws Exception {
        // Key and value are URL-encoded separately and joined as one form pair, so "a b" is sent
        // as "a+b".
        post("/standin/config", URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8"));
    }

    /** The requests the server got on paths containing the given text, oldest first. */
    protected static List<JSONObject> serverRequests(String pathPart) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        // The log holds one JSON object per line. Blank lines are skipped, and a missing path
        // reads as "", which matches only an empty pathPart.
        for (String line : get("/standin/requests").split("\n")) {
            if (!line.trim().isEmpty()) {
                JSONObject o = new JSONObject(line);
                if (o.optString("path").contains(pathPart)) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    private static String http(String method, String path, String form) throws Exception {
        // path is appended directly to API_HOST, so it must begin with "/".
        HttpURLConnection c = (HttpURLConnection) new URL(StandinServer.API_HOST + path).openConnection();
        c.setRequestMethod(method);
        // A body is sent only when form is non-null; post with "" still enables output and writes
        // zero bytes.
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        // getInputStream throws IOException on an error status, which fails the calling test.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            in.transferTo(buf);
            return buf.toString("UTF-8");
        }
    }
}
