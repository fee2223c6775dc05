/*
 * Carries the data for one SDK request: caller context, listeners, order and character fields, and
 * a form body. Each set or do method fills a Bundle, then copies every entry into both an OkHttp
 * FormBody (RequestBody_) and a URL-style string (query), replacing what an earlier call left, so
 * the last call decides what is sent. Game id, SDK key and device identifiers are read through
 * Activity_, which must be set first. getAdvertisingIdInfo stores the advertising id in
 * preferences for the builders to read later, and setSkuDetails caches product details there as
 * JSON.
 */
package custom;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.controller.listener.AuthenticationListener;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class BoilerplateMain {

    /**
     * Returns a fresh bean with every field at its default.
     */
    public static BoilerplateMain init() {
        return new BoilerplateMain();
    }

    public String process = "";
    public String url_api = "";
    public Activity Activity_ = null;
    /**
     * The listener AsyncGet notifies, with a new bean flagged "doGarvitiaConfigApi", once the
     * advertising id lookup finishes.
     */
    public InterfaceCallbackSdk InterfaceCallbackSdk_ = null;
    public InterfaceCallbackSdk InterfaceCallbackSdk_getsku = null;
    public AuthenticationListener AuthenticationListener_ = null;
    public Context Context_ = null;
    public String sReference = "";
    public String sGameOrderId = "";
    public String sServerId = "";
    public String sServerName = "";
    public String sCharacterId = "";
    public String sInGameName = "";
    public String sGoodsName = "";
    public String payment_reference_webapi = "";
    public String url_api_custom = "";
    public String flag = "";

    public BoilerplateUserDetail BoilerplateUserDetail_ = null;
    /**
     * Each builder method assigns RequestBody_ only at its end, so a failure earlier keeps the
     * previous body while query may already have been reset.
     */
    public RequestBody RequestBody_;


    public String url_result = "";
    public String query = "";

    /**
     * For a bundle {g=7, s=k} the result is query "g=7&s=k", in the bundle's key order, which is
     * not fixed. Values pass through String.valueOf, so a null value becomes the text "null"; both
     * key and value are added as given.
     */
    public void setRequestBody(Bundle bundle) {
        try {
            FormBody.Builder builder = new FormBody.Builder();
            query = "";
            for (String strKey : bundle.keySet()) {
                Object objValue = bundle.get(strKey);
                String value = String.valueOf(objValue);

                builder = builder.add(strKey, value);
                query += "&" + strKey + "=" + value;
            }
            // Drops the leading "&". An empty bundle leaves query "", where substring(1, 0)
            // throws, so RequestBody_ keeps its previous value.
            query = query.substring(1, query.length());
            RequestBody_ = builder.build();
        } catch (Exception e) {
        }
    }


    /**
     * Sends game id, SDK key and device identifiers. A failure in the device block stops further
     * identifiers from being added, but the entries already in the bundle still become the body.
     */
    public void setInitGarvitiaUI() {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("g", StringResourceReader.getGameId(Activity_));
            bundle.putString("s", StringResourceReader.getSdkKey(Activity_));
            try {
                String did = CfgIsdk.did(Activity_);
                bundle.putString("did", did);
                String duid = CfgIsdk.uuid();
                bundle.putString("duid", duid);
                String dsn = CfgIsdk.dsn();
                bundle.putString("dsn", dsn);
                // Reads the same preference key getAdvertisingIdInfo writes, so this holds the id,
                // the text "null" after a failed lookup, or whatever that read returns when
                // nothing was stored yet.
                String adid = CfgIsdk.setget_preference_str("", Activity_, CfgIsdk.get_id, "ad23r43id");
                bundle.putString("adid", adid);
                TelephonyManager tMgr = (TelephonyManager) Activity_.getSystemService(Context.TELEPHONY_SERVICE);
                if (ActivityCompat.checkSelfPermission(Activity_, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                }
                // If getSubscriberId or getDeviceId throws, the inner catch ends the block,
                // leaving out dimsi, or dimei alone.
                String dimsi = tMgr.getSubscriberId();
                bundle.putString("dimsi", dimsi);
                String dimei = tMgr.getDeviceId();
                bundle.putString("dimei", dimei);
            } catch (Exception e) {
            }
            FormBody.Builder builder = new FormBody.Builder();
            query = "";
            for (String strKey : bundle.keySet()) {
                Object objValue = bundle.get(strKey);
                String value = String.valueOf(objValue);

                builder = builder.add(strKey, value);
                query += "&" + strKey + "=" + value;
            }
            query = query.substring(1, query.length());
            RequestBody_ = builder.build();
        } catch (Exception e) {
        }
    }

    /**
     * Adds the game id and SDK key to the given bundle and returns that same bundle.
     */
    public Bundle setGSPostPaymentRequestResume(Bundle bundle) {
        bundle.putString("g", StringResourceReader.getGameId(Activity_));
        bundle.putString("s", StringResourceReader.getSdkKey(Activity_));
        return bundle;
    }

    public void doPostPaymentRequestResume() {
        CfgIsdk.LogCfgIsdk("doPostPaymentRequestResume BM ");

        try {
            Bundle bundle = new Bundle();
            bundle = setGSPostPaymentRequestResume(bundle);


            FormBody.Builder builder = new FormBody.Builder();
            query = "";
            for (String strKey : bundle.keySet()) {
                Object objValue = bundle.get(strKey);
                String value = String.valueOf(objValue);

                builder = builder.add(strKey, value);
                query += "&" + strKey + "=" + value;
            }
            // Logged before the leading "&" is removed.
            CfgIsdk.LogCfgIsdk("doPostPaymentRequestResume query " + query);
            query = query.substring(1, query.length());
            RequestBody_ = builder.build();
        } catch (Exception e) {
            CfgIsdk.LogCfgIsdk("doPostPaymentRequestResume BM E " + e);
        }
    }

    /**
     * Each SKU becomes one JSON object with thirteen string fields, with nulls turned into empty
     * text by StringToEmpty. An SKU whose reads throw is skipped. A null list throws at size() and
     * nothing is stored. The array is written under "sku334DetailsList" only when Activity is
     * non-null.
     */
    public void setSkuDetails(List<SkuDetails> skuDetailsList, Activity Activity) {
        try {
            CfgIsdk.LogCfgIsdk("PurchaseUpdatedListenerJava  skuDetailsList " + skuDetailsList);

            JSONArray skuDetailsJson = new JSONArray();

            for (int i = 0; i < skuDetailsList.size(); i++) {
                try {
                    SkuDetails SkuDetails_ = skuDetailsList.get(i);

                    String Description = SkuDetails_.getDescription();
                    Description = CfgIsdk.StringToEmpty(Description);
                    String FreeTrialPeriod = SkuDetails_.getFreeTrialPeriod();
                    FreeTrialPeriod = CfgIsdk.StringToEmpty(FreeTrialPeriod);

                    String IntroductoryPrice = SkuDetails_.getIntroductoryPrice();
                    IntroductoryPrice = CfgIsdk.StringToEmpty(IntroductoryPrice);
                    String IntroductoryPriceAmountMicros = SkuDetails_.getIntroductoryPriceAmountMicros();
                    IntroductoryPriceAmountMicros = CfgIsdk.StringToEmpty(IntroductoryPriceAmountMicros);
                    String IntroductoryPriceCycles = SkuDetails_.getIntroductoryPriceCycles();
                    IntroductoryPriceCycles = CfgIsdk.StringToEmpty(IntroductoryPriceCycles);
                    String IntroductoryPricePeriod = SkuDetails_.getIntroductoryPricePeriod();
                    IntroductoryPricePeriod = CfgIsdk.StringToEmpty(IntroductoryPricePeriod);
                    String Price = SkuDetails_.getPrice();
                    Price = CfgIsdk.StringToEmpty(Price);
                    // getPriceAmountMicros returns a long, so it is turned into text first; a
                    // price of 0.99 arrives as "990000".
                    String PriceAmountMicros = String.valueOf(SkuDetails_.getPriceAmountMicros());
                    PriceAmountMicros = CfgIsdk.StringToEmpty(PriceAmountMicros);
                    String PriceCurrencyCode = SkuDetails_.getPriceCurrencyCode();
                    PriceCurrencyCode = CfgIsdk.StringToEmpty(PriceCurrencyCode);
                    String Sku = SkuDetails_.getSku();
                    Sku = CfgIsdk.StringToEmpty(Sku);
                    String SubscriptionPeriod = SkuDetails_.getSubscriptionPeriod();
                    SubscriptionPeriod = CfgIsdk.StringToEmpty(SubscriptionPeriod);
                    String Title = SkuDetails_.getTitle();
                    Title = CfgIsdk.StringToEmpty(Title);
                    String Type = SkuDetails_.getType();
                    Type = CfgIsdk.StringToEmpty(Type);

                    JSONObject Item = new JSONObject();

                    try {
                        Item.put("Description", Description);
                        Item.put("FreeTrialPeriod", FreeTrialPeriod);
                        Item.put("IntroductoryPrice", IntroductoryPrice);
                        Item.put("IntroductoryPriceAmountMicros", IntroductoryPriceAmountMicros);
                        Item.put("IntroductoryPriceCycles", IntroductoryPriceCycles);
                        Item.put("IntroductoryPricePeriod", IntroductoryPricePeriod);
                        Item.put("Price", Price);
                        Item.put("PriceAmountMicros", PriceAmountMicros);
                        Item.put("PriceCurrencyCode", PriceCurrencyCode);
                        Item.put("Sku", Sku);
                        Item.put("SubscriptionPeriod", SubscriptionPeriod);
                        Item.put("Title", Title);
                        Item.put("Type", Type);
                        skuDetailsJson.put(Item);
                    } catch (Exception e) {
                    }
                } catch (Exception e) {
                }
            }

            if(Activity!=null) CfgIsdk.setget_preference_str(skuDetailsJson.toString(), Activity, CfgIsdk.set_id, "sku334DetailsList");

        } catch (Exception e) {
        }
    }


    /**
     * AdvertisingIdClient blocks and must not run on the main thread, which is why AsyncGet calls
     * this from its worker. The lookup uses Context_ while storage uses Activity_, so both must be
     * set. On failure the text "null" is stored instead of an id. The callback always receives
     * null, whether or not the lookup worked.
     */
    public void getAdvertisingIdInfo(InterfaceCallbackSdk InterfaceCallbackSdk) {
        try {

            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(Context_);
            final String id = adInfo.getId();
            final boolean isLAT = adInfo.isLimitAdTrackingEnabled();
            CfgIsdk.LogCfgIsdk("getAdvertisingIdInfo id " + id);
            CfgIsdk.setget_preference_str(id, Activity_, CfgIsdk.set_id, "ad23r43id");
            CfgIsdk.LogCfgIsdk("getAdvertisingIdInfo isLAT " + isLAT);

        } catch (Exception e) {

            CfgIsdk.setget_preference_str("null", Activity_, CfgIsdk.set_id, "ad23r43id");

        }
        if (InterfaceCallbackSdk != null) {
            InterfaceCallbackSdk.onCallbackSdk(null);
        }
    }

    /**
     * Turns the given bundle into RequestBody_ and query in the same way as setRequestBody.
     */
    public void setServiceTimeReport(Bundle bundle) {
        try {
            String Token = "";
            String id = "";
            // Login data is kept as JSON under this key; a missing or unparsable value leaves id
            // and Token empty.
            String getLoginData_str_ = CfgIsdk.setget_preference_str("", Activity_, CfgIsdk.get_id, "game_idCheck6675s2");

            try {
                JSONObject LoginData_ = new JSONObject(getLoginData_str_);
                id = LoginData_.optString("Id", "");
                Token = LoginData_.optString("Token", "");
            } catch (Exception e) {
            }

            FormBody.Builder builder = new FormBody.Builder();
            query = "";
            for (String strKey : bundle.keySet()) {
                Object objValue = bundle.get(strKey);
                String value = String.valueOf(objValue);

                builder = builder.add(strKey, value);
                query += "&" + strKey + "=" + value;
            }
            query = query.substring(1, query.length());
            RequestBody_ = builder.build();
        } catch (Exception e) {
        }
    }

}
