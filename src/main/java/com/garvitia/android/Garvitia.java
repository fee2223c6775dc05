/*
 * Acts as the game-facing entry point of the SDK: a lazily created singleton that, on its first
 * getInstance call, builds an ActionManager and then either requests the remote UI config at once
 * or first runs AsyncGet. onCallbackSdk routes the asynchronous results (login config, config
 * ready, SKU list) back into the same object. Login, account, web-page and top-up calls either
 * launch a standalone Activity when CfgIsdk.f_login_activity is set, or push a view controller
 * onto a new NavigationController kept in mNavigatorList; back presses, configuration changes and
 * activity results are forwarded to that list. Host lifecycle calls feed doTimeTracking, which
 * keeps per-state time pairs for ServiceTimeReport, and drive the floating button. Most shared
 * state lives in preferences through CfgIsdk.setget_preference_str, which is called with get_id to
 * read a key and with set_id to write the value it is given.
 */
package com.garvitia.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.facebook.FacebookSdk;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.controller.ActionManager;
import com.garvitia.android.controller.ChooseBindAccountViewController;
import com.garvitia.android.controller.ChooseVendorViewController;
import com.garvitia.android.controller.FacebookSharedController;
import com.garvitia.android.controller.GarvitiaLoginChannelViewController;
import com.garvitia.android.controller.GarvitiaLogoutViewController;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.ProfileViewController;
import com.garvitia.android.controller.WebViewViewController;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.manager.AccountManager;
import com.garvitia.android.manager.LogManager;
import com.garvitia.android.manager.SharedPreferencesManager;

import custom.AlertActivity;
import custom.AsyncGet;
import custom.BindingActivity;
import custom.BoilerplateMain;
import custom.BoilerplateUserDetail;
import custom.CfgIsdk;
import custom.FloatingActionService;
import custom.InterfaceActivityRemote;
import custom.InterfaceCallbackSdk;
import custom.LoadingActivity;
import custom.LoginActivity;
import custom.ProfileActivity;
import custom.PurchaseUpdatedListenerJava;
import custom.ServiceTimeReport;
import custom.TrackerApp;
import custom.TrackerOption;
import custom.UserSettingActivity;
import custom.WebApi;
import custom.WebviewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;



public class Garvitia implements InterfaceCallbackSdk {







  /**
   * Both switches are copied from the UI config by config_ui and start empty, so the "1" checks on
   * them are false until a config whose "s" is "1" has been applied.
   */
  String is_banner_show="";
  String is_floating_show="";




    /**
     * Uses Activitylg, which only login assigns, and only after the device checks pass; any
     * exception on the way is swallowed, so this call never throws into the host game.
     */
    public void showFloatingController(){
      try {
          if (is_floating_show.equals("1")) {
            showFloatingAction(Activitylg);
          }
      }catch (Exception e){

      }
    }



   public static Activity ActivityGarvitia;
     public static AuthenticationListener AuthenticationListener_;

    /**
     * Created by getInstance and set back to null by onDestroy, so the first getInstance after a
     * destroy builds a fresh instance and repeats the whole startup sequence.
     */
    private static Garvitia mSingletonInstance = null;

    /**
     * One-shot flag: loginp hands its value to the next login channel controller and resets it to
     * false right away, so it reaches exactly one controller.
     */
    public static boolean isFreshPermission = false;
    /**
     * Holds the open navigation controllers in the order they were added. Only the last one
     * receives back presses, while configuration changes and activity results go to every entry.
     */
    private ArrayList<NavigationController> mNavigatorList;

    private String TAG = "Garvitia";


    /**
     * Built-in floating action UI. showFloatingAction destroys and replaces it, and onDestroy
     * destroys it and sets the field to null.
     */
    private ActionManager mActionManager;
    public static  InterfaceActivityRemote InterfaceActivityRemote_;


    /**
     * Listener kept by loginp while storage permission is requested with code 1101;
     * onRequestPermissionsResult and onActivityResult pass it back into loginp once the permission
     * is granted.
     */
    private AuthenticationListener mTempAuthenticationListener;

