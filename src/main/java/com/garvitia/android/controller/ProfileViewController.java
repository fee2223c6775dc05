/*
 * Builds a profile screen with two panels, a profile form and a password form, placed in one body
 * and switched by two tab buttons. init() inflates the layouts and wires every button. onPush()
 * then loads the user data when a stored token exists, keeps it in mAccount and fills the profile
 * form from it. The submit buttons run doUpdateProfile() or doChangePassword(), which check the
 * input locally, send it through AccountManager and report the result. Each message goes either to
 * AlertActivity or to a navigation status popup, chosen by CfgIsdk.f_alert_activity, and resize()
 * caps the frame height to the screen on init and on configuration changes.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.manager.listener.RequestListener;
import com.garvitia.android.model.Account;

import custom.AlertActivity;
import custom.CfgIsdk;
import custom.InterfaceExit;

import java.util.Calendar;

public class ProfileViewController extends ViewController
{
    /**
     * Log tag for the height trace written in resize().
     */
    private final String TAG = "Indo.PVC";
    /**
     * Public hook for the close button: when it is set and CfgIsdk.f_login_activity is true,
     * closing calls onExitActivity() on it instead of popping this controller from the navigation.
     */
    public InterfaceExit InterfaceExit_;
    private LinearLayout mUpdateProfileLayout;
    private LinearLayout mUpdatePasswordLayout;
    /**
     * Set only by a successful load in onPush(), even when that account then fails the secured
     * check; until then it is null, and the password tab refuses to open.
     */
    private Account mAccount;

    public ProfileViewController(Activity activity)
    {
        super(activity);
    }

    @Override
    public void init()
    {
        // The landscape layout is the default, and portrait orientation at init time swaps in the
        // p variant.
        int resID = R.layout.profile_layout;

        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            resID = R.layout.profile_layoutp;
        }

        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(resID, null);

        // Both panels are inflated without a parent so that they can be attached to profile_body
        // below.
        mUpdateProfileLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.update_profile_layout_ifuncn, null);

        mUpdatePasswordLayout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.update_password_layout_ifuncn, null);

        // Both panels live in the same body at once; only their visibility changes, so text typed
        // in one panel is kept while the other is shown. The profile panel is the starting tab.
        LinearLayout profileBody = (LinearLayout) mView.findViewById(R.id.profile_body);
        profileBody.addView(mUpdateProfileLayout);
        profileBody.addView(mUpdatePasswordLayout);
        mUpdateProfileLayout.setVisibility(View.VISIBLE);
        mUpdatePasswordLayout.setVisibility(View.GONE);

        // Any exception while wiring, such as a failed cast or a missing view, lands in the catch
        // below. Listeners after the failing line are then never set and resize() is skipped, but
        // the screen is still built.
        try {
            ImageButton xBtn = (ImageButton) mView.findViewById(R.id.x_button);
            xBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The exit hook wins only when both the flag is on and the hook is set;
                    // otherwise the controller is popped, and nothing happens if there is no
                    // navigation.
                    if(CfgIsdk.f_login_activity && InterfaceExit_ != null) {
                        InterfaceExit_.onExitActivity();
                    } else {
                        if (mNavigation != null)
                            mNavigation.popViewController();
                    }
                }
            });

            Button updateProfileBtn = (Button) mView.findViewById(R.id.profile_button);
            Button passwordBtn = (Button) mView.findViewById(R.id.password_button);
            // The tab labels are set in code, so they replace whatever text the layout gives these
            // buttons.
            updateProfileBtn.setText("资料");
            passwordBtn.setText("密码");
            updateProfileBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching back to the profile tab needs no check, unlike the password tab.
                    mUpdateProfileLayout.setVisibility(View.VISIBLE);
                    mUpdatePasswordLayout.setVisibility(View.GONE);
                }
            });
            passwordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The password tab opens only for an account whose getIsBoundToGarvitia() is 1.
                    // A null mAccount, before user data has loaded or after loading failed, is
                    // refused too.
                    if ((mAccount == null) || (mAccount.getIsBoundToGarvitia() != 1)) {
                        // flag starts true and is cleared once AlertActivity takes the message, so
                        // exactly one channel shows it: the alert activity when
                        // CfgIsdk.f_alert_activity is on, the status popup otherwise. The same
                        // pattern repeats for every message in this class.
                        boolean flag = true;
                        if (CfgIsdk.f_alert_activity){
                            AlertActivity.startActivity(mActivity, String.valueOf(mActivity.getString(R.string.only_platform_account_can_change_password_cn)));
                            flag = false;
                        }
                        if(flag) {
                            mNavigation.showStatusPopup(mActivity.getString(R.string.only_platform_account_can_change_password_cn), null);
                        }
                    } else {
                        mUpdateProfileLayout.setVisibility(View.GONE);
                        mUpdatePasswordLayout.setVisibility(View.VISIBLE);
                    }
                }
            });

            //Date Picker
            final EditText birthdateText = (EditText) mView.findViewById(R.id.birthdate_picker);
            ImageButton datePickerBtn = (ImageButton) mView.findViewById(R.id.date_picker_button);
            datePickerBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog always opens at today's date, not at the date already in the
                    // field.
                    Calendar c = Calendar.getInstance();
                    int year = c.get(Calendar.YEAR);
                    int month = c.get(Calendar.MONTH);
                    int day = c.get(Calendar.DATE);
                    DatePickerDialog dpDialog = new DatePickerDialog(mActivity, new DatePickerDialog.OnDateSetListener() {
                        // The text is day/month/year with no zero padding: dayOfMonth 5 with month
                        // index 2 gives text starting "5/3/". The same text is later sent
                        // unchanged as the birthdate.
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // month is zero-based
                            birthdateText.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
                        }
                    }, year, month, day);
                    dpDialog.show();
                }
            });

            //Profile
            ImageButton btnUpdateProfile = (ImageButton) mView.findViewById(R.id.submit_button);
            btnUpdateProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden first, then the form is validated and submitted.
                    hideKeyboard();
                    doUpdateProfile();
                }
            });

            //Change Password
            ImageButton btnChangePassword = (ImageButton) mView.findViewById(R.id.submit_password_button);
            btnChangePassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    doChangePassword();
                }
            });

            //Security Questions
            Spinner spinner = (Spinner) mView.findViewById(R.id.secret_question_spinner);
            // The spinner shows the question texts from a string array; doUpdateProfile() sends
            // only the selected position, turned into a 1-based number.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(mActivity,
                    R.array.security_questions_array_cn,
                    R.layout.simple_spinner_item_mod);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            // An empty click listener makes the background consume taps, so they do not reach the
            // views behind this overlay.
            mView.findViewById(R.id.backgroundProfile).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    //do nothing
                }
            });

            // Sizing runs last, after the layout and its frame exist.
            resize();
        } catch (Exception ex) {
            // Reports a generic error whenever wiring failed part way.
            if(mActivity != null) {
                AlertActivity.startActivity(mActivity, "报错！");
            }
        }
    }

    /**
     * Copies the loaded account into the profile form. Username is filled only here and is never
     * read back, and the city field takes getCountry(). For gender, a null or empty value leaves
     * both radio buttons as they are, a value starting with F or f checks female, and anything
     * else, such as "M", checks male.
     */
    private void initializeField(Account account)
    {
        EditText usernameText = (EditText) this.mView.findViewById(R.id.username_textfield);
        EditText fullnameText = (EditText) this.mView.findViewById(R.id.fullname_textfield);
        EditText emailText = (EditText) this.mView.findViewById(R.id.email_textfield);
        EditText cityText = (EditText) this.mView.findViewById(R.id.city_textfield);
        EditText phoneText = (EditText) this.mView.findViewById(R.id.mobile_phone_textfield);
        Spinner secretQuestionSpinner = (Spinner) this.mView.findViewById(R.id.secret_question_spinner);
        EditText answerText = (EditText) this.mView.findViewById(R.id.answer_textfield);
        EditText birthdateText = (EditText) this.mView.findViewById(R.id.birthdate_picker);
        RadioButton maleBtn = (RadioButton) this.mView.findViewById(R.id.male);
        RadioButton femaleBtn = (RadioButton) this.mView.findViewById(R.id.female);

        usernameText.setText(account.getUsername());
        fullnameText.setText(account.getName());
        emailText.setText(account.getEmail());
        cityText.setText(account.getCountry());
        phoneText.setText(account.getPhoneNumber());
        birthdateText.setText(account.getBirthdate());
        if (account.getGender() != null && !account.getGender().isEmpty())
        {
            if (account.getGender().startsWith("F") || account.getGender().startsWith("f"))
            {
                femaleBtn.setChecked(true);
            }
            else
            {
                maleBtn.setChecked(true);
            }
        }
    }

    /**
     * Reads every profile field but validates only the email: an empty email is reported first,
     * then a value that fails Patterns.EMAIL_ADDRESS. All other fields are sent as typed,
     * including empty ones.
     */
    private void doUpdateProfile()
    {
        EditText fullnameText = (EditText) this.mView.findViewById(R.id.fullname_textfield);
        EditText emailText = (EditText) this.mView.findViewById(R.id.email_textfield);
        EditText cityText = (EditText) this.mView.findViewById(R.id.city_textfield);
        EditText phoneText = (EditText) this.mView.findViewById(R.id.mobile_phone_textfield);
        Spinner secretQuestionSpinner = (Spinner) this.mView.findViewById(R.id.secret_question_spinner);
        EditText answerText = (EditText) this.mView.findViewById(R.id.answer_textfield);
        EditText birthdateText = (EditText) this.mView.findViewById(R.id.birthdate_picker);
        RadioButton maleBtn = (RadioButton) this.mView.findViewById(R.id.male);
        RadioButton femaleBtn = (RadioButton) this.mView.findViewById(R.id.female);

        String fullname = fullnameText.getText().toString();
        String email = emailText.getText().toString();
        String city = cityText.getText().toString();
        String phone = phoneText.getText().toString();
        // Spinner positions are 0-based, so the first question is sent as "1". If nothing were
        // selected, the position -1 would give "0".
        String secretQuestion = "" + (secretQuestionSpinner.getSelectedItemPosition() + 1);
        String answer = answerText.getText().toString();
        String birthdate = birthdateText.getText().toString();
        // Only a checked female button gives "F"; male or neither checked gives "M".
        String gender = femaleBtn.isChecked() ? "F" : "M";

        // Empty is checked before the pattern so that a blank field gets its own message, not the
        // invalid-format one.
        if (email.isEmpty())
        {
            boolean flag = true;
            if (CfgIsdk.f_alert_activity) {
                flag = false;
                AlertActivity.startActivity(mActivity, String.valueOf(mActivity.getString(R.string.email_must_be_filled_cn)));
            }
            if(flag) {
                mNavigation.showStatusPopup(mActivity.getString(R.string.email_must_be_filled_cn), null);
            }
        }
        else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
        {
            boolean flag = true;
            if (CfgIsdk.f_alert_activity){
                flag = false;
                AlertActivity.startActivity(mActivity, String.valueOf(mActivity.getString(R.string.email_is_invalid_cn)));
            }
            if(flag) {
                mNavigation.showStatusPopup(mActivity.getString(R.string.email_is_invalid_cn), null);
            }
        }
        else
        {
            // The loading indicator is shown before the request and closed first in the callback,
            // whatever the outcome.
            mNavigation.showLoading();
            AccountManager.getInstance().doUpdateProfile(mActivity, fullname, email, phone, gender, city, birthdate, secretQuestion, answer, new RequestListener() {
                @Override
                public void onRequestComplete(int statusCode, String statusMessage) {
                    mNavigation.closeLoading();
                    // Status 1 means success and shows the fixed success text; any other code
                    // shows the statusMessage from the request unchanged.
                    if (statusCode == 1)
                    {
                        boolean flag = true;
                        if (CfgIsdk.f_alert_activity) {
                            flag = false;
                            AlertActivity.startActivity(mActivity, String.valueOf(mActivity.getString(R.string.update_profile_successful_cn)));
                        }
                        if(flag) {
                            mNavigation.showStatusPopup(mActivity.getString(R.string.update_profile_successful_cn), null);
                        }
                    }
                    else
                    {
                        boolean flag = true;
                        if (CfgIsdk.f_alert_activity) {
                            flag = false;
                            AlertActivity.startActivity(mActivity, String.valueOf(statusMessage));
                        }
                        if(flag) {
                            mNavigation.showStatusPopup(statusMessage, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Checks run in a fixed order, and only the first failure is shown: old password empty, new
     * empty, confirmation empty, then new and confirmation unequal. For example, a filled old
     * password with new "abc" and confirm "abd" reaches the mismatch message. The old password is
     * not checked locally; only the request decides whether it is right.
     */
    private void doChangePassword()
    {
        EditText oldPasswordText = (EditText) this.mView.findViewById(R.id.old_password_textfield);
        EditText newPasswordText = (EditText) this.mView.findViewById(R.id.new_password_textfield);
        EditText passwordConfirmText = (EditText) this.mView.findViewById(R.id.password_confirm_textfield);

        String oldPassword = oldPasswordText.getText().toString();
        String newPassword = newPasswordText.getText().toString();
        String passwordConfirm = passwordConfirmText.getText().toString();

        if (oldPassword.isEmpty())
        {
            boolean flag = true;
            if (CfgIsdk.f_alert_activity){
                flag = false;
                AlertActivity.startActivity(mActivity, String.valueOf(mActivity.getString(R.string.old_password_must_be_filled_cn)));
            }
            if(flag) {
                mNavigation.showStatusPopup(mActivity.getString(R.string.old_password_must_be_filled_cn), null);
            }
        }
        else if (newPassword.isEmpty())
        {
            boolean flag = true;
            if (CfgIsdk.f_alert_activity){
                flag = false;
                AlertActivity.startActivity(mActivity, String.valueOf(mActivity.getString(R.string.new_password_must_be_filled_cn)));
            }
            if(flag) {
                mNavigation.showStatusPopup(mActivity.getString(R.string.new_password_must_be_filled_cn), null);
            }
        }
        else if (passwordConfirm.isEmpty())
        {
            boolean flag = true;
            if (CfgIsdk.f_alert_activity){
                flag = false;
                AlertActivity.startActivity(mActivity, String.valueOf(mActivity.getString(R.string.confirm_password_must_be_filled_cn)));
            }
            if(flag) {
                mNavigation.showStatusPopup(mActivity.getString(R.string.confirm_password_must_be_filled_cn), null);
            }
        }
        else if (!newPassword.equals(passwordConfirm))
        {
            boolean flag = true;
            if (CfgIsdk.f_alert_activity){
                flag = false;
                AlertActivity.startActivity(mActivity, String.valueOf(mActivity.getString(R.string.confirm_password_is_incorrect_cn)));
            }
            if(flag) {
                mNavigation.showStatusPopup(mActivity.getString(R.string.confirm_password_is_incorrect_cn), null);
            }
        }
        else
        {
            mNavigation.showLoading();
            // Only the old and new passwords are sent; the confirmation is used only for the local
            // check above.
            AccountManager.getInstance().doChangePassword(mActivity, oldPassword, newPassword, new RequestListener() {
                @Override
                public void onRequestComplete(int statusCode, String statusMessage) {
                    mNavigation.closeLoading();
                    // As in doUpdateProfile(), 1 is success and any other code shows statusMessage
                    // as given.
                    if (statusCode == 1)
                    {
                        boolean flag = true;
                        if (CfgIsdk.f_alert_activity) {
                            flag = false;
                            AlertActivity.startActivity(mActivity, String.valueOf(mActivity.getString(R.string.change_password_is_successful_cn)));
                        }
                        if(flag) {
                            mNavigation.showStatusPopup(mActivity.getString(R.string.change_password_is_successful_cn), null);
                        }
                    }
                    else
                    {
                        boolean flag = true;
                        if (CfgIsdk.f_alert_activity) {
                            flag = false;
                            AlertActivity.startActivity(mActivity, String.valueOf(statusMessage));
                        }
                        if(flag) {
                            mNavigation.showStatusPopup(statusMessage, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Caps the frame at the screen height minus two fab_margin insets. With a preferred height of
     * 600 px, a margin of 16 px and a screen of 700 px, tHeight is 668 and the height stays at
     * 600; on a 500 px screen tHeight is 468 and wins. The new height is written into the frame's
     * existing LayoutParams object.
     */
    private void resize()
    {
        try {
            DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
            FrameLayout mFrameContainer = (FrameLayout) mView.findViewById(R.id.profile_frame);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFrameContainer.getLayoutParams();

            int vHeight = Math.round(mActivity.getResources().getDimension(R.dimen.profile_frame_height));
            int tHeight = displayMetrics.heightPixels - 2 * Math.round(mActivity.getResources().getDimension(R.dimen.fab_margin));
            ILog.d(TAG, "vHeight: " + vHeight + ", tHeight: " + tHeight);
            if (vHeight > tHeight) {
                params.height = tHeight;
            }
            else {
                params.height = vHeight;
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Runs when the screen is pushed. Loading shows until the user data request answers, or is
     * closed at once when no token is stored. On success the account is kept, and the form is
     * filled only when getIsSecured() is 1. A request failure, an unsecured account or a missing
     * token shows a message, and in the status popup path dismissing it pops this screen.
     */
    @Override
    public void onPush()
    {
        mNavigation.showLoading();
        String token = SharedPreferencesManager.getInstance(mActivity).getLastToken();
        // Both a null and an empty token count as no login, and no request is sent.
        if (token != null && !token.isEmpty())
        {
            AccountManager.getInstance().doReadUserData(mActivity, new LoginListener() {
                @Override
                public void onLoginComplete(int statusCode, String statusMessage, Account account) {
                    mNavigation.closeLoading();
                    if (statusCode == 1)
                    {
                        // The account is stored before the secured check, so the password tab can
                        // rely on it even when the form stays empty.
                        mAccount = account;
                        if (account.getIsSecured() == 1)
                        {
                            initializeField(account);
                        }
                        else
                        {
                            boolean flag = true;
                            if (CfgIsdk.f_alert_activity) {
                                flag = false;
                                AlertActivity.startActivity(mActivity, String.valueOf(mActivity.getString(R.string.account_insecure_before_update_profile_cn)));
                            }
                            if(flag) {
                                mNavigation.showStatusPopup(mActivity.getString(R.string.account_insecure_before_update_profile_cn), new PopupViewListener() {
                                    @Override
                                    public void onCallback() {
                                        mNavigation.popViewController();
                                    }
                                });
                            }
                        }
                    }
                    else
                    {
                        // Failure shows the request's own message; in the popup path the screen
                        // closes when the popup is dismissed.
                        boolean flag = true;
                        if (CfgIsdk.f_alert_activity) {
                            flag = false;
                            AlertActivity.startActivity(mActivity, String.valueOf(statusMessage));
                        }
                        if(flag) {
                            mNavigation.showStatusPopup(statusMessage, new PopupViewListener() {
                                @Override
                                public void onCallback() {
                                    mNavigation.popViewController();
                                }
                            });
                        }
                    }
                }
            });
        }
        else
        {
            // Loading was shown at the top of this method, so it is closed here too before the
            // message. A missing token reuses the unsecured-account message.
            mNavigation.closeLoading();
            boolean flag = true;
            if (CfgIsdk.f_alert_activity) {
                flag = false;
                AlertActivity.startActivity(mActivity, String.valueOf(mActivity.getString(R.string.account_insecure_before_update_profile_cn)));
            }
            if(flag) {
                mNavigation.showStatusPopup(mActivity.getString(R.string.account_insecure_before_update_profile_cn), new PopupViewListener() {
                    @Override
                    public void onCallback() {
                        mNavigation.popViewController();
                    }
                });
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {

        super.onConfigurationChanged(newConfiguration);
        // Only the frame height is recomputed for the new screen size; the portrait or landscape
        // layout chosen in init() stays.
        resize();
    }
}
