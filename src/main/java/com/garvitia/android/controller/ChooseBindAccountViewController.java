/*
 * Shows the bind form and starts one of three binds through AccountManager, all answering to the
 * shared mBindListener. Each answer and each failed form check goes through showResult, which
 * shows the message as an AlertActivity or a status popup and, on success only, closes the screen.
 * Closing goes to InterfaceExit_ when it is set and otherwise pops this controller off the
 * NavigationController.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.listener.RequestListener;

import custom.AlertActivity;
import custom.CfgIsdk;
import custom.InterfaceExit;

/**
 * Binds the current (guest or social) account to a Garvitia account, Facebook or Google. A
 * successful bind closes the screen; a failure keeps it open. No AuthenticationListener is told:
 * the login screen reports the login once (a bind started from its bind popup would otherwise
 * report it twice).
 */
public class ChooseBindAccountViewController extends ViewController {
    private final String TAG = "Indo.CBAVC";
    /**
     * When set, closing calls its onExitActivity and leaves the navigation stack alone.
     */
    public InterfaceExit InterfaceExit_;

    public ChooseBindAccountViewController(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        // Inflated with no parent, so the layout's root must be a FrameLayout or the cast throws.
        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.choose_bind_account_layout, null);

        mView.findViewById(R.id.x_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                close();
            }
        });
        mView.findViewById(R.id.bind_garvitia_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                doBindWithGarvitia();
            }
        });
        mView.findViewById(R.id.bind_facebook_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exception thrown while starting the bind reaches the catch and shows a
                // fixed Chinese toast; later failures come back through mBindListener. Unlike the
                // Garvitia bind, no loading overlay is shown first.
                try {
                    hideKeyboard();
                    AccountManager.getInstance().doBindWithFacebook(mActivity, mBindListener);
                } catch (Exception ex) {
                    Toast.makeText(mActivity, "无法绑定Facebook账号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mView.findViewById(R.id.bind_google_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyboard();
                    AccountManager.getInstance().doBindWithGoogle(mActivity, mBindListener);
                } catch (Exception ex) {
                    Toast.makeText(mActivity, "无法绑定Google账号", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A clickable background consumes each tap, so touches outside the form neither close it
        // nor reach the views beneath.
        mView.findViewById(R.id.backgroundChooseBind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swallow taps on the background
            }
        });
    }

    private void doBindWithGarvitia() {
        String username = ((EditText) mView.findViewById(R.id.username_textfield)).getText().toString();
        String password = ((EditText) mView.findViewById(R.id.password_textfield)).getText().toString();
        // Only the email is trimmed: a username of spaces passes the empty check, while an email
        // of spaces fails it.
        String email = ((EditText) mView.findViewById(R.id.email_textfield)).getText().toString().trim();
        // Checks run in field order and stop at the first empty field; each failure keeps the
        // screen open because showResult gets false.
        if (username.isEmpty()) {
            showResult(mActivity.getString(R.string.username_must_be_filled_cn), false);
            return;
        }
        if (password.isEmpty()) {
            showResult(mActivity.getString(R.string.password_must_be_filled_cn), false);
            return;
        }
        if (email.isEmpty()) {
            showResult(mActivity.getString(R.string.email_must_be_filled_cn), false);
            return;
        }
        // The overlay is shown only once the form is valid; mBindListener closes it.
        mNavigation.showLoading();
        AccountManager.getInstance().doBindWithGarvitia(mActivity, username, password, email, mBindListener);
    }

    // The social binds answer after their sign-in screens, possibly once this screen is gone.
    private final RequestListener mBindListener = new RequestListener() {
        @Override
        public void onRequestComplete(int statusCode, String statusMessage) {
            ILog.d(TAG, "bind: " + statusCode + " " + statusMessage);
            if (mNavigation != null) {
                mNavigation.closeLoading();
            }
            // Only status 1 closes the screen; any other code shows statusMessage and leaves the
            // form for another try.
            showResult(statusMessage, statusCode == 1);
        }
    };

    /**
     * f_alert_activity pattern. With closeAfter the screen closes: at once beside an AlertActivity,
     * or when the status popup is dismissed.
     */
    private void showResult(String message, boolean closeAfter) {
        // after stays null on failure, so dismissing the popup leaves the screen where it is.
        PopupViewListener after = null;
        if (closeAfter) {
            after = new PopupViewListener() {
                @Override
                public void onCallback() {
                    close();
                }
            };
        }
        // When f_alert_activity is off and mNavigation is null, nothing is shown and the screen is
        // not closed.
        if (CfgIsdk.f_alert_activity) {
            AlertActivity.startActivity(mActivity, String.valueOf(message));
            if (after != null) after.onCallback();
        } else if (mNavigation != null) {
            mNavigation.showStatusPopup(message, after);
        }
    }

    /**
     * InterfaceExit_ wins over mNavigation; with neither set nothing happens.
     */
    private void close() {
        if (InterfaceExit_ != null) {
            InterfaceExit_.onExitActivity();
        } else if (mNavigation != null) {
            mNavigation.popViewController();
        }
    }
}
