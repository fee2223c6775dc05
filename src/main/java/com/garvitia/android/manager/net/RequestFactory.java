/*
 * Builds signed form POSTs for the account and top-up calls to the SDK server, plus a plain image
 * GET, and runs them all on one shared OkHttp client. Each request method starts from newForm,
 * which puts the game id, SDK key, device fields and sandbox flag first, then adds its own fields
 * and hands the form to post. post turns the form's query text into the X-Sign header and its body
 * into the request body, and enqueue sends the request asynchronously. Every outcome, including an
 * exception thrown while the request is being built, ends in deliver, which moves to the main
 * looper. The keys and device fields come from the context last given to getInstance.
 */
package com.garvitia.android.manager.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garvitia.android.common.ILog;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.manager.SharedPreferencesManager;

import custom.BoilerplateMain;
import custom.CfgIsdk;

import java.io.IOException;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The SDK server requests. Every request is a form POST to CfgIsdk.strApiMaker("v2.3/...") that
 * carries the game id (g), SDK key (s) and device fields; the user id goes as "i", the token as
 * "t". Each listener is called exactly once, later, on the UI thread: with the HTTP status and
 * body, or with status 0 and an empty body when the request could not be made.
 */
public class RequestFactory {
    private static final String TAG = "Indo.RF";

    /** Default API base; the server config's "api_url" takes over once stored. Ends in "/". */
    public static String BASE_URL = "http://api.garvitia.example/";

    /**
     * Created by the first getInstance call and kept in a static field, so every request shares
     * one client and its connection pool.
     */
    private static RequestFactory mSingletonInstance;

    /**
     * The constructor's timeouts apply to every request, image downloads included.
     */
    private final OkHttpClient mOkHttpClient;
    /**
     * Null until getInstance receives a non-null activity; while it is null, newForm leaves out
     * the device fields and the profile update sends "t" empty.
     */
    private Context mContext;

    /**
     * statusCode is the HTTP status, or 0 when no response was read; deliver makes response a
     * zero-length array rather than null.
     */
    public interface MOkHttpListener {
        void OnOkComplete(int statusCode, byte[] response);
    }

