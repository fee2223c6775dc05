/*
 * Manages signing in to accounts and changing them. Each public do-method reads any stored
 * credentials it needs from SharedPreferencesManager, sends one request through RequestFactory and
 * handles the reply in a callback. Every reply goes through one of three private handlers.
 * handleLoginRequest reports to a LoginListener and saves the account. handleSimpleRequest reports
 * failures to a RequestListener and returns whether the caller should report success.
 * handleCheckLoginRequest reports only success. Social sign-in through FBUtils or GGUtils runs
 * first, and the ids it returns are then sent to the server; the host activity must forward
 * onStart, onStop and onActivityResult so those helpers get their events.
 */
package com.garvitia.android.manager;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.manager.listener.LoginListener;
import com.garvitia.android.manager.listener.RequestListener;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.manager.net.ResponseParser;
import com.garvitia.android.manager.net.response.ErrorDataResponse;
import com.garvitia.android.manager.net.response.LoginResponse;
import com.garvitia.android.manager.util.FBUtils;
import com.garvitia.android.manager.util.GGUtils;
import com.garvitia.android.model.Account;

import custom.AlertActivity;
import custom.CfgIsdk;

/**
 * A process-wide singleton whose only instance data is the log tag. All lasting state lives in
 * SharedPreferencesManager, so an instance rebuilt after onDestroy reads the same stored values.
 */
public class AccountManager {
    /**
     * Log tag used by every ILog call in this class.
     */
    private final String TAG = "Indo.AM";
    /**
     * Created lazily by getInstance and set back to null by onDestroy.
     */
    private static AccountManager mSingletonInstance = null;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private AccountManager() {
    }

    /**
     * Returns the shared instance, building it on the first call and again on the first call after
     * onDestroy.
     */
    public static AccountManager getInstance() {
        if (mSingletonInstance == null) {
            mSingletonInstance = new AccountManager();
        }
        return mSingletonInstance;
    }

    public void onStart(Activity aActivity) {
        ILog.d(TAG, "onStart");
        // Forwards the start event to the GGUtils helper for this activity; onStop forwards the
        // matching stop event.
        GGUtils.getInstance(aActivity).onStart();
    }

    public void onStop(Activity aActivity) {
        ILog.d(TAG, "onStop");
        GGUtils.getInstance(aActivity).onStop();
    }

    public void onDestroy() {
        // Only drops the singleton reference. Stored preferences stay untouched, and the next
        // getInstance call builds a new instance.
        mSingletonInstance = null;
    }

