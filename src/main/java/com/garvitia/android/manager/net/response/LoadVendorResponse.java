package com.garvitia.android.manager.net.response;

import com.garvitia.android.model.Vendor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the vendor list: "data" is an array of {id, code, name, icon_url, goods_code}.
 */
public class LoadVendorResponse extends BaseResponse {
    private List<Vendor> vendorList;

    @Override
    public void read(JSONObject aJson) {
        super.read(aJson);
        JSONArray data = aJson.optJSONArray("data");
        if (data == null) {
            return;
        }
        vendorList = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) {
                continue;
            }
            Vendor vendor = new Vendor();
            vendor.setId(item.optString("id", ""));
            vendor.setCode(item.optString("code", ""));
            vendor.setName(item.optString("name", ""));
            vendor.setIconUrl(item.optString("icon_url", ""));
            vendor.setGoodsCode(item.optString("goods_code", ""));
            vendorList.add(vendor);
        }
    }

    /** The vendors, or null when the answer has no "data" array. */
    public List<Vendor> getVendorList() {
        return vendorList;
    }
}
