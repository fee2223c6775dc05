/*
 * Provides the default TQSDKInterface that channel classes extend, plus helpers for logging,
 * URL-encoding login tokens and turning the game's string maps into typed pay and role records.
 * Each game-facing call answers through TQUnityContext.CallNotify with the callback id it was
 * given. Most of them add an "strErr" entry to the caller's map and report NotImplement, while
 * exit and call report Succeed. Lifecycle hooks are empty and capability queries return false or
 * null, so a subclass overrides only what its channel supports. Both parsers return null when a
 * required key is missing, and callers must check for that before using the result.
 */
package com.solvarex.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.solvarex.play.TQApplication;
import com.solvarex.play.TQSDKError;
import com.solvarex.play.TQSDKInterface;
import com.solvarex.play.TQUnityContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * Instances keep only the application from initApp; every result goes back to the game through the
 * TQUnityContext singleton.
 */
public class SdkBase implements TQSDKInterface
{
    //上下文
    private TQApplication _app;

    //角色信息上报动作
    public static String ROLE_REPORT_CREATE = "eRoleCreate";      //创建角色
    /**
     * These action names are compared with the strOper entry of a role report using equals, so a
     * report must carry exactly one of these strings to trigger its action.
     */
    public static String ROLE_REPORT_ENTER = "eRoleEnterServer";  //角色登陆
    public static String ROLE_REPORT_LEVEL_UP = "eRoleLevelup";   //升级
    public static String ROLE_REPORT_VIP_CHANGE = "eRoleVIPChange"; //VIP变化

    //CALL命令字
    public static String CALL_CMD_REAL_NAME_REGIST = "eRealNameRegist";           //实名注册
    public static String CALL_CMD_UNDER_AGE_CHECK = "eUnderAgeCheck";             //未成年人在线时长校验

    @Override
    public boolean initApp(TQApplication app)
    {
        // Stores the application so getApplication can return it, and always reports success.
        _app = app;
        return true;
    }

    //输出日志
    public void writeInfo(String strInfo)
    {
        // Both log levels use the "TQSDK" tag, the same one SdkTianYu uses, so a single logcat
        // filter shows all of them.
        Log.i("TQSDK", strInfo);
    }
    public void writeError(String strErr)
    {
        Log.e("TQSDK", strErr);
    }

    //取得唯一的上下文
    public TQApplication getApplication()
    {
        // Falls back to the context singleton's application when initApp has not stored one yet,
        // so this works before initialization.
        if(_app != null)
            return _app;
        return TQUnityContext.getInstance().getTQApplication();
    }

    //取得唯一的主Activity
    public TQUnityContext getActivity()
    {
        // The main activity is the TQUnityContext singleton itself; subclasses pass it to channel
        // calls and post UI work through it.
        return TQUnityContext.getInstance();
    }

    /**
     * URL-encodes with UTF-8 form encoding, so a space becomes '+' and '&' becomes %26: "a b&c"
     * gives "a+b%26c". A null input or an encoding exception yields null.
     */
    public static String EncodeString(String str)
    {
        if (str == null)
            return null;
        try
        {
            return URLEncoder.encode(str, "utf-8"); //编码
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return(null);
        }
    }

    //统一Token编码json串
    public String EncodeJsonLoginParm(String strLoginAccountID, String strLoginToken)
    {
        // The JSON is built by plain formatting, with the values inserted as given. For example
        // ("42", "abc") yields {"appid":"42","token":"abc"}, which encodes to
        // %7B%22appid%22%3A%2242%22%2C%22token%22%3A%22abc%22%7D.
        String strJsonloginParm = null;
        // The account id alone is not enough: with a null token no JSON is built, and
        // EncodeString(null) makes the method return null.
        if(strLoginAccountID != null && strLoginToken != null)
            strJsonloginParm = String.format("{\"appid\":\"%s\",\"token\":\"%s\"}", strLoginAccountID, strLoginToken);
        else if(strLoginToken != null)
            strJsonloginParm = String.format("{\"token\":\"%s\"}", strLoginToken);

        return EncodeString(strJsonloginParm);
    }

