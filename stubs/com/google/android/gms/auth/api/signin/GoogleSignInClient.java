/*
 * Stand-in for Google Sign-In's client (a sign-in service, not rebuilt). getSignInIntent() is an
 * Intent with action GoogleSignIn.ACTION_SIGN_IN, carrying the boolean extra
 * GoogleSignIn.EXTRA_REQUEST_EMAIL and, when an ID token was asked for, the string extra
 * GoogleSignIn.EXTRA_SERVER_CLIENT_ID. The app starts it for a result; GoogleSignIn reads the result.
 * signOut() forgets the last signed-in account.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(GoogleSignInOptions options) {
        mOptions = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN);
        intent.putExtra(GoogleSignIn.EXTRA_REQUEST_EMAIL, mOptions.mRequestEmail);
        if (mOptions.mServerClientId != null) {
            intent.putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, mOptions.mServerClientId);
        }
        return intent;
    }

    public Task<Void> signOut() {
        GoogleSignIn.setLastSignedInAccount(null);
        return Tasks.forResult(null);
    }
}
