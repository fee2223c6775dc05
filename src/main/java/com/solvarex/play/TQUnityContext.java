/*
 * Bridges the game engine and the channel SDK. Lifecycle callbacks pass through to the SDK, which
 * is looked up on the application object each time. Game calls are decoded by parseParms and run
 * on the UI thread. Replies go back as JSON through CallNotify or as raw strings through
 * EvtNotify. A static instance set in onCreate lets other code reach the running activity.
 */
package com.solvarex.play;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.garvitia.android.Garvitia;
import com.solvarex.sdk.GetTargetGid;
import com.unity3d.player.UnityPlayer;

import custom.CfgIsdk;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * The game's activity. It hands every activity event on to the channel SDK, takes the game's calls
 * (parameters as "key=value&key=value", values URL-encoded, plus the game's callback number) and
 * sends the SDK's answers back to the game object through UnitySendMessage.
 */
public class TQUnityContext extends UnityPlayerActivity
{
    //游戏中接收SDK回调的对象和方法
    public static final String UNITY_OBJECT = "TQSDKCallback";
    /**
     * Method names on UNITY_OBJECT: CallNotify answers go to the first and EvtNotify events to the
     * second.
     */
    public static final String UNITY_CALL_NOTIFY = "OnCallNotify";
    public static final String UNITY_EVT_NOTIFY = "OnEvtNotify";

    /**
     * Null until onCreate runs; it holds the most recently created activity and is never cleared
     * here, even after onDestroy.
     */
    private static TQUnityContext mInstance;

    public static TQUnityContext getInstance()
    {
        return mInstance;
    }

    public TQApplication getTQApplication()
    {
        // The cast throws ClassCastException unless the manifest's application class is
        // TQApplication.
        return (TQApplication) getApplication();
    }

    /**
     * Looked up on every call rather than cached, so it follows whatever SDK the application holds
     * at that moment.
     */
    private TQSDKInterface sdk()
    {
        return getTQApplication().getSdk();
    }

    //----------Activity事件转给SDK----------//
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before the SDK's onCreate, so SDK code that calls getInstance during its own setup
        // already finds this activity.
        mInstance = this;
        FileOperate.contex = this;
        sdk().onCreate(savedInstanceState);
        GetTargetGid.reportSdkStart(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        sdk().onStart();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        sdk().onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        sdk().onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        sdk().onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        sdk().onStop();
    }

    @Override
    protected void onDestroy()
    {
        // The SDK is torn down before super.onDestroy, the reverse of the other events, so it
        // still sees a live activity while it cleans up.
        sdk().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        // super is not called, so the activity does not finish on back; the SDK alone decides what
        // back does.
        sdk().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        sdk().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        sdk().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        sdk().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results go to Garvitia, not to the channel SDK, whose interface has no method
        // for them.
        Garvitia.getInstance(this).onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    //----------游戏->SDK调用，在UI线程执行----------//
    public void actRegist(final String strParms, final int pfn)
    {
        // Whatever thread calls in, runOnUiThread moves both parsing and the SDK call onto the UI
        // thread; pfn is passed unchanged so the SDK can name it in CallNotify.
        runOnUiThread(new Runnable() { public void run() { sdk().actRegist(parseParms(strParms), pfn); } });
    }

    public void login(final String strParms, final int pfn)
    {
        runOnUiThread(new Runnable() { public void run() { sdk().login(parseParms(strParms), pfn); } });
    }

    public void logout(final String strParms, final int pfn)
    {
        runOnUiThread(new Runnable() { public void run() { sdk().logout(parseParms(strParms), pfn); } });
    }

    public void switchLogin(final String strParms, final int pfn)
    {
        runOnUiThread(new Runnable() { public void run() { sdk().switchLogin(parseParms(strParms), pfn); } });
    }

    public void exit(final String strParms, final int pfn)
    {
        runOnUiThread(new Runnable() { public void run() { sdk().exit(parseParms(strParms), pfn); } });
    }

    public void payProduct(final String strParms, final int pfn)
    {
        runOnUiThread(new Runnable() { public void run() { sdk().payProduct(parseParms(strParms), pfn); } });
    }

    public void reportRoleInfo(final String strParms, final int pfn)
    {
        runOnUiThread(new Runnable() { public void run() { sdk().reportRoleInfo(parseParms(strParms), pfn); } });
    }

    public void submitExtraData(final String strParms, final int pfn)
    {
        runOnUiThread(new Runnable() { public void run() { sdk().submitExtraData(parseParms(strParms), pfn); } });
    }

    public void showAccountCenter(final String strParms, final int pfn)
    {
        runOnUiThread(new Runnable() { public void run() { sdk().showAccountCenter(parseParms(strParms), pfn); } });
    }

    public void call(final String strParms, final int pfn)
    {
        runOnUiThread(new Runnable() { public void run() { sdk().call(parseParms(strParms), pfn); } });
    }

    /**
     * Unlike the calls above, these run on the caller's thread and return the SDK's answer
     * directly.
     */
    public String getRealOP(String strMCOP, int accountConfig)
    {
        return sdk().getRealOP(strMCOP, accountConfig);
    }

    public String getSdkName()
    {
        return sdk().getSdkName();
    }

    public boolean hasExitWindow()
    {
        return sdk().hasExitWindow();
    }

    public boolean hasSwitchLogin()
    {
        return sdk().hasSwitchLogin();
    }

    public boolean hasCustomer()
    {
        return sdk().hasCustomer();
    }

    //----------SDK->游戏回调----------//
    public void CallNotify(int err, HashMap<String, String> parms, int pfn)
    {
        try
        {
            // For err 0, pfn 7 and parms {uid=42}, the game receives a message such as
            // {"err":0,"pfn":7,"parms":{"uid":"42"}}; null parms become an empty object, so the
            // parms field is present even with no results.
            JSONObject msg = new JSONObject();
            msg.put("err", err);
            msg.put("pfn", pfn);
            msg.put("parms", new JSONObject(parms == null ? new HashMap<String, String>() : parms));
            UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_CALL_NOTIFY, msg.toString());
        }
        catch (Exception e)
        {
            // A failure is only logged, so the game never receives this answer and a caller
            // waiting on pfn gets nothing.
            Log.e("TQSDK", "CallNotify " + e);
        }
    }

    public void EvtNotify(String evt)
    {
        // The event string goes to the game unchanged, with no JSON wrapping.
        UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_EVT_NOTIFY, evt);
    }

    public String getDeviceId(Context context)
    {
        try
        {
            // A null IMEI and an exception both fall through to CfgIsdk.did, so the method returns
            // the IMEI when it can and the fallback id otherwise.
            String imei = GetTargetGid.getImei(context);
            if (imei != null)
                return imei;
        }
        catch (Exception e)
        {
            //没有READ_PHONE_STATE或Android 10以上取不到IMEI
        }
        return CfgIsdk.did(context);
    }

    //"key=value&key=value"，值经过URL编码
    static HashMap<String, String> parseParms(String strParms)
    {
        // Null input gives an empty map; an empty string splits into one empty pair, which is
        // skipped, so it also gives an empty map.
        HashMap<String, String> parms = new HashMap<String, String>();
        if (strParms == null)
            return parms;
        for (String pair : strParms.split("&"))
        {
            // Only the first '=' splits, so a value may contain '='. Pairs with no '=' (eq -1) or
            // with an empty key (eq 0) are dropped. Example: "a=1&b&=2&c=x%3Dy" gives {a=1,
            // c=x=y}.
            int eq = pair.indexOf('=');
            if (eq <= 0)
                continue;
            try
            {
                // A repeated key keeps its last value. URLDecoder turns '+' into a space; a bad
                // escape such as "%zz" throws, and only that pair is lost.
                parms.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            catch (Exception e)
            {
                Log.e("TQSDK", "parseParms " + e);
            }
        }
        return parms;
    }
}
