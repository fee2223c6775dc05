package com.garvitia.android.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvitia.android.model.Account;
import com.garvitia.android.model.Payment;

import custom.BoilerplateMain;

import org.json.JSONObject;

/**
 * The persistent session: the last account's id, token and login data, the guest (play-now)
 * ids, and a payment that was posted but not yet consumed.
 */
public class SharedPreferencesManager {
    private static final String PREFS_NAME = "garvitia_session";
    private static final String KEY_USER_ID = "last_user_id";
    private static final String KEY_TOKEN = "last_token";
    private static final String KEY_USERNAME = "last_username";
    private static final String KEY_PASSWORD = "last_password";
    private static final String KEY_IS_PLAY_NOW = "last_is_play_now";
    private static final String KEY_PLAY_NOW_USER_ID = "last_play_now_user_id";
    private static final String KEY_PLAY_NOW_TOKEN = "last_play_now_token";
    private static final String KEY_BOUND_GARVITIA = "last_bound_garvitia";
    private static final String KEY_BOUND_FACEBOOK = "last_bound_facebook";
    private static final String KEY_BOUND_GOOGLE = "last_bound_google";
    private static final String KEY_UNCONSUMED_PAYMENT = "unconsumed_payment";
    private static final String KEY_PUSH_ADS_ID = "last_push_ads_id";
    private static final String KEY_PUSH_IMAGE_URL = "last_push_image_url";

    public static SharedPreferencesManager mSingletonInstance = null;

    private Context mContext;

    private SharedPreferencesManager() {
    }

    public static SharedPreferencesManager getInstance(Context aContext) {
        if (mSingletonInstance == null) {
            mSingletonInstance = new SharedPreferencesManager();
        }
        if (aContext != null) {
            Context app = aContext.getApplicationContext();
            mSingletonInstance.mContext = app != null ? app : aContext;
        }
        return mSingletonInstance;
    }

