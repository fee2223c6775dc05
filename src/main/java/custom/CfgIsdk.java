/*
 * Holds the SDK's shared configuration and a set of static helpers for an Android game login and
 * top-up layer. Most of the state is compile-time feature flags, SharedPreferences key strings,
 * user-facing messages in English with Chinese counterparts, and permission request codes; a few
 * flags are mutable statics that can be changed at runtime. Nearly every persisted value goes
 * through setget_preference_str, which writes or reads the default SharedPreferences depending on
 * the set_id/get_id mode byte, so a key written by one helper is read back by another. For
 * example, strApiMakerManual reads the stored base URL keys, and resumeFloatingAction reads the
 * activity-start and floating-mode keys. The other helpers check and request runtime permissions,
 * build API URLs, probe the device (emulator, root, developer options, IP, identifiers), and start
 * or stop the floating-button service.
 */
package custom;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.manager.net.RequestFactory;

import java.io.File;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used through static members, except isActivityUI, pixelToDpTest, readSms and topup_form, which
 * need an instance.
 */
public class CfgIsdk {
	//config global
	public final static String API_VERSION = "v2.3/";
	
	//Floating
	public final static int int_left_limit = 0;
	/**
	 * Non-final, so other code can change it at runtime; read it at the point of use instead of
	 * caching it.
	 */
	public static boolean isShowRemoteFloating = true;
	public final static int int_topzone = -25;
	public final static int int_bottomzone = 102;
	public final static int i_costume_gap = 10;
	public final static int Floating_FullScreen = 1;
	public final static int i_max_button = 4;
	public final static boolean f_binding_guest = false;
	public final static boolean f_disable_callbackold = true;
	public final static boolean f_block_register = true;
	
	public final static int nFloatingIcon = 5;
	
	public final static int ETopupCustom = 401;
	
	public final static boolean f_test_bypass = false;
	public final static boolean f_test_bypass_id = false;
	public final static boolean f_ifun_cn_mode = true;
	public final static boolean f_cn_translation = true;
	public final static boolean f_error_payment_simulator = false;

	public final static boolean f_payment_stuck_solution = false;
	public final static boolean f_test_payment_error2 = false;
	public final static boolean f_payment_stuck_test= false;
	public final static boolean f_payment_stuck_part2= true;
	public final static boolean f_test_payment_error3 = false;
	public final static boolean f_l3k_mode = false;

	public final static boolean f_l3kw_mode= false;
	public final static boolean f_payment_stuck_dari_server= false;
	
	public final static boolean f_test_payment_error_log = false;

	public final static boolean f_get_payment_google_detail = true;
	

	/**
	 * Non-final, unlike most neighbouring flags. The final boolean and int constants here are
	 * compile-time constants that the compiler inlines into the classes that read them, so
	 * changing one of those means recompiling every reader.
	 */
	public static boolean f_landscape_only = true;
	public final static boolean f_potrait_test = false;
	
	public static final boolean f_fix_floating_button = true;
	public static final boolean f_muter_kenapa = false;
	public static final boolean f_no_loading_test = false;
	
	public static final boolean f_topup_required_error_test = false;

	public static final boolean f_topup_error_false = false;
	public static final boolean f_topup_error = true;
	public static final boolean f_permission_blocking = false;
	public static final boolean f_login_improve = true;
	public static final boolean f_test_eula = false;
	
	public final static boolean f_sp_mod = false;
	public static boolean f_test_gc_error = false;
	
	public static final boolean f_login_new_feature= true;
	public final static boolean f_sf_mode = false;
	
	public static final boolean f_test_payment = false;

	public static final boolean f_permission_read_phone = true;
	public static final boolean f_permission_blocking_exec = true;
	public static final boolean f_checkpermission = true;
	public static final boolean f_test_facebook = false;
	
	public final static boolean f_topup_v2 = true;
	public final static boolean f_topup_v2_click = true;
	public final static boolean f_timetracking_test = false;
	public final static boolean f_login_backpressed = true;	
	public static boolean f_get_purchase_detail = true;
	public static final boolean f_test_login = false;
	public final static boolean f_login_log = false;
	public final static boolean f_login_log2 = false;
	public final static boolean f_login_fb_log = false;
	public final static boolean f_login_garvitia_log = false;
	public final static boolean f_floating_stable = false;
	
	public final static boolean f_login_permission_fresh = false;
	//support topup 3rd party
	public static boolean f_topup_3rd_party_test = false;
	public final static boolean f_topup_v2_file = false;
	public final static boolean f_topup_v2_loadsvendor_log = false;
	public final static boolean f_topup_v2_web_slash = false;
	public final static boolean f_stop_show = true;
	
	public final static boolean f_google_pay_check = true;
	public final static boolean f_google_pay_check_test = false;

	public final static boolean f_login = true;
	public final static boolean f_login_auto = true;
	
	public final static boolean f_test_floating = false;
	
	public static boolean f_test_header_webview = false;
	public static final boolean f_topup_v2_header =  true;	
	public static final boolean f_topup_v2_login = true;
	public static final boolean f_topup_v2_login_fb = true;
	public static final boolean f_resume_reply = true;
	public static boolean f_alert_activity = true;
	public static boolean f_login_activity = true;
	public final static boolean f_delete_payment_log = true;
	
	public final static boolean f_open_event_read = true;
	public final static boolean f_open_event_read_bypass = true;
	public final static boolean f_send_device_config= true;
	public final static boolean f_detect_device= true;
	public final static boolean f_user_detail= true;
	
	public final static boolean f_topup = true;
	public final static boolean f_login_error = false;
	
	public final static boolean f_get_adid = true;
	public static boolean  f_no_kochava  = true;
	public final static boolean  f_init_sdk_garvitia  = true;
	public final static boolean  f_google_payment  = true;
	public final static boolean  f_is_autologin  = true;
	public final static boolean  f_disable_service_alert  = true;
	
	public static final boolean f_disable_service_alert_test = false;
	
	public final static boolean  f_permanent_delay_test  = true;
	public final static boolean  f_json_time_send  = true;
	public final static boolean  f_json_time_send_test  = false;
	/**
	 * Gates stopService_floating, resumeFloatingAction and showFloatingAction; while it is false,
	 * all three return at once without touching the service.
	 */
	public static boolean f_floating_service  = false;
	/**
	 * Copies f_floating_service once, when the class initialises; later assignments to
	 * f_floating_service are not reflected here.
	 */
	public static boolean f_floating_service_test  = f_floating_service;
	public final static boolean  f_floating    = true;
	public final static boolean  f_test_sku_detail    = false;
	
