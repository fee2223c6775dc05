/*
 * Builds the forgot-password screen from forgot_password_layout and wires its buttons. Submit
 * trims the email, rejects an empty one locally, then shows the loading indicator and hands the
 * address to AccountManager.doForgotPassword. The callback closes the loading indicator before
 * anything else and judges the outcome only by status code 1. Every message, local or from the
 * server, goes through showMessage, which chooses between AlertActivity and the navigation's
 * status popup.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.listener.RequestListener;

import custom.AlertActivity;
import custom.CfgIsdk;

/**
 * Asks the server to reset the password of the account with the given email. On success the
 * screen pops itself; on failure it stays so the email can be corrected.
 */
public class ForgotPasswordViewController extends ViewController {
    private final String TAG = "Indo.FPVC";

    public ForgotPasswordViewController(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.forgot_password_layout, null);

        mView.findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden first so it does not stay open over the loading indicator
                // or the next screen.
                hideKeyboard();
                doForgotPassword();
            }
        });
        mView.findViewById(R.id.x_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                mNavigation.popViewController();
            }
        });
        // Giving the background a click listener makes it consume taps, so they never reach the
        // screen underneath.
        mView.findViewById(R.id.backgroundForgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallow taps on the background
            }
        });
    }

    private void doForgotPassword() {
        EditText emailEditText = (EditText) mView.findViewById(R.id.email_textfield);
        // Because of the trim, an email made only of spaces counts as empty and no request is
        // sent.
        String email = emailEditText.getText().toString().trim();
        if (email.isEmpty()) {
            showMessage(mActivity.getString(R.string.email_must_be_filled_cn));
            return;
        }
        mNavigation.showLoading();
        AccountManager.getInstance().doForgotPassword(mActivity, email, new RequestListener() {
            @Override
            public void onRequestComplete(int statusCode, String statusMessage) {
                ILog.d(TAG, "doForgotPassword: " + statusCode);
                mNavigation.closeLoading();
                // Only code 1 is success; any other code, such as 0 with a server message, shows
                // that message and leaves the screen open for another try.
                if (statusCode == 1) {
                    if (TextUtils.isEmpty(statusMessage)) {
                        statusMessage = mActivity.getString(R.string.forgot_password_sent_cn);
                    }
                    showMessage(statusMessage);
                    mNavigation.popViewController();
                } else {
                    showMessage(statusMessage);
                }
            }
        });
    }

    private void showMessage(String message) {
        boolean bshowPopup = true;
        // With CfgIsdk.f_alert_activity set, the message opens in AlertActivity and the status
        // popup is skipped; otherwise it appears as a status popup with no callback.
        if (CfgIsdk.f_alert_activity) {
            bshowPopup = false;
            AlertActivity.startActivity(mActivity, String.valueOf(message));
        }
        if (bshowPopup) {
            mNavigation.showStatusPopup(message, null);
        }
    }
}