    private static SharedPreferences prefs(Context aContext) {
        return aContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences prefs() {
        return prefs(mContext);
    }

    private String getString(String aKey) {
        return prefs().getString(aKey, "");
    }

    private void putString(String aKey, String aValue) {
        prefs().edit().putString(aKey, aValue != null ? aValue : "").commit();
    }

    private void putBoolean(String aKey, boolean aValue) {
        prefs().edit().putBoolean(aKey, aValue).commit();
    }

    // ------------------------------------------------------------------ push notification

    /** Ad id of the last push notification; "" when none was stored. */
    public static String getLastPushAdsId(Context aContext) {
        return prefs(aContext).getString(KEY_PUSH_ADS_ID, "");
    }

    /** Image URL of the last push notification; "" when none was stored. */
    public static String getLastPushImageUrl(Context aContext) {
        return prefs(aContext).getString(KEY_PUSH_IMAGE_URL, "");
    }

    // ------------------------------------------------------------------ session

    public boolean isUserLoggedIn() {
        return !getLastToken().isEmpty() && !getLastUserId().isEmpty();
    }

    public String getLastUsername() {
        return getString(KEY_USERNAME);
    }

    public String getLastPassword() {
        return getString(KEY_PASSWORD);
    }

    public String getLastToken() {
        return getString(KEY_TOKEN);
    }

    public String getLastUserId() {
        return getString(KEY_USER_ID);
    }

    public String getLastPlayNowToken() {
        return getString(KEY_PLAY_NOW_TOKEN);
    }

    public String getLastPlayNowUserId() {
        return getString(KEY_PLAY_NOW_USER_ID);
    }

    public boolean isLastUserPlayNow() {
        return prefs().getBoolean(KEY_IS_PLAY_NOW, false);
    }

    public void setLastPassword(String aPassword) {
        putString(KEY_PASSWORD, aPassword);
    }

    public void setLastUsername(String aUsername) {
        putString(KEY_USERNAME, aUsername);
    }

    public void setLastUserIsPlayNow(boolean aIsPlayNow) {
        putBoolean(KEY_IS_PLAY_NOW, aIsPlayNow);
    }

    public void setLastUserIsBoundWithGarvitia(boolean aBound) {
        putBoolean(KEY_BOUND_GARVITIA, aBound);
    }

    public void setLastUserIsBoundWithFacebook(boolean aBound) {
        putBoolean(KEY_BOUND_FACEBOOK, aBound);
    }

    public void setLastUserIsBoundWithGoogle(boolean aBound) {
        putBoolean(KEY_BOUND_GOOGLE, aBound);
    }

    public void setLastToken(String aToken) {
        putString(KEY_TOKEN, aToken);
    }

    public void setLastUserId(String aUserId) {
        putString(KEY_USER_ID, aUserId);
    }

    /**
     * Stores a logged-in account. The password is the one set on the account just before (null
     * for guest, social and re-read logins); a null password keeps the stored one only while the
     * username stays the same. A guest's id and token are also kept as the play-now ids, and stay
     * after a later non-guest login so that "play now" finds the same guest again.
     */
    public void setLastAccount(Account aAccount) {
        if (aAccount == null) {
            return;
        }
        String username = aAccount.getUsername() != null ? aAccount.getUsername() : "";
        boolean sameUser = username.equals(getLastUsername());
        SharedPreferences.Editor editor = prefs().edit();
        editor.putString(KEY_TOKEN, aAccount.getToken() != null ? aAccount.getToken() : "");
        editor.putString(KEY_USER_ID, aAccount.getId() != null ? aAccount.getId() : "");
        editor.putString(KEY_USERNAME, username);
        if (aAccount.getPassword() != null) {
            editor.putString(KEY_PASSWORD, aAccount.getPassword());
        } else if (!sameUser) {
            editor.putString(KEY_PASSWORD, "");
        }
        boolean isPlayNow = aAccount.getIsPlayNow() == 1;
        editor.putBoolean(KEY_IS_PLAY_NOW, isPlayNow);
        if (isPlayNow) {
            editor.putString(KEY_PLAY_NOW_TOKEN, aAccount.getToken() != null ? aAccount.getToken() : "");
            editor.putString(KEY_PLAY_NOW_USER_ID, aAccount.getId() != null ? aAccount.getId() : "");
        }
        editor.putBoolean(KEY_BOUND_GARVITIA, aAccount.getIsBoundToGarvitia() == 1);
        editor.putBoolean(KEY_BOUND_FACEBOOK, aAccount.getIsBoundToFacebook() == 1);
        editor.putBoolean(KEY_BOUND_GOOGLE, aAccount.getIsBoundToGoogle() == 1);
        editor.commit();
    }

    /**
     * Ends the session on this device: token, user id and the guest ids are removed, so neither
     * auto-login nor "play now" comes back to the account. Username and password stay as the
     * login form's prefill.
     */
    public void clearSession() {
        prefs().edit()
                .remove(KEY_TOKEN)
                .remove(KEY_USER_ID)
                .remove(KEY_IS_PLAY_NOW)
                .remove(KEY_PLAY_NOW_TOKEN)
                .remove(KEY_PLAY_NOW_USER_ID)
                .commit();
    }

    // ------------------------------------------------------------------ unconsumed payment

    public void clearUnconsumedPayment() {
        prefs().edit().remove(KEY_UNCONSUMED_PAYMENT).commit();
    }

    /**
     * Keeps a posted but not yet consumed payment (its 15 fields and the vendor reference) so it
     * can be posted again, also after a restart.
     */
    public void setUnconsumedPayment(Payment aPayment) {
        if (aPayment == null) {
            clearUnconsumedPayment();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("UserId", aPayment.getUserId());
            json.put("GameOrderId", aPayment.getGameOrderId());
            json.put("ServerId", aPayment.getServerId());
            json.put("ServerName", aPayment.getServerName());
            json.put("CharacterLevel", aPayment.getCharacterLevel());
            json.put("CharacterId", aPayment.getCharacterId());
            json.put("InGameName", aPayment.getInGameName());
            json.put("GoodsId", aPayment.getGoodsId());
            json.put("GoodsName", aPayment.getGoodsName());
            json.put("CustomParameters", aPayment.getCustomParameters());
            json.put("VendorId", aPayment.getVendorId());
            json.put("Sku", aPayment.getSku());
            json.put("OrderId", aPayment.getOrderId());
            json.put("PurchaseToken", aPayment.getPurchaseToken());
            json.put("PurchaseDate", aPayment.getPurchaseDate());
            json.put("r", aPayment.BoilerplateMain_ != null ? aPayment.BoilerplateMain_.sReference : "");
            putString(KEY_UNCONSUMED_PAYMENT, json.toString());
        } catch (Exception e) {
        }
    }

    /**
     * The stored unconsumed payment, or null when there is none. Its BoilerplateMain_ carries the
     * stored reference.
     */
    public Payment getUnconsumedPayment() {
        String stored = getString(KEY_UNCONSUMED_PAYMENT);
        if (stored.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            Payment payment = new Payment();
            payment.setUserId(opt(json, "UserId"));
            payment.setGameOrderId(opt(json, "GameOrderId"));
            payment.setServerId(opt(json, "ServerId"));
            payment.setServerName(opt(json, "ServerName"));
            payment.setCharacterLevel(opt(json, "CharacterLevel"));
            payment.setCharacterId(opt(json, "CharacterId"));
            payment.setInGameName(opt(json, "InGameName"));
            payment.setGoodsId(opt(json, "GoodsId"));
            payment.setGoodsName(opt(json, "GoodsName"));
            payment.setCustomParameters(opt(json, "CustomParameters"));
            payment.setVendorId(opt(json, "VendorId"));
            payment.setSku(opt(json, "Sku"));
            payment.setOrderId(opt(json, "OrderId"));
            payment.setPurchaseToken(opt(json, "PurchaseToken"));
            payment.setPurchaseDate(opt(json, "PurchaseDate"));
            BoilerplateMain boilerplateMain = new BoilerplateMain();
            boilerplateMain.sReference = json.optString("r", "");
            payment.BoilerplateMain_ = boilerplateMain;
            return payment;
        } catch (Exception e) {
            return null;
        }
    }

    /** The stored unconsumed payment as its raw JSON text; "" when there is none. */
    public String getUnconsumedPaymentTest() {
        return getString(KEY_UNCONSUMED_PAYMENT);
    }

    // A field left null when stored reads back as null.
    private static String opt(JSONObject aJson, String aKey) {
        return aJson.isNull(aKey) ? null : aJson.optString(aKey, null);
    }
}
