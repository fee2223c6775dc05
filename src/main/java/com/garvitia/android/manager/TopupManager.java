/*
 * Runs the in-app top-up flow. It loads the vendor and in-app product lists from the server,
 * caching their icon bitmaps on internal storage. It starts a billing purchase through the billing
 * manager, sends each completed purchase to the server, and consumes the purchase token once the
 * server call returns. One shared instance holds the current Payment, the last purchase list and a
 * three-value paymentState, and topup ignores new requests while that state is not idle. Control
 * moves through callbacks: onPurchasesUpdated calls processPayment, whose server callback calls
 * consumeAsync, and onConsumeFinished then calls finishPayment, which returns to idle and calls
 * the topup listener once. Unconsumed payments are kept in shared preferences so a later topup or
 * purchase update can resend them.
 */
package com.garvitia.android.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.common.Util;
import com.garvitia.android.manager.listener.GoogleWalletTopupListener;
import com.garvitia.android.manager.listener.LoadInAppListener;
import com.garvitia.android.manager.listener.LoadVendorListener;
import com.garvitia.android.manager.net.RequestFactory;
import com.garvitia.android.manager.net.ResponseParser;
import com.garvitia.android.manager.net.response.BaseResponse;
import com.garvitia.android.manager.net.response.ErrorDataResponse;
import com.garvitia.android.manager.net.response.LoadInAppResponse;
import com.garvitia.android.manager.net.response.LoadVendorResponse;
import com.garvitia.android.manager.util.GoogleWalletManager;
import com.garvitia.android.model.InApp;
import com.garvitia.android.model.Payment;
import com.garvitia.android.model.Vendor;

import custom.BoilerplateMain;
import custom.CfgIsdk;

import java.util.List;

import org.json.JSONObject;

public class TopupManager implements GoogleWalletManager.GoogleWalletManagerListener{
    /**
     * Idle accepts a new topup. Processing means a purchase flow was started. Reprocessing means a
     * stored or already delivered purchase is being resent to the server. topup does nothing in
     * either non-idle state, and only finishPayment sets the state back to idle.
     */
    public static final int PAYMENT_STATE_IDLE= 0;
    public static final int PAYMENT_STATE_PROCESSING_TRANSACTION= 1;
    public static final int PAYMENT_STATE_REPROCESSING_TRANSACTION= 2;

    /**
     * Created on the first getInstance call; the activity given then is the one used to obtain the
     * billing manager.
     */
    private static TopupManager mSingletonInstance;
    private GoogleWalletManager mBillingManager;
    private GoogleWalletTopupListener mListener;
    private final String TAG = "Indo.TM";

    /**
     * Shared by loadVendor and loadInApp. It counts list items whose icon bitmap is ready and is
     * compared with the list size to decide when to report completion. It is reset to zero at the
     * start of each icon pass.
     */
    private int mDownloadedImageCount = 0;
    private int paymentState= PAYMENT_STATE_IDLE;
    /**
     * The payment being processed. It is replaced by topup, by a stored unconsumed payment or by
     * the checkpayment resume path, and it gets the purchase details in onPurchasesUpdated before
     * being sent.
     */
    private Payment mPayment;
    /**
     * Activity used for preferences, requests and toasts inside the payment callbacks; set by
     * topup in the idle state and by checkpayment.
     */
    private Activity mActivity;
    /**
     * Holds the reference from the last vendor response or from a stored pending payment. It is
     * attached to mPayment before each payment request and saved under "r" in the resume JSON.
     */
    BoilerplateMain BoilerplateMain_tm;
    /**
     * Set by checkpayment. The next onPurchasesUpdated uses it to rerun checkpayment with the new
     * purchases instead of the normal purchase handling, and then clears it.
     */
    BoilerplateMain BoilerplateMainTc= null;
    /**
     * Purchases from the last OK update or checkpayment replay. topup and checkpayment read only
     * element 0, and onConsumeFinished clears the list after every consume result.
     */
    private List<Purchase> mPurchaseList;

    private TopupManager(Activity aActivity){

        this.mBillingManager = GoogleWalletManager.getInstance(aActivity, this);
    }

    /**
     * Builds the instance only when none exists yet; on later calls the activity argument is not
     * used.
     */
    public static TopupManager getInstance(Activity aActivity){

        if(mSingletonInstance == null){

            mSingletonInstance = new TopupManager(aActivity);
        }
        return mSingletonInstance;
    }

