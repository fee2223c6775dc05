/*
 * Sends the SDK's HTTP calls through OkHttp: each public method picks a URL, usually from
 * strApiMaker or strApiMakerManual, builds a POST from a BoilerplateMain's RequestBody_ and hands
 * it with a Callback to okHttpClient_call, which enqueues it asynchronously. Responses arrive on
 * an OkHttp worker thread, and most callbacks only log them. doInitGarvitiaUI instead parses the
 * config JSON, writes its fields into preferences through setget_preference_str, reads some of
 * them back to choose follow-up work posted to the UI thread, and then passes the raw response to
 * the callback held on the BoilerplateMain. Data shared with other code lives in those preferences
 * and in the callbacks on the passed BoilerplateMain.
 */
package custom;

import static custom.CfgIsdk.LogCfgIsdk;
import static custom.CfgIsdk.setget_preference_str;
import static custom.CfgIsdk.strApiMaker;
import static custom.CfgIsdk.strApiMakerManual;

import android.os.Environment;
import android.text.TextUtils;

import com.garvitia.android.Garvitia;
import com.garvitia.android.manager.net.RequestFactory;

import java.io.File;
import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebApi {
    /**
     * Returns a new instance each call; the class has no fields, so any instance behaves the same.
     */
    public static WebApi init() {
        return new WebApi();
    }

    /**
     * First calls bp's own method of the same name, then reads bp.RequestBody_, bp.query and
     * bp.Activity_, so whatever that call leaves in those fields is what gets sent to the
     * v2.3/transaction/sdk endpoint.
     */
    public void doPostPaymentRequestResume(BoilerplateMain bp) {
        if (bp != null) {
            bp.doPostPaymentRequestResume();
        } else {
            // Without bp there is no body, query or activity to sign with, so nothing is posted.
            return;
        }

        LogCfgIsdk("doPostPaymentRequestResume");

        String url = strApiMaker("v2.3/transaction/sdk");

        LogCfgIsdk("doPostPaymentRequestResume " + url);

        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogCfgIsdk("doPostPaymentRequestResume onFailure " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogCfgIsdk("doPostPaymentRequestResume onResponse ");
                // body().string() reads the whole response into memory and closes the body, so it
                // can be read only once per response.
                String sp = response.body().string();
                LogCfgIsdk("doPostPaymentRequestResume onResponse sp " + sp);
            }
        };

        final RequestBody requestBody = bp.RequestBody_;
        LogCfgIsdk("doPostPaymentRequestResume query " + bp.query);

        // Headers are built by RequestFactory from the query text and the activity; bp.query must
        // be non-null here, or toString throws before anything is sent.
        Headers headers = RequestFactory.getHeaders(bp.query.toString(), bp.Activity_);

        // FORCE_NETWORK makes OkHttp skip its cache, so every call reaches the server.
        final Request okHttpRequest = new Request.Builder()
                .url(url)
                .post(requestBody) // This is used to deliver the post parameters
                .cacheControl(CacheControl.FORCE_NETWORK)
                .headers(headers)
                .build();

        // A ready Request is passed, so okHttpClient_call only logs url and the null body argument
        // has no effect.
        okHttpClient_call(url, cb, null, okHttpRequest);
    }

    /**
     * Posts bp.RequestBody_ to the tracking event endpoint with no extra headers; the response is
     * only logged.
     */
    public void doTrackingGarvitia(BoilerplateMain bp) {
        LogCfgIsdk("doTrackingGarvitia");

        // The URL is built from Garvitia.ActivityGarvitia, not from bp, so that activity must
        // already be set when this is called.
        String url = strApiMakerManual(Garvitia.ActivityGarvitia, "v2.3/tracking/event", CfgIsdk.i_api_log);

        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogCfgIsdk("test_OkHttpClient onFailure " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                LogCfgIsdk("test_OkHttpClient onResponse " + s);
            }
        };

        // bp must not be null: its RequestBody_ and query are read directly.
        final RequestBody requestBody = bp.RequestBody_;

        LogCfgIsdk("doTrackingGarvitia query " + bp.query);

        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody) // This is used to deliver the post parameters
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();

        okHttpClient_call(url, cb, null, request);
    }

    /**
     * Fetches the v2.3/config document, stores its settings, acts on the removal, reset and resume
     * flags, then passes the raw JSON to bp.InterfaceCallbackSdk_ with flag doLogin.
     */
    public void doInitGarvitiaUI(final BoilerplateMain bp) {
        LogCfgIsdk("doInitGarvitiaUI");

        String url = strApiMaker("v2.3/config");

        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogCfgIsdk("test_OkHttpClient onFailure " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An exception outside the two inner try blocks, such as from reading the body or
                // from the final callback, opens AlertActivity with a message asking the user to
                // restart the app, but only when bp.Activity_ is set.
                try {
                    LogCfgIsdk("WebApi doInitGarvitiaUI onResponse ");
                    String s = response.body().string();
                    LogCfgIsdk("test_OkHttpClient onResponse " + s);

                    try {
                        // Any exception in parsing or in one of the steps below is swallowed by
                        // the matching catch and skips every later step in this block, while the
                        // raw-response write and the doLogin callback after it still run.
                        JSONObject JSONObject_ = new JSONObject(s);

                        // If sku_lists is absent, optJSONArray returns null and "" is stored as
                        // the list, so the preference writes below still run.
                        if (CfgIsdk.f_get_purchase_detail) {
                            JSONArray JSONArray_ = JSONObject_.optJSONArray("sku_lists");
                            LogCfgIsdk("WebApi doInitGarvitiaUI EH21 " + JSONArray_);

                            setget_preference_str(JSONArray_ != null ? JSONArray_.toString() : "", bp.Activity_, CfgIsdk.set_id, "sku2233lists");
                            LogCfgIsdk("WebApi f_get_purchase_detail  JSONArray_   " + JSONArray_);
                            LogCfgIsdk("WebApi f_get_purchase_detail  (BoilerplateMain_.InterfaceCallbackSdk_   " + bp.InterfaceCallbackSdk_getsku);
                            // The sku callback gets a new BoilerplateMain that carries only the
                            // flag, so the list reaches it only through the preference just
                            // written.
                            if (bp.InterfaceCallbackSdk_getsku != null) {
                                BoilerplateMain bpsku = new BoilerplateMain();
                                bpsku.flag = "sku2233lists";
                                LogCfgIsdk("WebApi f_get_purchase_detail   bp.flag   " + bpsku.flag);
                                bp.InterfaceCallbackSdk_getsku.onCallbackSdk(bpsku);
                            }
                        }

                        // A missing key is passed to setget_preference_str as an empty string.
                        setget_preference_str(JSONObject_.optString("is_reset_paylog", ""), bp.Activity_, CfgIsdk.set_id, "is_reset2232323r4paylog");
                        setget_preference_str(JSONObject_.optString("is_remove_sp", ""), bp.Activity_, CfgIsdk.set_id, "is_remove23214sp");

                        // The flag is read back from preferences rather than taken from the JSON;
                        // only the exact string "1" turns it on.
                        final boolean is_remove_sp = setget_preference_str("", bp.Activity_, CfgIsdk.get_id, "is_remove23214sp").equals("1");

                        if (is_remove_sp) {
                            String PackageName = bp.Activity_.getApplicationContext().getPackageName();
                            try {
                                // Targets a folder named after the app's package directly under
                                // external storage. Only its direct entries are deleted, then the
                                // folder itself; File.delete fails on a non-empty directory, so a
                                // nested subfolder survives and so does its parent. A null from
                                // dir.list() throws and is absorbed by the empty catch.
                                File dir = new File(String.format("%s/%s", Environment.getExternalStorageDirectory(), PackageName));
                                if (dir.isDirectory()) {
                                    String[] children = dir.list();
                                    for (int i = 0; i < children.length; i++) {
                                        new File(dir, children[i]).delete();
                                    }
                                    dir.delete();
                                }
                            } catch (Exception eh) {
                            }
                        }

                        final boolean is_reset_paylog = setget_preference_str("", bp.Activity_, CfgIsdk.get_id, "is_reset2232323r4paylog").equals("1");

                        // top34221tocheck is posted to the UI thread because this callback runs on
                        // an OkHttp worker thread; bpf carries the flag and the activity it
                        // receives.
                        if (is_reset_paylog) {
                            final BoilerplateMain bpf = new BoilerplateMain();
                            bpf.flag = "is_reset_paylog";
                            bpf.Activity_ = bp.Activity_;

                            bp.Activity_.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Garvitia.getInstance(bp.Activity_).top34221tocheck(bpf);
                                }
                            });
                        }

                        // Unlike the two flags above, this value comes from the return of the
                        // write call itself, so it depends on what setget_preference_str returns
                        // when setting.
                        final boolean is_payment_resume = setget_preference_str(JSONObject_.optString("is_payment_resume", ""), bp.Activity_, CfgIsdk.set_id, "is_payment642732resume").equals("1");

                        if (is_payment_resume) {
                            final BoilerplateMain bpf = new BoilerplateMain();
                            bpf.flag = "is_payment_resume";
                            bpf.Activity_ = bp.Activity_;

                            bp.Activity_.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Garvitia.getInstance(bp.Activity_).top34221tocheck(bpf);
                                }
                            });
                        }

                        // These writes come after the flag handling, so an exception in any
                        // earlier step leaves them all unwritten.
                        setget_preference_str(JSONObject_.optString("msg_emulator_access", ""), bp.Activity_, CfgIsdk.set_id, "msg_emulator654access");
                        setget_preference_str(JSONObject_.optString("msg_developer_option_access", ""), bp.Activity_, CfgIsdk.set_id, "msg_developer654option_access");
                        setget_preference_str(JSONObject_.optString("msg_broadband_access", ""), bp.Activity_, CfgIsdk.set_id, "msg_broadband654access");
                        setget_preference_str(JSONObject_.optString("msg_root_access", ""), bp.Activity_, CfgIsdk.set_id, "msg_root654access");
                        setget_preference_str(JSONObject_.optString("is_emulator_access", ""), bp.Activity_, CfgIsdk.set_id, "is_emulator2314access");
                        setget_preference_str(JSONObject_.optString("is_broadband_access", ""), bp.Activity_, CfgIsdk.set_id, "is_broadband2343ccess");
                        setget_preference_str(JSONObject_.optString("is_developer_option_access", ""), bp.Activity_, CfgIsdk.set_id, "is_developer34321option_access");
                        setget_preference_str(JSONObject_.optString("is_root_access", ""), bp.Activity_, CfgIsdk.set_id, "is_root33234access");
                        setget_preference_str(JSONObject_.optString("is_tracking_time", ""), bp.Activity_, CfgIsdk.set_id, "is_tracking5564time");
                        setget_preference_str(JSONObject_.optString("log_url", ""), bp.Activity_, CfgIsdk.set_id, "log7838d88url");
                        setget_preference_str(JSONObject_.optString("api_url", ""), bp.Activity_, CfgIsdk.set_id, "api9977d3url");

                        setget_preference_str(JSONObject_.optString("is_tracking_purchase_time", ""), bp.Activity_, CfgIsdk.set_id, "is_tracking324e234purchase_time");
                        setget_preference_str(JSONObject_.optString("is_tracking_event_time", ""), bp.Activity_, CfgIsdk.set_id, "is_tracking2312d2event_time");
                        setget_preference_str(JSONObject_.optString("is_tracking_payment_kochava", ""), bp.Activity_, CfgIsdk.set_id, "is_trackings67373payment_kochava");

                        setget_preference_str(JSONObject_.optString("is_banner_show", ""), bp.Activity_, CfgIsdk.set_id, "is_banner_showx2112");

                        setget_preference_str(JSONObject_.optString("is_autologin", ""), bp.Activity_, CfgIsdk.set_id, "is_autologin2112");
                        LogCfgIsdk("f_is_autologin get  " + JSONObject_.optString("is_autologin", ""));
                    } catch (Exception e) {

                    }

                    try {
                        // The full response text is stored whether or not the JSON steps above
                        // succeeded.
                        setget_preference_str(s, bp.Activity_, CfgIsdk.set_id, "InitIndofunUIwrite32234");
                    } catch (Exception e) {

                    }

                    // The raw response string, not a parsed object, is handed on through
                    // url_result, and the callback runs on the OkHttp worker thread, not the UI
                    // thread.
                    final BoilerplateMain bpfp = new BoilerplateMain();
                    bpfp.flag = "doLogin";
                    bpfp.url_result = s;

                    if (bp.InterfaceCallbackSdk_ != null) {
                        bp.InterfaceCallbackSdk_.onCallbackSdk(bpfp);
                    }
                } catch (Exception eh) {
                    if (bp.Activity_ != null) {
                        AlertActivity.startActivity(bp.Activity_, "出现错误。请重新开启APP");
                    }
                }
            }
        };

        final RequestBody requestBody = bp.RequestBody_;

        LogCfgIsdk("doInitGarvitiaUI query " + bp.query);

        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody) // This is used to deliver the post parameters
                .cacheControl(CacheControl.FORCE_NETWORK)
                .build();

        okHttpClient_call(url, cb, null, request);

    }

    /**
     * Uses bp.url_api_custom when it is non-empty, otherwise the v2.3/tracking/time URL; a null bp
     * is allowed, and then an empty form body is posted.
     */
    public void doTimeTracking(BoilerplateMain bp) {
        LogCfgIsdk("doTimeTracking");

        String url = "";

        boolean f_get_str_manual = true;

        if (bp != null && !TextUtils.isEmpty(bp.url_api_custom)) {
            url = bp.url_api_custom;
            f_get_str_manual = false;
        }

        if (f_get_str_manual) {
            url = strApiMaker("v2.3/tracking/time");
        }

        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogCfgIsdk("test_OkHttpClient onFailure " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                LogCfgIsdk("test_OkHttpClient onResponse " + s);
            }
        };

        final RequestBody requestBody = bp != null ? bp.RequestBody_ : new FormBody.Builder().build();

        LogCfgIsdk("doTimeTracking query " + (bp != null ? bp.query : ""));

        // An empty header set is applied, so the request carries no custom headers.
        Headers headersf = new Headers.Builder().build();

        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody) // This is used to deliver the post parameters
                .cacheControl(CacheControl.FORCE_NETWORK)
                .headers(headersf)
                .build();

        okHttpClient_call(url, cb, null, request);
    }

    /**
     * bpfp must be non-null. Returns without sending when it carries no BoilerplateUserDetail_;
     * otherwise the detail's own body, not bpfp's, is posted to the in-game-character endpoint.
     */
    public void doUserDetail(final BoilerplateMain bpfp) {
        final BoilerplateUserDetail BoilerplateUserDetail_ = bpfp.BoilerplateUserDetail_;

        if (BoilerplateUserDetail_ == null) {
            return;
        }

        LogCfgIsdk("doUserDetail");

        String url = strApiMaker("v2.3/user/in-game-character");

        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogCfgIsdk("test_OkHttpClient onFailure " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                LogCfgIsdk("test_OkHttpClient onResponse " + s);
            }
        };

        final RequestBody requestBody = BoilerplateUserDetail_.RequestBody_;

        LogCfgIsdk("doUserDetail query " + BoilerplateUserDetail_.query);

        Headers headersf = new Headers.Builder().build();

        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody) // This is used to deliver the post parameters
                .cacheControl(CacheControl.FORCE_NETWORK)
                .headers(headersf)
                .build();

        okHttpClient_call(url, cb, null, request);
    }

    /**
     * Ignores bp and posts a fixed two-field form with a fixed test header to a fixed address; the
     * response is only logged.
     */
    public void doClickTracking(BoilerplateMain bp) {
        LogCfgIsdk("doClickTrackings");

        final RequestBody requestBody = new FormBody.Builder()
                .add("name", "AName")
                .add("email", "AnEmail")
                .build();

        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogCfgIsdk("test_OkHttpClient onFailure " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                LogCfgIsdk("test_OkHttpClient onResponse " + s);
            }
        };

        Headers headers = new Headers.Builder().add("htest", "htesti").build();

        final Request request = new Request.Builder()
                .url("http://sandbox-host.example/test_mods/rest_api/process.php")
                .post(requestBody) // This is used to deliver the post parameters
                .cacheControl(CacheControl.FORCE_NETWORK)
                .headers(headers) // This is used to set custom values for the headers
                .build();

        // url is used only for logging, because the request is already built.
        String url = "http://sandbox-host.example/test_mods/rest_api/process.php";
        okHttpClient_call(url, cb, null, request);
    }

    /**
     * No request is built here, so okHttpClient_call makes a plain GET to url with no body.
     */
    public void doUserTracking(BoilerplateMain bp) {
        LogCfgIsdk("doUserTracking");

        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogCfgIsdk("test_OkHttpClient onFailure " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                LogCfgIsdk("test_OkHttpClient onResponse " + s);
            }
        };

        String url = "http://sandbox-host.example/test_mods/rest_api/process.php";
        okHttpClient_call(url, cb, null, null);
    }

    public void doCheckAutoLogin(BoilerplateMain bp) {
        LogCfgIsdk("doCheckAutoLogin");

        Callback cb = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogCfgIsdk("test_OkHttpClient onFailure " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                LogCfgIsdk("test_OkHttpClient onResponse " + s);
            }
        };
    }

    /**
     * url builds the request only when okHttpRequest is null: GET without a body, POST with one.
     * Otherwise it is only logged. A null callback sends nothing. Each call creates its own
     * OkHttpClient.
     */
    public void okHttpClient_call(String url, Callback cb, RequestBody requestBody, Request okHttpRequest) {
        // Checked first, so no client is created when there is nothing to notify.
        if (cb == null) {
            return;
        }

        OkHttpClient okHttpClient = new OkHttpClient();

        LogCfgIsdk("test_OkHttpClient s_u " + url);

        try {
            if (okHttpRequest == null) {
                if (requestBody == null) {
                    okHttpRequest = new Request.Builder()
                            .url(url)
                            .build();
                } else {
                    okHttpRequest = new Request.Builder().url(url).post(requestBody).build();
                }
            }

            // enqueue returns at once and runs cb on an OkHttp worker thread. The catch covers
            // only errors while building or enqueuing, such as a malformed url; network failures
            // arrive in cb.onFailure instead.
            okHttpClient.newCall(okHttpRequest).enqueue(cb);
        } catch (Exception e) {
            LogCfgIsdk("test_OkHttpClient e " + e);
        }
    }
}
