/*
 * Stand-in for the Facebook SDK's CallbackManager: the app hands it every onActivityResult, and it
 * passes the result to the handler registered for that request code (LoginManager registers one for
 * LoginManager.REQUEST_CODE_LOGIN). Results with other request codes are left alone.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    /** What a stand-in registers to receive the result of the screen it started. */
    public interface ResultHandler {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, ResultHandler> mHandlers = new HashMap<>();

    private CallbackManager() {
    }

    public synchronized void registerCallback(int requestCode, ResultHandler handler) {
        mHandlers.put(requestCode, handler);
    }

    /** Returns true when a registered handler consumed the result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ResultHandler handler;
        synchronized (this) {
            handler = mHandlers.get(requestCode);
        }
        return handler != null && handler.onActivityResult(resultCode, data);
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
