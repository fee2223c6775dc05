package com.garvitia.android.controller.listener;

import com.garvitia.android.model.Account;

public interface AuthenticationListener {
    /** code 1 means the player is signed in with the given account. */
    void onAuthenticated(int code, Account account);
}