    public void onActivityResult(Activity aActivity, int requestCode, int resultCode, Intent data) {
        // Every activity result goes to both FBUtils and GGUtils without filtering by request
        // code. The host must call this from its own onActivityResult so either sign-in flow can
        // receive its result.
        FBUtils.onActivityResult(requestCode, resultCode, data);
        GGUtils.getInstance(aActivity).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the username and password as a guest login. The password is kept so handleLoginRequest
     * can attach it to the returned account before saving it.
     */
    public void doLogin(final Activity aActivity, String username, final String aPassword, final LoginListener aListener) {
        RequestFactory.getInstance(aActivity).postGuestLoginRequest(username, aPassword, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] response) {
                ILog.d(TAG, "OnComplete - doLogin");
                ILog.d(TAG, "StatusCode : " + statusCode);
                ILog.d(TAG, "Response : " + response);
                handleLoginRequest(statusCode, response, aPassword, aActivity, aListener);
            }
        });
    }

    /**
     * The registration reply is handled like a login reply, so the new account is saved as the
     * last account, with the given password attached.
     */
    public void doRegisterGarvitia(final Activity aActivity, final String username, final String aPassword, final String email, final LoginListener aListener) {
        RequestFactory.getInstance(aActivity).postRegisterGarvitiaRequest(username, aPassword, email, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] response) {
                ILog.d(TAG, "OnComplete - doRegisterGarvitia");
                handleLoginRequest(statusCode, response, aPassword, aActivity, aListener);
            }
        });
    }

    public void doPlayNowLogin(final Activity aActivity, final LoginListener aListener) {
        String tokenUserA = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowToken();
        String userIdA = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowUserId();

        // Registers a new play-now user only when both stored values are null or empty. If either
        // one is present, for example a stored user id with an empty token, the read-data request
        // is sent with whatever is stored.
        if (((tokenUserA == null) || (tokenUserA.isEmpty())) &&
                ((userIdA == null) || (userIdA.isEmpty()))) {
            RequestFactory.getInstance(aActivity).postRegisterPlayNowRequest(new RequestFactory.MOkHttpListener() {
                @Override
                public void OnOkComplete(int statusCode, byte[] response) {
                    // Play-now accounts have no password, so null is stored on the account.
                    handleLoginRequest(statusCode, response, null, aActivity, aListener);
                }
            });
        } else {
            // Reads the existing play-now user with the stored pair, and the reply is saved as the
            // last account.
            RequestFactory.getInstance(aActivity).postReadUserPlayNowDataRequest(userIdA, tokenUserA, new RequestFactory.MOkHttpListener() {
                @Override
                public void OnOkComplete(int statusCode, byte[] response) {
                    handleLoginRequest(statusCode, response, null, aActivity, aListener);
                }
            });
        }
    }

    /**
     * Checks the stored token and user id with the server. Unlike doReadUserData, the reply goes
     * through handleCheckLoginRequest, so the listener hears only about success and the stored
     * account is not rewritten.
     */
    public void doCheckLogin(final Activity aActivity, final LoginListener aListener) {
        String token = SharedPreferencesManager.getInstance(aActivity).getLastToken();
        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();

        RequestFactory.getInstance(aActivity).postReadUserDataRequest(userId, token, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] response) {
                CfgIsdk.LogCfgIsdk("f_is_autologin OnComplete - doCheckLogin");
                ILog.d(TAG, "OnComplete - doCheckLogin");
                handleCheckLoginRequest(statusCode, response, aActivity, aListener);
            }
        });
    }

    /**
     * Sends the same request as doCheckLogin, but the reply goes through handleLoginRequest.
     * Failures therefore reach the listener, and the returned account is saved with a null
     * password.
     */
    public void doReadUserData(final Activity aActivity, final LoginListener aListener) {
        String token = SharedPreferencesManager.getInstance(aActivity).getLastToken();
        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();

        RequestFactory.getInstance(aActivity).postReadUserDataRequest(userId, token, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] response) {
                ILog.d(TAG, "OnComplete - doReadUserData");
                handleLoginRequest(statusCode, response, null, aActivity, aListener);
            }
        });
    }

    /**
     * Sends the stored user id and token together with the old and new passwords.
     */
    public void doChangePassword(final Activity aActivity, final String aOldPassword, final String aNewPassword, final RequestListener aListener) {
        String token = SharedPreferencesManager.getInstance(aActivity).getLastToken();
        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();

        RequestFactory.getInstance(aActivity).postChangePasswordRequest(userId, token, aOldPassword, aNewPassword, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] response) {
                ILog.d(TAG, "OnComplete - doChangePassword");
                // On failure handleSimpleRequest has already called the listener and returns
                // false. So this branch is the only other callback, and the new password is stored
                // before the listener is told of success.
                if (handleSimpleRequest(statusCode, response, aNewPassword, aActivity, aListener)) {
                    SharedPreferencesManager.getInstance(aActivity).setLastPassword(aNewPassword);
                    aListener.onRequestComplete(1, "密码修改成功");
                }
            }
        });
    }

    /**
     * Sends the stored user id and username with the profile fields; no token is read for this
     * request.
     */
    public void doUpdateProfile(final Activity aActivity, String aFirstName, String aLastName, String aMobile, String aCountry, String aRegion, String aBirthday, String aGender, String aAddressLine1, final RequestListener aListener) {
        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
        String username = SharedPreferencesManager.getInstance(aActivity).getLastUsername();

        RequestFactory.getInstance(aActivity).postUpdateProfileRequest(userId, username, aFirstName, aLastName, aMobile, aCountry, aRegion, aBirthday, aGender, aAddressLine1, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] response) {
                ILog.d(TAG, "OnComplete - doUpdateProfile");
                if (handleSimpleRequest(statusCode, response, null, aActivity, aListener)) {
                    aListener.onRequestComplete(1, "个人信息修改成功");
                }
            }
        });
    }

    public void doFacebookLogin(final Activity aActivity, final LoginListener aListener) {
        // Only exceptions thrown while FBUtils.doLogin itself runs are caught here; they show a
        // toast, and the listener is not called.
        try {
            FBUtils.doLogin(aActivity, new FBUtils.FBUtilsListener() {
                @Override
                public void onFail(int error, String message) {
                    boolean usingCustomActivity = true;
                    // The condition is the negation of f_alert_activity. With the flag true, an
                    // AlertActivity shows the message and the listener hears nothing; with it
                    // false, the listener gets -1 and the message.
                    if (CfgIsdk.f_alert_activity ? false : true) {
                        usingCustomActivity = false;
                    }
                    // The alert activity shows the error itself; otherwise the listener is told
                    if (usingCustomActivity) {
                        AlertActivity.startActivity(aActivity, String.valueOf(message));
                    } else {
                        aListener.onLoginComplete(-1, message, null);
                    }
                }

                @Override
                public void onLoginComplete(String aId, String aUserID, String aUsername, String aEmail, String aAuthData1, String aAuthData2, String aAuthData3) {
                    // Second step: the ids from the social sign-in are sent to the server, and the
                    // reply is handled like any login with a null password.
                    RequestFactory.getInstance(aActivity).postFacebookLoginRequest(aUserID, aId, aEmail, aUsername, new RequestFactory.MOkHttpListener() {
                        @Override
                        public void OnOkComplete(int statusCode, byte[] response) {
                            ILog.d(TAG, "OnComplete - doFacebookLogin");
                            handleLoginRequest(statusCode, response, null, aActivity, aListener);
                        }
                    });
                }
            });
        } catch (Exception e) {
            Toast.makeText(aActivity, "请稍后以Facebook账号登录", Toast.LENGTH_SHORT).show();
        }
    }

    public void doGoogleLogin(final Activity aActivity, final LoginListener aListener) {
        // Follows the same two steps as doFacebookLogin, but without a try/catch around the
        // helper's doLogin call.
        GGUtils.getInstance(aActivity).doLogin(aActivity, new GGUtils.GGUtilsListener() {
            @Override
            public void onFail(int error, String message) {
                boolean usingCustomActivity = true;
                // Same switch as in doFacebookLogin: with f_alert_activity set, only the
                // AlertActivity reports the failure.
                if (CfgIsdk.f_alert_activity ? false : true) {
                    usingCustomActivity = false;
                }
                // The alert activity shows the error itself; otherwise the listener is told
                if (usingCustomActivity) {
                    AlertActivity.startActivity(aActivity, String.valueOf(message));
                } else {
                    aListener.onLoginComplete(-1, message, null);
                }
            }

            @Override
            public void onLoginComplete(String aId, String aUserID, String aUsername, String aEmail) {
                // The Google ids are posted to the server, and the reply is saved as the last
                // account with no password.
                RequestFactory.getInstance(aActivity).postGoogleLoginRequest(aUserID, aId, aEmail, aUsername, new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int statusCode, byte[] response) {
                        ILog.d(TAG, "OnComplete - doGoogleLogin");
                        handleLoginRequest(statusCode, response, null, aActivity, aListener);
                    }
                });
            }
        });
    }

    /**
     * Binds the current account to a username and password. The credentials sent come from the
     * play-now slot when the last user was a play-now user, and from the regular slot otherwise.
     */
    public void doBindWithGarvitia(final Activity aActivity, final String aUsername, final String aPassword, String aEmail, final RequestListener aListener) {
        String tokenA, userIdA;
        boolean isUserA = SharedPreferencesManager.getInstance(aActivity).isLastUserPlayNow();
        if (isUserA) {
            tokenA = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowToken();
            userIdA = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowUserId();
        } else {
            tokenA = SharedPreferencesManager.getInstance(aActivity).getLastToken();
            userIdA = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
        }

        RequestFactory.getInstance(aActivity).postBindGarvitiaRequest(userIdA, tokenA, aUsername, aPassword, aEmail, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] response) {
                ILog.d(TAG, "OnComplete - doBindWithGarvitia");
                // handleSimpleRequest has already stored any non-empty token and user id from the
                // reply. After that, the user is marked as no longer play-now and as bound, so
                // later bind calls read the regular slot.
                if (handleSimpleRequest(statusCode, response, null, aActivity, aListener)) {
                    SharedPreferencesManager.getInstance(aActivity).setLastUsername(aUsername);
                    SharedPreferencesManager.getInstance(aActivity).setLastPassword(aPassword);
                    SharedPreferencesManager.getInstance(aActivity).setLastUserIsPlayNow(false);
                    SharedPreferencesManager.getInstance(aActivity).setLastUserIsBoundWithGarvitia(true);
                    aListener.onRequestComplete(1, "账号成功绑定到Indofun");
                }
            }
        });
    }

    /**
     * A sign-in failure goes straight to the listener with -1, without the alert-activity switch
     * that doFacebookLogin uses.
     */
    public void doBindWithFacebook(final Activity aActivity, final RequestListener aListener) {
        FBUtils.doLogin(aActivity, new FBUtils.FBUtilsListener() {
            @Override
            public void onFail(int error, String message) {
                aListener.onRequestComplete(-1, message);
            }

            @Override
            public void onLoginComplete(String aId, String aUserID, String aUsername, String aEmail, String aAuthData1, String aAuthData2, String aAuthData3) {
                // Stored credentials are read only when the social sign-in completes, so they
                // reflect whichever account is stored at that moment.
                String tokenA, userIdA;
                boolean isUserA = SharedPreferencesManager.getInstance(aActivity).isLastUserPlayNow();
                if (isUserA) {
                    tokenA = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowToken();
                    userIdA = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowUserId();
                } else {
                    tokenA = SharedPreferencesManager.getInstance(aActivity).getLastToken();
                    userIdA = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
                }

                RequestFactory.getInstance(aActivity).postBindFacebookRequest(userIdA, tokenA, aUserID, aId, aEmail, aUsername, new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int statusCode, byte[] response) {
                        ILog.d(TAG, "OnComplete - doBindWithFacebook");
                        if (handleSimpleRequest(statusCode, response, null, aActivity, aListener)) {
                            // Only the bound flag changes here; the play-now flag keeps its value.
                            SharedPreferencesManager.getInstance(aActivity).setLastUserIsBoundWithFacebook(true);
                            aListener.onRequestComplete(1, "账号成功绑定到Facebook");
                        }
                    }
                });
            }
        });
    }

    /**
     * Mirrors doBindWithFacebook using GGUtils; failures are reported to the listener as -1 with
     * the helper's message.
     */
    public void doBindWithGoogle(final Activity aActivity, final RequestListener aListener) {
        GGUtils.getInstance(aActivity).doLogin(aActivity, new GGUtils.GGUtilsListener() {
            @Override
            public void onFail(int error, String message) {
                aListener.onRequestComplete(-1, message);
            }

            @Override
            public void onLoginComplete(String aId, String aUserID, String aUsername, String aEmail) {
                String tokenA, userIdA;
                boolean isUserA = SharedPreferencesManager.getInstance(aActivity).isLastUserPlayNow();
                if (isUserA) {
                    tokenA = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowToken();
                    userIdA = SharedPreferencesManager.getInstance(aActivity).getLastPlayNowUserId();
                } else {
                    tokenA = SharedPreferencesManager.getInstance(aActivity).getLastToken();
                    userIdA = SharedPreferencesManager.getInstance(aActivity).getLastUserId();
                }

                RequestFactory.getInstance(aActivity).postBindGoogleRequest(userIdA, tokenA, aUserID, aId, aEmail, aUsername, new RequestFactory.MOkHttpListener() {
                    @Override
                    public void OnOkComplete(int statusCode, byte[] response) {
                        ILog.d(TAG, "OnComplete - doBindWithGoogle");
                        // The Google bound flag is set only after handleSimpleRequest has stored
                        // any non-empty token and id from the reply.
                        if (handleSimpleRequest(statusCode, response, null, aActivity, aListener)) {
                            SharedPreferencesManager.getInstance(aActivity).setLastUserIsBoundWithGoogle(true);
                            aListener.onRequestComplete(1, "账号成功绑定到Google");
                        }
                    }
                });
            }
        });
    }
    /**
     * Needs no stored credentials; success means only that the server accepted the email, reported
     * with code 1.
     */
    public void doForgotPassword(final Activity aActivity, final String aEmail, final RequestListener aListener) {
        RequestFactory.getInstance(aActivity).postForgotPasswordRequest(aEmail, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] response) {
                ILog.d(TAG, "OnComplete - doRegisterGarvitia");
                if (handleSimpleRequest(statusCode, response, null, aActivity, aListener)) {
                    aListener.onRequestComplete(1, "重置密码邮件已发送，请查收邮箱");
                }
            }
        });
    }

    /**
     * Sends the stored user id and token. On success the listener gets 1; this method clears no
     * stored values, though handleSimpleRequest may store a token or id found in the reply.
     */
    public void doLogout(final Activity aActivity, final RequestListener aListener) {
        String token = SharedPreferencesManager.getInstance(aActivity).getLastToken();
        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();

        RequestFactory.getInstance(aActivity).postLogoutRequest(userId, token, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] response) {
                ILog.d(TAG, "OnComplete - doRegisterGarvitia");
                if (handleSimpleRequest(statusCode, response, null, aActivity, aListener)) {
                    aListener.onRequestComplete(1, "已退出登录");
                }
            }
        });
    }

    // Failures are silent here; only a valid account reaches the listener
    private void handleCheckLoginRequest(int statusCode, byte[] response, Activity aActivity, LoginListener aListener) {
        ILog.d(TAG, "OnComplete - handleLoginRequest");

        // validateResponse returns null for an acceptable status and body, and a message
        // otherwise. Here every failure, including status 0, a body that does not parse or a
        // missing account, just returns, so the listener is never called on failure.
        String message = Util.validateResponse(aActivity, statusCode, response);
        if (message != null) {
            return;
        }
        LoginResponse authResponse = ResponseParser.ToResponse(response, LoginResponse.class);
        if (null == authResponse) {
            ILog.d(TAG, "authResponse is null");
            return;
        }

        ILog.d(TAG, "handleLoginRequest::OnComplete - status: " + authResponse.getStatus());

        // Status 0 marks a failure reported by the server; unlike in handleLoginRequest, its error
        // message is dropped.
        if (0 == authResponse.getStatus()) {
            return;
        }

        Account account = authResponse.toAccount();
        if (null == account) {
            return;
        }
        ILog.d(TAG, "handleLoginRequest::OnComplete - account.id: " + account.getId());

        ILog.d(TAG, "handleLoginRequest::OnComplete - finishing");
        // No account is saved and no device log is sent; the listener only receives the parsed
        // account.
        aListener.onLoginComplete(1, null, account);
    }
    /**
     * Turns a login-style reply into exactly one LoginListener callback: -1 with a message at the
     * first failing step, or 1 with the account once it has been saved.
     */
    private void handleLoginRequest(int statusCode, byte[] response, String aPassword, Activity aActivity, LoginListener aListener) {
        // The CfgIsdk flag gates only the extra diagnostic log lines at the start and the end.
        if (CfgIsdk.f_login_activity) CfgIsdk.LogCfgIsdk("AccountManager handleLoginRequest ECSFailed Ready");
        ILog.d(TAG, "OnComplete - handleLoginRequest");

        String message = Util.validateResponse(aActivity, statusCode, response);
        // A non-null message means the HTTP status or the body failed validation; the message is
        // passed through unchanged.
        if (message != null) {
            aListener.onLoginComplete(-1, message, null);
            return;
        }
        LoginResponse authResponse = ResponseParser.ToResponse(response, LoginResponse.class);
        if (null == authResponse) {
            ILog.d(TAG, "authResponse is null");
            aListener.onLoginComplete(-1, aActivity.getString(R.string.connection_failed_cn), null);
            return;
        }

        ILog.d(TAG, "handleLoginRequest::OnComplete - status: " + authResponse.getStatus());

        // Status 0 marks a server-side error. Its own message is preferred, and the generic
        // connection-failed string is used when the error block is missing.
        if (0 == authResponse.getStatus()) {
            ErrorDataResponse errorDataResponse = authResponse.getErrorDataResponse();
            if (null == errorDataResponse) {
                aListener.onLoginComplete(-1, aActivity.getString(R.string.connection_failed_cn), null);
            } else {
                aListener.onLoginComplete(-1, errorDataResponse.getMessage(), null);
            }
            return;
        }

        Account account = authResponse.toAccount();
        if (null == account) {
            aListener.onLoginComplete(-1, aActivity.getString(R.string.connection_failed_cn), null);
            return;
        }
        ILog.d(TAG, "handleLoginRequest::OnComplete - account.id: " + account.getId());

        ILog.d(TAG, "handleLoginRequest::OnComplete - finishing");
        // aPassword is null for play-now, read-data and social logins, so the account carries null
        // in those cases. It is set before setLastAccount so that the saved copy includes it.
        account.setPassword(aPassword);
        SharedPreferencesManager.getInstance(aActivity).setLastAccount(account);

        // Runs after the account is saved and before the listener is told of success.
        LogManager.getInstance().doLogDeviceUpdate(aActivity);

        if (CfgIsdk.f_login_activity) CfgIsdk.LogCfgIsdk("AccountManager handleLoginRequest ECSuccess");

        aListener.onLoginComplete(1, null, account);
    }

    /**
     * Makes the same checks as handleLoginRequest but reports to a RequestListener. Each failure
     * reports -1 and returns false, so callers send their own success callback only when true is
     * returned. The reply must still parse into an Account, even for requests such as logout or
     * forgot password.
     */
    private boolean handleSimpleRequest(int statusCode, byte[] response, String aPassword, Activity aActivity, RequestListener aListener) {
        ILog.d(TAG, "OnComplete - handleSimpleRequest");

        String message = Util.validateResponse(aActivity, statusCode, response);
        if (message != null) {
            aListener.onRequestComplete(-1, message);
            return false;
        }
        LoginResponse authResponse = ResponseParser.ToResponse(response, LoginResponse.class);
        if (null == authResponse) {
            ILog.d(TAG, "authResponse is null");
            aListener.onRequestComplete(-1, aActivity.getString(R.string.connection_failed_cn));
            return false;
        }

        ILog.d(TAG, "handleSimpleRequest::OnComplete - status: " + authResponse.getStatus());

        if (0 == authResponse.getStatus()) {
            ErrorDataResponse errorDataResponse = authResponse.getErrorDataResponse();
            if (null == errorDataResponse) {
                aListener.onRequestComplete(-1, aActivity.getString(R.string.connection_failed_cn));
            } else {
                aListener.onRequestComplete(-1, errorDataResponse.getMessage());
            }
            return false;
        }

        Account account = authResponse.toAccount();
        if (null == account) {
            aListener.onRequestComplete(-1, aActivity.getString(R.string.connection_failed_cn));
            return false;
        }

        ILog.d(TAG, "OnComplete - finishing");

        // Token and user id are overwritten only with non-empty values. A reply that leaves them
        // out, for example with an empty token string, keeps the previously stored ones.
        if (account.getToken() != null) {
            if (!account.getToken().isEmpty()) {
                SharedPreferencesManager.getInstance(aActivity).setLastToken(account.getToken());
            }
        }
        if (account.getId() != null) {
            if (!account.getId().isEmpty()) {
                SharedPreferencesManager.getInstance(aActivity).setLastUserId(account.getId());
            }
        }

        // The listener has not been called on this path; the caller must send the success
        // callback.
        return true;
    }
}
