package com.garvitia.android.manager.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garvitia.android.common.ILog;

import java.util.Arrays;

import custom.CfgIsdk;

/**
 * Facebook login for AccountManager. doLogin starts the Facebook sign-in screen for a result; the
 * result comes back through the activity's onActivityResult to onActivityResult here, and the
 * listener gets exactly one answer:
 * onLoginComplete(aId = Facebook user id, aUserID = access token, aUsername = name, aEmail = e-mail,
 * and three unused auth-data values passed as ""), or onFail(-2 when cancelled, else -1, a
 * message for the player).
 */
public class FBUtils {
    private static final String TAG = "Indo.FBU";
    private static final int ERROR_FAILED = -1;
    private static final int ERROR_CANCELED = -2;

    private static CallbackManager mCallbackManager;

    public interface FBUtilsListener {
        void onFail(int error, String message);

        void onLoginComplete(String aId, String aUserID, String aUsername, String aEmail, String aAuthData1, String aAuthData2, String aAuthData3);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mCallbackManager != null) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** A new login replaces the listener of one still waiting for its result. */
    public static void doLogin(Activity aActivity, final FBUtilsListener aListener) {
        ILog.d(TAG, "doLogin");
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager loginManager = LoginManager.getInstance();
        loginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                AccessToken token = result.getAccessToken();
                ILog.d(TAG, "onSuccess - doLogin: " + token.getUserId());
                aListener.onLoginComplete(token.getUserId(), token.getToken(), result.getName(), result.getEmail(), "", "", "");
            }

            @Override
            public void onCancel() {
                ILog.d(TAG, "onCancel - doLogin");
                aListener.onFail(ERROR_CANCELED, CfgIsdk.str_facebook_login_canceled_cn);
            }

            @Override
            public void onError(FacebookException e) {
                ILog.d(TAG, "onError - doLogin: " + e.getMessage());
                aListener.onFail(ERROR_FAILED, CfgIsdk.str_failed_get_data_facebook_cn);
            }
        });
        try {
            loginManager.logInWithReadPermissions(aActivity, Arrays.asList("email", "public_profile"));
        } catch (ActivityNotFoundException e) {
            ILog.d(TAG, "no Facebook sign-in screen: " + e.getMessage());
            mCallbackManager = null;
            aListener.onFail(ERROR_FAILED, CfgIsdk.strd_try_facebook_cn);
        }
    }
}