    /**
     * Copies sixteen keys from the game's map into a PayParms; an absent key reads as null.
     * Fifteen are required: strCallbackUrl is optional, and strPaySign is never read, so it stays
     * null. Values stay strings, so an empty or non-numeric "nPrice" still passes.
     */
    public PayParms ParsePayParms(HashMap<String, String> parms)
    {
        PayParms payParms = new PayParms(); //支付的参数
        // Map keys match the field names exactly; a misspelled key in the game's map reads as null
        // and rejects the whole record.
        payParms.strAccount = parms.get("strAccount");
        payParms.nProductID = parms.get("nProductID");
        payParms.strOrderID = parms.get("strOrderID");
        payParms.strUserParm = parms.get("strUserParm");
        payParms.strProductName = parms.get("strProductName");
        payParms.strProductDesc = parms.get("strProductDesc");
        payParms.nBuyAmount = parms.get("nBuyAmount");
        payParms.strCallbackUrl = parms.get("strCallbackUrl");
        payParms.nPrice = parms.get("nPrice");
        payParms.nServerID = parms.get("nServerID");
        payParms.strServerName = parms.get("strServerName");
        payParms.nRoleID = parms.get("nRoleID");
        payParms.strRoleName = parms.get("strRoleName");
        payParms.nRoleLevel = parms.get("nRoleLevel");
        payParms.nVipLevel = parms.get("nVipLevel");
        payParms.nMoneyNum = parms.get("nMoneyNum");

        //必填参数不全则返回null
        if(payParms.strAccount == null || payParms.strOrderID == null || payParms.strUserParm == null || payParms.strProductName == null
                || payParms.strProductDesc == null || payParms.nBuyAmount == null || payParms.nProductID == null || payParms.nPrice == null
                || payParms.nServerID == null || payParms.strServerName == null || payParms.nRoleID == null || payParms.strRoleName == null
                || payParms.nRoleLevel == null || payParms.nVipLevel == null || payParms.nMoneyNum == null)
        {
            // One missing required key discards everything; SdkTianYu's payProduct answers a null
            // result with ErrorParm.
            payParms = null;
        }

        return payParms;
    }

    /**
     * Reads twenty keys, of which eight are required: strOper, nServerID, strServerName, nRoleID,
     * strRoleName, nRoleLevel, nMoneyNum and nProfID. Optional ones such as strSex or nPartyID may
     * stay null.
     */
    public RoleExtraInfo ParseRoleExtraInfo(HashMap<String, String> parms)
    {
        RoleExtraInfo retParm = new RoleExtraInfo();

        retParm.strOper = parms.get("strOper");
        retParm.nServerID = parms.get("nServerID");
        retParm.strServerName = parms.get("strServerName");
        retParm.nRoleID = parms.get("nRoleID");
        retParm.strRoleName = parms.get("strRoleName");
        retParm.nRoleLevel = parms.get("nRoleLevel");
        retParm.nMoneyNum = parms.get("nMoneyNum");
        retParm.nMoneyTB = parms.get("nMoneyTB");
        retParm.nMoneyBind = parms.get("nMoneyBind");
        retParm.nRoleCTime = parms.get("nRoleCTime");
        retParm.nRoleLastEnterTime = parms.get("nRoleLastEnterTime");
        retParm.nRoleOnlineTime = parms.get("nRoleOnlineTime");
        retParm.nRoleLevelIMTime = parms.get("nRoleLevelIMTime");
        retParm.nProfID = parms.get("nProfID");
        retParm.strProfession = parms.get("strProfession");
        retParm.strSex = parms.get("strSex");
        retParm.nPower = parms.get("nPower");
        retParm.nVipLevel = parms.get("nVipLevel");
        retParm.nPartyID = parms.get("nPartyID");
        retParm.strPartyName = parms.get("strPartyName");

        //处理一些默认空字段
        if(retParm.nRoleCTime == null) retParm.nRoleCTime = "0";   //创建时间
        // Like the creation time above, this default is set before the required-field check, so a
        // missing time never makes the result null.
        if(retParm.nRoleLevelIMTime == null) retParm.nRoleLevelIMTime = "0";  //最后修改等级的时间

        //必填参数不全则返回null
        if(retParm.strOper == null || retParm.nServerID == null || retParm.strServerName == null || retParm.nRoleID == null || retParm.strRoleName == null
                || retParm.nRoleLevel == null || retParm.nMoneyNum == null || retParm.nProfID == null)
        {
            // Returning null instead of a partly filled record forces a check; SdkTianYu's
            // reportRoleInfo replies ErrorParm in that case.
            retParm = null;
        }

        return retParm;
    }

