/*
 * Stand-in for Google Sign-In's entry point (a sign-in service, not rebuilt). No network and no
 * built-in users: the account is whatever the sign-in screen returns.
 *
 * The app starts GoogleSignInClient.getSignInIntent() (action ACTION_SIGN_IN) with
 * startActivityForResult and its own request code. No app on a device answers ACTION_SIGN_IN, so
 * there that throws ActivityNotFoundException; a test (or a stand-in sign-in screen) delivers the
 * result through the activity's onActivityResult. The result Intent carries the account as string
 * extras: EXTRA_ID (required), EXTRA_ID_TOKEN, EXTRA_EMAIL, EXTRA_DISPLAY_NAME.
 * getSignedInAccountFromIntent(data) fails with ApiException SIGN_IN_CANCELLED for a null Intent and
 * SIGN_IN_FAILED when EXTRA_ID is missing; otherwise it returns the account and keeps it as
 * getLastSignedInAccount() until GoogleSignInClient.signOut().
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.action.STANDIN_SIGN_IN";
    /** On the sign-in Intent. */
    public static final String EXTRA_REQUEST_EMAIL = "com.google.android.gms.auth.api.signin.extra.REQUEST_EMAIL";
    public static final String EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.auth.api.signin.extra.SERVER_CLIENT_ID";
    /** On the result Intent. */
    public static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.extra.ID";
    public static final String EXTRA_ID_TOKEN = "com.google.android.gms.auth.api.signin.extra.ID_TOKEN";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.extra.EMAIL";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.extra.DISPLAY_NAME";

    private static GoogleSignInAccount sLastSignedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        String id = data.getStringExtra(EXTRA_ID);
        if (TextUtils.isEmpty(id)) {
            return Tasks.forException(new ApiException(GoogleSignInStatusCodes.SIGN_IN_FAILED));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_DISPLAY_NAME));
        setLastSignedInAccount(account);
        return Tasks.forResult(account);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sLastSignedInAccount;
    }

    static synchronized void setLastSignedInAccount(GoogleSignInAccount account) {
        sLastSignedInAccount = account;
    }
}