	public static final int payment_state_val = -1223;
	
	/**
	 * Mutable shared payment state; it starts equal to payment_state_val, so comparing the two
	 * tells whether it has been reassigned.
	 */
	public static int payment_state = -1223;
   /**
    * Gates Alert_ only: while this is false, Alert_ returns without showing a dialog.
    */
   public static boolean f_isToast = false;
   public static boolean f_is_core_testing = false;
   /**
    * Evaluated once at class load, so it takes the value f_is_core_testing has then (false).
    * Assigning f_is_core_testing later does not turn logging on; set f_show_logx itself, which
    * LogCfgIsdk reads on every call.
    */
   public static boolean f_show_logx = f_is_core_testing;
   public static boolean f_test_login_fberror = false;
   public static boolean f_test_login_error2 = false;
   public static final boolean f_resume_payment = false;

   public static boolean f_test_topup_more = false;
   public static boolean f_payment_error_test = false;
   public static boolean f_payment_error_testA = false;

   public static final boolean f_resume_payment_init = false;
   public static final boolean f_resume_payment_v2 = false;

   public static final boolean f_test_device_update = true;
   public static final boolean f_resume_payment_v = false;
   
   public static boolean f_sms_button_disable = false;

   /**
    * Mutable global order-id string, starting empty and shared by any code that reads or writes
    * it.
    */
   public static String strv_orderidstatic = "";
   
   /**
    * Class token for the time-report service, in the form isServiceRunning expects as its first
    * argument.
    */
   public static final Class<?> Class_ServiceTimeReport = ServiceTimeReport.class;
   public static final boolean f_topup_improvement = false;
   public static final boolean f_topup_improvement_b = true;

	 public static final boolean f_send_error_payment = false;

   /**
    * Throws ArithmeticException on every call because of the integer division by zero; nothing
    * here catches it, so it reaches the caller.
    */
   public static void crashtest()
   {
	   int x = 1/0;
   }

	public final static String str_cc = "cc"; 
	/**
	 * Permission request codes passed as requestCode. All 23 values in this block are distinct, so
	 * a permission-result callback can tell which request answered.
	 */
	public final static int p_INTERNET = 23;
	public final static int p_WAKE_LOCK = 24; 
	public final static int p_VIBRATE = 25; 
	public final static int p_CALL_PHONE = 26; 
	public final static int p_GET_TASKS = 27; 
	public final static int p_BROADCAST_STICKY = 28; 
	public final static int p_SYSTEM_ALERT_WINDOW= 29; 
	public final static int p_BATTERY_STATS= 30; 
	public final static int p_WRITE_EXTERNAL_STORAGE = 19; 
	public final static int p_READ_EXTERNAL_STORAGE = 31; 
	public final static int p_ACCESS_FINE_LOCATION = 22; 
	public final static int p_ACCESS_NETWORK_STATE = 21; 
	public final static int p_ACCESS_WIFI_STATE = 14; 
	public final static int p_CHANGE_WIFI_STATE = 13; 
	public final static int p_CHANGE_NETWORK_STATE = 20; 
	public final static int p_GET_ACCOUNTS = 12; 
	public final static int p_USE_CREDENTIALS = 11; 
	public final static int p_READ_PHONE_STATE = 10; 
	public final static int p_WRITE_SMS =15; 
	public final static int p_READ_SMS =16; 
	public final static int p_RECEIVE_SMS =17; 
	public final static int p_SEND_SMS =18; 
	public final static int p_Global = 215; 
	 
  /**
   * Mode bytes for setget_preference_str: set_id is 1, and get_id, having no initialiser, is 0.
   * Both are mutable; if they were ever made equal, every call would take the write branch.
   */
  public static byte set_id = 1; 
  public static byte get_id; 
  /**
   * Mode value for strApiMakerManual that makes it read the log base URL key instead of the api
   * base URL key.
   */
  public final static int i_api_log = 4563;
	/**
	 * Gets the full physical display size, including system bars, by calling
	 * Display.getRealMetrics through reflection. If the lookup or the call throws, the stack trace
	 * is printed and the DisplayMetrics comes back as freshly constructed, with its size fields
	 * left at their default values.
	 */
	public static DisplayMetrics getDisplayMetricsRaw(Context context) {
		  WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		  Display d = wm.getDefaultDisplay();
		  DisplayMetrics metrics = new DisplayMetrics();
		  // get the real size, including system decorations
		  try {
		    @SuppressWarnings("rawtypes")
		    Class c = Class.forName("android.view.Display");
		    @SuppressWarnings("unchecked")
			Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
		    method.invoke(d, metrics);
		  } catch (Exception e) {
		    e.printStackTrace();
		  }

		  return metrics;
		}
	
