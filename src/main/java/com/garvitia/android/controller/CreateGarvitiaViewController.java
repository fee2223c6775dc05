/*
 * Validates the registration form, shows the loading overlay and hands the fields to
 * AccountManager.doRegisterGarvitia with this controller as the LoginListener. onLoginComplete
 * then either finishes the login and dismisses the SDK view, or shows the failure message and
 * leaves the form open. showMessage sends every message to an AlertActivity or a status popup,
 * depending on f_alert_activity.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.model.Account;

import custom.AlertActivity;
import custom.CfgIsdk;

/**
 * Registration form. A successful registration logs the new account in, as the login channel
 * does, and reports it to the AuthenticationListener.
 */
public class CreateGarvitiaViewController extends ViewController implements LoginListener {
    private final String TAG = "Indo.CGVC";
    /**
     * Optional; told only of a successful registration, with code 1.
     */
    private AuthenticationListener mListener;

    public CreateGarvitiaViewController(Activity activity) {
        super(activity);
    }

    public void setAuthenticationListener(AuthenticationListener listener) {
        this.mListener = listener;
    }

    @Override
    public void init() {
        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.create_garvitia_layout, null);

        mView.findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                doRegister();
            }
        });
        mView.findViewById(R.id.x_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // Closing pops only this form, without telling mListener.
                mNavigation.popViewController();
            }
        });
        mView.findViewById(R.id.backgroundCreateGarvitia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallow taps on the background
            }
        });
    }

    private void doRegister() {
        String username = ((EditText) mView.findViewById(R.id.username_textfield)).getText().toString();
        String password = ((EditText) mView.findViewById(R.id.password_textfield)).getText().toString();
        // Only the email is trimmed, so a username or password of spaces passes the empty checks.
        String email = ((EditText) mView.findViewById(R.id.email_textfield)).getText().toString().trim();
        if (username.isEmpty()) {
            showMessage(mActivity.getString(R.string.username_must_be_filled_cn));
            return;
        }
        if (password.isEmpty()) {
            showMessage(mActivity.getString(R.string.password_must_be_filled_cn));
            return;
        }
        if (email.isEmpty()) {
            showMessage(mActivity.getString(R.string.email_must_be_filled_cn));
            return;
        }
        // Loading is shown only after the three checks pass; onLoginComplete closes it for every
        // outcome.
        mNavigation.showLoading();
        AccountManager.getInstance().doRegisterGarvitia(mActivity, username, password, email, this);
    }

    @Override
    public void onLoginComplete(int response, String message, Account aAccount) {
        mNavigation.closeLoading();
        try {
            if (response == 1) {
                // Same as a login through the login channel
                CfgIsdk.setget_preference_str(String.valueOf(aAccount.getId()), mActivity, CfgIsdk.set_id, "game_idCheck6675s2float");
                CfgIsdk.setget_preference_str(String.valueOf(aAccount.getId()), mActivity, CfgIsdk.set_id, "game_idCheck6675s2");
                Garvitia.getInstance(mActivity).showFloatingController();
                // The view is dismissed before the listener runs, so mListener is called with the
                // SDK view already gone.
                mNavigation.dismissView();
                if (mListener != null) mListener.onAuthenticated(1, aAccount);
            } else {
                showMessage(message);
            }
        } catch (Exception e) {
            CfgIsdk.LogCfgIsdk("onLoginComplete CreateGarvitiaViewController " + e);
            showMessage("注册失败");
        }
    }

    private void showMessage(String message) {
        boolean bshowPopup = true;
        // With f_alert_activity the popup is skipped; either way the form stays open.
        if (CfgIsdk.f_alert_activity) {
            bshowPopup = false;
            AlertActivity.startActivity(mActivity, String.valueOf(message));
        }
        if (bshowPopup) {
            mNavigation.showStatusPopup(message, null);
        }
    }
}
