/*
 * Each public log method builds a form with the shared fields from newForm, adds its own fields,
 * and passes it to post. Post sends the form asynchronously over one OkHttpClient. Exceptions
 * raised while building the form are caught in each method and written to ILog.
 */
package com.garvitia.android.manager;

import android.app.Activity;
import android.content.Context;

import com.garvitia.android.common.ILog;
import com.garvitia.android.common.StringResourceReader;

import custom.CfgIsdk;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fire-and-forget logs to the log server (the config's "log_url"). Nothing is reported back and
 * no failure reaches the caller.
 */
public class LogManager {
    private static final String TAG = "Indo.LM";
    private static LogManager mSingletonInstance = null;

    /**
     * One client is reused for every log request.
     */
    private final OkHttpClient mOkHttpClient = new OkHttpClient();

    private LogManager() {
    }

    public static LogManager getInstance() {
        if (mSingletonInstance == null) {
            mSingletonInstance = new LogManager();
        }
        return mSingletonInstance;
    }

    /** The device and the logged-in user, sent after each successful login. */
    public void doLogDeviceUpdate(Activity aActivity) {
        try {
            FormBody.Builder form = newForm(aActivity);
            post(aActivity, "v2.3/log/device", form);
        } catch (Exception e) {
            ILog.d(TAG, "doLogDeviceUpdate " + e);
        }
    }

    /** A push notification was opened: its ad id ("im") and image URL ("ia"). */
    public void doLogPushNotificationOpen(Activity aActivity, String aAdsId, String aImageUrl) {
        try {
            FormBody.Builder form = newForm(aActivity);
            form.add("im", nz(aAdsId));
            form.add("ia", nz(aImageUrl));
            post(aActivity, "v2.3/log/push-open", form);
        } catch (Exception e) {
            ILog.d(TAG, "doLogPushNotificationOpen " + e);
        }
    }

    /**
     * These fields go into every log: game id, SDK key, the stored last user id ("" when none),
     * the device values and the stored ad id. The field sandbox=1 is added only when
     * CfgIsdk.f_is_sandbox is set; otherwise no sandbox field is sent at all.
     */
    private static FormBody.Builder newForm(Context aContext) {
        FormBody.Builder form = new FormBody.Builder();
        form.add("g", StringResourceReader.getGameId(aContext));
        form.add("s", StringResourceReader.getSdkKey(aContext));
        form.add("i", SharedPreferencesManager.getInstance(aContext).getLastUserId());
        form.add("did", nz(CfgIsdk.did(aContext)));
        form.add("dsn", nz(CfgIsdk.dsn()));
        form.add("adid", CfgIsdk.setget_preference_str("", aContext, CfgIsdk.get_id, CfgIsdk.strk_adid));
        if (CfgIsdk.f_is_sandbox) {
            form.add("sandbox", "1");
        }
        return form;
    }

    /**
     * Turns null into "" so a missing value is sent as an empty field.
     */
    private static String nz(String aValue) {
        return aValue != null ? aValue : "";
    }

    private void post(Context aContext, String aPath, FormBody.Builder aForm) {
        // CfgIsdk.strApiMakerManual builds the full URL from the relative path, for example
        // "v2.3/log/device".
        String url = CfgIsdk.strApiMakerManual(aContext, aPath, CfgIsdk.i_api_log);
        Request request = new Request.Builder()
                .url(url)
                .post(aForm.build())
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ILog.d(TAG, "onFailure " + e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The response is closed without being read, which frees the connection; its
                // status is never checked.
                response.close();
            }
        });
    }
}