		/**
		 * SharedPreferences key names, each used as the key argument of setget_preference_str. A
		 * key must stay unchanged, or values stored under the old name can no longer be found;
		 * every key shares one preference file, so two keys must never use the same text.
		 */
		public final static String strk_InitGarvitiaUI = "InitIndofunUIwrite32234";
		public final static String strk_delaytracking_write = "delaytracking_write32234";
		public final static String strk_delaytracking_send = "delaytracking_send32112";
		public final static String strk_gamestate= "gs6473jf2";
		public final static String strk_pending_payment= "pending63733c6payment";
		public final static String strk_reference= "gs64reference73jf2";
		public final static String strk_screen_rotation= "rota342fees";
		public final static String strk_firstinstall= "firstinstall9342j";
		public final static String strk_socmed_name = "sn6hsd3";
		public final static String strk_socmed_email= "ssemyyw23";
		public final static String strk_socmed_token= "ftkDD201";
		public final static String strk_socmed_id = "fbie321";
		public final static String strk_game_id= "game_idCheck6675s2";
		public final static String strk_game_idfloat= "game_idCheck6675s2float";
		public final static String strk_mode_floating = "mfl673r";
		public final static String strk_is_tracking_purchase_time = "is_tracking324e234purchase_time";
		public final static String strk_is_tracking_payment_kochava = "is_trackings67373payment_kochava";
		public final static String strk_tracker_referrer = "tracker_referrer_x2112";
		public final static String strk_is_tracking_event_time = "is_tracking2312d2event_time";
		public final static String strk_is_tracking_time = "is_tracking5564time";
		public final static String strk_is_reset_paylog = "is_reset2232323r4paylog";
		public final static String strk_is_payment_resume = "is_payment642732resume";
		public final static String strk_is_remove_sp = "is_remove23214sp";
		public final static String strk_username = "userjjo853fnem";
		public final static String strk_password = "pass32sdword";
		public final static String strk_is_autologin = "is_autologin2112";
		public final static String strk_is_emulator_access = "is_emulator2314access";
		public final static String strk_is_developer_option_access = "is_developer34321option_access";
		public final static String strk_is_root_access = "is_root33234access";
		public final static String strk_is_broadband_access = "is_broadband2343ccess";
		public final static String strk_msg_emulator_access = "msg_emulator654access";
		public final static String strk_msg_developer_option_access = "msg_developer654option_access";
		public final static String strk_msg_root_access = "msg_root654access";
		public final static String strk_msg_broadband_access = "msg_broadband654access";
		public final static String strk_is_topup_list  = "is_topup_listsdfsee2";
		public final static String strk_activity_start = "st88art";
		public final static String strk_is_left = "lefts324g";
		public final static String strk_x_float = "xs324g";
		public final static String strk_y_float = "ys324g";
		public final static String strk_test_error_payment = "tes2423ror_payment";
		public final static String strk_json_xc = "json66fdf";
		public final static String strk_tmanagerres = "tmanage3345rres";
		public final static String strk_floating_x = "floating_x2112";
		public final static String strk_floating_y = "floating_y32112";
		public final static String strk_activate_reading_permission= "activate_reading_permission2212f3";
		public final static String strk_activate_read_phone= "activate_read_phone2212f3";
		public final static String strk_Close_UI = "Close_UI";
		public final static String strk_doCheckAutoLogin = "doCheckAutoLogin";
		public final static String strk_doGarvitiaConfigApi = "doGarvitiaConfigApi";
		public final static String strk_doLogin = "doLogin";
		public final static String strk_error_payment_data = "error_payment3w4343data";
		public final static String strk_from_update_device = "from_update_device21-33";
		public final static String strk_hasWindowFocus = "yhasWindowFocus76sd";
		public final static String strk_lc_create = "cr3244ff";
		public final static String strk_lc_destroy = "des3244ff";
		public final static String strk_lc_pause = "ps244ff";
		public final static String strk_lc_prevstate = "prevstate747ew";
		public final static String strk_lc_prevstatetime = "prevstatetime747ew";
		public final static String strk_lc_resume = "res3244ff";
		public final static String strk_lc_state = "st747ew";
		public final static String strk_payment_state = "payment123h67status";
		public final static String strk_result = "re7-3h22";
		public final static String strk_resume_login = "logbb845r";
		public final static String strk_setFloatingRightPoss = "setFloat343421ingRightPoss";
		public final static String strk_show_floating_button = "sb656234ee";
		public final static String strk_timereport = "tr333dfg3";
		
		/**
		 * Request code that showFloatingAction passes to startActivityForResult when it opens the
		 * overlay-permission settings, so the returning result can be matched to that request.
		 */
		public final static int int_showFloatingActionMode = 8723;
		 public final static String strk_is_banner_show = "is_banner_showx2112";
		 public final static String strk_is_show_floating = "is_show37849floating";

		 public static final boolean f_floating_hide = true;
		/**
		 * Key of a stored API base URL. When it holds non-empty text, strApiMakerManual uses it in
		 * place of RequestFactory.BASE_URL.
		 */
		public final static String strk_api_url = "api9977d3url";
		public final static String str_api_url = "api_url";
		/**
		 * Key of the log base URL, read only when strApiMakerManual is called with mode i_api_log.
		 */
		public final static String strk_log_url = "log7838d88url";
		public final static String str_log_url = "log_url";
		public final static String stru_autologin = "https://pastebin.com/raw/8Ggr6Wr1";

		public static final int int_permanent_delay = 900000;
		public static final int int_permanent_delay_test = 5000;
		
		public final static String url_rest_api = "http://apihost.example/test_mods/rest_api/process.php";

		public final static boolean f_x_mods= true;

		/**
		 * Readable names paired with the strk_ access-check keys above.
		 */
		public final static String str_is_broadband_access  = "is_broadband_access";
		public final static String str_is_emulator_access = "is_emulator_access";
		public final static String str_is_developer_option_access = "is_developer_option_access";

		public final static String str_msg_root_access = "msg_root_access";
		public final static String str_msg_emulator_access = "msg_emulator_access";
		public final static String str_msg_developer_option_access = "msg_developer_option_access";
		public final static String str_msg_broadband_access = "msg_broadband_access";
		public final static String str_is_root_access = "is_root_access";
		public final static String str_reset_payment = "reset_payment";
		/**
		 * Like f_show_logx, copied from f_is_core_testing once, when the class loads.
		 */
		public static boolean f_is_sandbox = f_is_core_testing;
		public final static String strk_adid = "ad23r43id";
		public static boolean f_adjust_sandbox = f_is_core_testing;

		public final static String str_is_tracking_payment_kochava = "is_tracking_payment_kochava";
		public final static String str_is_tracking_purchase_time = "is_tracking_purchase_time";
		public final static String str_is_tracking_event_time = "is_tracking_event_time";
		public final static String str_is_tracking_time = "is_tracking_time";
		public final static String str_is_reset_paylog = "is_reset_paylog";
		public final static String str_is_payment_resume = "is_payment_resume";
		public final static String str_is_remove_sp = "is_remove_sp";
		public final static String str_is_autologin = "is_autologin";
		
		public final static boolean f_topup_v2_loadsvendor_test = false;
		public final static boolean f_topup_v2_loadsvendor = true;
		public final static boolean f_topup_v2_web_test = false;
		public final static boolean f_topup_v2_web = true;

		public final static boolean f_remove_toast= true;
		
		public final static boolean f_log_floating = false;
		public final static boolean f_log_floating_fs = true;

		public static  final String strk_isActivityUI = "isActi342vityUI";