    /**
     * Posts a vendor-list request for the last stored user id and reports through aListener. On
     * any failure it sends -1 with a message. On success it sends 1 with the vendor list once
     * every vendor icon is available. Icons already on internal storage are used directly; the
     * rest are downloaded, decoded and saved. Completion is sent either after the loop, when no
     * download was needed, or by the download callback that brings the count up to the list size.
     */
    public void loadVendor(String root_id,String ifaVendor, Activity aActivity,BoilerplateMain BoilerplateMain_,final LoadVendorListener aListener){
        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();

        RequestFactory.getInstance(aActivity).postLoadVendorRequest(userId,root_id,ifaVendor,BoilerplateMain_,new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] data) {
                ILog.d(TAG, "OnComplete - loadVendor");
                // When this flag is set, the server body is replaced by a fixed JSON response
                // before any parsing.
                if(CfgIsdk.f_topup_3rd_party_test){
                    String test= "{\"s\":1,\"data\":[{\"id\":\"1\",\"code\":\"google\",\"name\":\"Google\",\"icon_url\":\"https:\\/\\/cdn.example\\/assets\\/galleries\\/08ed3498cf26b2543ab4f56dc6a55022.png\",\"goods_code\":\"com.xlj.60\"},{\"id\":\"1\",\"code\":\"testa\",\"name\":\"Googletest\",\"icon_url\":\"https:\\/\\/cdn.example\\/assets\\/galleries\\/08ed3498cf26b2543ab4f56dc6a55022.png\",\"goods_code\":\"com.fi.diamond.75\"}],\"reference\":\"201810090032116164\"}";
                    data= test.getBytes();
                }
                int statusCodeMod= CfgIsdk.statusCode_mod(statusCode);
                // Appended to the generic failure message in the final catch; for example, root_id
                // "5" with a mapped code of 3 gives " [5.3]".
                String sErrorS= " ["+ root_id+"."+statusCodeMod+"]";
                try {
                    // Reads only the "reference" field, separately from the validation below. A
                    // parse error is ignored and leaves BoilerplateMain_tm as it was, because init
                    // is never reached.
                    JSONObject jsonObject = new JSONObject(new String(data));
                    String sReference= jsonObject.optString("reference","");
                    BoilerplateMain_tm= BoilerplateMain.init();
                    BoilerplateMain_tm.sReference= sReference;
                } catch (Exception e) {

                }

                try{

                    // A non-null message means the status code or body failed validation, and that
                    // message is passed to the listener as is.
                    String errorMessage = Util.validateResponse(aActivity, statusCode, data);
                    if(errorMessage != null){

                        aListener.onLoadVendorComplete(-1, errorMessage, null);
                        return;
                    }

                    LoadVendorResponse loadVendorResponse = ResponseParser.ToResponse(data, LoadVendorResponse.class);
                    if(loadVendorResponse == null){

                        ILog.d(TAG, "loadVendorResponse is null");
                        aListener.onLoadVendorComplete(-1, "Can't load payment", null);
                        return;
                    }
                    ILog.d(TAG, "loadVendorResponse::OnComplete - status: "+loadVendorResponse.getStatus());
                    // A status of 0 marks a server-side failure. The error payload's message is
                    // used when present; otherwise a generic text is sent.
                    if(loadVendorResponse.getStatus() == 0){

                        ErrorDataResponse errorDataResponse = loadVendorResponse.getErrorDataResponse();
                        if(errorDataResponse == null){

                            aListener.onLoadVendorComplete(-1, "Can't load payment", null);
                        }else {

                            aListener.onLoadVendorComplete(-1, errorDataResponse.getMessage(), null);
                        }
                    }else {

                        final List<Vendor> vendorList = loadVendorResponse.getVendorList();
                        if(vendorList == null){

                            aListener.onLoadVendorComplete(-1, "Can't load payment", null);
                            return;
                        }

                        // download image
                        ILog.d(TAG, "loadVendorResponse::OnComplete - downloading images...");
                        // Reset before the loop so the count covers only this list. For an empty
                        // list it stays 0, equals the size, and success is reported with the empty
                        // list after the loop.
                        mDownloadedImageCount = 0;
                        for(final Vendor vendor : vendorList){

                            final String imageFilename = Util.getFileNameFromUrl(vendor.getIconUrl());
                            Bitmap photo = Util.loadImageFromStorage(aActivity, imageFilename);
                            // A cached icon counts at once, so a list whose icons are all on
                            // storage completes after the loop with no downloads.
                            if(photo != null){

                                // image exist on internal storage
                                ILog.d(TAG, "Image exist on internal storage. Skip download.");
                                vendor.setImgBitmap(photo);
                                mDownloadedImageCount++;
                                continue;
                            }

                            ILog.d(TAG, "Image not exist on internal storage. proceed to download...");
                            RequestFactory.getInstance(aActivity).getImageRequestPckg(vendor.getIconUrl(), new RequestFactory.MOkHttpListener() {
                                @Override
                                public void OnOkComplete(int statusCode, byte[] data) {

                                    // The decoded bitmap is saved under the filename derived from
                                    // its URL, so the next load finds it on storage.
                                    Bitmap img = BitmapFactory.decodeByteArray(data, 0, data.length);
                                    Util.saveToInternalStorage(aActivity, imageFilename, img);

                                    vendor.setImgBitmap(img);
                                    mDownloadedImageCount++;

                                    // Only the callback that raises the count to the list size
                                    // reports. For example, with 3 vendors and 1 cached icon, the
                                    // loop leaves the count at 1, the two downloads raise it to 2
                                    // and then 3, and the second to finish calls the listener.
                                    if(mDownloadedImageCount == vendorList.size()){

                                        //All image has been downloaded
                                        aListener.onLoadVendorComplete(1, null, vendorList);
                                    }
                                }
                            });
                        }

                        // Checked right after the loop, so it holds only when the loop alone
                        // brought the count to the list size, as when every icon was cached.
                        if(mDownloadedImageCount == vendorList.size()){

                            //All image has been downloaded
                            ILog.d(TAG, "loadVendorResponse::All image has been downloaded");
                            ILog.d(TAG, "loadVendorResponse::OnComplete - finishing");
                            aListener.onLoadVendorComplete(1, null, vendorList);
                        }
                    }

                }catch (Exception e){

                    // Any exception while parsing or building the list reports the generic text
                    // followed by the root id and mapped status code.
                    aListener.onLoadVendorComplete(-1, "Can't load payment"+sErrorS, null);
                }
            }
        });
    }

    /**
     * Follows the same steps as loadVendor for the game's in-app product list, without reading a
     * reference and without a test substitution. Failures before the icon pass report the text of
     * the connection_failed_cn string resource.
     */
    public void loadInApp(Activity aActivity,String gameId ,final LoadInAppListener aListener){

        String userId = SharedPreferencesManager.getInstance(aActivity).getLastUserId();

        RequestFactory.getInstance(aActivity).postLoadInAppRequest(userId,gameId, new RequestFactory.MOkHttpListener() {
            @Override
            public void OnOkComplete(int statusCode, byte[] data) {
                ILog.d(TAG, "OnComplete - loadInApp");
                String errorMessage = Util.validateResponse(aActivity, statusCode, data);
                if(errorMessage != null){

                    aListener.onLoadInAppComplete(-1, errorMessage, null);
                    return;
                }

                LoadInAppResponse loadInAppResponse = ResponseParser.ToResponse(data, LoadInAppResponse.class);
                if(loadInAppResponse == null){

                    ILog.d(TAG, "loadInAppResponse is null");

                    int connection_failed= R.string.connection_failed;
                    int connection_failed_cn= R.string.connection_failed_cn;
                    aListener.onLoadInAppComplete(-1, aActivity.getString(connection_failed_cn), null);
                    return;
                }

                ILog.d(TAG, "loadInAppResponse::OnComplete - status: "+loadInAppResponse.getStatus());
                // A status of 0 marks failure; the error payload's message is preferred over the
                // resource text.
                if(loadInAppResponse.getStatus() == 0){

                    ErrorDataResponse errorDataResponse = loadInAppResponse.getErrorDataResponse();
                    if(errorDataResponse == null){

                        int connection_failed= R.string.connection_failed;
                        int connection_failed_cn= R.string.connection_failed_cn;
                        aListener.onLoadInAppComplete(-1, aActivity.getString(connection_failed_cn), null);
                    }else {

                        aListener.onLoadInAppComplete(-1, errorDataResponse.getMessage(), null);
                    }
                }else {

                    final List<InApp> inAppList = loadInAppResponse.getInAppList();
                    if(inAppList == null){

                        int connection_failed= R.string.connection_failed;
                        int connection_failed_cn= R.string.connection_failed_cn;
                        aListener.onLoadInAppComplete(-1, aActivity.getString(connection_failed_cn), null);
                        return;
                    }

                    // download image
                    ILog.d(TAG, "loadInAppResponse::OnComplete - downloading images...");
                    // Reset per list. With an empty list, the check after the loop reports success
                    // with that empty list.
                    mDownloadedImageCount = 0;
                    for(final InApp inApp : inAppList){

                        final String imageFilename = Util.getFileNameFromUrl(inApp.getIconUrl());
                        Bitmap photo = Util.loadImageFromStorage(aActivity, imageFilename);
                        // A cached icon counts at once, with no request made.
                        if(photo != null){

                            // image exist on internal storage
                            ILog.d(TAG, "Image exist on internal storage. Skip download.");
                            inApp.setImgBitmap(photo);
                            mDownloadedImageCount++;
                            continue;
                        }
                        ILog.d(TAG, "Image not exist on internal storage. proceed to download...");

                        RequestFactory.getInstance(aActivity).getImageRequestPckg(inApp.getIconUrl(), new RequestFactory.MOkHttpListener() {
                            @Override
                            public void OnOkComplete(int statusCode, byte[] data) {

                                ILog.d(TAG, "loadInAppResponse::Download image "+inApp.getIconUrl()+" finished");
                                ILog.d(TAG, "image.length: "+data.length);

                                Bitmap img = BitmapFactory.decodeByteArray(data, 0, data.length);
                                Util.saveToInternalStorage(aActivity, imageFilename, img);

                                inApp.setImgBitmap(img);
                                mDownloadedImageCount++;

                                // The download that completes the count reports the whole list;
                                // earlier downloads only add their bitmap.
                                if(mDownloadedImageCount == inAppList.size()){

                                    //All image has been downloaded
                                    ILog.d(TAG, "loadInAppResponse::All image has been downloaded");
                                    ILog.d(TAG, "loadInAppResponse::OnComplete - finishing");
                                    aListener.onLoadInAppComplete(1, null, inAppList);
                                }
                            }
                        });
                    }

                    // Holds right after the loop only when every icon came from storage.
                    if(mDownloadedImageCount == inAppList.size()){

                        //All image has been downloaded
                        ILog.d(TAG, "loadInAppResponse::All image has been downloaded");
                        ILog.d(TAG, "loadInAppResponse::OnComplete - finishing");
                        aListener.onLoadInAppComplete(1, null, inAppList);
                    }
                }
            }
        });
    }

    /**
     * Chooses an action from BoilerplateMain_.flag and uses the first element of mPurchaseList.
     * "is_reset_paylog" consumes that purchase's token. "is_payment_resume" rebuilds a Payment
     * from the JSON saved by onPurchasesUpdated plus the purchase's own details, then resends it.
     * The argument is also kept in BoilerplateMainTc, so the next onPurchasesUpdated stores its
     * purchases and calls this method again. Exceptions are only logged.
     */
    public void checkpayment(BoilerplateMain BoilerplateMain_){
        if(BoilerplateMain_== null){
            return;
        }
        CfgIsdk.LogCfgIsdk("TopupManager checkpayment ");
        try {
            mActivity= BoilerplateMain_.Activity_;
            BoilerplateMainTc= BoilerplateMain_;
            CfgIsdk.LogCfgIsdk("checkpayment falg  "+BoilerplateMain_.flag);
            if(BoilerplateMain_.flag.equals("is_reset_paylog")){
                CfgIsdk.LogCfgIsdk("mPurchaseList  "+mPurchaseList);
                // With no purchases yet nothing is consumed; BoilerplateMainTc stays set, so a
                // later purchase update retries this call.
                if(mPurchaseList==null || mPurchaseList.size()<=0){
                    return;
                }
                Purchase purchase =mPurchaseList.get(0);
                CfgIsdk.LogCfgIsdk("getPurchaseToken  "+purchase.getPurchaseToken());
                mBillingManager.consumeAsync(purchase.getPurchaseToken());
                CfgIsdk.LogCfgIsdk("str_is_reset_paylog complete  "+mPurchaseList);
            }else if(BoilerplateMain_.flag.equals("is_payment_resume")){
                if(mPurchaseList!=null && mPurchaseList.size()>0) {
                    Purchase purchase = mPurchaseList.get(0);
                    // The rebuilt payment is also stored as mPayment, which processPayment sends
                    // and onConsumeFinished reports.
                    Payment pendingPayment = mPayment= new Payment();
                    String s= CfgIsdk.setget_preference_str("",mActivity,CfgIsdk.get_id,"error_payment3w4343data");
                    CfgIsdk.LogCfgIsdk("doPostPaymentRequestResume s "+s);
                    CfgIsdk.LogCfgIsdk("pendingPurchase s "+purchase);
                    // Without saved JSON there is no order data to resend, so the resume stops
                    // here and mPayment stays an empty Payment.
                    if(TextUtils.isEmpty(s)){
                        return;
                    }
                    JSONObject jsonObject = new JSONObject(s);
                    String UserId1= jsonObject.optString("UserId","");
                    String GameOrderId1= jsonObject.optString("GameOrderId","");
                    String ServerId1= jsonObject.optString("ServerId","");
                    String ServerName1= jsonObject.optString("ServerName","");
                    String CharacterLevel1= jsonObject.optString("CharacterLevel","");
                    String CharacterId1= jsonObject.optString("CharacterId","");
                    String InGameName1= jsonObject.optString("InGameName","");
                    String GoodsId1= jsonObject.optString("GoodsId","");
                    String GoodsName1= jsonObject.optString("GoodsName","");
                    String CustomParameters1= jsonObject.optString("CustomParameters","");
                    String VendorId1= jsonObject.optString("VendorId","");
                    String Sku1= jsonObject.optString("Sku","");
                    String OrderId1= jsonObject.optString("OrderId","");
                    String PurchaseToken1= jsonObject.optString("PurchaseToken","");
                    String PurchaseDate1= jsonObject.optString("PurchaseDate","");
                    // "r" holds the reference saved by onPurchasesUpdated and is passed on through
                    // a new BoilerplateMain below.
                    String sReference= jsonObject.optString("r","");


                    pendingPayment.setVendorId(VendorId1);
                    pendingPayment.setUserId(UserId1);
                    pendingPayment.setGameOrderId(GameOrderId1);
                    pendingPayment.setServerId(ServerId1);
                    pendingPayment.setServerName(ServerName1);
                    pendingPayment.setCharacterLevel(CharacterLevel1);
                    pendingPayment.setCharacterId(CharacterId1);
                    pendingPayment.setInGameName(InGameName1);
                    pendingPayment.setGoodsId(GoodsId1);
                    pendingPayment.setGoodsName(GoodsName1);
                    pendingPayment.setCustomParameters(CustomParameters1);
                    // SKU, order id, token and purchase time are taken from the current purchase
                    // rather than from the saved JSON.
                    pendingPayment.setSku(purchase.getSku());
                    pendingPayment.setOrderId(purchase.getOrderId());
                    pendingPayment.setPurchaseToken(purchase.getPurchaseToken());
                    pendingPayment.setPurchaseDate(""+purchase.getPurchaseTime());

                    CfgIsdk.LogCfgIsdk("TopupManager checkpayment pendingPayment X2  "+pendingPayment);
                    CfgIsdk.LogCfgIsdk("TopupManager checkpayment getInGameName X2  "+pendingPayment.getInGameName());
                    // Marks the state as reprocessing, so topup ignores requests until
                    // finishPayment runs.
                    paymentState = PAYMENT_STATE_REPROCESSING_TRANSACTION;
                    BoilerplateMain BoilerplateMainS= new BoilerplateMain();
                    BoilerplateMainS.sReference= sReference;
                    // This flag makes processPayment show its results as toasts instead of calling
                    // the topup listener, and show a success toast right after sending.
                    BoilerplateMainS.flag= "is_payment_resume";
                    processPayment(BoilerplateMainS);
                    CfgIsdk.LogCfgIsdk("str_is_payment_resume complete  ");
                }
            }
        }catch (Exception e){
            CfgIsdk.LogCfgIsdk("str_is_reset_paylog complete  "+e);
        }
    }


    /**
     *
     * @param aActivity
     * @param sku mPayment.setSku
     * @param vendorId
     * @param userId
     * @param gameOrderId
     * @param serverId
     * @param serverName
     * @param characterLevel
     * @param characterId
     * @param inGameName
     * @param goodsId
     * @param goodsName
     * @param customParameters
     * @param listener
     */
    public void topup(Activity aActivity,String sku, String vendorId, String userId, String gameOrderId, String serverId, String serverName, String characterLevel, String characterId, String inGameName, String goodsId, String goodsName, String customParameters, GoogleWalletTopupListener listener){

        // Stores the listener that finishPayment will call once. It is replaced even when the
        // request is ignored because a payment is in progress.
        mListener = listener;
        CfgIsdk.LogCfgIsdk("f_google_pay_check mPurchaseList DMN  "+mPurchaseList);
        try {

            ILog.d(TAG, "Topup::SKU: " + sku + ", paymentState: " + paymentState);
            // Writes an empty value under this preference key, so onConsumeFinished has no stored
            // override to read as the consume result.
            CfgIsdk.setget_preference_str("",aActivity,CfgIsdk.set_id,"tes2423ror_payment");
            if (paymentState == PAYMENT_STATE_IDLE) {

                mActivity= aActivity;
                // A stored unconsumed payment takes priority: it is resent to the server, and this
                // call's arguments are not used.
                Payment pendingPayment = SharedPreferencesManager.getInstance(aActivity).getUnconsumedPayment();
                ILog.d(TAG, "Topup::Pending Payment: " + pendingPayment);
                if (pendingPayment != null) {

                    // proceed current payment first
                    ILog.d(TAG, "Execute pending transaction: " + pendingPayment.getSku());
                    paymentState = PAYMENT_STATE_REPROCESSING_TRANSACTION;
                    mPayment = pendingPayment;
                    // Restores the reference holder saved with the payment, so the resent request
                    // carries it.
                    BoilerplateMain_tm = pendingPayment.BoilerplateMain_;
                    processPayment();
                } else {

                    CfgIsdk.LogCfgIsdk("tm t IDL pp v nl bp");
                    mPayment = new Payment();

                    mPayment.setVendorId(vendorId);
                    mPayment.setUserId(userId);
                    mPayment.setGameOrderId(gameOrderId);
                    mPayment.setServerId(serverId);
                    mPayment.setServerName(serverName);
                    mPayment.setCharacterLevel(characterLevel);
                    mPayment.setCharacterId(characterId);
                    mPayment.setInGameName(inGameName);
                    mPayment.setGoodsId(goodsId);
                    mPayment.setGoodsName(goodsName);
                    mPayment.setCustomParameters(customParameters);
                    mPayment.setSku(sku);

                    CfgIsdk.LogCfgIsdk("f_google_pay_check mPurchaseList ZS  "+mPurchaseList);

                    // A purchase already delivered by the billing client but not yet consumed is
                    // sent for this new payment instead of starting another purchase flow. Its SKU
                    // replaces the one requested.
                    if( mPurchaseList != null && mPurchaseList.size()>0){
                        CfgIsdk.LogCfgIsdk("tm t IDL pp v nl bp1 ");
                        Purchase purchase = mPurchaseList.get(0);
                        mPayment.setSku(purchase.getSku());
                        mPayment.setOrderId(purchase.getOrderId());
                        mPayment.setPurchaseToken(purchase.getPurchaseToken());
                        mPayment.setPurchaseDate(""+purchase.getPurchaseTime());
                        paymentState = PAYMENT_STATE_REPROCESSING_TRANSACTION;
                        processPayment();
                    }else{
                        CfgIsdk.LogCfgIsdk("tm t IDL pp v nl bp2");
                        paymentState = PAYMENT_STATE_PROCESSING_TRANSACTION;
                        // The result of this flow arrives in onPurchasesUpdated.
                        mBillingManager.initiatePurchaseFlow(sku);
                    }
                }
            } else if (paymentState == PAYMENT_STATE_PROCESSING_TRANSACTION) {

                // DO NOTHING while a transaction is in progress
            } else if (paymentState == PAYMENT_STATE_REPROCESSING_TRANSACTION) {

                // DO NOTHING while a transaction is in progress
            }
        } catch (Exception e) {
            // Any exception reports -1 with a fixed failure message to the listener just stored.
            mListener.onTopupComplete(-1, "无法充值", null);
        }
    }
    /**
     * Ends a payment. It returns to idle so topup accepts new requests, then calls the listener
     * and clears it so it is called at most once. Codes passed here in this class are 1 for
     * success, -2 for user cancel, 401 for a failed consume and -1 for other failures.
     */
    private void finishPayment(int statusCode, String message, Payment aPayment){

        paymentState = PAYMENT_STATE_IDLE;

        if(mListener != null) {
            mListener.onTopupComplete(statusCode, message, aPayment);
            mListener = null;
        }
    }

    /**
     * With no flag, results from this payment go to the topup listener.
     */
    private void processPayment(){
        processPayment(null);
    }
    /**
     * Stores mPayment as unconsumed in shared preferences, then posts it to the server. When the
     * response arrives, the purchase token is consumed first, whatever the response says. Only
     * failures are reported here; success is reported later by onConsumeFinished. A non-null
     * argument supplies the flag and replaces the payment's BoilerplateMain.
     */
    private void processPayment(BoilerplateMain BoilerplateMain_){

        // When this flag is set, a consume of an empty token is requested before the payment is
        // sent.
        if(CfgIsdk.f_payment_error_test){
            try{
                mBillingManager.consumeAsync("");
                CfgIsdk.LogCfgIsdk("f_payment_error_test start here  ");
            }catch (Exception e){
            }
        }
        // Holds only the flag and is passed to every alert_finishPayment call, so a resumed
        // payment reports through toasts.
        final BoilerplateMain BoilerplateMainL= new BoilerplateMain();
        if(BoilerplateMain_!= null){
            BoilerplateMainL.flag= BoilerplateMain_.flag;
        }
        try {
            // Attaches the current reference holder and activity to the payment. If
            // BoilerplateMain_tm is null, the second assignment throws and is ignored.
            mPayment.BoilerplateMain_= BoilerplateMain_tm;
            mPayment.BoilerplateMain_.Activity_= mActivity;
        }catch (Exception e){

        }
        try {

            if(BoilerplateMain_!= null){
                mPayment.BoilerplateMain_= BoilerplateMain_;
            }
            // store pending transaction to local storage
            SharedPreferencesManager.getInstance(mActivity).setUnconsumedPayment(mPayment);

            // The payment was stored as unconsumed just above, so topup or onPurchasesUpdated can
            // resend it until onConsumeFinished clears it.
            RequestFactory.getInstance(mActivity).postPaymentRequest(mPayment.getUserId(), mPayment.getGameOrderId(), mPayment.getServerId(), mPayment.getServerName(), mPayment.getCharacterLevel(), mPayment.getCharacterId(), mPayment.getInGameName(), mPayment.getGoodsId(), mPayment.getGoodsName(), mPayment.getCustomParameters(), mPayment.getVendorId(), mPayment.getSku(), mPayment.getOrderId(), mPayment.getPurchaseToken(), mPayment.getPurchaseDate(), mPayment.BoilerplateMain_, new RequestFactory.MOkHttpListener() {
                @Override
                public void OnOkComplete(int statusCode, byte[] data) {

                    // When this flag is set, the listener gets the code 12123 and the normal
                    // response handling is skipped.
                    if(CfgIsdk.f_payment_error_test){
                        try{
                            mBillingManager.consumeAsync("");
                            CfgIsdk.LogCfgIsdk("f_payment_error_test start here  ");
                            CfgIsdk.LogCfgIsdk("f_payment_error_test mListener  "+String.valueOf(mListener));
                            mListener.onTopupComplete(12123, "oyo", null);
                            return;
                        }catch (Exception e){
                            CfgIsdk.LogCfgIsdk("f_payment_error_test e "+e);
                        }
                    }
                    String noteRetry= "";
                    int statusCodeMod= CfgIsdk.statusCode_mod(statusCode);
                    try {
                        // Consumption starts before the response is checked, so the purchase is
                        // consumed even when the server rejects it. An empty token is passed when
                        // the payment has none.
                        String PurchaseToken= mPayment != null && !TextUtils.isEmpty(mPayment.getPurchaseToken())?mPayment.getPurchaseToken():"";
                        mBillingManager.consumeAsync(PurchaseToken);
                    }catch (Exception e){
                        noteRetry= "e1 "+e;
                    }

                    try {
                        // Builds the suffix for the exception message. With no consume error,
                        // goods id "g1" and mapped code 3, it gives " [  - g1.3]".
                        noteRetry= " [ "+noteRetry+" - "+mPayment.getGoodsId()+"."+statusCodeMod+"]";
                        ILog.d(TAG, "OnComplete - processPayment");
                        String errorMessage = Util.validateResponse(mActivity, statusCode, data);
                        if (errorMessage != null) {

                            alert_finishPayment(-1, errorMessage, null,BoilerplateMainL);
                            return;
                        }

                        BaseResponse baseResponse = ResponseParser.ToResponse(data, BaseResponse.class);
                        if (baseResponse == null) {

                            alert_finishPayment(-1, "支付失败", null,BoilerplateMainL);
                            return;
                        }

                        ILog.d(TAG, "paymentResponse::OnComplete - status: " + baseResponse.getStatus());
                        // Status 0 is a rejection, reported with the payload message or a fixed
                        // text. Any other status returns silently and leaves the success report to
                        // onConsumeFinished.
                        if (baseResponse.getStatus() == 0) {

                            ErrorDataResponse errorDataResponse = baseResponse.getErrorDataResponse();
                            if (errorDataResponse == null) {

                                alert_finishPayment(-1, "支付失败", null,BoilerplateMainL);
                            } else {

                                alert_finishPayment(-1, errorDataResponse.getMessage(), null,BoilerplateMainL);
                            }
                        } else {

                            return;
                        }
                    }catch (Exception e1){
                        alert_finishPayment(-1, "API有误，充值失败。请联系客服 ["+e1+" e "+noteRetry+"]", null,BoilerplateMainL);
                    }
                }
            });
            // Checked as soon as postPaymentRequest returns, without waiting for the response, so
            // a resume shows a success toast at once.
            if(BoilerplateMainL!= null && BoilerplateMainL.flag.equals("is_payment_resume")){
                alert_finishPayment(0, "重新充值成功！", null,BoilerplateMainL);
            }
        }catch (Exception e1){
            // Any exception while storing or posting is reported with its text.
            alert_finishPayment(-1, "API有误，充值失败。请联系客服 ["+e1+"]", null,BoilerplateMainL);
        }
    }


    /**
     * Routes a result. With no holder, or a flag other than "is_payment_resume", it calls
     * finishPayment. With that flag it shows the message as a long toast and leaves the state and
     * listener untouched, or shows nothing when mActivity is null.
     */
    public void alert_finishPayment(int statusCode, String message, Payment aPayment,BoilerplateMain BoilerplateMain_){
        if(BoilerplateMain_== null){
            finishPayment(statusCode, message,aPayment);
            return;
        }else if(mActivity== null || BoilerplateMain_== null){
            return;
        }

        if(BoilerplateMain_.flag.equals("is_payment_resume")){
            Toast.makeText(mActivity,String.valueOf(message),Toast.LENGTH_LONG).show();
        }else{

            finishPayment(statusCode, message,aPayment);
        }

    }

    /**
     * Called by the billing manager when a consume finishes. The result code can be replaced, in
     * order, by a test flag, by an integer stored under a preference key, and by
     * CfgIsdk.payment_state when it differs from -1223. On OK it clears the stored payment and the
     * purchase list and reports 1 with mPayment. Any other code clears both as well and reports
     * 401 with a label and the SKU.
     */
    @Override
    public void onConsumeFinished(String purchaseToken, int result) {

        ILog.d(TAG, "Consumption finished. Purchase token: " + purchaseToken + ", result: " + result);

        if(CfgIsdk.f_payment_error_testA){
            result= BillingClient.BillingResponse.ITEM_NOT_OWNED;
        }

        CfgIsdk.LogCfgIsdk("TopupManager TEST mActivity  "+mActivity);
        String str_payment_mod= CfgIsdk.setget_preference_str("",mActivity,CfgIsdk.get_id,"tes2423ror_payment");
        CfgIsdk.LogCfgIsdk("TopupManager TEST str_payment_mod  "+str_payment_mod);
        try {
            if(!TextUtils.isEmpty(str_payment_mod)) {
                // A non-numeric stored value throws here; the exception is ignored and the
                // previous result is kept.
                result= Integer.valueOf(str_payment_mod);
                try {
                    CfgIsdk.LogCfgIsdk("TopupManager TEST result  "+result);
                }catch (Exception e){

                }
            }
        }catch (Exception e){

        }
        CfgIsdk.setget_preference_str("",mActivity,CfgIsdk.get_id,"tes2423ror_payment");

        // This override is used once: it is reset to -1223 straight away, so the next consume
        // keeps its own result.
        if(CfgIsdk.payment_state!= -1223){
            result= CfgIsdk.payment_state;
            CfgIsdk.payment_state= -1223;
        }

        CfgIsdk.LogCfgIsdk("TopupManager TEST result  "+result);
        // Only a successful consume clears the stored payment as provisioned and reports success
        // with the payment details.
        if (result == BillingClient.BillingResponse.OK) {

            ILog.d(TAG, "Consumption successful. Provisioning.");
            // clear transaction from local storage
            SharedPreferencesManager.getInstance(mActivity).clearUnconsumedPayment();
            mPurchaseList = null;
            finishPayment(1, "", mPayment);
            ILog.d(TAG, "End consumption flow.");

        }else{
            // Known codes get a label; for example, USER_CANCELED gives "[code] User canceled  ",
            // and unknown codes keep only the bracketed number.
            String responseStatus= "";
            if(result == BillingClient.BillingResponse.USER_CANCELED) {
                responseStatus= "["+ result +"] User canceled  ";
            }else if(result == BillingClient.BillingResponse.SERVICE_UNAVAILABLE) {
                responseStatus= "["+ result +"] Service unavalaible ";
            }else if(result == BillingClient.BillingResponse.BILLING_UNAVAILABLE) {
                responseStatus= "["+ result +"] Billing unavalaible ";
            }else if(result == BillingClient.BillingResponse.ITEM_UNAVAILABLE) {
                responseStatus= "["+ result +"] Item unavalaible ";
            }else if(result == BillingClient.BillingResponse.DEVELOPER_ERROR) {
                responseStatus= "["+ result +"] Developer error ";
            }else if(result == BillingClient.BillingResponse.ERROR) {
                responseStatus= "["+ result +"] Error ";
            }else if(result == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {
                responseStatus= "["+ result +"] Item Already Owned ";
            }else if(result == BillingClient.BillingResponse.ITEM_NOT_OWNED) {
                responseStatus= "["+ result +"] Item not Owned ";
            }else if(result == BillingClient.BillingResponse.SERVICE_DISCONNECTED) {
                responseStatus= "["+ result +"] Service disconnected ";
            }else{
                responseStatus= "["+ result +"]";
            }
            ILog.d(TAG, "Consumption failed.");
            String errorMessage= "Google钱包支付失败 "+responseStatus;
            // A failed consume also drops the stored payment, so it is not resent later.
            SharedPreferencesManager.getInstance(mActivity).clearUnconsumedPayment();
            mPurchaseList = null;

            if(mPayment!= null){
                try{
                    // Appends the SKU when a payment exists; a failure while reading it is
                    // ignored.
                    errorMessage= errorMessage+", "+mPayment.getSku();
                }catch (Exception e){

                }
            }
            finishPayment(401, errorMessage+", Please contact your customer support.", mPayment);
        }
    }



    /**
     * Only asks the preferences manager for its test read of the unconsumed payment; exceptions
     * are logged.
     */
    public void paymentResume(){
        CfgIsdk.LogCfgIsdk("paymentResume SZ");

        try {

            SharedPreferencesManager.getInstance(mActivity).getUnconsumedPaymentTest();
        }catch (Exception e){
            CfgIsdk.LogCfgIsdk("paymentResume S");
        }
    }


    /**
     * Billing callback with purchase results. A pending checkpayment takes precedence: the
     * purchases are stored, checkpayment is rerun and the normal path is skipped. Otherwise, on OK
     * it keeps the list, saves mPayment and the reference as JSON for a later resume, and sends
     * the last purchase to the server. Other codes finish the payment with -2 for a cancel or -1
     * with a message.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        CfgIsdk.LogCfgIsdk("TopupManager onPurchasesUpdated ");
        try{
            if(BoilerplateMainTc!= null){
                mPurchaseList= purchases;
                checkpayment(BoilerplateMainTc);
                BoilerplateMainTc= null;
                return;
            }
        }catch (Exception e){}
        try {
            if (responseCode == BillingClient.BillingResponse.OK) {
                mPurchaseList = purchases;
                CfgIsdk.LogCfgIsdk("pendingPayment mPurchaseList " + mPurchaseList);

                Purchase purchase = null;
                if( purchases != null && purchases.size()!=0){
                    // The last element is the one sent here, while topup and checkpayment read
                    // element 0.
                    purchase = purchases.get(purchases.size() - 1);
                }

                CfgIsdk.LogCfgIsdk("tm opu mPayment "+mPayment);
                // Send Data on preference to keep intial details

                try{
                    CfgIsdk.LogCfgIsdk("EP123 purchaseList "+ purchases);
                    CfgIsdk.LogCfgIsdk("EP123 purchase "+ purchase);

                    // Saves the snapshot read by checkpayment's resume path. It is built before
                    // mPayment gets this purchase's details, so order id, token and date hold
                    // earlier values. Any exception, such as a null mPayment, skips the save.
                    JSONObject jsonObject= new JSONObject();
                    jsonObject.put("UserId", String.valueOf(mPayment.getUserId()));
                    jsonObject.put("GameOrderId", String.valueOf(mPayment.getGameOrderId()));
                    jsonObject.put("ServerId", String.valueOf(mPayment.getServerId()));
                    jsonObject.put("ServerName", String.valueOf(mPayment.getServerName()));
                    jsonObject.put("CharacterLevel", String.valueOf(mPayment.getCharacterLevel()));
                    jsonObject.put("CharacterId", String.valueOf(mPayment.getCharacterId()));
                    jsonObject.put("InGameName", String.valueOf(mPayment.getInGameName()));
                    jsonObject.put("GoodsId", String.valueOf(mPayment.getGoodsId()));
                    jsonObject.put("GoodsName", String.valueOf(mPayment.getGoodsName()));
                    jsonObject.put("CustomParameters", String.valueOf(mPayment.getCustomParameters()));
                    jsonObject.put("VendorId", String.valueOf(mPayment.getVendorId()));
                    jsonObject.put("Sku", String.valueOf(mPayment.getSku()));
                    jsonObject.put("OrderId", String.valueOf(mPayment.getOrderId()));
                    jsonObject.put("PurchaseToken", String.valueOf(mPayment.getPurchaseToken()));
                    jsonObject.put("PurchaseDate", String.valueOf(mPayment.getPurchaseDate()));
                    jsonObject.put("r", BoilerplateMain_tm.sReference);

                    CfgIsdk.setget_preference_str(jsonObject.toString(),mActivity,CfgIsdk.set_id,"error_payment3w4343data");
                }catch (Exception e){

                }


                if (purchase != null) {

                    // In the idle state the purchase is not attached to mPayment; only a stored
                    // unconsumed payment is resent.
                    if (paymentState == PAYMENT_STATE_IDLE) {

                        Payment pendingPayment = SharedPreferencesManager.getInstance(mActivity).getUnconsumedPayment();
                        if (pendingPayment != null) {
                            paymentState = PAYMENT_STATE_REPROCESSING_TRANSACTION;
                            mPayment = pendingPayment;
                            BoilerplateMain_tm = pendingPayment.BoilerplateMain_;
                            processPayment();
                        }
                    } else {
                        // Outside the idle state, the purchase details complete mPayment before it
                        // is sent.
                        mPayment.setOrderId(purchase.getOrderId());
                        mPayment.setSku(purchase.getSku());
                        mPayment.setPurchaseDate(""+purchase.getPurchaseTime());
                        mPayment.setPurchaseToken(purchase.getPurchaseToken());
                        processPayment();
                    }
                } else {
                    CfgIsdk.LogCfgIsdk("f_resume_payment_v DBL  ");
                    // Reached when an OK arrives with a null or empty purchase list.
                    finishPayment(-1, "交易失败【购买 "+purchase+" ps "+paymentState+"】。请联系客服，重新申请。", null);
                }
            } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {

                // A cancel finishes with -2 and an empty message.
                finishPayment(-2, "", null);
            } else if (responseCode == BillingClient.BillingResponse.ITEM_UNAVAILABLE) {

                // The SKU comes from mPayment; if it is null, the exception is caught below and
                // reported with its text.
                finishPayment(-1, "商品 "+mPayment.getSku()+" 无法购买。【A】", null);
            } else if (responseCode == BillingClient.BillingResponse.DEVELOPER_ERROR) {

                finishPayment(-1, "开发者错误。请联系客服【A】", null);
            } else if (responseCode == BillingClient.BillingResponse.ITEM_ALREADY_OWNED) {

                finishPayment(-1, "商品 "+mPayment.getSku()+" 已购买过【A】", null);
            } else {

                finishPayment(-1, "交易失败。充值订单反馈有误。", null);
            }
        }catch(Exception e){
            // Any exception in the normal path finishes the payment with -1 and the exception
            // text.
            finishPayment(-1, "交易失败【 "+e+" 】。请联系客服", null);
        }
    }

    /**
     * Nothing is done when billing setup finishes.
     */
    @Override
    public void onBillingClientSetupFinished(){

    }



}
