/*
 * Handles the install-referrer broadcast by storing the referrer string through CfgIsdk and
 * collecting the telephony device id, if it can be read, plus an id from CfgIsdk.did. It then
 * posts these, with the game id, as a form to a tracking URL that CfgIsdk builds. The upload runs
 * asynchronously through OkHttp, and its outcome is only logged or drained, so onReceive returns
 * nothing and does not wait for it.
 */
package com.garvitia.android.service;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.facebook.HttpMethod;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.manager.listener.RequestListener;

import custom.CfgIsdk;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MyTrackerCampaignListenerService extends BroadcastReceiver {

    private static final String TAG = "Indo.Tracker";
    private String referrer = "";
    /**
     * Millisecond timeouts applied by getClient on top of mOkHttpClient's settings.
     */
    public static final int HttpConnectionTimeout = 15000;  //ms
    public static final int HttpReadTimeout = 20000;  //ms
    public static final int HttpWriteTimeout = 10000;  //ms

    private Activity mActivity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action is ignored, as is a referrer broadcast that carries no
        // extras.
        if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Bundle.getString yields null when the "referrer" extra is absent; the null is
                // stored as-is and later dropped from the form body.
                referrer = extras.getString("referrer");

                CfgIsdk.setget_preference_str(referrer, context, CfgIsdk.set_id, "tracker_referrer_x2112");
                Log.v("/b/","MyTrackerCampaignListenerService referrer "+referrer);

                String pn = "";
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                    // the result is ignored; a missing permission shows up as an exception from getDeviceId()
                    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ) {
                        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
                    }
                    // String.valueOf turns a null id into the text "null", so pn stays "" only
                    // when an exception is thrown above.
                    pn = String.valueOf(tm.getDeviceId());
                } catch (Exception e) {
                }
                String did = CfgIsdk.did(context);

                // Endpoint path "v2.3/tracking" with flag 0, resolved to a full URL by CfgIsdk.
                String strUrl = CfgIsdk.strApiMakerManual(context, "v2.3/tracking", 0);

                // okHttpSolo returns as soon as the call is enqueued, so onReceive finishes before
                // the request completes.
                okHttpSolo(context, intent, strUrl, referrer, did, pn);
            }
        }
    }

    private OkHttpClient mOkHttpClient;
    private RequestListener mListener;


    /**
     * Derives a client that shares mOkHttpClient's setup but uses the class timeouts and no
     * response cache.
     */
    private OkHttpClient getClient() {
        return mOkHttpClient.newBuilder()
                .connectTimeout(HttpConnectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(HttpReadTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(HttpWriteTimeout, TimeUnit.MILLISECONDS)
                .cache(null)
                .build();
    }


    private void okHttpSolo(Context context, Intent intent, String api, String referrer, String did, String pn) {

        try {
            HttpMethod httpMethod = HttpMethod.POST;
            // LinkedHashMap keeps insertion order, so fields go out as g, tracker,
            // device_id_android, device_id_telephony.
            Map<String,String> mapParams = new LinkedHashMap<>();
            mapParams.put("g", StringResourceReader.getGameId(context));
            mapParams.put("tracker", referrer);
            mapParams.put("device_id_android", did);
            mapParams.put("device_id_telephony", pn);

            OkHttpClient client = new OkHttpClient();

            // i counts entries so that '&' goes only between pairs: with four entries the last one
            // gives i == 4 == size, producing
            // "g=1&tracker=x&device_id_android=y&device_id_telephony=z" with no trailing '&'.
            int i = 0;
            Request.Builder builder = new Request.Builder();
            StringBuilder fmtPost = new StringBuilder();
            if (mapParams!=null) {
                for(Map.Entry<String, String> map :mapParams.entrySet()){
                    fmtPost.append(map.getKey());
                    fmtPost.append("="); fmtPost.append(map.getValue());
                    ++i;
                    if (i < mapParams.size())
                        fmtPost.append("&");
                }
            }

            // FORCE_NETWORK makes the request skip any cached response.
            builder.cacheControl(CacheControl.FORCE_NETWORK);
            builder.url(api);

            if (httpMethod == HttpMethod.POST) {
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                for(Map.Entry<String, String> map :mapParams.entrySet()) {
                    // Pairs with a null key or value are skipped, so a missing referrer sends no
                    // tracker field at all rather than an empty one.
                    if (map != null && map.getKey()!=null && map.getValue()!=null)
                        bodyBuilder.add(map.getKey(), map.getValue());
                }
                FormBody body = bodyBuilder.build();
                builder.post(body);
            }
            final Request request = builder.build();
            Call call = client.newCall(request);

            call.enqueue(new Callback() {
                @Override
                public void onFailure(final Call call, IOException e) {
                    Log.v("/b/","onFailure");
                }

                @Override
                public void onResponse(final Call call, final Response response) throws IOException {
                    ResponseBody body = response.body();
                    // The whole body is read and discarded, and only the exchange itself matters
                    // here.
                    body.source().readByteArray();
                }
            });

        } catch (Exception x) {
            // Exceptions raised while building the request, such as a malformed URL rejected by
            // builder.url, are logged and the upload is not retried.
            Log.v("/b/","okHttpSolo " + x);
        }


    }

}