    //----------游戏->TQ接口方法---------//
    //注册接口
    @Override
    public void actRegist(HashMap<String, String> parms, int pfnregiestNotify)
    {
        // The caller's map is changed in place: "strErr" is added before the same map is handed
        // back with NotImplement under the given callback id.
        parms.put("strErr", "not implement yet");
        TQUnityContext.getInstance().CallNotify(TQSDKError.NotImplement, parms, pfnregiestNotify);
    }

    //统一外部op到帐号op的转化接口
    @Override
    public String getRealOP(String strMCOP, int accountConfig)
    {
        // Joins a fixed "0", the external op and the account config with '|': ("abc", 2) gives
        // "0|abc|2".
        return ("0|" + strMCOP + "|" + accountConfig);
    }

    //登陆接口
    @Override
    public void login(HashMap<String, String> parms, int pfnlgoinNotify)
    {
        parms.put("strErr", "not implement yet");
        TQUnityContext.getInstance().CallNotify(TQSDKError.NotImplement, parms, pfnlgoinNotify);
    }

    //登出接口
    @Override
    public void logout(HashMap<String, String> parms, int pfnlogoutNotify)
    {
        parms.put("strErr", "not implement yet");
        TQUnityContext.getInstance().CallNotify(TQSDKError.NotImplement, parms, pfnlogoutNotify);
    }

    //退出游戏
    @Override
    public void exit(HashMap<String, String> parms, int pfnexitNotify)
    {
        // Unlike the other stubs, exit reports Succeed and leaves the map untouched; SdkTianYu's
        // exit ends by calling this.
        TQUnityContext.getInstance().CallNotify(TQSDKError.Succeed, parms, pfnexitNotify);
    }

    //切换登陆
    @Override
    public void switchLogin(HashMap<String, String> parms, int pfnswitchloginNotify)
    {
        parms.put("strErr", "not implement yet");
        TQUnityContext.getInstance().CallNotify(TQSDKError.NotImplement, parms, pfnswitchloginNotify);
    }
    //充值接口
    @Override
    public void payProduct(HashMap<String, String> parms, int pfnpayNotify)
    {
        parms.put("strErr", "not implement yet");
        TQUnityContext.getInstance().CallNotify(TQSDKError.NotImplement, parms, pfnpayNotify);
    }

    //上报接口，可以追加自己的命令
    @Override
    public void reportRoleInfo(HashMap<String, String> parms, int pfnreportNotify)
    {
        parms.put("strErr", "not implement yet");
        TQUnityContext.getInstance().CallNotify(TQSDKError.NotImplement, parms ,pfnreportNotify);
    }

    //展示用户中心
    @Override
    public void showAccountCenter(HashMap<String, String> parms, int pfnshowaccountcenterNotify)
    {
        parms.put("strErr", "not implement yet");
        TQUnityContext.getInstance().CallNotify(TQSDKError.NotImplement, parms, pfnshowaccountcenterNotify);
    }

    //上报（角色）数据接口
    @Override
    public void submitExtraData(HashMap<String, String> parms, int pfnsubmitextradataNotify)
    {
        parms.put("strErr", "not implement yet");
        TQUnityContext.getInstance().CallNotify(TQSDKError.NotImplement, parms, pfnsubmitextradataNotify);
    }

    //用户自己的展示接口(用于登陆后—————绑定账号/查看资讯/社区/客服/用户协议/社交等)
    @Override
    public void call(HashMap<String, String> parms, int pfncallnotify)
    {
        // An unrecognised command is not an error here: the map comes back unchanged with Succeed,
        // and SdkTianYu's call ends the same way after its own dispatch.
        TQUnityContext.getInstance().CallNotify(TQSDKError.Succeed, parms ,pfncallnotify);
    }

