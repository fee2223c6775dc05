/*
 * Two smoke tests on the started game: startup must reach the config endpoint, and the SDK must
 * answer exit and call requests through Unity messages. They also check that a login call leads to
 * LoginActivity with its username field.
 */
package com.solvarex.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import custom.LoginActivity;
import testsupport.GameTestCase;

public class GameStartTest extends GameTestCase {
    @Test
    public void startFetchesTheConfigAndTheSdkAnswersTheGame() throws Exception {
        assertTrue(app() instanceof TQApplication);
        assertFalse(serverRequests("/v2.3/config").isEmpty());
        assertEquals("tianyu", activity.getSdkName());
        // The expected form puts "0|" in front and joins the op and the number with "|".
        assertEquals("0|op1|2", activity.getRealOP("op1", 2));

        activity.exit("", 7);
        JSONObject exit = answerFor(7);
        assertNotNull(exit);
        assertEquals(TQSDKError.Succeed, exit.getInt("err"));

        activity.call("cmd=openEula", 8);
        // Counts every message that carries "pfn":8, so a call answered twice fails.
        assertEquals("one answer a call", 1, unityMessages().stream().filter(m -> m.contains("\"pfn\":8")).count());
    }

    @Test
    public void loginCallShowsTheLoginScreenOnTopOfTheGame() throws Exception {
        activity.login("strAccount=a", 1);
        LoginActivity login = launchNext(LoginActivity.class);
        assertNotNull(login.findViewById(com.garvitia.android.R.id.username_textfield));
    }
}
