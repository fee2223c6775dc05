/*
 * Defines the contract between the activity and one channel SDK. TQUnityContext calls the
 * game-facing methods inside runOnUiThread, so those run on the UI thread. getRealOP and the four
 * answer methods are called directly on the caller's thread and return at once. The int argument
 * is the callback number to echo back in CallNotify.
 */
package com.solvarex.play;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.HashMap;

/**
 * What a channel SDK offers the game: the game's calls (each answered through
 * TQUnityContext.CallNotify with the game's callback number), the activity's events, and the
 * SDK's answers about itself.
 */
public interface TQSDKInterface
{
    /**
     * Receives the application object; its boolean result tells whether setup succeeded.
     */
    boolean initApp(TQApplication app);

    //----------游戏->TQ接口方法---------//
    void actRegist(HashMap<String, String> parms, int pfnregiestNotify);
    /**
     * Answers synchronously with a String; unlike the calls around it, it takes no callback
     * number.
     */
    String getRealOP(String strMCOP, int accountConfig);
    void login(HashMap<String, String> parms, int pfnlgoinNotify);
    void logout(HashMap<String, String> parms, int pfnlogoutNotify);
    void exit(HashMap<String, String> parms, int pfnexitNotify);
    void switchLogin(HashMap<String, String> parms, int pfnswitchloginNotify);
    void payProduct(HashMap<String, String> parms, int pfnpayNotify);
    void reportRoleInfo(HashMap<String, String> parms, int pfnreportNotify);
    void showAccountCenter(HashMap<String, String> parms, int pfnshowaccountcenterNotify);
    void submitExtraData(HashMap<String, String> parms, int pfnsubmitextradataNotify);
    void call(HashMap<String, String> parms, int pfncallnotify);

    //--------事件-------//
    void onCreate(Bundle savedInstanceState);
    void onRestart();
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    /**
     * TQUnityContext does not call super.onBackPressed, so the back key does nothing unless this
     * method acts on it.
     */
    void onBackPressed();
    void onConfigurationChanged(Configuration newConfig);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onNewIntent(Intent intent);

    //----------SDK->TQ接口返回值----------//
    String getSdkName();
    boolean hasExitWindow();
    boolean hasSwitchLogin();
    boolean hasCustomer();
}
