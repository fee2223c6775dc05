package com.garvitia.android.manager.net;

import com.garvitia.android.common.ILog;
import com.garvitia.android.manager.net.response.BaseResponse;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class ResponseParser {
    private static final String TAG = "Indo.RP";

    /**
     * Reads a server answer into aType (BaseResponse or one of its subclasses). Returns null for
     * null/empty data, text that is not a JSON object, or a type that is not a BaseResponse;
     * never throws.
     */
    public static <T> T ToResponse(byte[] aData, Class<T> aType) {
        if (aData == null || aData.length == 0 || aType == null) {
            return null;
        }
        try {
            if (!BaseResponse.class.isAssignableFrom(aType)) {
                return null;
            }
            JSONObject json = new JSONObject(new String(aData, StandardCharsets.UTF_8));
            T response = aType.getDeclaredConstructor().newInstance();
            ((BaseResponse) response).read(json);
            return response;
        } catch (Exception e) {
            ILog.d(TAG, "ToResponse " + aType.getSimpleName() + ": " + e);
            return null;
        }
    }
}