    /**
     * Private, so instances come only from getInstance. The client allows 15 s to connect and 20 s
     * of read inactivity or 10 s of write inactivity before it fails the call.
     */
    private RequestFactory() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    /**
     * A non-null activity replaces the stored context, and the application context is preferred
     * whenever it exists; a null activity keeps the previous context.
     */
    public static RequestFactory getInstance(Activity aActivity) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new RequestFactory();
        }
        if (aActivity != null) {
            Context app = aActivity.getApplicationContext();
            mSingletonInstance.mContext = app != null ? app : aActivity;
        }
        return mSingletonInstance;
    }

    /** Headers signing a form query: the game id and md5(query + SDK key). */
    public static Headers getHeaders(String aQuery, Activity aActivity) {
        // Uses the same signing as post, so a caller who wants to reproduce a form's X-Sign must
        // pass its unescaped key=value pairs joined by '&' in send order.
        return signHeaders(aQuery, aActivity);
    }

    // ------------------------------------------------------------------ account requests

    /** Username/password login (the name is historical). */
    public void postGuestLoginRequest(String aUsername, String aPassword, MOkHttpListener aListener) {
        // These fields follow the common ones, so the signed text starts with the g and s pairs.
        Form form = newForm().add("username", aUsername).add("password", aPassword);
        post("v2.3/user/login", form, aListener);
    }

    public void postRegisterGarvitiaRequest(String aUsername, String aPassword, String aEmail, MOkHttpListener aListener) {
        Form form = newForm().add("username", aUsername).add("password", aPassword).add("email", aEmail);
        post("v2.3/user/register", form, aListener);
    }

    /**
     * Carries no credentials, only the common game, key, device and sandbox fields.
     */
    public void postRegisterPlayNowRequest(MOkHttpListener aListener) {
        post("v2.3/user/playnow/register", newForm(), aListener);
    }

    public void postReadUserPlayNowDataRequest(String aUserId, String aToken, MOkHttpListener aListener) {
        post("v2.3/user/playnow/read", newForm().add("i", aUserId).add("t", aToken), aListener);
    }

    public void postReadUserDataRequest(String aUserId, String aToken, MOkHttpListener aListener) {
        post("v2.3/user/read", newForm().add("i", aUserId).add("t", aToken), aListener);
    }

    public void postChangePasswordRequest(String aUserId, String aToken, String aOldPassword, String aNewPassword, MOkHttpListener aListener) {
        Form form = newForm().add("i", aUserId).add("t", aToken)
                .add("old_password", aOldPassword).add("new_password", aNewPassword);
        post("v2.3/user/password/change", form, aListener);
    }

    /**
     * The values arrive in the order ProfileViewController passes them (AccountManager's
     * parameter names for them differ), so they are mapped by position. The stored token is
     * added so that the server can check the session.
     */
    public void postUpdateProfileRequest(String aUserId, String aUsername, String aFullname, String aEmail, String aPhone, String aGender, String aCity, String aBirthdate, String aSecretQuestionId, String aAnswer, MOkHttpListener aListener) {
        // With no context, token stays null and Form.add sends it as an empty value.
        String token = mContext != null ? SharedPreferencesManager.getInstance(mContext).getLastToken() : null;
        // The field names differ from the parameter names: aFullname goes as "name" and
        // aSecretQuestionId as "question".
        Form form = newForm().add("i", aUserId).add("t", token).add("username", aUsername)
                .add("name", aFullname).add("email", aEmail).add("phone", aPhone)
                .add("gender", aGender).add("city", aCity).add("birthdate", aBirthdate)
                .add("question", aSecretQuestionId).add("answer", aAnswer);
        post("v2.3/user/profile/update", form, aListener);
    }

    public void postFacebookLoginRequest(String aUserID, String aId, String aEmail, String aUsername, MOkHttpListener aListener) {
        // socialForm sends aUserID as social_token and aId as social_id; the login helpers pass
        // the token in the aUserID position.
        post("v2.3/user/login/facebook", socialForm(newForm(), aUserID, aId, aEmail, aUsername), aListener);
    }

    public void postGoogleLoginRequest(String aUserID, String aId, String aEmail, String aUsername, MOkHttpListener aListener) {
        post("v2.3/user/login/google", socialForm(newForm(), aUserID, aId, aEmail, aUsername), aListener);
    }

    public void postBindGarvitiaRequest(String aUserId, String aToken, String aUsername, String aPassword, String aEmail, MOkHttpListener aListener) {
        Form form = newForm().add("i", aUserId).add("t", aToken)
                .add("username", aUsername).add("password", aPassword).add("email", aEmail);
        post("v2.3/user/bind/garvitia", form, aListener);
    }

    public void postBindFacebookRequest(String aUserId, String aToken, String aUserID, String aId, String aEmail, String aUsername, MOkHttpListener aListener) {
        // The session pairs i and t go in before the social fields, so they also come before them
        // in the signed text.
        Form form = newForm().add("i", aUserId).add("t", aToken);
        post("v2.3/user/bind/facebook", socialForm(form, aUserID, aId, aEmail, aUsername), aListener);
    }

    public void postBindGoogleRequest(String aUserId, String aToken, String aUserID, String aId, String aEmail, String aUsername, MOkHttpListener aListener) {
        Form form = newForm().add("i", aUserId).add("t", aToken);
        post("v2.3/user/bind/google", socialForm(form, aUserID, aId, aEmail, aUsername), aListener);
    }

    public void postForgotPasswordRequest(String aEmail, MOkHttpListener aListener) {
        post("v2.3/user/password/forgot", newForm().add("email", aEmail), aListener);
    }

    public void postLogoutRequest(String aUserId, String aToken, MOkHttpListener aListener) {
        post("v2.3/user/logout", newForm().add("i", aUserId).add("t", aToken), aListener);
    }

    // ------------------------------------------------------------------ top-up requests

    /**
     * The vendors that can sell the game's goods aRootId; aIfaVendor is the advertising id. The
     * answer carries the "reference" the payment post must send back.
     */
    public void postLoadVendorRequest(String aUserId, String aRootId, String aIfaVendor, BoilerplateMain aBoilerplateMain, MOkHttpListener aListener) {
        // Without aBoilerplateMain the request carries only the user, goods and advertising ids
        // beyond the common fields.
        Form form = newForm().add("i", aUserId).add("goods_id", aRootId).add("ifa", aIfaVendor);
        if (aBoilerplateMain != null) {
            form.add("order_id", aBoilerplateMain.sGameOrderId)
                    .add("server_id", aBoilerplateMain.sServerId)
                    .add("server_name", aBoilerplateMain.sServerName)
                    .add("character_id", aBoilerplateMain.sCharacterId)
                    .add("character_name", aBoilerplateMain.sInGameName)
                    .add("goods_name", aBoilerplateMain.sGoodsName);
        }
        post("v2.3/payment/vendors", form, aListener);
    }

    public void postLoadInAppRequest(String aUserId, String aGameId, MOkHttpListener aListener) {
        post("v2.3/payment/inapp", newForm().add("i", aUserId).add("game", aGameId), aListener);
    }

    /** Reports a store purchase; "r" is the vendor reference, "resume" marks a re-post on resume. */
    public void postPaymentRequest(String aUserId, String aGameOrderId, String aServerId, String aServerName, String aCharacterLevel, String aCharacterId, String aInGameName, String aGoodsId, String aGoodsName, String aCustomParameters, String aVendorId, String aSku, String aOrderId, String aPurchaseToken, String aPurchaseDate, BoilerplateMain aBoilerplateMain, MOkHttpListener aListener) {
        // aGameOrderId goes as order_id and the store's aOrderId as store_order_id, so the two
        // order ids are kept apart.
        Form form = newForm().add("i", aUserId).add("order_id", aGameOrderId)
                .add("server_id", aServerId).add("server_name", aServerName)
                .add("character_level", aCharacterLevel).add("character_id", aCharacterId)
                .add("character_name", aInGameName).add("goods_id", aGoodsId)
                .add("goods_name", aGoodsName).add("custom", aCustomParameters)
                .add("vendor_id", aVendorId).add("sku", aSku)
                .add("store_order_id", aOrderId).add("purchase_token", aPurchaseToken)
                .add("purchase_date", aPurchaseDate);
        // "r" is sent in both branches, as an empty value when there is no order context, so the
        // field set stays the same.
        if (aBoilerplateMain != null) {
            form.add("r", aBoilerplateMain.sReference);
            // Calling equals on the literal also covers a null flag; only the exact text
            // is_payment_resume adds resume=1.
            if ("is_payment_resume".equals(aBoilerplateMain.flag)) {
                form.add("resume", "1");
            }
        } else {
            form.add("r", "");
        }
        post("v2.3/payment/google", form, aListener);
    }

    /** GET of an image; the listener gets the raw bytes (never null). */
    public void getImageRequestPckg(String aUrl, MOkHttpListener aListener) {
        try {
            // Built outside post, so this request has no game headers, no form and no
            // forced-network cache control.
            Request request = new Request.Builder()
                    .url(aUrl)
                    .get()
                    .build();
            enqueue(request, aListener);
        } catch (Exception e) {
            // A null or malformed URL makes Request.Builder throw, and the caller gets a status-0
            // answer instead of an exception.
            ILog.d(TAG, "getImageRequestPckg " + e);
            deliver(aListener, 0, null);
        }
    }

    // ------------------------------------------------------------------ plumbing

    private Form newForm() {
        // The signature covers the fields in insertion order, so these common fields always lead,
        // g first and then s.
        Form form = new Form();
        form.add("g", StringResourceReader.getGameId(mContext));
        form.add("s", StringResourceReader.getSdkKey(mContext));
        // The device fields need a context; without one the form carries only g, s and possibly
        // sandbox.
        if (mContext != null) {
            form.add("did", CfgIsdk.did(mContext));
            form.add("duid", CfgIsdk.uuid());
            form.add("dsn", CfgIsdk.dsn());
            form.add("adid", CfgIsdk.setget_preference_str("", mContext, CfgIsdk.get_id, CfgIsdk.strk_adid));
        }
        // This flag sits before the request's own fields, so switching it changes both the body
        // and the signed text.
        if (CfgIsdk.f_is_sandbox) {
            form.add("sandbox", "1");
        }
        return form;
    }

    /**
     * Appends to the form it is given and returns that same form, so a bind request keeps i and t
     * ahead of the social fields.
     */
    private static Form socialForm(Form aForm, String aUserID, String aId, String aEmail, String aUsername) {
        return aForm.add("social_token", aUserID).add("social_id", aId)
                .add("email", aEmail).add("username", aUsername);
    }

    /**
     * Any exception while building the URL, headers or body is reported as status 0 with an empty
     * body and is not thrown.
     */
    private void post(String aPath, Form aForm, MOkHttpListener aListener) {
        try {
            String url = CfgIsdk.strApiMaker(aPath);
            ILog.d(TAG, "post " + url);
            // The signature is computed over aForm.query, the unescaped twin of the body, and not
            // over the encoded body bytes; FORCE_NETWORK keeps an answer from ever coming out of
            // an HTTP cache.
            Request request = new Request.Builder()
                    .url(url)
                    .headers(signHeaders(aForm.query.toString(), mContext))
                    .post(aForm.body.build())
                    .cacheControl(CacheControl.FORCE_NETWORK)
                    .build();
            enqueue(request, aListener);
        } catch (Exception e) {
            ILog.d(TAG, "post " + aPath + " " + e);
            deliver(aListener, 0, null);
        }
    }

    /**
     * OkHttp runs these callbacks on its own worker threads, so both paths go through deliver to
     * reach the main thread.
     */
    private void enqueue(Request aRequest, final MOkHttpListener aListener) {
        mOkHttpClient.newCall(aRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ILog.d(TAG, "onFailure " + e);
                // Connection errors, timeouts and cancellation all end here with status 0.
                deliver(aListener, 0, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Every HTTP status, 4xx and 5xx included, is passed on with its body; only a body
                // that fails to read turns the status into 0.
                int code = response.code();
                byte[] data = null;
                try {
                    ResponseBody body = response.body();
                    if (body != null) {
                        data = body.bytes();
                    }
                } catch (Exception e) {
                    ILog.d(TAG, "onResponse " + e);
                    // data stays null when bytes() throws, so the listener gets 0 and an empty
                    // array, with none of the partly read body.
                    code = 0;
                } finally {
                    // Closing in finally releases the connection whether or not the body was read.
                    response.close();
                }
                deliver(aListener, code, data);
            }
        });
    }

    /**
     * A null listener drops the result silently. Otherwise the result is posted to a new
     * main-looper Handler, so even a failure found on the main thread reaches the listener on a
     * later loop turn and never inside the request call itself.
     */
    private static void deliver(final MOkHttpListener aListener, final int aStatusCode, byte[] aData) {
        if (aListener == null) {
            return;
        }
        // Null data becomes a zero-length array, so listeners can use its length without a null
        // check.
        final byte[] data = aData != null ? aData : new byte[0];
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                aListener.OnOkComplete(aStatusCode, data);
            }
        });
    }

    /**
     * Example: for the query g=12&s=ab with SDK key ab, X-Sign is the md5 hex of g=12&s=abab; a
     * null query signs the key alone. A null game id makes Headers.Builder throw, which post turns
     * into a status-0 answer.
     */
    private static Headers signHeaders(String aQuery, Context aContext) {
        String gameId = StringResourceReader.getGameId(aContext);
        String sdkKey = StringResourceReader.getSdkKey(aContext);
        return new Headers.Builder()
                .add("X-Game-Id", gameId)
                .add("X-Sign", md5((aQuery != null ? aQuery : "") + sdkKey))
                .build();
    }

    /**
     * Returns "" when hashing fails, and the header is then still sent with that value.
     */
    private static String md5(String aText) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(aText.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff keeps negative bytes unsigned, so byte -1 prints as ff, and
                // two digits per byte give 32 lowercase hex characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Form fields and the same pairs as query text ("a=1&b=2"); a null value is sent as "". */
    private static final class Form {
        /**
         * add grows both builders together, so body and query always hold the same pairs in the
         * same order.
         */
        final FormBody.Builder body = new FormBody.Builder();
        final StringBuilder query = new StringBuilder();

        /**
         * Example: add("i","7").add("t",null) on an empty form leaves the query i=7&t= and a body
         * with t sent empty. Values are not escaped in the query, while FormBody percent-encodes
         * them in the body.
         */
        Form add(String aKey, String aValue) {
            String value = aValue != null ? aValue : "";
            body.add(aKey, value);
            // Puts '&' only between pairs, never before the first pair or after the last.
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(aKey).append('=').append(value);
            return this;
        }
    }
}