		public final static boolean f_mod_deviceid_test  = false;
		public final static boolean f_test_binding_account  = false;
		/**
		 * Field names and user-facing messages. A _cn variant holds the Chinese text of the same
		 * message.
		 */
		public final static String str_CustomParameter = "CustomParameter";
		public final static String str_OrderId = "OrderId";
		public final static String str_GoogleOrderId = "GoogleOrderId";
		public final static String str_failed = "Failed";
		public final static String str_vi = "vi";
		public final static String str_login_failed = "Login Failed";
		public final static String str_data = "data";
		public final static String str_payment_failed = "Payment Failed";
		public final static String str_payment_failed_cn = "支付失败";
		public final static String str_display_sms_sent = "SMS Sent";
		public final static String str_send_sms_to = "Send SMS to";
		public final static String str_goods_code = "goods_code";
		public final static String str_GoodsName = "GoodsName";
		public final static String str_GameProductId = "GameProductId";
		public final static String str_Mode = "Mode";
		public final static String str_APIVersion2 = "APIVersion2";
		public final static String str_code_sdk = "YJN 28f19";
		public final static String str_ServerName = "ServerName";
		public final static String str_CharacterName = "CharacterName";
		public final static String str_InGameName = "InGameName";
		public final static String str_SetPref = "SetPref";
		
		public final static String strk_aCharacterLevel = "aCharacter662Level";
		public final static String str_aCharacterLevel  = "aCharacterLevel";
		public final static String str_aCharacterId = "aCharacterId";
		public final static String str_aCharacterName = "aCharacterName";
		public final static String str_aServerId  = "aServerId";
		public final static String strk_bannerLogin  = "bannerLoginxc245";
		public final static String strk_bannerLoginBR  = "bannerLoginBRxc245";
		public final static String str_doClose  = "doClose";
		public final static String str_doCloseResume  = "doCloseResume";
		public final static String str_onAuthenticated  = "onAuthenticated";
		public final static String str_typeListener  = "typeListener";
		public final static String str_facebook_login_canceled = "Facebook login canceled";
		public final static String str_facebook_login_canceled_cn = "Facebook登录已取消";
		public final static String str_onTopupComplete  ="onTopupComplete";
		public static final String str_BANNER_Url_default = "BANNER_Url_default";
		public static final String str_CS_Url_default = "CS_Url_default";

		public final static String strk_orderIdTopUp = "order3224aIdTopUp";
		public final static String str_cant_sign_as_guess  = "Can't sign in as guest";
		public final static String str_binding_account_successful  = "Binding account successful!";	
		public final static String str_binding_account_successful_cn  = "账号绑定成功！";	
		public final static String str_account_success_facebook_cn  = "账号成功绑定到Facebook";	
		public final static String str_account_success_google_cn = "账号成功绑定到Google";
		public final static String str_account_success_garvitia_cn = "账号成功绑定到Indofun";	
		public final static String str_failed_cn  = "失败";
		public final static String str_cant_sign_as_guess_cn  = "无法以游客登录";
		public final static String str_account_success_facebook  = "Account successfully bound to Facebook";
		public final static String str_account_success_google  = "Account successfully bound to Google";
		public final static String str_account_success_garvitia  = "Account successfully bound to Garvitia";
		public final static String str_cant_open_webview  = "Can't open WebView";
		public final static String str_cant_open_forgot_password  = "Can't open forgot password";
		public final static String str_cant_open_create_account  = "Can't open create account";
		public final static String str_cant_open_webview_cn  = "无法打开网页视图";
		public final static String str_cant_open_forgot_password_cn  = "无法启用\"忘记密码\"功能";
		public final static String str_cant_open_create_account_cn  = "无法启用\"创建账号\"功能";
		public final static String strd_try_facebook = "Please Try Facebook Login Later";
		public final static String strd_try_facebook_cn = "请稍后以Facebook账号登录";
		public final static String str_failed_get_data_facebook = "Failed get data from Facebook";
		public final static String str_failed_get_data_facebook_cn = "从Facebook获取数据失败";
		public final static String str_please_install_fb = "Please install Facebook application to use this feature";
		public final static String str_developer_error = "Developer error. Please contact customer service [A]";
		public final static String str_developer_error_cn = "开发者错误。请联系客服【A】";
		public final static String str_no_dev_option = "Please turn off developer mode";
		public final static String str_no_dev_option_cn = "请关闭开发者模式";
		public final static String str_no_emulator = "Please do not use android emulator";
		public final static String str_no_root= "Please turn off root access";
		public final static String str_no_emulator_cn = "请勿使用安卓模拟器";
		public final static String str_no_root_cn  = "请关闭Root权限";
		public final static String str_not_found = "not found";
		public final static String str_not_found_cn = "未发现";
		public final static String str_item_not_avalaible_2p2 = " is not available for purchase. [A]";
		public final static String str_item_not_avalaible_2p2_cn = " 无法购买。【A】";
		public final static String str_has_purchased = " has been purchased before [A]";
		public final static String str_has_purchased_cn = " 已购买过【A】";
		public final static String str_item_d = "Item ";
		public final static String str_item_d_cn = "商品 ";
		public final static String str_tracking_not_initialize = "TrackerApp Not Initialize";
		public final static String str_tracking_not_initialize_cn = "App追踪器未初始化";
		public final static String str_login_failed_cn = "登录失败";
		/**
		 * The _1p2 and _2p2 fragments are joined around a value: str_error_d_customer_service_1p2
		 * + "E5" + str_error_d_customer_service_2p2 gives "Transaction failed [ E5 ] .  Please
		 * contact customer service now". The spaces and brackets inside the fragments supply the
		 * separators.
		 */
		public final static String str_error_d_customer_service_1p2 = "Transaction failed [ ";
		public final static String str_error_d_customer_service_1p2_cn = "交易失败【 ";
		public final static String str_error_d_customer_service_2p2_cn = " 】。请联系客服";
		public final static String str_error_d_customer_service_2p2 = " ] .  Please contact customer service now";
		public final static String str_something_wrong = "Something Wrong!";
		public final static String str_something_wrong_cn = "报错！";
		public final static String str_failed_loading_app_cn = "加载失败！";
		public final static String str_failed_loading_app = "Failed loading app!";
		public final static String str_transaction_failed = "Transaction failed. Unknown billing response. ";
		public final static String str_transaction_failed_1p2 = "Transaction failed [purchase";
		public final static String str_transaction_failed_1p2_cn = "交易失败【购买";
		public final static String str_transaction_failed_2p2="].  Please contact customer service now and restart application.";
		public final static String str_transaction_failed_2p2_cn="】。请联系客服，重新申请。";
		
