package com.garvitia.android.common;

import android.content.Context;

import com.garvitia.android.R;

/**
 * The game's id and SDK key at the SDK server (R.string.game_id / R.string.sdk_key).
 * A null context gives "".
 */
public class StringResourceReader {

    public static String getGameId(Context context) {
        if (context == null) {
            return "";
        }
        return context.getString(R.string.game_id);
    }

    public static String getSdkKey(Context context) {
        if (context == null) {
            return "";
        }
        return context.getString(R.string.sdk_key);
    }
}
