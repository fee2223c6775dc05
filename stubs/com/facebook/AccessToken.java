/*
 * Stand-in for the Facebook SDK's AccessToken: the token string and the Facebook user id it belongs
 * to, both taken from the sign-in result (see LoginManager). The current token is set by a
 * successful login and cleared by LoginManager.logOut().
 */
package com.facebook;

public final class AccessToken {
    private static AccessToken sCurrentAccessToken;

    private final String mToken;
    private final String mUserId;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        sCurrentAccessToken = token;
    }
}
