/*
 * Builds the request that reports a player's character: game id, SDK key, the stored login string,
 * server, in-game name, level and character id, plus device identifiers added by putLoginDeviceId.
 * As in BoilerplateMain, every entry is copied into both RequestBody_ and a URL-style query
 * string. The public fields keep the values from the last user_detail call, and any failure leaves
 * RequestBody_ as it was.
 */
package custom;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;

import com.garvitia.android.common.StringResourceReader;

import okhttp3.FormBody;
import okhttp3.RequestBody;

public class BoilerplateUserDetail {

    public static BoilerplateUserDetail init() {
        return new BoilerplateUserDetail();
    }
    public String userId = "";
    public String inGameName = "";
    public String characterId = "";
    public String gameAppValue = "";
    public String server = "";

    public String serverId = "";
    public String serverName = "";
    public String level = "";

    public RequestBody RequestBody_;

    public String query = "";

    public BoilerplateUserDetail() {
    }

    /**
     * Reads the stored login string through the given Activity, so it must be a live activity that
     * can reach preferences and string resources.
     */
    public void user_detail(Activity Activity, String serverId_,
                            String serverName_, String inGameName_, String level_, String characterId_) {
        try {
            String getLoginData_str_ = CfgIsdk.setget_preference_str("", Activity, CfgIsdk.get_id, "game_idCheck6675s2");
            this.gameAppValue = gameAppValue;
            this.server = server;
            // userId holds the whole stored login string, and the same string is sent as "i".
            this.userId = getLoginData_str_;
            this.serverId = serverId_;
            this.serverName = serverName_;
            this.inGameName = inGameName_;
            this.level = level_;
            this.characterId = characterId_;

            FormBody.Builder builder = new FormBody.Builder();
            Bundle b = new Bundle();
            b.putString("g", StringResourceReader.getGameId(Activity));
            b.putString("s", StringResourceReader.getSdkKey(Activity));
            b.putString("i", getLoginData_str_);
            b.putString("si", serverId_);
            b.putString("sn", serverName_);
            b.putString("ig", inGameName_);
            b.putString("lv", level_);
            // Reads the field assigned above, so it carries the value of characterId_.
            b.putString("ci", characterId);
            // Returns the same bundle with device keys added; those keys follow whatever order the
            // bundle gives its keys.
            b = putLoginDeviceId(b, Activity);

            query = "";
            for (String strKey : b.keySet()) {
                Object objValue = b.get(strKey);
                String value = String.valueOf(objValue);

                builder = builder.add(strKey, value);
                query += "&" + strKey + "=" + value;
            }
            // The bundle already holds at least the eight keys above, so query is never empty here
            // and substring(1) only drops the leading "&".
            query = query.substring(1, query.length());
            RequestBody_ = builder.build();
        } catch (Exception e) {

        }
    }

    /**
     * Adds device id, generated id, serial, stored advertising id, a sandbox marker and then the
     * IMSI and IMEI. A failure at any step stops further additions, but the bundle is still
     * returned with what was added.
     */
    private Bundle putLoginDeviceId(Bundle bundle, Activity _activity) {
        if (bundle == null) {
            return null;
        }
        try {

            String did = CfgIsdk.did(_activity);
            bundle.putString("did", did);
            String duid = CfgIsdk.uuid();
            bundle.putString("duid", duid);
            String dsn = CfgIsdk.dsn();
            bundle.putString("dsn", dsn);
            String adid = CfgIsdk.setget_preference_str("", _activity, CfgIsdk.get_id, "ad23r43id");
            bundle.putString("adid", adid);
            // The "sandbox" key appears only in sandbox mode; outside it the key is absent rather
            // than "0".
            if (CfgIsdk.f_is_sandbox) {
                bundle.putString("sandbox", "1");
            }
            TelephonyManager tMgr = (TelephonyManager) _activity.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(_activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            }
            // If getSubscriberId or getDeviceId throws, the catch below ends the method, leaving
            // out dimsi, or dimei alone.
            String dimsi = tMgr.getSubscriberId();
            bundle.putString("dimsi", dimsi);
            String dimei = tMgr.getDeviceId();
            bundle.putString("dimei", dimei);
        } catch (Exception e) {
        }
        return bundle;
    }


}
