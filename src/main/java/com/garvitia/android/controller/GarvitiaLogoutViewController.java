package com.garvitia.android.controller;

import android.app.Activity;

import com.facebook.login.LoginManager;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.listener.RequestListener;
import com.garvitia.android.manager.util.GGUtils;

/**
 * Logs the stored account out: tells the server, signs out of Facebook and Google, and clears the
 * stored session so the next login screen does not log the account back in. It has no screen.
 */
public class GarvitiaLogoutViewController {
    private final String TAG = "Indo.GLOVC";
    private Activity mActivity;
    /**
     * Kept but never called: the only listener, SdkTianYu.onAuthenticated, takes code 1 as a login
     * (and needs an account) and any other code as a failed login, while SdkTianYu.logout tells
     * the game about the logout itself.
     */
    private AuthenticationListener mListener;

    public GarvitiaLogoutViewController(Activity activity) {
        this.mActivity = activity;
    }

    public void setAuthenticationListener(AuthenticationListener listener) {
        this.mListener = listener;
    }

    public void init() {
        // doLogout reads the stored user id and token before the session is cleared below.
        AccountManager.getInstance().doLogout(mActivity, new RequestListener() {
            @Override
            public void onRequestComplete(int statusCode, String statusMessage) {
                ILog.d(TAG, "doLogout: " + statusCode + " " + statusMessage);
            }
        });
        SharedPreferencesManager.getInstance(mActivity).clearSession();

        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            ILog.d(TAG, "Facebook logOut: " + e);
        }
        try {
            GGUtils.getInstance(mActivity).signOut();
        } catch (Exception e) {
            ILog.d(TAG, "Google signOut: " + e);
        }
    }
}
