package com.garvitia.android.manager.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

import custom.CfgIsdk;

/**
 * Google Sign-In for AccountManager. It follows whichever activity getInstance was last given.
 * doLogin starts the sign-in screen with request code RC_SIGN_IN, asking for the e-mail and an ID
 * token for R.string.google_server_client_id; the result comes back through the activity's
 * onActivityResult to onActivityResult here, and the listener gets exactly one answer:
 * onLoginComplete(aId = Google account id, aUserID = ID token, aUsername = display name,
 * aEmail = e-mail), or onFail(-2 when cancelled, the sign-in status code when no account came back,
 * else -1; a message for the player).
 */
public class GGUtils {
    private static final String TAG = "Indo.GGU";
    public static final int RC_SIGN_IN = 9602;
    private static final int ERROR_FAILED = -1;
    private static final int ERROR_CANCELED = -2;

    private static GGUtils mSingletonInstance = null;

    private Activity mActivity;
    private GoogleSignInClient mGoogleSignInClient;
    private GGUtilsListener mListener;

    public interface GGUtilsListener {
        void onFail(int error, String message);

        void onLoginComplete(String aId, String aUserID, String aUsername, String aEmail);
    }

    private GGUtils() {
    }

    public static GGUtils getInstance(Activity aActivity) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new GGUtils();
        }
        if (aActivity != null && aActivity != mSingletonInstance.mActivity) {
            mSingletonInstance.mActivity = aActivity;
            mSingletonInstance.mGoogleSignInClient = null;
        }
        return mSingletonInstance;
    }

    private GoogleSignInClient getClient() {
        if (mGoogleSignInClient == null) {
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(mActivity.getString(R.string.google_server_client_id))
                    .requestEmail()
                    .build();
            mGoogleSignInClient = GoogleSignIn.getClient(mActivity, options);
        }
        return mGoogleSignInClient;
    }

    /** Prepares the sign-in client for the current activity. */
    public void onStart() {
        ILog.d(TAG, "onStart");
        getClient();
    }

    /** The sign-in client holds no connection, so there is nothing to release. */
    public void onStop() {
        ILog.d(TAG, "onStop");
    }

    /** A new login replaces the listener of one still waiting for its result. */
    public void doLogin(Activity aActivity, GGUtilsListener aListener) {
        ILog.d(TAG, "doLogin");
        getInstance(aActivity);
        mListener = aListener;
        try {
            aActivity.startActivityForResult(getClient().getSignInIntent(), RC_SIGN_IN);
        } catch (ActivityNotFoundException e) {
            ILog.d(TAG, "no Google sign-in screen: " + e.getMessage());
            mListener = null;
            aListener.onFail(ERROR_FAILED, CfgIsdk.str_cant_login_google_cn);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN || mListener == null) {
            return;
        }
        GGUtilsListener listener = mListener;
        mListener = null;
        if (resultCode != Activity.RESULT_OK) {
            ILog.d(TAG, "sign-in not completed: " + resultCode);
            listener.onFail(ERROR_CANCELED, CfgIsdk.str_cant_login_google_cn);
            return;
        }
        GoogleSignInAccount account;
        try {
            account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
        } catch (ApiException e) {
            ILog.d(TAG, "sign-in result unreadable: " + e.getStatusCode());
            listener.onFail(e.getStatusCode(), CfgIsdk.str_cant_read_google_login_cn);
            return;
        }
        if (TextUtils.isEmpty(account.getIdToken())) {
            ILog.d(TAG, "sign-in result has no ID token");
            listener.onFail(ERROR_FAILED, CfgIsdk.str_cant_read_google_login_cn);
            return;
        }
        ILog.d(TAG, "onLoginComplete: " + account.getId());
        listener.onLoginComplete(account.getId(), account.getIdToken(), account.getDisplayName(), account.getEmail());
    }

    public void signOut() {
        ILog.d(TAG, "signOut");
        mListener = null;
        getClient().signOut();
    }
}
