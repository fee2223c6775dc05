package com.garvitia.android.manager.net.response;

import com.garvitia.android.model.InApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the in-app product list: "data" is an array of {icon_url, ...}.
 */
public class LoadInAppResponse extends BaseResponse {
    private List<InApp> inAppList;

    @Override
    public void read(JSONObject aJson) {
        super.read(aJson);
        JSONArray data = aJson.optJSONArray("data");
        if (data == null) {
            return;
        }
        inAppList = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) {
                continue;
            }
            InApp inApp = new InApp();
            inApp.setIconUrl(item.optString("icon_url", ""));
            inAppList.add(inApp);
        }
    }

    /** The products, or null when the answer has no "data" array. */
    public List<InApp> getInAppList() {
        return inAppList;
    }
}
