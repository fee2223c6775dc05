/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt). No network and no
 * built-in users: the signed-in user is whatever the sign-in screen returns.
 *
 * logInWithReadPermissions(activity, permissions) calls
 *   activity.startActivityForResult(new Intent(ACTION_LOGIN) + EXTRA_PERMISSIONS, REQUEST_CODE_LOGIN).
 * No app on a device answers ACTION_LOGIN, so there startActivityForResult throws
 * ActivityNotFoundException; a test (or a stand-in sign-in screen) delivers the result instead
 * through the activity's onActivityResult, which the app passes to a CallbackManager that
 * registerCallback() was given. The result is read as:
 *   RESULT_OK with EXTRA_USER_ID and EXTRA_ACCESS_TOKEN (EXTRA_NAME, EXTRA_EMAIL optional)
 *       -> onSuccess(LoginResult); the token becomes AccessToken.getCurrentAccessToken();
 *   RESULT_OK without a user id or token, or any result code other than OK / CANCELED -> onError;
 *   RESULT_CANCELED -> onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.action.STANDIN_LOGIN";
    public static final int REQUEST_CODE_LOGIN = 0xFB01;
    /** ArrayList<String> on the started Intent: the read permissions asked for. */
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.extra.PERMISSIONS";
    /** Strings on the result Intent. */
    public static final String EXTRA_USER_ID = "com.facebook.login.extra.USER_ID";
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.login.extra.ACCESS_TOKEN";
    public static final String EXTRA_NAME = "com.facebook.login.extra.NAME";
    public static final String EXTRA_EMAIL = "com.facebook.login.extra.EMAIL";

    private static LoginManager sInstance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE_LOGIN, new CallbackManager.ResultHandler() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                deliver(resultCode, data, callback);
                return true;
            }
        });
    }

    private void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            callback.onError(new FacebookException("Unexpected login result code " + resultCode));
            return;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            callback.onError(new FacebookException("Login result carries no user id or access token"));
            return;
        }
        AccessToken accessToken = new AccessToken(token, userId);
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken, data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL)));
    }
}