		public final static String str_google_wallet_failed = "Google Wallet consumption failed";
		public final static String str_google_wallet_failed_cn = "Google钱包支付失败";
		public final static String str_google_connection_failed = "Google connection failed";
		public final static String str_google_connection_failed_cn = "Google连接失败";		
		public final static String str_facebook_failed_data = "Facebook login failed get data";
		public final static String str_facebook_failed_data_cn = "无法获取Facebook登录数据";		
		public final static String str_fetching_profile_failed = "Fetching profile data failed";
		public final static String str_fetching_profile_failed_cn = "获取个人信息数据失败";		
		public final static String str_password_changed = "Password successfully changed";
		public final static String str_password_changed_cn = "密码修改成功";
		public final static String str_profile_changed = "Profile successfully changed";
		public final static String str_profile_changed_cn = "个人信息修改成功";
		public final static String str_please_allowed_permission = "Please Allowed Permission";
		public final static String str_please_login_first = "Please Login First";
		public final static String str_cant_login_google = "Can't login to google";
		public final static String str_cant_login_google_cn = "无法登录到Google";
		public final static String str_cant_read_google_login = "Can't read google login";
		public final static String str_cant_read_google_login_cn = "无法读取Google登录数据";		

		
		public final static String strd_please_tryagainlater  = "Please try again later";
		public final static String str_cantloadpayment = "Can't load payment";
		public final static String str_cant_login = "Can't login";
		public final static String str_cant_topup = "Can't topup";
		public final static String str_cant_login_cn = "无法登录";
		public final static String str_cant_topup_cn = "无法充值";

		public final static String str_wording_permission= "These permissions are required for sending SMS, Try submit button again ?";
		public final static String str_please_restart_application = "Please restart your application";
		public final static String str_all_permission_is_required_v2= "All permissions are required. Thank you for allowing it. Restart application ? ";
		public final static String str_cant_allow_required_permission_cn= "无法获得所需权限";
		public final static String str_cant_allow_required_permission= "Can't allow required permission";
		public final static String str_floating_button_wording = "To show floating button, please enabled the \"Draw Over Other Apps\" permission";

		public final static String str_please_restart_application_cn= "请重新开启APP";

		public final static String str_sw_please_restart_application_cn= "出现错误。请重新开启APP";
		public final static String str_sw_please_restart_application= "Something wrong. Please restart your application";
		public final static String str_topup_failed_contact_customer_cn= "API有误，充值失败。请联系客服";
		public final static String str_topup_failed_contact_customer= "Topup failed process to web API, Please contact your customer support";
		public final static String str_resume_topupsuccess_cn= "重新充值成功！";
		public final static String str_resume_topupsuccess= "Resume topupsuccess !";
		
		public final static String str_transaction_failed_cn="交易失败。充值订单反馈有误。";

		public static int onTouch_ACTION_UP_corner = 938293;
		public static final boolean f_exit_auth = true;
		public static final boolean f_floating_nimotv = false;
		public static final String strk_sku_lists = "sku2233lists";
		/**
		 * Declared final but initialised from the non-final f_is_core_testing, so it is not a
		 * compile-time constant and is read at run time instead of being inlined.
		 */
		public final static boolean f_l3k_pay_test = f_is_core_testing;
		public final static String strk_skuDetailsList = "sku334DetailsList";

	/**
	 * Writes a verbose log line with tag "/b/" only while f_show_logx is true; otherwise the
	 * message is dropped, although callers have still built the string.
	 */
	public static final void LogCfgIsdk(String message) {
		if (f_show_logx) {
			Log.v("/b/", message);
		}
	}

