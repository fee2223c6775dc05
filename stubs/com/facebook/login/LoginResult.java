/*
 * Stand-in for the Facebook SDK's LoginResult: the access token of the signed-in user. Unlike the
 * real SDK (which needs a Graph "me" request for them) it also carries the name and e-mail the
 * sign-in screen returned, since this stand-in has no network.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
    private final AccessToken mAccessToken;
    private final String mName;
    private final String mEmail;

    public LoginResult(AccessToken accessToken, String name, String email) {
        mAccessToken = accessToken;
        mName = name;
        mEmail = email;
    }

    public AccessToken getAccessToken() {
        return mAccessToken;
    }

    public String getName() {
        return mName;
    }

    public String getEmail() {
        return mEmail;
    }
}
