/*
 * Bridges the game's TQ SDK calls to the Garvitia client. It forwards activity lifecycle events,
 * starts login and top-up, reports role details and dispatches named account screens. Login is
 * asynchronous: login() stores the caller's map and callback id in fields, and the authentication
 * callback later reads them on the UI thread to notify the game. reportRoleInfo keeps the last
 * valid map and sets isEnterGame on the enter-server action, and logout reads that flag to decide
 * whether to also raise onLogout, then clears it. onCreate must run before the other calls, since
 * it creates the garvitia field they use.
 */
package com.solvarex.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.garvitia.android.Garvitia;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.model.Account;
import com.garvitia.android.model.Payment;
import com.solvarex.play.TQApplication;
import com.solvarex.play.TQSDKError;
import com.solvarex.play.TQSDKInterface;
import com.solvarex.play.TQUnityContext;

import custom.BoilerplateUserDetail;
import custom.InterfaceActivityRemote;
import custom.TrackerOption;

import java.io.File;
import java.util.HashMap;

/**
 * Acts as its own authentication and top-up listener and registers itself as the client's remote
 * activity interface, so client callbacks land back in this object.
 */
public class SdkTianYu extends SdkBase implements TQSDKInterface,
        AuthenticationListener,
        TopupListener,
        InterfaceActivityRemote
{
    /**
     * Created in onCreate; the lifecycle forwards and calls below dereference it.
     */
    Garvitia garvitia;
    /**
     * When true, tqLog also shows each message as a long toast on the activity.
     */
    boolean testLog = false;
    String TAG= "TQSDK";
    /**
     * Set by an enter-server role report and read by logout to decide whether the game also gets
     * an onLogout event.
     */
    Boolean isEnterGame = false;
    /**
     * Set at the start of logout and cleared at its end.
     */
    Boolean isLogoutGame = false;

    private void tqLog(String  strLog)
    {
        if(testLog)
        {
            Log.i(TAG, strLog);
            Toast.makeText(getActivity(), strLog, Toast.LENGTH_LONG).show();
        }
        else
        {
            Log.i(TAG, strLog);
        }
    }

    @Override
    public boolean initApp(TQApplication app)
    {
        // Only stores the application through the base; client setup happens later in onCreate.
        super.initApp(app);

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.i(TAG, "~~~onCreate");
        // Order: fetch the client, register this object in the static InterfaceActivityRemote_
        // field, then forward onCreate with the saved state.
        garvitia = Garvitia.getInstance(getActivity());
        Garvitia.InterfaceActivityRemote_=this;
        garvitia.onCreate(getActivity(),savedInstanceState);
        Log.i(TAG, "~~~onCreate   11111");
    }

    //上报注册完成的统计事件
    private void track_event()
    {
        TrackerOption option = TrackerOption.init();
        Bundle fbParams = new Bundle();
        fbParams.putString("fb_registration_method", "treg1");
        option.trackingEventFacebook("fb_mobile_complete_registration", fbParams);
        Bundle kochavaParams = new Bundle();
        kochavaParams.putString("registration", "treg1");
        option.trackingEventKochava("completed_registration", kochavaParams);
        Bundle kochavaParams2 = new Bundle();
        kochavaParams2.putString("registration", "treg1");
        option.trackingEventKochava("completed_registration", kochavaParams2);
        Garvitia.trackingEvent(getActivity(), option);
    }

    @Override
    public void onStart()
    {
        garvitia.onStart(getActivity());
    }

    /**
     * The remote start, stop, destroy, back and configuration hooks are empty here; only the plain
     * lifecycle methods forward to the client.
     */
    @Override
    public void onStartSdk() {}

    @Override
    public void onRestart()
    {
    }

    @Override
    public void onPause()
    {
        garvitia.onPause(getActivity());
    }

    @Override
    public void onResume()
    {
        garvitia.onResume(getActivity());
    }

    @Override
    public void onStop()
    {
        garvitia.onStop(getActivity());
    }

    @Override
    public void onStopSdk() {}

    @Override
    public void onDestroy()
    {
        garvitia.onDestroy(getActivity());
    }
    @Override
    public void onDestroySdk() {}

    @Override
    public void onBackPressed()
    {
        // The client may consume the back press. Only when it returns false does the base handler
        // run, and that handler is empty in SdkBase.
        if (!garvitia.onBackPressed())
            super.onBackPressed();
    }

    @Override
    public void onBackPressedSdk() {}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        garvitia.onConfigurationChanged(newConfig);
    }

    @Override
    public void onConfigurationChangedSdk(Configuration newConfig) {}

    /**
     * Intents are not passed on to the client.
     */
    @Override
    public void onNewIntent(Intent intent) {}

    /**
     * Top-up results are logged by onTopupComplete; this remote hook does nothing.
     */
    @Override
    public void onTopupCompleteSdk(int aErrorCode, Payment aPayment){}

    //登陆回调
    @Override
    public void onAuthenticated(int aErrorCode, Account aAccount)
    {
        Log.i(TAG, "~~~~MA32f2 onAuthenticated " + aAccount + " aErrorCode " + aErrorCode);
        // Both the listener callback and the remote hook end in onAuthenticatedSdk, so login
        // results are handled in one place.
        onAuthenticatedSdk(aErrorCode, aAccount);
    }

    @Override
    public void onAuthenticatedSdk(int aErrorCode, Account aAccount)
    {
        tqLog("~~~MA32f2 onAuthenticatedSdk");
        // Runs on the UI thread, where the banner, the floating action and any toast are shown. It
        // reads loginParms and pfnlgoinNotify, which login stores, so login must have run first.
        getActivity().runOnUiThread
        (
            new Runnable()
            {
                @Override
                public void run()
                {
                    // An error code of 1 is the success case. Any other value reports LoginFailed
                    // with the stored map as login received it.
                    if (aErrorCode == 1)
                    {
                        tqLog ("~~~~Successfully logged in. \n"
                                    +" user id: "+ aAccount.getId()+"\n"
                                    +" username: "+aAccount.getUsername());

                            //show banner
                            garvitia.openBanner(getActivity());
                            //callback to unity
                            loginParms.put("strLoginUID",aAccount.getId());          //用户游戏唯一ID
                            // Together with strLoginUID above, the token is added to the map login
                            // received, so the game gets its own parameters back with both
                            // entries.
                            loginParms.put("strLoginToken", aAccount.getToken());    //校验登录用的token
                            //通知登陆成功
                            TQUnityContext.getInstance().CallNotify(TQSDKError.Succeed, loginParms, pfnlgoinNotify);

                            // The floating action is shown only after the game has been notified.
                            garvitia.showFloatingAction(getActivity());
                    }
                    else
                    {
                        tqLog("Login fail.");
                        TQUnityContext.getInstance().CallNotify(TQSDKError.LoginFailed, loginParms, pfnlgoinNotify);
                    }

                }
            }
        );
    }


    /**
     * Set by login and read when the authentication callback arrives; a second login before that
     * callback replaces both.
     */
    private int pfnlgoinNotify;
    private HashMap<String, String> loginParms;  //gamelogin参数，保存下来方便判断
    //gamelogin包括动作和回调
    @Override
    public void login(HashMap<String, String> parms, int pfnlgoinNotify)
    {
        Log.d(TAG, "~~~login");
        loginParms = parms;
        this.pfnlgoinNotify = pfnlgoinNotify;
        //调起SDK登陆
        garvitia.login(getActivity(),this);
    }

    private int pfnLogoutCallback;
    private HashMap<String, String> logoutParms;  //gamelogout参数，保存下来方便判断
    @Override
    public void logout(HashMap<String, String> parms, int pfnLogoutCallback)
    {
        Log.d(TAG, "~~~logout");
        isLogoutGame = true;
        this.logoutParms = parms;
        this.pfnLogoutCallback = pfnLogoutCallback;
        // The client logout is started, and success is reported in this same call without waiting
        // for any result from it.
        garvitia.logout(getActivity(),this);
        if(isLogoutGame) {
            // The extra onLogout event goes to the game only when an enter-server report has
            // arrived since the last logout.
            if(isEnterGame){
                TQUnityContext.getInstance().EvtNotify("onLogout");
            }
            TQUnityContext.getInstance().CallNotify(TQSDKError.Succeed, this.logoutParms, this.pfnLogoutCallback);
        }
        else {
            TQUnityContext.getInstance().EvtNotify("onLogout");
        }
        // Both flags are cleared so the next session starts with no role marked as in game.
        isEnterGame = false;
        isLogoutGame = false;
    }    public boolean hasSwitchLogin() {return false;}
    @Override
    public void switchLogin(HashMap<String, String> parms,  int pfnSwitchLoginCallback)
    {

        // No switch UI is offered, so the request is answered with Succeed at once and the map
        // unchanged.
        TQUnityContext.getInstance().CallNotify(TQSDKError.Succeed, parms, pfnSwitchLoginCallback);
    }
    /**
     * No exit dialog is offered; exit ends in the base, which reports Succeed with the map
     * unchanged.
     */
    public boolean hasExitWindow() {return false;}
    @Override
    public void exit(HashMap<String, String> parms, int pfnexitNotify)
    {
        Log.d(TAG, "~~~exit");
        if (roleinfoParm != null) {
            ParseRoleExtraInfo(roleinfoParm);
        }
        super.exit(parms, pfnexitNotify);
    }

    //充值回调
    public void onTopupComplete(int errorCode, Payment payment)
    {
        Log.i(TAG, "~~~onTopupComplete");
        // As with login, 1 is the success code. Either way the result is only logged and never
        // passed to the game.
        if (errorCode == 1)
        {
            tqLog("Successfully topup with sku: "+payment.getSku() +"\n"
                        +" userId: "+payment.getUserId());
        }
        else
        {
            tqLog("Topup fail");
        }
    }

    @Override
    public void onActivityResultSdk(int aRequestCode, int aResultCode, Intent aData)
    {
        getActivity().runOnUiThread
        (
            new Runnable()
            {
                @Override
                public void run()
                {
                    // The client is fetched again through getInstance inside the posted task
                    // instead of through the garvitia field.
                    Garvitia.getInstance(getActivity()).onActivityResult(getActivity(), aRequestCode, aResultCode, aData);
                }
            }
        );
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The plain and remote activity-result paths both end in onActivityResultSdk.
        onActivityResultSdk(requestCode, resultCode, data);
    }

    /**
     * Holds the last role-report map that passed validation, kept as the raw map rather than the
     * parsed record and replaced on each valid report.
     */
    private HashMap<String, String> roleinfoParm;
    @Override
    public void reportRoleInfo(HashMap<String, String> parms, int pfnreportNotify)
    {
        RoleExtraInfo roleinfoParms = ParseRoleExtraInfo(parms);
        if(roleinfoParms == null){ //参数不全
            // A missing required key answers ErrorParm with the caller's map and stops, so nothing
            // is stored and no flag changes.
            TQUnityContext.getInstance().CallNotify(TQSDKError.ErrorParm, parms, pfnreportNotify);
            return;
        }
        Log.d(TAG, "~~~reportRoleInfo="+parms.toString());
        // A missing sex or guild name becomes "无" and a missing guild id becomes "0", only in the
        // parsed record; the map saved below and returned to the game keeps its original entries.
        if(roleinfoParms.strSex == null)
            roleinfoParms.strSex = "无";
        if(roleinfoParms.nPartyID == null)
            roleinfoParms.nPartyID = "0";
        if(roleinfoParms.strPartyName == null)
            roleinfoParms.strPartyName = "无";

        roleinfoParm = parms;

        // strOper selects the action. Create and level-up send the same server, role name, level
        // and id details to the client, and enter-server only marks the role as in game. Any other
        // value, such as VIP change, just gets Succeed.
        if (roleinfoParms.strOper.equals(SdkBase.ROLE_REPORT_CREATE))
        {
            //上报角色信息
            BoilerplateUserDetail boiler = BoilerplateUserDetail.init();
            boiler.user_detail(getActivity(), roleinfoParms.nServerID, roleinfoParms.strServerName,
                    roleinfoParms.strRoleName, roleinfoParms.nRoleLevel, roleinfoParms.nRoleID);
            Garvitia.user_detail(getActivity(), boiler);
        }
        else if (roleinfoParms.strOper.equals(SdkBase.ROLE_REPORT_ENTER))
        {
            //已进入游戏
            isEnterGame = true;
        }
        else if (roleinfoParms.strOper.equals(SdkBase.ROLE_REPORT_LEVEL_UP))
        {
            //上报角色信息
            BoilerplateUserDetail boiler = BoilerplateUserDetail.init();
            boiler.user_detail(getActivity(), roleinfoParms.nServerID, roleinfoParms.strServerName,
                    roleinfoParms.strRoleName, roleinfoParms.nRoleLevel, roleinfoParms.nRoleID);
            Garvitia.user_detail(getActivity(), boiler);
        }
        // Every valid report gets Succeed with the caller's map, whatever strOper was.
        TQUnityContext.getInstance().CallNotify(TQSDKError.Succeed, parms, pfnreportNotify);
    }


    @Override
    public void payProduct(HashMap<String, String> parms, int pfnpayNotify)
    {
        // ParsePayParms needs fifteen keys; on a null result the game gets ErrorParm and no top-up
        // starts.
        PayParms payParms = ParsePayParms(parms); //支付的参数
        if(payParms == null){ //参数不全
            TQUnityContext.getInstance().CallNotify(TQSDKError.ErrorParm, parms, pfnpayNotify);
            return;
        }
        Log.d(TAG, "~~~payProduct="+parms.toString());
        // Nine parsed values reach the client: order, server, role, product and the pass-through
        // parameter. Price, amount, account, description, VIP level and coin count are required
        // above but are not part of this call.
        garvitia.topup(getActivity(),
                                    payParms.strOrderID,
                                    payParms.nServerID,
                                    payParms.strServerName,
                                    payParms.nRoleLevel,
                                    payParms.nRoleID,
                                    payParms.strRoleName,
                                    payParms.nProductID,
                                    payParms.strProductName,
                                    payParms.strUserParm,
                                    this);
        // Succeed here means the top-up was started. It is sent as soon as topup returns, and the
        // payment outcome only reaches onTopupComplete.
        TQUnityContext.getInstance().CallNotify(TQSDKError.Succeed, parms, pfnpayNotify);
    }

    @Override
    public void showAccountCenter(HashMap<String, String> parms, int pfnshowaccountcenterNotify)
    {
        // Delegates to the base, so the game gets NotImplement with "strErr" added to its map.
        super.showAccountCenter(parms, pfnshowaccountcenterNotify);
    }

    @Override
    public void submitExtraData(HashMap<String, String> parms, int pfnsubmitextradataNotify)
    {
    }

    @Override
    public void call(HashMap<String, String> parms,int pfncallnotify) {
        Log.d(TAG, "~~~call="+parms.toString());
        // The "cmd" entry picks the client screen. Names are matched exactly and case-sensitively,
        // so one command opens at most one screen, and a missing or unknown command opens none.
        String cmd = parms.get("cmd");
        if(cmd != null)
        {
            if(cmd.equals("bindAccount"))
            {
                garvitia.bindAccount(TQUnityContext.getInstance());
            }
            if(cmd.equals("openProfile"))
            {
                garvitia.openProfile(TQUnityContext.getInstance());
            }
            if(cmd.equals("isCustomer"))
            {
                // The "isCustomer" command opens customer service.
                garvitia.openCS(TQUnityContext.getInstance());
            }
            if(cmd.equals("openEula"))
            {
                garvitia.openEula(TQUnityContext.getInstance());
            }
            if(cmd.equals("shareFacebook"))
            {
                String fileName="images.jpg";
                // The shared file is always <external storage>/Download/images.jpg.
                String filePath = Environment.getExternalStorageDirectory()+ File.separator+"Download"+File.separator+fileName;
                garvitia.facebookShared(TQUnityContext.getInstance(),filePath);
            }
            if(cmd.equals("doUserSetting"))
            {
                Garvitia.doUserSetting(TQUnityContext.getInstance());
            }
        }
        // Succeed is sent for every call, whether or not a command matched.
        TQUnityContext.getInstance().CallNotify(TQSDKError.Succeed, parms, pfncallnotify);
    }
    public String                            getSdkName()            {return "tianyu";}      //当使用此SDK的渠道名称（用于CALL统一接口的参数）

    @Override
    public void onRequestPermissionsResultSdk(int aRequestCode, String[] aPermissions, int[] aGrantResults){}
}