    /**
     * Reads the app token from a string resource, chooses the sandbox or production environment
     * from CfgIsdk.f_adjust_sandbox, switches to verbose logging when f_show_logx is set, starts
     * Adjust, and then registers the lifecycle callbacks below.
     */
    public static void InitAdjustSdk(Application aApplication){


      String str_appToken =aApplication.getString(R.string.apptoken_adjust);

      CfgIsdk.LogCfgIsdk("InitAdjustSdk appToken "+str_appToken);


      String str_environment =   AdjustConfig.ENVIRONMENT_PRODUCTION;
      if(CfgIsdk.f_adjust_sandbox){
        str_environment = AdjustConfig.ENVIRONMENT_SANDBOX;
      }
      Log.v("/b/","InitAdjustSdk "+str_environment);

      AdjustConfig config = new AdjustConfig(aApplication, str_appToken,str_environment);

      if (CfgIsdk.f_show_logx) {
        // Change the log level.
        config.setLogLevel(LogLevel.VERBOSE);
      }
      Adjust.onCreate(config);
      // Registered on the Application, so every Activity of the app reports its resume and pause
      // to Adjust, not only the one that hosts the SDK.
      aApplication.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());

    }



    public static void adjustPaymentTracker(String currency_, double revenue,  String event_token ,String str_transaction_id){
    }

    /**
     * Only resume and pause have an effect, forwarding to Adjust.onResume and Adjust.onPause; the
     * other callbacks only write a log line.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            CfgIsdk.LogCfgIsdk("AdjustLifecycleCallbacks onActivityCreated ");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            CfgIsdk.LogCfgIsdk("AdjustLifecycleCallbacks onActivityStarted ");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();

            CfgIsdk.LogCfgIsdk("AdjustLifecycleCallbacks onActivityResumed ");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
            CfgIsdk.LogCfgIsdk("AdjustLifecycleCallbacks onActivityPaused ");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            CfgIsdk.LogCfgIsdk("AdjustLifecycleCallbacks onActivityStopped ");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            CfgIsdk.LogCfgIsdk("AdjustLifecycleCallbacks onActivitySaveInstanceState ");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            CfgIsdk.LogCfgIsdk("AdjustLifecycleCallbacks onActivityDestroyed ");
        }
    }



    /**
     * Works only when CfgIsdk.f_get_purchase_detail is set. It reads the stored SKU list under
     * "sku2233lists", parses it as a JSON array and hands it with the activity to
     * PurchaseUpdatedListenerJava.getData.
     */
    public static void getSkuDataP(Activity aActivity){

        CfgIsdk.LogCfgIsdk("Garvitia f_get_purchase_detail getInstanceP "+mSingletonInstance);
        if(CfgIsdk.f_get_purchase_detail){

            try {

                String str = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "sku2233lists");

                CfgIsdk.LogCfgIsdk("Garvitia f_get_purchase_detail getInstanceP str   "+str);


                // A stored value that is not a JSON array makes this constructor throw; the catch
                // below logs the error, so no listener is created and nothing else happens.
                JSONArray sDetailsList_ = new JSONArray(str);





                if(sDetailsList_!=null){


                    PurchaseUpdatedListenerJava PurchaseUpdatedListenerJava_ = new PurchaseUpdatedListenerJava();

                    PurchaseUpdatedListenerJava_.Activity_ = aActivity;
                    PurchaseUpdatedListenerJava_.JSONArray_ = sDetailsList_;

                    PurchaseUpdatedListenerJava_.getData();

                }

            }catch (Exception e){
                CfgIsdk.LogCfgIsdk("Garvitia f_get_purchase_detail getInstanceP Error    "+e);


            }

        }


    }


    /**
     * Only the first call does any work; later calls return the existing instance and ignore their
     * activity. The first call creates the instance, keeps the activity, runs init, logs build
     * flags and then starts the config path.
     */
    public static Garvitia getInstance(final Activity aActivity) {
        if (mSingletonInstance == null) {



            mSingletonInstance = new Garvitia();

            // ActivityGarvitia keeps the first activity. The config callback, the SKU callback,
            // isActivityUI and onConfigurationChanged all use it.
            ActivityGarvitia = aActivity;


            mSingletonInstance.init(aActivity);

            // Build flag dump to the verbose log; several of these lines print literal text
            // instead of reading a CfgIsdk field.
            Log.v("/b/","f_landscape_only "+CfgIsdk.f_landscape_only);
            Log.v("/b/","f_is_sandbox "+CfgIsdk.f_is_sandbox);
            Log.v("/b/","f_show_logx "+CfgIsdk.f_show_logx);
            Log.v("/b/","str_code_sdk YJN 28f19");
            Log.v("/b/","f_l3k_pay_test "+CfgIsdk.f_l3k_pay_test);
            Log.v("/b/","f_mod_deviceid_test false");
            Log.v("/b/","f_topup_3rd_party_test "+CfgIsdk.f_topup_3rd_party_test);
            Log.v("/b/","f_google_pay_check_test false");
            Log.v("/b/","f_sp_mod false");
            Log.v("/b/","f_no_kochava "+CfgIsdk.f_no_kochava);
            Log.v("/b/","f_sf_mode false");
            Log.v("/b/","f_ifun_cn_mode true");
            Log.v("/b/","f_l3kw_mode false");
            Log.v("/b/","f_l3k_mode false");
            Log.v("/b/","f_cn_translation true");
            Log.v("/b/","f_floating_service "+CfgIsdk.f_floating_service);
            Log.v("/b/","f_floating_nimotv false");
            Log.v("/b/","f_payment_error_test "+CfgIsdk.f_payment_error_test);
            Log.v("/b/","App Ver  v2.3/");




            // A stored ad id means the config can be requested at once. Without one, AsyncGet runs
            // first, and onCallbackSdk calls getInstanceP when the doGarvitiaConfigApi flag comes
            // back.
            String str_adid =  CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "ad23r43id");

            // True when an ad id is stored; a null or empty preference value gives false, which
            // sends startup down the AsyncGet path.
            boolean isgetad ;
            if ((TextUtils.isEmpty(str_adid)) || (str_adid.equals(""))){
                isgetad = false;
            }else{
                isgetad = true;
            }

            try {


                if (!isgetad) {


                    Log.v("/b/","f_get_adid Activated ");
                    AsyncGet mAsyncGet = new AsyncGet();
                    BoilerplateMain BoilerplateMain_ = new BoilerplateMain();
                    BoilerplateMain_.Activity_ = ActivityGarvitia;
                    BoilerplateMain_.Context_ = ActivityGarvitia;

                    // The singleton is the callback target, so AsyncGet's result comes back
                    // through onCallbackSdk on this same instance.
                    BoilerplateMain_.InterfaceCallbackSdk_ = mSingletonInstance;


                    mAsyncGet.BoilerplateMain_ = BoilerplateMain_;


                    // the config is loaded from the callback once the advertising id arrives
                    mAsyncGet.execute("");
                }
            }catch (Exception ex){

                // fall back to loading the config directly
                isgetad = true;
            }


            // Reached when an ad id was already stored, or when starting AsyncGet threw; in both
            // cases the config request is sent right away.
            if (isgetad) {

                getInstanceP(aActivity);
            }
        }

        return mSingletonInstance;
    }

    /**
     * Clears the stored floating button coordinates and the remote floating flag, then sends the
     * UI init request through WebApi. When purchase details are on, the singleton becomes the SKU
     * callback, so a later "sku2233lists" flag reaches onCallbackSdk.
     */
    public static void getInstanceP(final Activity aActivity){

        String str = "";


        CfgIsdk.isShowRemoteFloating = false;

        // str is empty here, so both coordinates are cleared until config_ui stores new values
        // from a fresh UI config.
        CfgIsdk.setget_preference_str(str,aActivity,  CfgIsdk.set_id,"floating_x2112");
        CfgIsdk.setget_preference_str(str,aActivity,  CfgIsdk.set_id,"floating_y32112");



        BoilerplateMain BoilerplateMain_ = BoilerplateMain.init();
        BoilerplateMain_.Activity_ = aActivity;

        if(CfgIsdk.f_get_purchase_detail) {

            BoilerplateMain_.InterfaceCallbackSdk_getsku = mSingletonInstance;
        }

        BoilerplateMain_.setInitGarvitiaUI();
        WebApi.init().doInitGarvitiaUI(BoilerplateMain_);

    }
    /**
     * Private, so instances only come from getInstance.
     */
    private Garvitia(){}

    /**
     * Runs once per instance, from getInstance. It turns on Facebook SDK debug output, creates an
     * ActionManager bound to the first activity, and creates the empty navigator list, which must
     * exist before any add, remove, back press or configuration change reaches it.
     */
    private void init(Activity aActivity) {
        Log.v("/b/","9o18:1258");

        ILog.d(TAG, "Initialize Garvitia SDK. version: 2, name: 1.0.2-without-try-catch");




        FacebookSdk.setIsDebugEnabled(true);

        mActionManager = new ActionManager();
        mActionManager.init(aActivity);

        mNavigatorList = new ArrayList<>();
    }

    public void addNavigationController(NavigationController ctrl) {
        mNavigatorList.add(ctrl);
    }

    /**
     * List.remove matches by equals and removes only the first match; a controller that is not in
     * the list leaves it unchanged.
     */
    public void removeNavigationController(NavigationController ctrl) {
        mNavigatorList.remove(ctrl);
    }

    public void showLoadingBar(Context context) {

        LoadingActivity.startActivity(context,null);

    }

    /**
     * Returns at once if nothing is stored under "game_idCheck6675s2". With f_floating_service
     * set, it hands off to CfgIsdk.showFloatingAction. In test mode it first stores "1" under
     * "is_show37849floating". Otherwise it replaces the ActionManager with a fresh one bound to
     * aActivity and shows it.
     */
    public void showFloatingAction(Activity aActivity) {


        if (TextUtils.isEmpty(CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "game_idCheck6675s2")))
        {
            return;

        }

        if (CfgIsdk.f_floating_service) {


            if (CfgIsdk.f_floating_service_test) {


                CfgIsdk.setget_preference_str("1", aActivity, CfgIsdk.set_id, "is_show37849floating");


            }


            CfgIsdk.showFloatingAction(aActivity);


            return;
        }



        // The previous manager is destroyed before its reference is overwritten, so only the newly
        // created one remains in use.
        if (mActionManager != null) {
            mActionManager.onDestroy();
        }



        mActionManager = new ActionManager();
        mActionManager.init(aActivity);
        //noinspection ConstantConditions
        mActionManager.show();
    }

    /**
     * Opens the settings screen only once a value is stored under "game_idCheck6675s2"; before
     * that it returns silently.
     */
    public static void doUserSetting(Activity aActivity) {

        if (TextUtils.isEmpty(CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "game_idCheck6675s2")))
        {
            return;

        }


        CfgIsdk.LogCfgIsdk("doUserSetting xx");
        UserSettingActivity.startActivity(aActivity,null);
    }

    /**
     * Unless the stored "is_tracking5564time" flag is "0", it resets the four lifecycle timing
     * lists and starts ServiceTimeReport. With a null activity the flag is not checked at all and
     * the reset still runs.
     */
    public static void doTrackingUserTime(Activity aActivity) {

        CfgIsdk.LogCfgIsdk("doTrackingUserTime");

        if (aActivity != null) {
            String str_is_tracking5564time = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "is_tracking5564time");

            if (str_is_tracking5564time.equals("0")) {
                CfgIsdk.LogCfgIsdk("doTrackingUserTime Blocked ");
                return;
            }

        }

        CfgIsdk.LogCfgIsdk("doTrackingUserTime Active ");

        // reset the stored lifecycle timings before the report service starts
        String str_empty = new JSONArray().toString();
        // new JSONArray().toString() gives "[]", so doTimeTracking can parse each list and its
        // first append turns it into a one-element array.
        CfgIsdk.setget_preference_str(str_empty, aActivity, CfgIsdk.set_id, "cr3244ff");
        CfgIsdk.setget_preference_str(str_empty, aActivity, CfgIsdk.set_id, "des3244ff");
        CfgIsdk.setget_preference_str(str_empty, aActivity, CfgIsdk.set_id, "ps244ff");
        CfgIsdk.setget_preference_str(str_empty, aActivity, CfgIsdk.set_id, "res3244ff");

        ServiceTimeReport.StartServiceOne(aActivity);
    }

    /**
     * Blocked when the stored purchase tracking flag is "0". Otherwise it requires
     * TrackerApp.isInit, showing a long toast and returning when it is false, then sets the
     * activity on the option and forwards it to TrackerApp.
     */
    public  static void trackingPurchase(Activity aActivity , TrackerOption TrackerOption_){


        CfgIsdk.LogCfgIsdk("trackingPurchase");



        if (aActivity != null) {
            String str_is_tracking3246purchase_time = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "is_tracking324e234purchase_time");

            if (str_is_tracking3246purchase_time.equals("0")) {
                CfgIsdk.LogCfgIsdk("trackingPurchase Blocked ");
                return;
            }

        }



        CfgIsdk.LogCfgIsdk("trackingPurchase Activee ");

        if (!TrackerApp.isInit) {
            Toast.makeText(aActivity, "App追踪器未初始化",
                    Toast.LENGTH_LONG).show();
            return;
        }
        // The caller's option object is changed in place, so a reused TrackerOption keeps
        // Activity_ pointing at the last activity passed here.
        TrackerOption_.Activity_ = aActivity;

        TrackerApp.init().doTrackingPurchase(TrackerOption_);
    }
    /**
     * Same gate as trackingPurchase, but it uses the event tracking flag key and forwards to
     * doTrackingEvent.
     */
    public  static void trackingEvent(Activity aActivity , TrackerOption TrackerOption_){

        CfgIsdk.LogCfgIsdk("trackingEvent Call");





        if (aActivity != null) {
            String str_is_tracking2342event_time = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "is_tracking2312d2event_time");

            if (str_is_tracking2342event_time.equals("0")) {
                CfgIsdk.LogCfgIsdk("trackingEvent Blocked ");
                return;
            }

        }

        CfgIsdk.LogCfgIsdk("trackingEvent Active ");


        if (!TrackerApp.isInit) {
            Toast.makeText(aActivity, "App追踪器未初始化",
                    Toast.LENGTH_LONG).show();
            return;
        }
        TrackerOption_.Activity_ = aActivity;
        TrackerApp.init().doTrackingEvent(TrackerOption_);
    }

    /**
     * Puts the caller's detail on the object from BoilerplateMain.init() and posts it through
     * WebApi.doUserDetail; Activity_ is not assigned in this method.
     */
    public static void user_detail(Activity aActivity,BoilerplateUserDetail BoilerplateUserDetail_ ) {

        BoilerplateMain BoilerplateMain_ = BoilerplateMain.init();
        BoilerplateMain_.BoilerplateUserDetail_ = BoilerplateUserDetail_;
        CfgIsdk.LogCfgIsdk("user_detail ");
        WebApi.init().doUserDetail(BoilerplateMain_);
    }
    /**
     * Thin forward to TrackerApp.doInit; trackingPurchase and trackingEvent check
     * TrackerApp.isInit before they forward anything.
     */
    public  static void trackerInit(final Context ctx,final boolean trakerisSandbox, final  String strkey ){

        TrackerApp.init().doInit(ctx, trakerisSandbox, strkey);

    }

    private void login2(Activity aActivity, AuthenticationListener aListener) {

        LoginActivity.startActivity(aActivity,null);

    }


    /**
     * Activity and listener of the latest login that passed the device checks; onCallbackSdk uses
     * them to finish a login that had to fetch its config first, and showFloatingController uses
     * Activitylg.
     */
    Activity Activitylg;
    AuthenticationListener AuthenticationListenerlg;


    /**
     * Login runs in three stages: device checks against stored gate flags, then the UI config
     * (cached, or fetched with an early return), then loginp.
     */
    public void login(Activity aActivity, AuthenticationListener aListener) {


        String str_sisDevOption = String.valueOf(CfgIsdk.isDevOption(aActivity));
        String str_isRootAvailable = String.valueOf(CfgIsdk.isRootAvailable());
        String str_isRadioVersion = String.valueOf(CfgIsdk.isRadioVersion());
        String str_isEmulator = String.valueOf(CfgIsdk.isEmulator());


        CfgIsdk.LogCfgIsdk("sisDevOption "+str_sisDevOption);
        CfgIsdk.LogCfgIsdk("sisRootAvailable "+str_isRootAvailable);
        CfgIsdk.LogCfgIsdk("sisRadioVersion "+str_isRadioVersion);
        CfgIsdk.LogCfgIsdk("sisEmulator "+str_isEmulator);


        // Developer options count as on only when the string form is "1"; root and emulator count
        // only when their string form is "true".
        boolean isDevOption = str_sisDevOption.equals("1");
        boolean isRootAvailable = str_isRootAvailable.equals("true");
        // Counts as a radio version whenever the text is non-empty; the radio check below fires
        // only when it is empty.
        boolean isRadioVersion = !TextUtils.isEmpty(str_isRadioVersion);
        boolean isEmulator = str_isEmulator.equals("true");


        boolean isReturn = false;

        // Each "is_*" flag turns its check on only when it equals "0"; the matching "msg_*" text,
        // when non-empty, replaces that check's built-in alert message.
        String is_emulator2314access = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "is_emulator2314access");
        String is_broadband2343ccess = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "is_broadband2343ccess");
        String is_developer34321option_access = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "is_developer34321option_access");
        String is_reroot = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "is_root33234access");
        String msg_emulator654access = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "msg_emulator654access");
        String msg_developer654option_access = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "msg_developer654option_access");
        String msg_broadband654access = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "msg_broadband654access");
        String msg_reroot = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "msg_root654access");




        // Each failing check overwrites the message, so with several failures the last one in the
        // order emulator, radio, developer options, root is shown. For example, emulator and root
        // both failing shows the root message.
        String str_gotua_alert_msg = "";



      if (is_emulator2314access.equals("0")) {


          if (isEmulator == true) {

              isReturn = true;
              str_gotua_alert_msg = "请勿使用安卓模拟器";

              if (!TextUtils.isEmpty(msg_emulator654access)) {
                  str_gotua_alert_msg = msg_emulator654access;
              }
          }

      }



        // Fires when no radio version text is present, and reuses the emulator default message.
        if (is_broadband2343ccess.equals("0")) {

            if (!isRadioVersion) {
                isReturn = true;
                str_gotua_alert_msg = "请勿使用安卓模拟器";

                if (!TextUtils.isEmpty(msg_broadband654access)) {
                    str_gotua_alert_msg = msg_broadband654access;
                }
            }
        }



      if (is_developer34321option_access.equals("0")) {



          if (isDevOption == true) {

              isReturn = true;
              str_gotua_alert_msg = "请关闭开发者模式";

              if (!TextUtils.isEmpty(msg_developer654option_access)) {
                  str_gotua_alert_msg = msg_developer654option_access;
              }

          }
      }

        if (is_reroot.equals("0")) {



            if (isRootAvailable == true) {

                isReturn = true;
                str_gotua_alert_msg = "请关闭Root权限";

                if (!TextUtils.isEmpty(msg_reroot)) {
                    str_gotua_alert_msg = msg_reroot;
                }

            }
        }



        CfgIsdk.LogCfgIsdk("f_detect_device isReturn "+isReturn);


        // A blocked login returns before Activitylg and AuthenticationListenerlg are saved, so
        // they keep the values from the previous login, and the listener is not called from here.
        if (isReturn){



             AlertActivity.startActivity(aActivity, str_gotua_alert_msg);

         return;

        }







        // Saved before any config fetch, so onCallbackSdk can continue this login with the same
        // activity and listener.
        Activitylg = aActivity;
        AuthenticationListenerlg = aListener;



        String str = "";

        try {




            // Cached UI config, written by onCallbackSdk from the "doLogin" response.
            str = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "InitIndofunUIwrite32234");


            CfgIsdk.LogCfgIsdk("login config "+str);

            // With no cached UI config, login fetches it and stops here. onCallbackSdk caches the
            // result under CfgIsdk.strk_InitGarvitiaUI and then calls config_ui and loginp, so the
            // first login takes this network path.
            if(TextUtils.isEmpty(str)) {
                // The request carries this instance as callback and the caller's listener, so the
                // "doLogin" response resumes login in onCallbackSdk.
                BoilerplateMain BoilerplateMain_ = BoilerplateMain.init();
                BoilerplateMain_.Activity_ = aActivity;
                BoilerplateMain_.InterfaceCallbackSdk_ = this;
                BoilerplateMain_.AuthenticationListener_ = aListener;
                BoilerplateMain_.setInitGarvitiaUI();
                WebApi.init().doInitGarvitiaUI(BoilerplateMain_);

                return;
            }
        }catch (Exception e){



        }


        // Reached with a cached config, or after an exception in the block above; config_ui
        // catches its own parse errors, so loginp runs even when str is empty or invalid.
        config_ui(str);
        loginp(aActivity,aListener);

    }

    /**
     * Applies a config only when its "s" field is "1": copies the banner and floating switches
     * into fields and stores floating_x and floating_y. For example,
     * {"s":"1","is_floating_show":"1","floating_x":"10"} sets is_floating_show to "1", stores "10"
     * for x and stores "" for y because optString falls back to its default. Parse errors leave
     * the previous field values in place.
     */
    private void config_ui(String strConfig){


        try{
            JSONObject json = new JSONObject(strConfig);

            if(json.optString("s", "").equals("1")){

                is_banner_show =   json.optString("is_banner_show", "");
                is_floating_show =   json.optString("is_floating_show", "");

                String str_floating_x =   json.optString("floating_x", "");
                String str_floating_y =   json.optString("floating_y", "");



                // Writes through Activitylg rather than a parameter; both callers run after login
                // has assigned it.
                CfgIsdk.setget_preference_str(str_floating_x,Activitylg,  CfgIsdk.set_id,"floating_x2112");
                CfgIsdk.setget_preference_str(str_floating_y,Activitylg,  CfgIsdk.set_id,"floating_y32112");


            }



            if (is_floating_show.equals("1")){
            }

        }catch (Exception ex){


        }


    }
    /**
     * With write storage permission, it opens LoginActivity when f_login_activity is set, or else
     * pushes a login channel controller on a new navigator. Without the permission, it keeps the
     * listener and asks with code 1101; both result handlers call loginp again once the permission
     * is granted.
     */
    private void loginp(Activity aActivity, AuthenticationListener aListener) {

        if (Util.isPermissionGranted(aActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {


            if (CfgIsdk.f_login_activity) {
                LoginActivity.startActivity(aActivity,null);
                return;
            }



            NavigationController ctrl = new NavigationController(aActivity);
            this.addNavigationController(ctrl);
            GarvitiaLoginChannelViewController controller = new GarvitiaLoginChannelViewController(aActivity);
            // Copied into the controller and then reset, so the flag applies to this one login
            // screen only.
            controller.isFreshPermission = Garvitia.isFreshPermission;
            Garvitia.isFreshPermission = false;
            controller.setAuthenticationListener(aListener);
            controller.init();
            //noinspection ConstantConditions
            ctrl.pushViewController(controller);

        } else {


            mTempAuthenticationListener = aListener;
            Util.askingForStoragePermissions(aActivity,1101);

        }
    }
    /**
     * Stores "false" under "st88art", stops the floating service, destroys the action manager,
     * clears the bind and profile gate key, then runs the logout controller with the caller's
     * listener.
     */
    public void logout(Activity aActivity, AuthenticationListener aListener) {
         CfgIsdk.setget_preference_str(String.valueOf(false),aActivity,  CfgIsdk.set_id,"st88art");

         CfgIsdk.stopService_floating(aActivity);



        if (mActionManager != null) {
            mActionManager.onDestroy();
        }


        // While this key is empty, bindAccountStatic and openProfileStatic return without opening
        // anything.
        CfgIsdk.setget_preference_str("",aActivity,  CfgIsdk.set_id,"game_idCheck6675s2float");



        GarvitiaLogoutViewController controller = new GarvitiaLogoutViewController(aActivity);
        controller.setAuthenticationListener(aListener);
        controller.init();
    }

    /**
     * Asks with its own request code 1102, so its permission result never resumes a parked login.
     */
    public void facebookShared(Activity aActivity, String aFilename) {
        // With write permission, it asks for read permission and opens the share controller right
        // away, without waiting for the answer. Without it, it only asks for storage permission,
        // so sharing needs a second call after the user grants it.
        if (Util.isPermissionGranted(aActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            String[] permissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };

            Util.askingForPermissions(aActivity,permissions,1102);

            FacebookSharedController ctrl = new FacebookSharedController(aActivity);
            ctrl.setFilename(aFilename);
            ctrl.init();
        } else {
            Util.askingForStoragePermissions(aActivity,1102);
        }
    }

    /**
     * When f_login_activity is set, it uses the Activity-based binding screen. Otherwise it pushes
     * the bind controller only for a logged-in user and does nothing when no user is logged in.
     */
    public void bindAccount(Activity aActivity) {


        if (CfgIsdk.f_login_activity) {
          bindAccountStatic(aActivity);
            return;
        }

        if (SharedPreferencesManager.getInstance(aActivity).isUserLoggedIn()) {
            NavigationController ctrl = new NavigationController(aActivity);
            this.addNavigationController(ctrl);

            ChooseBindAccountViewController controller = new ChooseBindAccountViewController(aActivity);
            controller.init();
            ctrl.pushViewController(controller);
        }
    }

    /**
     * Opens BindingActivity only while a value is stored under "game_idCheck6675s2float", which
     * logout clears.
     */
    public  static void bindAccountStatic(Context ctx) {


        if (TextUtils.isEmpty(CfgIsdk.setget_preference_str("", ctx, CfgIsdk.get_id, "game_idCheck6675s2float")))
        {
            return;

        }


        BindingActivity.startActivity(ctx,null);


    }

    /**
     * The page URL is strApiMaker("v2.3/url/cs/") followed by the game id, so a game id "12" gives
     * the strApiMaker result plus "12".
     */
    public void openCS(Activity aActivity) {


        if (CfgIsdk.f_login_activity) {

            openCSStatic(aActivity);

            return;
        }




        String id = com.garvitia.android.common.StringResourceReader.getGameId(aActivity);
        String url = CfgIsdk.strApiMaker("v2.3/url/cs/") + id;

        NavigationController ctrl = new NavigationController(aActivity);
        this.addNavigationController(ctrl);


        WebViewViewController controller = new WebViewViewController(aActivity);
        controller.setUrl(url);
        controller.init();
        //noinspection ConstantConditions
        ctrl.pushViewController(controller);
    }
    /**
     * Does not look at f_login_activity and always opens WebviewActivity, passing the URL through
     * a new BoilerplateMain.
     */
    public  static void openCSStatic(Context ctx) {
        String id = com.garvitia.android.common.StringResourceReader.getGameId(ctx);
        String url = CfgIsdk.strApiMaker("v2.3/url/cs/") + id;

        BoilerplateMain BoilerplateMain_ = new BoilerplateMain();
        BoilerplateMain_.url_api = url;

        WebviewActivity.startActivity(ctx,BoilerplateMain_);



    }

    /**
     * Same two display paths as openCS, but any exception while building the URL or the controller
     * shows a short toast instead of reaching the caller.
     */
    public void openPaymentHistory(Activity aActivity) {





        try {
            String id = com.garvitia.android.common.StringResourceReader.getGameId(aActivity);
            String url = CfgIsdk.strApiMaker("v2.3/url/history/payments/") + id;

            if (CfgIsdk.f_login_activity) {



                BoilerplateMain BoilerplateMain_ = new BoilerplateMain();
                BoilerplateMain_.url_api = url;

                WebviewActivity.startActivity(aActivity, BoilerplateMain_);



                return;
            }


            NavigationController ctrl = new NavigationController(aActivity);
            this.addNavigationController(ctrl);

            WebViewViewController controller = new WebViewViewController(aActivity);




            controller.setUrl(url);
            controller.init();
            //noinspection ConstantConditions
            ctrl.pushViewController(controller);
        }
        catch (Exception e){

            Toast.makeText(aActivity, "无法打开网页视图"
                    , Toast.LENGTH_SHORT).show();

        }

    }



    /**
     * Same pattern as openPaymentHistory with the "v2.3/url/tv/" path, including the toast on any
     * exception.
     */
    public void openNimo(Activity aActivity) {
        try {


            String id = com.garvitia.android.common.StringResourceReader.getGameId(aActivity);
            String url = CfgIsdk.strApiMaker("v2.3/url/tv/") + id;


            if (CfgIsdk.f_login_activity) {


                BoilerplateMain BoilerplateMain_ = new BoilerplateMain();
                BoilerplateMain_.url_api = url;

                WebviewActivity.startActivity(aActivity, BoilerplateMain_);



                return;
            }










            NavigationController ctrl = new NavigationController(aActivity);
            this.addNavigationController(ctrl);




            WebViewViewController controller = new WebViewViewController(aActivity);
            controller.setUrl(url);
            controller.init();
            //noinspection ConstantConditions
            ctrl.pushViewController(controller);
        } catch (Exception e) {

            Toast.makeText(aActivity, "无法打开网页视图"
                    , Toast.LENGTH_SHORT).show();

        }
    }




    /**
     * Reads the stored "is_banner_showx2112" value rather than the is_banner_show field: an empty
     * value or "0" hides the banner, and any other value such as "1" shows it.
     */
    public void openBanner(Activity aActivity) {


        String str_is_banner_show = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "is_banner_showx2112");
        boolean is_show_banner =  (TextUtils.isEmpty(str_is_banner_show))?false:true;

        if(is_show_banner) {


            if (str_is_banner_show.equals("0")) {
                is_show_banner = false;
            }

        }






        if (is_show_banner) {


            String id = com.garvitia.android.common.StringResourceReader.getGameId(aActivity);
            String url = CfgIsdk.strApiMaker("v2.3/url/banners/") + id;




            if (CfgIsdk.f_login_activity) {



                BoilerplateMain BoilerplateMain_ = new BoilerplateMain();
                BoilerplateMain_.url_api = url;

                WebviewActivity.startActivity(aActivity, BoilerplateMain_);



                return;
            }




            NavigationController ctrl = new NavigationController(aActivity);
            this.addNavigationController(ctrl);

            WebViewViewController controller = new WebViewViewController(aActivity);
            controller.setUrl(url);
            controller.init();
            //noinspection ConstantConditions
            ctrl.pushViewController(controller);
        }
    }

    /**
     * The popup's navigator is added to the list, so back presses reach it while it is the most
     * recently added one.
     */
    public void showStatusPopup(Activity aActivity, String data, PopupViewListener aListener) {
        NavigationController ctrl = new NavigationController(aActivity);
        this.addNavigationController(ctrl);
        ctrl.showStatusPopup(data, aListener);
    }

    /**
     * Hands off to openEventStatic when f_login_activity is set; otherwise it pushes the event
     * page onto a new navigator.
     */
    public void openEvent(Activity aActivity) {


        if (CfgIsdk.f_login_activity) {


            openEventStatic(aActivity);
            return ;
        }

        String id = com.garvitia.android.common.StringResourceReader.getGameId(aActivity);
        String url = CfgIsdk.strApiMaker("v2.3/url/event/") + id;

        NavigationController ctrl = new NavigationController(aActivity);
        this.addNavigationController(ctrl);

        WebViewViewController controller = new WebViewViewController(aActivity);
        controller.setUrl(url);
        controller.init();
        //noinspection ConstantConditions
        ctrl.pushViewController(controller);
    }

    public  static void openEventStatic(Context ctx) {
        String id = com.garvitia.android.common.StringResourceReader.getGameId(ctx);
        String url = CfgIsdk.strApiMaker("v2.3/url/event/") + id;

        BoilerplateMain BoilerplateMain_ = new BoilerplateMain();
        BoilerplateMain_.url_api = url;

        WebviewActivity.startActivity(ctx,BoilerplateMain_);

    }
    public static void openEventP(Activity ctx, String ses) {
    }

    /**
     * The URL is built before the flag check, so the Activity path and the controller path open
     * the same page.
     */
    public void openEula(Activity aActivity) {
        String id = com.garvitia.android.common.StringResourceReader.getGameId(aActivity);
        String url = CfgIsdk.strApiMaker("v2.3/url/eula/") + id;

        if (CfgIsdk.f_login_activity) {


            BoilerplateMain BoilerplateMain_ = new BoilerplateMain();
            BoilerplateMain_.url_api = url;

            WebviewActivity.startActivity(aActivity, BoilerplateMain_);



            return;
        }


        NavigationController ctrl = new NavigationController(aActivity);
        this.addNavigationController(ctrl);

        WebViewViewController controller = new WebViewViewController(aActivity);
        controller.setUrl(url);
        controller.init();
        //noinspection ConstantConditions
        ctrl.pushViewController(controller);
    }

    /**
     * When f_login_activity is set, it opens ProfileActivity without any login check; otherwise it
     * pushes the profile controller only for a logged-in user.
     */
    public void openProfile(Activity aActivity) {



        if (CfgIsdk.f_login_activity) {
            ProfileActivity.startActivity(aActivity,null);

            return;
        }

        if (SharedPreferencesManager.getInstance(aActivity).isUserLoggedIn()) {
            NavigationController ctrl = new NavigationController(aActivity);
            this.addNavigationController(ctrl);
            ProfileViewController controller = new ProfileViewController(aActivity);
            controller.init();
            //noinspection ConstantConditions
            ctrl.pushViewController(controller);
        }
    }


    /**
     * Opens ProfileActivity only while the gate key that logout clears still holds a value.
     */
    public  static void openProfileStatic(Context ctx) {


        CfgIsdk.LogCfgIsdk("SharedPreferencesManager. mSingletonInstance "+SharedPreferencesManager.mSingletonInstance);


        if (TextUtils.isEmpty(CfgIsdk.setget_preference_str("", ctx, CfgIsdk.get_id, "game_idCheck6675s2float")))
        {
            return;

        }


        ProfileActivity.startActivity(ctx,null);


    }

    /**
     * Returns the cached text under "sku334DetailsList", a different key from the "sku2233lists"
     * array that getSkuDataP parses.
     */
    public String getSkuDetails(Activity aActivity) {






        return CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "sku334DetailsList");
    }


    /**
     * Order data reaches the vendor controller twice: partly into the BoilerplateMain fields and
     * fully through the setters. characterLevel, goodsId and customParameters go only through the
     * setters.
     */
    public void topup(Activity aActivity, String orderId,String serverId,String serverName,String characterLevel,String characterId,String characterName,String goodsId,String goodsName,String customParameters, TopupListener aListener) {
        
        NavigationController ctrl = new NavigationController(aActivity);
         this.addNavigationController(ctrl);



        ChooseVendorViewController controller = new ChooseVendorViewController(aActivity);
        controller.BoilerplateMain_ = BoilerplateMain.init();
        controller.BoilerplateMain_.sGameOrderId = orderId;
        controller.BoilerplateMain_.sServerId = serverId;
        controller.BoilerplateMain_.sServerName = serverName;
        controller.BoilerplateMain_.sCharacterId = characterId;
        controller.BoilerplateMain_.sInGameName = characterName;
        controller.BoilerplateMain_.sGoodsName = goodsName;



        controller.setTopupListener(aListener);


        
        controller.setOrderId(orderId);
        controller.setServerId(serverId);
        controller.setServerName(serverName);
        controller.setCharacterLevel(characterLevel);
        controller.setCharacterId(characterId);
        controller.setCharacterName(characterName);
        controller.setGoodsId(goodsId);
        controller.setGoodsName(goodsName);
        controller.setCustomParameters(customParameters);
        controller.init();
        //noinspection ConstantConditions
        ctrl.pushViewController(controller);

    }


    /**
     * Builds a vendor controller around an existing request and calls onPush directly. No
     * navigator is created and nothing is added to mNavigatorList, so this controller gets no back
     * or configuration events from this class.
     */
    public void top34221tocheck(BoilerplateMain BoilerplateMain_){



        CfgIsdk.LogCfgIsdk("top34221tocheck flag XS  "+BoilerplateMain_.flag);


        ChooseVendorViewController controller = new ChooseVendorViewController(BoilerplateMain_.Activity_);
        controller.BoilerplateMainTc = BoilerplateMain_;
         controller.onPush();

    }

    /**
     * Reads "im", "ia" and "url" from the passed bundle and then from the activity's intent. It
     * falls back to the last stored push ad id and image URL, logs an open when either is
     * non-empty, and opens any url in a browser.
     */
    public void logPushNotificationOpen(Activity activity, Bundle extras) {
        ILog.d(TAG, "logPushNotificationOpen. bundle: " + extras + ", intent: " + activity.getIntent());
        Intent intent = activity.getIntent();

        String adsId = null;
        String imageUrl = null;
        String url = null;


        if (extras != null) {
            for (String key : extras.keySet()) {
                ILog.d(TAG, "key=" + key + ", value=" + extras.get(key));
            }

            adsId = extras.getString("im");
            imageUrl = extras.getString("ia");
            url = extras.getString("url");

        }

        if (intent != null) {

            Bundle intentExtras = intent.getExtras();

            if (intentExtras != null) {
                for (String key : intentExtras.keySet()) {
                    ILog.d(TAG, "extras: key=" + key + ", value=" + intentExtras.get(key));
                }

                // Whenever the intent has extras, all three values are replaced, even by null. For
                // example, bundle url "a/b" with intent extras lacking "url" leaves url null, so
                // no browser opens.
                adsId = intentExtras.getString("im");
                imageUrl = intentExtras.getString("ia");
                url = intentExtras.getString("url");


            }

        }

        if (adsId == null || adsId.isEmpty()) {

            adsId = SharedPreferencesManager.getLastPushAdsId(activity.getApplicationContext());
        }

        if (imageUrl == null || imageUrl.isEmpty()) {

            imageUrl = SharedPreferencesManager.getLastPushImageUrl(activity.getApplicationContext());
        }

        if ((adsId != null && !adsId.isEmpty()) || (imageUrl != null && !imageUrl.isEmpty())) {
            LogManager.getInstance().doLogPushNotificationOpen(activity, adsId, imageUrl);
        }


        if (url != null && !url.isEmpty()) {


            if (!url.startsWith("http://") && !url.startsWith("https://")) {

                url = "http://" + url;

            }


            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(browserIntent);
        }



    }

    /**
     * Only the most recently added navigator handles the press; the ActionManager gets it only
     * when no navigator is listed. The return value tells the host whether the press was consumed.
     */
    public boolean onBackPressed() {
        ILog.d(TAG, "onBackPressed");
        boolean did = false;

        if (mNavigatorList.size() > 0) {
            did = mNavigatorList.get(mNavigatorList.size() - 1).onBackPressed();
        }
        else if (mActionManager != null) {
            did = mActionManager.onBackPressed();
        }
        return did;
    }

    /**
     * Forwards the new configuration to every navigator, refreshes the floating action against the
     * first activity kept in ActivityGarvitia, then forwards it to the ActionManager.
     */
    public void onConfigurationChanged(Configuration aConfig) {
        for (NavigationController ctrl : mNavigatorList) {
            ctrl.onConfigurationChanged(aConfig);
        }
        CfgIsdk.resumeFloatingAction( ActivityGarvitia );

        mActionManager.onConfigurationChanged(aConfig);
    }

    /**
     * Records the onCreate time point first, then handles any push notification data carried by
     * the bundle or the launching intent.
     */
    public void onCreate(Activity aActivity, Bundle aBundle) {


        doTimeTracking(aActivity,"onCreate");


        ILog.d(TAG, "onCreate");
        logPushNotificationOpen(aActivity, aBundle);
    }

    public void onStart(Activity aActivity) {
        ILog.d(TAG, "onStart");
        AccountManager.getInstance().onStart(aActivity);


    }

    public void onStop(Activity aActivity) {
        ILog.d(TAG, "onStop");
        AccountManager.getInstance().onStop(aActivity);

     }

    /**
     * Records the onDestroy time point, marks "gs6473jf2" as "onDestroy", stops ServiceTimeReport,
     * clears the singleton so the next getInstance starts over, then tears down the action manager
     * and, in floating test mode, clears the stored floating flag.
     */
    public void onDestroy(Activity aActivity) {
        doTimeTracking(aActivity,"onDestroy");


        CfgIsdk.setget_preference_str("onDestroy",aActivity,  CfgIsdk.set_id,"gs6473jf2");

        ServiceTimeReport.StopService(aActivity);


        ILog.d(TAG, "onDestroy");

        mSingletonInstance = null;
        if (mActionManager != null) {
            mActionManager.onDestroy();
        }


        if (CfgIsdk.f_floating_service) {

            if (CfgIsdk.f_floating_service_test) {
                CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.set_id, "is_show37849floating");
            }

        }


        mActionManager = null;
    }

    /**
     * Every result goes to AccountManager and all navigators. Code 1101 resumes a parked login if
     * storage is now granted, and the floating overlay code stores "true" for onResumeFloating to
     * pick up.
     */
    public void onActivityResult(Activity aActivity, int aRequest, int aResult, Intent aIntent) {
        AccountManager.getInstance().onActivityResult(aActivity, aRequest, aResult, aIntent);
        for (NavigationController ctrl : mNavigatorList) {
            ctrl.onActivityResult(aRequest, aResult, aIntent);
        }
        if (aRequest == 1101) {

            if (Util.isPermissionGranted(aActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                loginp(aActivity, mTempAuthenticationListener);
            }
        }

        else if(aRequest == CfgIsdk.int_showFloatingActionMode)  {


            CfgIsdk.LogCfgIsdk("allow_floating CKBRK int_showFloatingActionMode");


            // checked in onResumeFloating once the overlay permission screen returns
            CfgIsdk.setget_preference_str(String.valueOf(true), aActivity, CfgIsdk.set_id, "sb656234ee");


        }



    }

    /**
     * Only request code 1101 is handled here, resuming a parked login with the kept listener.
     */
    public void onRequestPermissionsResult(Activity aActivity, int aRequestCode, String[] aPermissions, int[] aGrantResults) {
        ILog.d(TAG, "onRequestPermissionsResult::requestCode: " + aRequestCode);
        if (aRequestCode == 1101) {

            if (Util.isPermissionGranted(aActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                loginp(aActivity, mTempAuthenticationListener);
            }

        }
    }


    /**
     * Each lifecycle state has its own list; every call appends a [previous time, now] pair to it
     * and makes now the previous time for the next call. For example, a stored previous time 1000
     * and onPause at 4000 turn "[]" under "ps244ff" into "[[1000,4000]]" and store "4000" as the
     * previous time.
     */
    public void doTimeTracking(Activity aActivity,String string_state){






        try {


            CfgIsdk.LogCfgIsdk("doTimeTracking Call");






            // A stored "0" under "is_tracking5564time" turns off all time recording; with a null
            // activity this check is skipped.
            if (aActivity != null) {
                String str_is_tracking5564time = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "is_tracking5564time");

                if (str_is_tracking5564time.equals("0")) {
                    CfgIsdk.LogCfgIsdk("doTimeTracking Blocked ");
                    return;
                }

            }


        String state_previous_time = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "prevstatetime747ew");

        String state_previous = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "prevstate747ew");
        CfgIsdk.LogCfgIsdk("doTimeTracking  state_previous_time " + state_previous_time);
        CfgIsdk.LogCfgIsdk("doTimeTracking  state_previous " + state_previous);

        // This state value is cleared again before the method returns, so it is only written to
        // the log.
        CfgIsdk.setget_preference_str(string_state, aActivity, CfgIsdk.set_id, "prevstate747ew");

        CfgIsdk.LogCfgIsdk("doTimeTracking  state_now " + string_state);


        String str_key = "";

        CfgIsdk.LogCfgIsdk("ServiceTimeReport strk_lc_state " + string_state);

        // Each caller in this class passes one of these four states, so str_key always names one
        // of the lists that doTrackingUserTime resets.
        if (string_state.equals("onDestroy")) {

            str_key = "des3244ff";
        } else if (string_state.equals("onPause")) {

            str_key = "ps244ff";

        } else if (string_state.equals("onCreate")) {

            str_key = "cr3244ff";

        } else if (string_state.equals("onResume")) {

            str_key = "res3244ff";

        }


        CfgIsdk.LogCfgIsdk("doTimeTracking str_key " + str_key);
        CfgIsdk.LogCfgIsdk("doTimeTracking strk_lc_state " + string_state);


        if (!TextUtils.isEmpty(string_state)) {

            String str_isi = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, str_key);


            long current_time = System.currentTimeMillis();


            // The new time is stored before the list is parsed, so even when parsing fails the
            // next call pairs against this time.
            CfgIsdk.setget_preference_str(String.valueOf(current_time), aActivity, CfgIsdk.set_id, "prevstatetime747ew");
            CfgIsdk.LogCfgIsdk("doTimeTracking ServiceTimeReport time " + CfgIsdk.setget_preference_str(String.valueOf(current_time), aActivity, CfgIsdk.get_id, "prevstatetime747ew"));
            try {


                // A stored value that is not a JSON array, or a previous time that is not a
                // number, throws here; the pair is dropped and the old text is written back
                // unchanged.
                JSONArray newArrayj_time = new JSONArray(str_isi);
                JSONArray newArrayj2 = new JSONArray();

                // On the very first call no previous time is stored, so no pair is added and only
                // the current time is kept.
                if (!TextUtils.isEmpty(state_previous_time)) {

                    newArrayj2.put(Long.valueOf(state_previous_time).longValue());
                    newArrayj2.put(current_time);

                    newArrayj_time.put(newArrayj2);

                    str_isi = newArrayj_time.toString();
                }


            } catch (Exception ex) {

            }

            if (!TextUtils.isEmpty(state_previous_time)) {
                CfgIsdk.setget_preference_str(str_isi, aActivity, CfgIsdk.set_id, str_key);
            }
            CfgIsdk.LogCfgIsdk("doTimeTracking ServiceTimeReport str_key " + CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, str_key));
        }


        CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.set_id, "prevstate747ew");


        String str_istest = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, str_key);

        CfgIsdk.LogCfgIsdk("doTimeTracking strk_lc_state " + string_state);
        CfgIsdk.LogCfgIsdk("doTimeTracking str_key " + str_key);
        CfgIsdk.LogCfgIsdk("doTimeTracking str_key_isi " + str_istest);

        }catch (Exception ex){



        }


        }
     /**
      * Stores b as "true" or "false" under "isActi342vityUI" through the first activity; before
      * getInstance has run there is no activity and the call does nothing.
      */
     public static void isActivityUI(boolean b){


            if (ActivityGarvitia == null) return;



            CfgIsdk.setget_preference_str(String.valueOf(b),ActivityGarvitia,  CfgIsdk.set_id,"isActi342vityUI");






        }

    /**
     * Records the onPause time point and stops the floating service while the game is in the
     * background.
     */
    public void onPause(Activity aActivity) {

        doTimeTracking(aActivity,"onPause");

        CfgIsdk.stopService_floating(aActivity);

     }
    /**
     * Records the onResume time point, restores the floating action through CfgIsdk, then handles
     * a pending overlay permission result.
     */
    public void onResume(Activity aActivity) {
        doTimeTracking(aActivity,"onResume");

        CfgIsdk.resumeFloatingAction(aActivity);

        this.onResumeFloating(aActivity);
     }



    /**
     * Dispatches on flag. "doLogin" caches the config, applies it and finishes login with the
     * saved activity and listener. "doGarvitiaConfigApi" sends the config request for the first
     * activity. "sku2233lists" reloads SKU data. A null argument or any other flag is ignored.
     */
    @Override
    public void onCallbackSdk(BoilerplateMain BoilerplateMain_){

      if (BoilerplateMain_==null) return;


      if ("doLogin".equals(BoilerplateMain_.flag)){


          CfgIsdk.LogCfgIsdk("SDK Garvitia onCallbackSdk strk_doLogin BoilerplateMain_.url_result "+BoilerplateMain_.url_result);
          // After this write, the next login finds the cached config and skips the network fetch.
          CfgIsdk.setget_preference_str(BoilerplateMain_.url_result,BoilerplateMain_.Activity_,  CfgIsdk.set_id,"InitIndofunUIwrite32234");
          String s = BoilerplateMain_.url_result;


          CfgIsdk.LogCfgIsdk("SDK Garvitia onCallbackSdk s "+s);






          config_ui(s);
          loginp(Activitylg,AuthenticationListenerlg);
          return;

      }

        if ("doGarvitiaConfigApi".equals(BoilerplateMain_.flag)){


            getInstanceP(ActivityGarvitia);

            return;

        }



    if ("sku2233lists".equals(BoilerplateMain_.flag)){





            CfgIsdk.LogCfgIsdk("SDK Garvitia onCallbackSdk strk_sku_lists ready ");


            // runOnUiThread runs getSkuDataP at once when already on the main thread, or posts it
            // there otherwise.
            ActivityGarvitia.runOnUiThread(
                    new Runnable() {
               public void run() {




                   getSkuDataP(ActivityGarvitia);

               }
                    }
                    );


      }



    }
    /**
     * Active only with f_floating_service. A stored one-shot flag, set when the overlay permission
     * screen returns, lets one background attempt show the floating service.
     */
    public void  onResumeFloating(final Activity aActivity) {


        if (!CfgIsdk.f_floating_service){
            return;
        }






        if (aActivity==null){
            return;
        }

        boolean allow_floating = false;
        String str_show_floating = CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.get_id, "sb656234ee");
        if (!TextUtils.isEmpty(str_show_floating)) {

            // Boolean.parseBoolean gives true only for "true", ignoring case; the key is cleared
            // right after reading, so a later resume without a new permission result sees nothing
            // and does not try again.
            allow_floating = Boolean.parseBoolean(str_show_floating);
            CfgIsdk.setget_preference_str("", aActivity, CfgIsdk.set_id, "sb656234ee");


        }
        
         // Marks the state as "onResume", the counterpart of the "onDestroy" mark written in
         // onDestroy.
         CfgIsdk.setget_preference_str("onResume",aActivity,  CfgIsdk.set_id,"gs6473jf2");


        CfgIsdk.LogCfgIsdk("allow_floating CKBRK "+allow_floating);


        // Settings.canDrawOverlays exists from API 23 (M), so older devices never start the
        // thread.
        if ((allow_floating) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)){


            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {



                    try {
                        // The wait and the overlay check happen on a new background thread, so the
                        // main thread is not held for these 900 ms.
                        Thread.sleep(900);

                    } catch (InterruptedException e) {
                        e.printStackTrace();



                    }




                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        try {
                            boolean can_draw;

                            can_draw = Settings.canDrawOverlays(aActivity);

                            CfgIsdk.LogCfgIsdk("allow_floating AI "+can_draw);


                            // The floating service starts only if overlay drawing is allowed at
                            // check time; if not, nothing happens until the next permission result
                            // sets the flag again.
                            if (can_draw) {
                                FloatingActionService.showFloatingAction_service(aActivity);
                            }

                        }
                        catch (Exception e){

                        }



                    }


                }
            });

            t.start();



        }

    }

    private void runThread() {
    }

    public void showViewTest(Activity aActivity) {
    }
}