	/**
	 * Shows a non-cancelable dialog whose single Ok button dismisses it, but only when f_isToast
	 * is true; with the default false nothing appears. It needs a live activity window and must
	 * run on the UI thread.
	 */
	public static final void Alert_(String message, Activity activity) {
		if (!f_isToast) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(message).setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Only reports whether the permission is already granted and never prompts; the requestCode
	 * argument plays no part in the result.
	 */
	public static boolean CheckPermission_s2_p(Activity activity, String permission, int requestCode) {
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void doCheckAutoLoginResult(Activity activity, String result) {
		LogCfgIsdk("doCheckAutoLoginResult");
	}

	/**
	 * True when WRITE_EXTERNAL_STORAGE is granted.
	 */
	public static boolean CheckPermission_storage_check(Activity activity) {
		return CheckPermission_s2_p(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, p_WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * True only when both SEND_SMS and READ_PHONE_STATE are granted: if SMS is denied the ternary
	 * gives false, otherwise the phone-state result decides.
	 */
	public static boolean CheckPermission_v2(Activity activity) {
		boolean readPhoneGranted = CheckPermission_s2_p(activity, Manifest.permission.READ_PHONE_STATE, p_READ_PHONE_STATE);
		return !CheckPermission_s2_p(activity, Manifest.permission.SEND_SMS, p_SEND_SMS) ? false : readPhoneGranted;
	}

	/**
	 * Uses Garvitia.ActivityGarvitia as the context. When that is null, strApiMakerManual skips
	 * the stored-URL lookup and returns RequestFactory.BASE_URL + path.
	 */
	public static String strApiMaker(String path) {
		return strApiMakerManual(Garvitia.ActivityGarvitia, path, 0);
	}

	// mode 1 always logs, i_api_log reads the log base url instead of the api base url
	public static String strApiMakerManual(Context context, String path, int mode) {
		// The default joins the two without adding a separator, whereas the stored-URL branch
		// below inserts "/": a stored base "B" with path "login" gives "B/login".
		String url = RequestFactory.BASE_URL + path;
		if (mode == 1) {
			Log.v("/b/", "strApiMaker call ");
		} else {
			LogCfgIsdk("strApiMaker call ");
		}
		// Preferences can only be read with a context; a null context leaves the default URL in
		// place.
		if (context != null) {
			String strBaseUrl = setget_preference_str("", context, get_id, strk_api_url);
			// Log mode replaces the api-key lookup instead of adding to it, so an empty log URL
			// falls back to RequestFactory.BASE_URL and not to the stored api URL.
			if (mode == i_api_log) {
				strBaseUrl = setget_preference_str("", context, get_id, strk_log_url);
			}
			LogCfgIsdk("strApiMaker strBaseUrl  " + strBaseUrl);
			LogCfgIsdk("strApiMaker is strBaseUrl  " + TextUtils.isEmpty(strBaseUrl));
			if (!TextUtils.isEmpty(strBaseUrl)) {
				url = strBaseUrl + "/" + path;
				if (mode == 1) {
					Log.v("/b/", "strApiMaker activated ");
				} else {
					LogCfgIsdk("strApiMaker activated ");
				}
			}
		}
		if (mode == 1) {
			Log.v("/b/", "strApiMaker " + url);
		} else {
			LogCfgIsdk("strApiMaker " + url);
		}
		return url;
	}

	/**
	 * True when READ_EXTERNAL_STORAGE is granted.
	 */
	public static boolean CheckPermission_readstorage(Activity activity) {
		return CheckPermission_s2_p(activity, Manifest.permission.READ_EXTERNAL_STORAGE, p_READ_EXTERNAL_STORAGE);
	}

	/**
	 * Checks READ_PHONE_STATE alone; CheckPermission_v2 also requires SEND_SMS.
	 */
	public static boolean CheckPermission_v2_readPhone(Activity activity) {
		return CheckPermission_s2_p(activity, Manifest.permission.READ_PHONE_STATE, p_READ_PHONE_STATE);
	}

	/**
	 * Copies the permissions into a list and asks the system to prompt for all of them under
	 * requestCode; the answer arrives later in the activity's onRequestPermissionsResult. An empty
	 * array skips the request, and any exception, such as one from a null array, becomes a long
	 * toast with the Chinese failure text.
	 */
	public static void CheckPermission_s2(Activity activity, String[] permissions, int requestCode) {
		try {
			List<String> list = new ArrayList<>();
			for (int index = 0; index < permissions.length; index++) {
				list.add(permissions[index]);
			}
			if (!list.isEmpty()) {
				ActivityCompat.requestPermissions(activity, list.toArray(new String[list.size()]), requestCode);
			}
		} catch (Exception e) {
			Toast.makeText(activity, str_cant_allow_required_permission_cn, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same steps as CheckPermission_s2; its callers use it for the storage permissions.
	 */
	public static void CheckPermission_storage_request(Activity activity, String[] permissions, int requestCode) {
		try {
			List<String> list = new ArrayList<>();
			for (int index = 0; index < permissions.length; index++) {
				list.add(permissions[index]);
			}
			if (!list.isEmpty()) {
				ActivityCompat.requestPermissions(activity, list.toArray(new String[list.size()]), requestCode);
			}
		} catch (Exception e) {
			Toast.makeText(activity, str_cant_allow_required_permission_cn, Toast.LENGTH_LONG).show();
		}
	}

	// mode set_id stores value under key, mode get_id reads it; returns the stored or read value
	public static final String setget_preference_str(String value, Context context, byte mode, String key) {
		String result = "";
		try {
			// Every key lives in the app's default SharedPreferences file, so all strk_ keys share
			// one namespace.
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			if (mode == set_id) {
				// commit writes synchronously before returning, so a read made straight afterwards
				// sees the new value; on the main thread this waits for the disk write.
				preferences.edit().putString(key, value).commit();
			} else {
				// Any mode other than set_id or get_id returns the empty string without touching
				// preferences.
				if (mode != get_id) {
					return result;
				}
				// The value argument is ignored in read mode. A missing key reads as the empty
				// string, which callers treat as not set.
				value = preferences.getString(key, "");
			}
			result = value;
		} catch (Exception e) {}
		return result;
	}

	// joins a JSON array of arrays into "a,b||c,d"
	public static final String jsonArray_timeConvert(String json) {
		String result = "";
		try {
			JSONArray array = new JSONArray(json);
			LogCfgIsdk("JSONArray_  : " + array);
			String joined = "";
			for (int i = 0; i < array.length(); i++) {
				// optJSONArray returns null for an element that is not an array; row.length() then
				// throws, so mixed input also produces "".
				JSONArray row = array.optJSONArray(i);
				LogCfgIsdk("JSONArray_1 " + i + " : " + row);
				String rowText = "";
				for (int j = 0; j < row.length(); j++) {
					// Each element gets a leading comma, which substring(1) below strips: the row
					// ["a","b"] builds ",a,b" and then "a,b". An empty row makes substring(1, 0)
					// throw, and the catch turns that into an empty result.
					rowText = rowText + "," + row.optString(j);
				}
				joined = joined + "||" + rowText.substring(1, rowText.length());
				LogCfgIsdk("str_result " + i + " : " + joined);
			}
			// Strips the leading "||": for [["a","b"],["c"]], joined is "||a,b||c" and the result
			// is "a,b||c". An empty outer array leaves joined empty, so this substring throws and
			// "" is returned.
			result = joined.substring("||".length(), joined.length());
			LogCfgIsdk("str_ result f  : " + result);
		} catch (Exception e) {}
		return result;
	}

	/**
	 * Returns the value stored under strk_result, or "" when nothing is stored.
	 */
	public static String get_result(Context context) {
		return setget_preference_str("", context, get_id, strk_result);
	}

	/**
	 * Hides the soft keyboard using the focused view's window token, or passes a null token when
	 * no view has focus.
	 */
	public static void hideKeyboard(Activity activity) {
		((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(activity.getCurrentFocus() == null ? null
				: activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Fills the two fields with the credentials that SetPasswordAndUsername saved; the fields
	 * become empty when nothing was saved, and nothing happens if either field is null.
	 */
	public static void LoginValue(EditText usernameText, EditText passwordText, Activity activity) {
		if (usernameText != null && passwordText != null) {
			String username = setget_preference_str("", activity, get_id, strk_username);
			String password = setget_preference_str("", activity, get_id, strk_password);
			usernameText.setText(username);
			passwordText.setText(password);
		}
	}

	/**
	 * Expects JSON stored under strk_game_id and copies its Username and Password into their own
	 * keys only when IsBoundToGarvitia is "1" and both values are non-empty. An empty or malformed
	 * stored string makes the JSONObject constructor throw; the exception is swallowed and nothing
	 * is written.
	 */
	public static void SetPasswordAndUsername(Activity activity) {
		try {
			String gameId = setget_preference_str("", activity, get_id, strk_game_id);
			JSONObject object = new JSONObject(gameId);
			String username = object.optString("Username", "");
			String password = object.optString("Password", "");
			if (object.optString("IsBoundToGarvitia", "0").equals("1") && !username.equals("") && !password.equals("")) {
				setget_preference_str(username, activity, set_id, strk_username);
				setget_preference_str(password, activity, set_id, strk_password);
			}
		} catch (Exception e) {}
	}

	/**
	 * Encrypts a fixed string with AES256JNCryptor under a fixed passphrase, decrypts it again,
	 * and logs both results. The encrypted bytes are binary, so the first log line is not readable
	 * text.
	 */
	public static void RNCryptor_test() {
		LogCfgIsdk("RNCryptor_test Start ");
		AES256JNCryptor cryptor = new AES256JNCryptor();
		try {
			byte[] encrypted = cryptor.encryptData("dark metamorphosis".getBytes(), "password".toCharArray());
			LogCfgIsdk("RNCryptor_test String e s " + new String(encrypted));
			byte[] decrypted = cryptor.decryptData(encrypted, "password".toCharArray());
			LogCfgIsdk("RNCryptor_test String d  s " + new String(decrypted));
		} catch (Exception e) {
			LogCfgIsdk("RNCryptor_test String s " + e);
		}
	}

	/**
	 * Takes a SHA digest of each signing certificate of the running package and logs it
	 * Base64-encoded, the key-hash form used by Facebook login. Output appears only when
	 * f_show_logx is true; Base64.DEFAULT adds a trailing line break.
	 */
	public static void printFacebookHashKey(Context context, Activity activity) {
		try {
			for (Signature signature : activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures) {
				MessageDigest digest = MessageDigest.getInstance("SHA");
				digest.update(signature.toByteArray());
				LogCfgIsdk("printFacebookHashKey() Hash Key: " + new String(Base64.encode(digest.digest(), Base64.DEFAULT)));
			}
		} catch (Exception e) {
			LogCfgIsdk("printFacebookHashKey()" + e);
		}
	}

	/**
	 * Delegates entirely to WebApi.init(), adding nothing before or after the call.
	 */
	public static void doInitGarvitiaUI(BoilerplateMain main) {
		WebApi.init().doInitGarvitiaUI(main);
	}

	/**
	 * Looks up a string resource by name at run time. For an unknown name, getIdentifier returns 0
	 * and getString then throws Resources.NotFoundException, which is not caught here.
	 */
	public static String get_resource_name(Context context, String name) {
		Resources resources = context.getResources();
		return resources.getString(resources.getIdentifier(name, "string", context.getPackageName()));
	}

	/**
	 * Logs out any current Facebook session, then starts a login that asks for email and
	 * public_profile. The registered callback only logs success, cancel or error.
	 */
	public static void ForceFacebookLoginTest(Activity activity) {
		LogCfgIsdk("ForceFacebookLoginTest");
		LoginManager.getInstance().logOut();
		CallbackManager callbackManager = CallbackManager.Factory.create();
		LoginManager loginManager = LoginManager.getInstance();
		List<String> permissions = new ArrayList<>();
		permissions.add("email");
		permissions.add("public_profile");
		loginManager.logInWithReadPermissions(activity, permissions);
		loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				CfgIsdk.LogCfgIsdk("onSuccess - doLogin");
			}

			@Override
			public void onCancel() {
				CfgIsdk.LogCfgIsdk(str_facebook_login_canceled);
			}

			@Override
			public void onError(FacebookException e) {
				CfgIsdk.LogCfgIsdk("onError - doLogin: " + e.getMessage());
			}
		});
		LogCfgIsdk("ForceFacebookLoginTest E");
	}

	/**
	 * Returns the baseband radio version, with null or empty text mapped to "" through
	 * StringToEmpty; any exception also gives "".
	 */
	public static String isRadioVersion() {
		String version = "";
		try {
			version = StringToEmpty(Build.getRadioVersion());
		} catch (Exception e) {}
		return version;
	}

	/**
	 * Scales a status code by 3/5 with integer division, truncating toward zero: 200 gives 600 / 5
	 * = 120, and 7 gives 21 / 5 = 4. The multiplication comes first, so inputs above about 715
	 * million overflow int before the division.
	 */
	public static int statusCode_mod(int statusCode) {
		int result = 0;
		try {
			result = statusCode * 3 / 5;
		} catch (Exception e) {}
		return result;
	}

	/**
	 * Reports an emulator when any one of the Build checks matches, for example a fingerprint
	 * starting with "generic", a model containing "Emulator", or a Genymotion manufacturer; a
	 * single match is enough.
	 */
	public static boolean isEmulator() {
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
				|| Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
				|| Build.MODEL.contains("Android SDK built for x86") || Build.MANUFACTURER.contains("Genymotion")
				|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
				|| "google_sdk".equals(Build.PRODUCT);
	}

	/**
	 * Returns the development_settings_enabled secure setting: 1 when developer options are on,
	 * and 0 when they are off or the setting is absent.
	 */
	public static int isDevOption(Context context) {
		return Settings.Secure.getInt(context.getContentResolver(), "development_settings_enabled", 0);
	}

	/**
	 * Treats the device as rooted when a file named su exists in any directory of the PATH
	 * environment variable. Directories are checked in PATH order, and the loop stops at the first
	 * hit.
	 */
	public static boolean isRootAvailable() {
		for (String path : System.getenv("PATH").split(":")) {
			if (new File(path, "su").exists()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Logs Wi-Fi IP, SIM and network country, developer options, root, radio version and emulator
	 * results. Nothing is visible unless f_show_logx is true.
	 */
	public static void test_f_detect_device(Activity activity) {
		LogCfgIsdk("f_detect_device wifiIpAddress " + wifiIpAddress(activity));
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		String simCountryIso = telephonyManager.getSimCountryIso();
		LogCfgIsdk("f_detect_device getNetworkCountryIso " + telephonyManager.getNetworkCountryIso());
		LogCfgIsdk("f_detect_device countryCode " + simCountryIso);
		LogCfgIsdk("f_detect_device init ready");
		LogCfgIsdk("isDevOption " + isDevOption(activity));
		LogCfgIsdk("isRootAvailable " + isRootAvailable());
		LogCfgIsdk("getRadioVersion " + Build.getRadioVersion());
		LogCfgIsdk("isEmulator meth " + isEmulator());
	}

	/**
	 * Returns Settings.Secure.ANDROID_ID, or "" if the lookup throws.
	 */
	public static String did(Context context) {
		try {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns Build.SERIAL, or "" if reading it throws.
	 */
	public static String dsn() {
		try {
			return Build.SERIAL;
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Produces a new random UUID on every call, so two calls never give a stable shared value.
	 */
	public static String uuid() {
		try {
			return UUID.randomUUID().toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String wifiIpAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager.isWifiEnabled()) {
			int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
			return String.format("%d.%d.%d.%d", ipAddress & 0xff,
					ipAddress >> 8 & 0xff, ipAddress >> 16 & 0xff,
					ipAddress >> 24 & 0xff);
		}
		return "";
	}

	/**
	 * Compares the service's fully qualified class name with every running service the
	 * ActivityManager lists. The answer is always logged with tag "/b/", whatever f_show_logx
	 * holds; on recent Android versions the list covers only the caller's own services.
	 */
	public static final boolean isServiceRunning(Class<?> serviceClass, Context context) {
		for (ActivityManager.RunningServiceInfo info : ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(info.service.getClassName())) {
				Log.v("/b/", "is running");
				return true;
			}
		}
		Log.v("/b/", "is not running");
		return false;
	}

	/**
	 * Maps null and "" to "" and leaves any other text unchanged.
	 */
	public static String StringToEmpty(String text) {
		if (TextUtils.isEmpty(text)) {
			return "";
		}
		return text;
	}

	/**
	 * Stores value under strk_test_error_payment, then reads it back for the log; the value passed
	 * to the read is ignored.
	 */
	public static void payment_error_test(Activity activity, String value) {
		setget_preference_str(value, activity, set_id, strk_test_error_payment);
		LogCfgIsdk("CfgIsdk TEST str_payment_mod  " + setget_preference_str(value, activity, get_id, strk_test_error_payment));
	}

	/**
	 * Stops FloatingActionService, but only when f_floating_service is true and the activity is
	 * non-null.
	 */
	public static void stopService_floating(Activity activity) {
		if (!f_floating_service) {
			return;
		}
		if (activity == null) {
			return;
		}
		activity.stopService(new Intent(activity, FloatingActionService.class));
	}

	public static void resumeFloatingAction(Activity activity) {
		if (!f_floating_service) {
			return;
		}
		if (activity == null) {
			return;
		}
		// The service is always stopped first, so the show step below starts from a stopped
		// service instead of stacking a second one.
		stopService_floating(activity);
		// Boolean.valueOf is true only for "true", ignoring case, so a missing key ("") leaves the
		// button hidden.
		if (Boolean.valueOf(setget_preference_str("", activity, get_id, strk_activity_start))) {
			int mode = 0;
			try {
				// The "0" argument is ignored in read mode. A missing key reads as "",
				// Integer.valueOf throws, and mode stays 0, which still shows the button; only a
				// stored 1 suppresses it.
				mode = Integer.valueOf(setget_preference_str(String.valueOf(0), activity, get_id, strk_mode_floating));
			} catch (Exception e) {}
			if (mode != 1) {
				showFloatingAction(activity);
			}
		}
		// Records the current ActivityInfo orientation under strk_screen_rotation each time the
		// two early checks pass, whether or not the button was shown.
		setget_preference_str(String.valueOf(getScreenOrientation(activity)), activity, set_id, strk_screen_rotation);
	}

	/**
	 * Returns at once while f_floating_service is false or the activity is null.
	 */
	public static void showFloatingAction(final Activity activity) {
		if (!f_floating_service) {
			return;
		}
		if (activity == null) {
			return;
		}
		LogCfgIsdk("f_floating_service start ");
		// From API 23 the service may start only once the app is allowed to draw overlays; earlier
		// versions skip the check and start the service directly in the else branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				// Without overlay permission, a dialog offers to open this package's overlay
				// settings; the user must come back and the flow must run again before the button
				// appears.
				if (Settings.canDrawOverlays(activity)) {
					FloatingActionService.showFloatingAction_service(activity);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setMessage(str_floating_button_wording)
							.setCancelable(false).setNegativeButton("No", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								dialog.dismiss();
								// The package: URI opens the overlay settings page for this app,
								// and int_showFloatingActionMode marks the result that comes back.
								Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
										Uri.parse("package:" + activity.getPackageName()));
								activity.startActivityForResult(intent, int_showFloatingActionMode);
							} catch (Exception e) {
								Toast.makeText(activity, str_failed_cn, Toast.LENGTH_LONG).show();
							}
						}
					});
					builder.create().show();
				}
			} catch (Exception e) {}
		} else {
			FloatingActionService.showFloatingAction_service(activity);
		}
	}

	public void pixelToDpTest(Activity activity) {
		activity.getResources().getDimension(R.dimen.action_button_size);
		activity.getResources().getDimension(R.dimen.action_button_size);
		float density = activity.getResources().getDisplayMetrics().density;
	}

	/**
	 * True only when strk_isActivityUI holds "true", ignoring case; a missing key or any other
	 * text gives false.
	 */
	public boolean isActivityUI(Activity activity) {
		boolean isActivityUI = false;
		try {
			isActivityUI = Boolean.parseBoolean(setget_preference_str("", activity, get_id, strk_isActivityUI));
		} catch (Exception e) {}
		return isActivityUI;
	}

	// returns an ActivityInfo screen orientation
	public static int getScreenOrientation(Activity activity) {
		// Combines the current rotation with the current pixel size to find the device's natural
		// orientation, then maps the rotation to an ActivityInfo constant.
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int widthPixels = metrics.widthPixels;
		int heightPixels = metrics.heightPixels;
		// Natural portrait means the height exceeds the width at rotation 0 or 180, or the width
		// exceeds the height at 90 or 270. A phone at rotation 90 reporting 1920x1080 is natural
		// portrait and gives LANDSCAPE; a tablet at rotation 90 reporting 1200x1920 is natural
		// landscape and gives PORTRAIT. A square display counts as natural landscape.
		boolean naturalPortrait = ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && heightPixels > widthPixels)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && widthPixels > heightPixels);
		if (naturalPortrait) {
			switch (rotation) {
				case Surface.ROTATION_90:
					return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				case Surface.ROTATION_180:
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				case Surface.ROTATION_270:
					return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				default:
					return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		}
		// Natural-landscape table: each rotation lands a quarter turn away from its entry in the
		// portrait table above.
		switch (rotation) {
			case Surface.ROTATION_90:
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			case Surface.ROTATION_180:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			case Surface.ROTATION_270:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			default:
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		}
	}

	public static boolean CheckPermission_readSms(Activity activity) {
		return true;
	}

	public static final void encryptText() {}

	public static void format_result(JSONObject result, String key) {}

	public void readSms(Activity activity, String sender, String message, String code, TopupListener listener) {}

	public void topup_form(Activity activity, String userId, String serverId, String characterId, String characterName,
			String goodsCode, String goodsName, String orderId, String customParameter, String mode) {}
}
