package com.garvitia.android.manager.net.response;

import com.garvitia.android.model.Account;

import org.json.JSONObject;

/**
 * Answer of the account requests. "data" holds the account when the request returns one.
 */
public class LoginResponse extends BaseResponse {
    private JSONObject data;

    @Override
    public void read(JSONObject aJson) {
        super.read(aJson);
        data = aJson.optJSONObject("data");
    }

    /**
     * The account of a status-1 answer; an empty Account when the answer carries none (change
     * password, bind, forgot password, logout). null for a failed answer.
     */
    public Account toAccount() {
        if (getStatus() != 1) {
            return null;
        }
        Account account = new Account();
        if (data == null) {
            return account;
        }
        account.setId(optString(data, "Id"));
        account.setToken(optString(data, "Token"));
        account.setUsername(optString(data, "Username"));
        account.setName(optString(data, "Name"));
        account.setEmail(optString(data, "Email"));
        account.setCountry(optString(data, "Country"));
        account.setPhoneNumber(optString(data, "PhoneNumber"));
        account.setBirthdate(optString(data, "Birthdate"));
        account.setGender(optString(data, "Gender"));
        account.setIsSecured(data.optInt("IsSecured", 0));
        account.setIsPlayNow(data.optInt("IsPlayNow", 0));
        account.setIsBoundToGarvitia(data.optInt("IsBoundToGarvitia", 0));
        account.setIsBoundToFacebook(data.optInt("IsBoundToFacebook", 0));
        account.setIsBoundToGoogle(data.optInt("IsBoundToGoogle", 0));
        return account;
    }

    // A missing key or JSON null gives null, not the text "null".
    private static String optString(JSONObject aJson, String aKey) {
        if (aJson.isNull(aKey)) {
            return null;
        }
        return aJson.optString(aKey, null);
    }
}
