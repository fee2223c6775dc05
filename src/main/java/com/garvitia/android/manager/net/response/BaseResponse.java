package com.garvitia.android.manager.net.response;

import org.json.JSONObject;

/**
 * Common part of every SDK server answer: {"s":1|0,"data":...,"error":{"message":"..."}}.
 */
public class BaseResponse {
    private int status;
    private ErrorDataResponse errorDataResponse;

    public int getStatus() {
        return status;
    }

    public ErrorDataResponse getErrorDataResponse() {
        return errorDataResponse;
    }

    /** Fills this answer from its JSON; called by ResponseParser. */
    public void read(JSONObject aJson) {
        status = aJson.optInt("s", 0);
        JSONObject error = aJson.optJSONObject("error");
        if (error != null) {
            errorDataResponse = new ErrorDataResponse(error.optString("message", ""));
        }
    }
}
