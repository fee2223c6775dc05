package com.garvitia.android.common;

import android.util.Log;

import custom.CfgIsdk;

/**
 * Debug log of the SDK. Silent unless CfgIsdk.f_show_logx is set, like CfgIsdk.LogCfgIsdk.
 */
public class ILog {

    public static void d(String tag, String msg) {
        if (CfgIsdk.f_show_logx) {
            Log.d(String.valueOf(tag), String.valueOf(msg));
        }
    }
}
