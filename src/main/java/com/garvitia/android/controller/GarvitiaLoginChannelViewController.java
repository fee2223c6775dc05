/*
 * Builds the login screen in which a player signs in with a username and password, as a guest, or
 * through Facebook or Google, or opens the create-account and forgot-password screens. init()
 * optionally starts an automatic login check, inflates the layout, wires every button and
 * pre-fills the last saved credentials. Each login path hands this controller to AccountManager as
 * the LoginListener, so every result arrives in onLoginComplete. That method closes the loading
 * overlay, then either reports an error popup or dismisses the navigation stack and forwards the
 * account to the AuthenticationListener. mActivity, mView and mNavigation come from the
 * ViewController base class.
 */
package com.garvitia.android.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.model.Account;

import custom.AlertActivity;
import custom.CfgIsdk;
import custom.InterfaceExit;

public class GarvitiaLoginChannelViewController extends ViewController implements LoginListener {
    private final String TAG = "Indo.ILCVC";
    /**
     * Optional exit hook set from outside; when non-null, the close button calls it instead of the
     * normal back handling.
     */
    public InterfaceExit InterfaceExit_;
    /**
     * Receives the authenticated account after a successful login; it is also passed to the
     * create-account screen, so accounts made there reach the same receiver.
     */
    private AuthenticationListener mListener;
    public boolean isFreshPermission = false;

    /**
     * 
     * Construction
     * **********************************************************************************************/
    public GarvitiaLoginChannelViewController(Activity activity) {
        super(activity);
    }


    /**
     *
     * Setter / Getter
     * **********************************************************************************************/
    public AuthenticationListener getAuthenticationListener() {
        return mListener;
    }

    /**
     * Set this before the user can finish a login: onLoginComplete only notifies when the listener
     * is non-null, and a null listener means a successful login closes the screen without telling
     * anyone.
     */
    public void setAuthenticationListener(AuthenticationListener listener) {
        this.mListener = listener;
    }


    /**
     *
     * Method
     * **********************************************************************************************/
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void init() {
        // Auto login unless the stored flag is "0"
        String f_autologin_str = CfgIsdk.setget_preference_str("", mActivity, CfgIsdk.get_id, "is_autologin2112");
        // Only the exact value "0" turns auto login off; "1", any other text and the empty string
        // all leave it on.
        CfgIsdk.LogCfgIsdk("f_is_autologin val  "+f_autologin_str);
        boolean f_autologin = true;
        if (f_autologin_str.equals("0")) {
            f_autologin = false;
        } else if(f_autologin_str.equals("1")) {
            f_autologin = true;
        }
        if(f_autologin) {
            // The check passes this controller as the LoginListener, and it runs before the view
            // is inflated below.
            AccountManager.getInstance().doCheckLogin(mActivity, this);
        }

        // Landscape orientation
        int layoutId = R.layout.garvitia_login_channel_layout;
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait orientation
            layoutId = R.layout.garvitia_login_channel_layout_p;
        }
        // The ifuncn layout is used regardless of orientation
        layoutId = R.layout.garvitia_login_channel_layout_ifuncn;
        // Whatever orientation was detected above, this inflate uses the last value assigned to
        // layoutId.
        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(layoutId, null);

