package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solvarex.play.TQUnityContext;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandinServer;

/**
 * The host's part, and no more: starts the game's activity with its application, launches each
 * activity the SDK starts, makes the game's login call and prints what the SDK sends to the game
 * and which screen is on top.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {
    @Test
    public void run() throws Exception {
        StandinServer.ensureStarted();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        TQUnityContext game = Robolectric.buildActivity(TQUnityContext.class).setup().get();
        Activity top = host(game);
        game.login("strAccount=player1", 1);
        top = host(top);
        System.out.println("screen on top: " + top.getClass().getName());
        if (UnityPlayer.messages.isEmpty()) {
            System.out.println("to the game: nothing yet, the login screen waits for the player");
        }
        for (String[] m : UnityPlayer.messages) {
            System.out.println("to the game: " + m[0] + "." + m[1] + " " + m[2]);
        }
    }

    /** Lets the SDK work for a moment, launching every activity it starts; returns the top one. */
    private static Activity host(Activity top) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                top = Robolectric.buildActivity(activityClass(next), next).setup().get();
                System.out.println("launched " + next.getComponent().getClassName());
            }
            Thread.sleep(20);
        }
        return top;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