    //--------事件-------//
    //app创建
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    }

    //重新启动
    @Override
    public void onRestart()
    {
    }

    //启动
    @Override
    public void onStart()
    {
    }

    //恢复
    @Override
    public void onResume()
    {
    }

    //暂停
    @Override
    public void onPause()
    {
    }

    //停止
    @Override
    public void onStop()
    {
    }

    //销毁
    @Override
    public void onDestroy()
    {
    }

    //点击回退
    @Override
    public void onBackPressed()
    {
    }

    //切换就绪（横竖屏等）
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    }

    //Activity返回结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    }

    //接收新的Intent
    @Override
    public void onNewIntent(Intent intent)
    {
    }

    //----------SDK->TQ接口返回值----------//
    //当使用此SDK的渠道名称（用于CALL统一接口的参数）
    @Override
    public String getSdkName()
    {
        // Null means no channel name is defined at this level.
        return null;
    }
    //此SDK是否支持退出框
    @Override
    public boolean hasExitWindow()
    {
        // The has… queries all answer false, so by default no exit dialog, account-switch UI or
        // customer service is advertised.
        return false;
    }
    //是否有账号切换的UI
    @Override
    public boolean hasSwitchLogin()
    {
        return false;
    }
    //是否提供客服
    @Override
    public boolean hasCustomer()
    {
        return false;
    }

    /**
     * A plain holder filled by ParsePayParms. Every field is a string, numeric ones included, and
     * no value is range-checked. As a non-static inner class, each instance is tied to the SdkBase
     * that created it.
     */
    class PayParms
    {
        public String strAccount;      //角色游戏唯一ID
        public String nProductID;      //商品ID
        public String strOrderID;      //SDK订单号
        /**
         * ParsePayParms never sets this, so it stays null unless a subclass assigns it.
         */
        public String strPaySign;      //渠道商定义
        public String strUserParm;     //透传参数
        public String strProductName;  //商品名称
        public String strProductDesc;  //商品描述
        public String nBuyAmount;      //购买数量
        /**
         * ParsePayParms reads this key but does not require it.
         */
        public String strCallbackUrl;  //回调地址
        public String nPrice;          //金额
        public String nServerID;       //服务器ID
        public String strServerName;   //服务器ID名称
        public String nRoleID;         //角色ID
        public String strRoleName;     //角色名
        public String nRoleLevel;      //角色等级
        public String nVipLevel;       //VIP等级
        public String nMoneyNum;       //角色游戏币数量
    }

    /**
     * Filled by ParseRoleExtraInfo. strOper carries one of the ROLE_REPORT_ action names and
     * decides what SdkTianYu's reportRoleInfo does with the record. It is also a string-only,
     * non-static inner class.
     */
    class RoleExtraInfo
    {
        //角色信息固定字段
        public String strOper;        //哪个动作唤起
        public String nServerID;       //服务器ID
        public String strServerName;  //服务器ID名称
        public String nRoleID;         //角色ID
        public String strRoleName;    //角色名
        public String nRoleLevel;      //角色等级
        public String nMoneyNum;       //角色游戏币数量
        public String nMoneyTB;
        public String nMoneyBind; //角色绑定货币数量
        /**
         * Set to "0" by ParseRoleExtraInfo when the game omits it.
         */
        public String nRoleCTime;     //角色创建时间
        public String nRoleLastEnterTime; //角色最后一次登陆的时间
        public String nRoleOnlineTime;   //角色在线时长
        /**
         * Also set to "0" when absent.
         */
        public String nRoleLevelIMTime;//最后一次记录角色等级的时间
        public String nProfID;        //角色职业
        public String strProfession;  //角色职业名称
        public String strSex;        //角色性别
        public String nPower;         //战斗力
        public String nVipLevel;       //VIP等级
        public String nPartyID;       //公会ID
        public String strPartyName;  //公会名称
    }
}