        ImageButton btn_login = (ImageButton) mView.findViewById(R.id.btn_login);
        // Each handler below wraps its work in try/catch so a failure shows a short toast instead
        // of crashing the host activity; handlers that opened the loading overlay close it again
        // in the catch.
        btn_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyboard();
                    doLogin();
                } catch (Exception ex) {
                    Toast.makeText(mActivity, "无法登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mView.findViewById(R.id.btn_forgot_password).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyboard();
                    // The forgot-password screen receives no AuthenticationListener, unlike the
                    // create-account screen.
                    ForgotPasswordViewController controller = new ForgotPasswordViewController(mActivity);
                    controller.init();
                    mNavigation.pushViewController(controller);
                } catch (Exception ex) {
                    Toast.makeText(mActivity, "无法启用\"忘记密码\"功能", Toast.LENGTH_SHORT).show();
                }
            }
        });
        mView.findViewById(R.id.garvitia_login_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyboard();
                    CreateGarvitiaViewController controller = new CreateGarvitiaViewController(mActivity);
                    // The listener must be set before init() and before the push so the new screen
                    // has it from its first callback.
                    controller.setAuthenticationListener(mListener);
                    controller.init();
                    mNavigation.pushViewController(controller);
                } catch (Exception ex) {
                    Toast.makeText(mActivity, "无法启用\"创建账号\"功能", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageButton btn_playnow = (ImageButton) mView.findViewById(R.id.playnow_login_button);
        btn_playnow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyboard();
                    // The overlay shown here stays up until onLoginComplete calls closeLoading,
                    // and while it is up NavigationController swallows the back key.
                    mNavigation.showLoading();
                    AccountManager.getInstance().doPlayNowLogin(mActivity, GarvitiaLoginChannelViewController.this);
                } catch (Exception ex) {
                    mNavigation.closeLoading();
                    Toast.makeText(mActivity, "无法以游客登录", Toast.LENGTH_SHORT).show();
                }
            }
        });

        mView.findViewById(R.id.x_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without an exit hook, falls back to the base class back handling.
                if(InterfaceExit_!=null) InterfaceExit_.onExitActivity();
                else onBackPressed();
            }
        });




        ImageButton btn_facebook = (ImageButton) mView.findViewById(R.id.facebook_login_button);
        btn_facebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyboard();
                    mNavigation.showLoading();
                    AccountManager.getInstance().doFacebookLogin(mActivity, GarvitiaLoginChannelViewController.this);
                } catch (Exception ex) {
                    mNavigation.closeLoading();
                    Toast.makeText(mActivity, "无法登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageButton btn_google = (ImageButton) mView.findViewById(R.id.google_login_button);
        btn_google.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyboard();
                    // Google login opens no loading overlay, so its catch has nothing to close.
                    AccountManager.getInstance().doGoogleLogin(mActivity, GarvitiaLoginChannelViewController.this);
                } catch (Exception ex) {
                    Toast.makeText(mActivity, "无法登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageButton btn_login_ = (ImageButton) mView.findViewById(R.id.login_button);
        btn_login_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyboard();
                    doLogin();
                } catch (Exception ex) {
                    Toast.makeText(mActivity, "无法登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button btn_forgot_password_ = (Button) mView.findViewById(R.id.forgot_password_button);
        btn_forgot_password_.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyboard();
                    ForgotPasswordViewController controller = new ForgotPasswordViewController(mActivity);
                    controller.init();
                    mNavigation.pushViewController(controller);
                } catch (Exception ex) {
                    Toast.makeText(mActivity, "无法启用\"忘记密码\"功能", Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button btn_create_garvitia = (Button) mView.findViewById(R.id.create_garvitia_button);
        btn_create_garvitia.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyboard();
                    CreateGarvitiaViewController controller = new CreateGarvitiaViewController(mActivity);
                    controller.setAuthenticationListener(mListener);
                    controller.init();
                    mNavigation.pushViewController(controller);
                } catch (Exception ex) {
                    Toast.makeText(mActivity, "无法启用\"创建账号\"功能", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // This looks up the same view id as btn_playnow above; setOnClickListener keeps only the
        // most recent listener, and both run the same guest login.
        ImageButton btn_create_playnow = (ImageButton) mView.findViewById(R.id.playnow_login_button);
        btn_create_playnow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyboard();
                    mNavigation.showLoading();
                    AccountManager.getInstance().doPlayNowLogin(mActivity, GarvitiaLoginChannelViewController.this);
                } catch (Exception ex) {
                    mNavigation.closeLoading();
                    Toast.makeText(mActivity, "无法以游客登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageButton btn_create_facebook = (ImageButton) mView.findViewById(R.id.create_facebook_button);
        btn_create_facebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyboard();
                    mNavigation.showLoading();
                    AccountManager.getInstance().doFacebookLogin(mActivity, GarvitiaLoginChannelViewController.this);
                } catch (Exception ex) {
                    mNavigation.closeLoading();
                    Toast.makeText(mActivity, "无法登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        ImageButton btn_create_google = (ImageButton) mView.findViewById(R.id.create_google_button);
        btn_create_google.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    hideKeyboard();
                    AccountManager.getInstance().doGoogleLogin(mActivity, GarvitiaLoginChannelViewController.this);
                } catch (Exception ex) {
                    Toast.makeText(mActivity, "无法登录", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // A view with a click listener becomes clickable and consumes taps, so touches on the
        // background never reach views drawn beneath the login screen.
        mView.findViewById(R.id.backgroundLogin).setOnClickListener(new OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View v) {
                // Swallow taps on the background
            }
        });

        EditText usernameEditText = (EditText) mView.findViewById(R.id.username_textfield);
        EditText passwordEditText = (EditText) mView.findViewById(R.id.password_textfield);

        // Pre-fills both fields with the last saved credentials so a returning player can log in
        // with one tap.
        String lastUsername = SharedPreferencesManager.getInstance(mActivity).getLastUsername();
        String lastPassword = SharedPreferencesManager.getInstance(mActivity).getLastPassword();
        usernameEditText.setText(lastUsername);
        passwordEditText.setText(lastPassword);
        resize();

    }

    /**
     * Reads the two fields, validates them in order, and starts the password login. The username
     * is checked first, so with both empty only the username message appears. Neither value is
     * trimmed, so "  " counts as filled.
     */
    private void doLogin() {
        EditText usernameEditText = (EditText) mView.findViewById(R.id.username_textfield);
        EditText passwordEditText = (EditText) mView.findViewById(R.id.password_textfield);
        String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if (username.isEmpty()) {
            boolean bshowPopup = true;
            int resEn = R.string.username_must_be_filled;
            int resCn = R.string.username_must_be_filled_cn;
            if(CfgIsdk.f_alert_activity) {
                bshowPopup = false;
                // When the alert-activity flag is set, the message opens as a separate activity
                // instead of the in-view status popup; exactly one of the two is shown.
                AlertActivity.startActivity(mActivity, String.valueOf(mActivity.getString(resCn)));
            }
            if(bshowPopup) {
                // showStatusPopup returns false and drops this message when another status popup
                // is already open.
                mNavigation.showStatusPopup(mActivity.getString(resCn), null);
            }
            return;
        }
        if (password.isEmpty()) {
            boolean bshowPopup = true;
            int resEn = R.string.password_must_be_filled;
            int resCn = R.string.password_must_be_filled_cn;
            if(CfgIsdk.f_alert_activity) {
                bshowPopup = false;
                AlertActivity.startActivity(mActivity, String.valueOf(mActivity.getString(resCn)));
            }
            if(bshowPopup) {
                mNavigation.showStatusPopup(mActivity.getString(resCn), null);
            }
            return;
        }
        // The loading overlay appears only after both fields pass validation; onLoginComplete
        // removes it.
        mNavigation.showLoading();
        AccountManager.getInstance().doLogin(mActivity, username, password, this);
    }

    @Override
    public void onLoginComplete(int response, String message, final Account aAccount) {
        // Closed first because both popup helpers in NavigationController also call closeLoading,
        // and the overlay must be gone whatever branch follows.
        mNavigation.closeLoading();
        boolean bshowPopup = true;
        // A null account with response 1 throws in getId, so the catch below turns it into the
        // generic failure popup.
        try{
            if (response == 1) {

                // The same account id is written under two preference keys before the floating
                // controller is shown.
                CfgIsdk.setget_preference_str(String.valueOf(aAccount.getId()), mActivity, CfgIsdk.set_id, "game_idCheck6675s2float");
                CfgIsdk.setget_preference_str(String.valueOf(aAccount.getId()), mActivity, CfgIsdk.set_id, "game_idCheck6675s2");
                Garvitia.getInstance(mActivity).showFloatingController();

                // For an account with isSecured 0, the screen stays open behind a bind popup;
                // dismissal and the listener call are deferred into its callback, which runs when
                // NavigationController closes that popup.
                if(aAccount.getIsSecured() == 0) {
                    int resEn = R.string.account_insecure;
                    int resCn = R.string.account_insecure_cn;
                    CfgIsdk.LogCfgIsdk("onLoginComplete GarvitiaLoginChannelViewController POP 2");
                    mNavigation.showStatusPopupBind(mActivity.getString(resCn), new PopupViewListener() {
                        @Override
                        public void onCallback() {
                            // dismissView runs before the listener, so the login UI is already
                            // gone when onAuthenticated is called.
                            mNavigation.dismissView();
                            if (mListener != null) {
                                mListener.onAuthenticated(1, aAccount);
                            }
                        }
                    });
                }else{
                    // For a secured account, the stack is dismissed and the listener is notified
                    // at once with code 1.
                    mNavigation.dismissView();
                    if(mListener != null)  mListener.onAuthenticated(1, aAccount);
                }
            }
            else{
                CfgIsdk.LogCfgIsdk("onLoginComplete GarvitiaLoginChannelViewController POP 1");
                // Failure path: with the alert-activity flag set, the server message opens in a
                // separate activity; otherwise it goes to the status popup.
                if(CfgIsdk.f_alert_activity) {
                    bshowPopup = false;
                    AlertActivity.startActivity(mActivity, String.valueOf(message));
                }
                if(bshowPopup) {
                    mNavigation.showStatusPopup(message, null);
                }
            }
        }catch(Exception e){
            // Any exception in the branches above ends here and shows a fixed failure message
            // through the same two display paths.
            CfgIsdk.LogCfgIsdk("onLoginComplete GarvitiaLoginChannelViewController POP 3");
            if(CfgIsdk.f_alert_activity) {
                bshowPopup = false;
                AlertActivity.startActivity(mActivity, "登录失败");
            }
            if(bshowPopup) {
                mNavigation.showStatusPopup("登录失败", null);
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Lets the layout react to rotation; resize is also called at the end of init.
        resize();
    }

    private void resize() {

    }


}
