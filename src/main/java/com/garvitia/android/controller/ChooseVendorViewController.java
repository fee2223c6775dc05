/*
 * Collects the order details through setters, then onPush loads the payment channels for mGoodsId,
 * showVendors turns each one into a button, and a tap on the google one starts the purchase
 * through TopupManager. Every end of the flow, whether a failed load, a finished or cancelled
 * purchase or the back button, goes through finishTopup, which hands the code to the
 * TopupListener, shows any message and pops the screen. mIsVendorLoaded and mIsPurchasing stop
 * repeat answers and double taps. The setters must run before onPush: mGoodsId is read there, the
 * other fields when the purchase starts.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garvitia.android.R;
import com.garvitia.android.common.ILog;
import com.garvitia.android.controller.listener.PopupViewListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.manager.SharedPreferencesManager;
import com.garvitia.android.manager.TopupManager;
import com.garvitia.android.manager.listener.GoogleWalletTopupListener;
import com.garvitia.android.manager.listener.LoadVendorListener;
import com.garvitia.android.model.Payment;
import com.garvitia.android.model.Vendor;

import custom.AlertActivity;
import custom.BoilerplateMain;
import custom.CfgIsdk;

import java.util.List;

/**
 * Top-up screen: lists the payment channels the server offers for the goods and buys through the
 * "google" one (its goods code is the store SKU). Other channels are shown disabled: their pay
 * flow is not part of this SDK.
 *
 * The TopupListener hears once per screen: 1 paid, -2 closed by the player before buying or
 * purchase cancelled, -1 channels not loaded, other codes as TopupManager gives them. Closing
 * while a purchase is under way reports nothing at once; the purchase's own result is reported
 * when it arrives.
 *
 * With BoilerplateMainTc set, onPush only re-checks unfinished payments (payment recovery); that
 * path has no init() and no NavigationController.
 */
public class ChooseVendorViewController extends ViewController
{
    private final String TAG = "Indo.CVVC";
    /**
     * Compared ignoring case, so "Google" also enables its button.
     */
    private static final String VENDOR_CODE_GOOGLE = "google";
    private static final int ICON_SIZE_DP = 32;

    public BoilerplateMain BoilerplateMain_;
    /**
     * When non-null, onPush only calls checkpayment with it, through its Activity_, and logs its
     * flag.
     */
    public BoilerplateMain BoilerplateMainTc;

    private TopupListener mTopupListener;
    private String mOrderId;
    private String mServerId;
    private String mServerName;
    private String mCharacterLevel;
    private String mCharacterId;
    private String mCharacterName;
    private String mGoodsId;
    private String mGoodsName;
    private String mCustomParameters;

    private LinearLayout mVendorContainer;
    private boolean mIsVendorLoaded = false;
    /**
     * True from the tap that starts a purchase until its callback; it blocks a second purchase and
     * changes what back does.
     */
    private boolean mIsPurchasing = false;

    public ChooseVendorViewController(Activity activity)
    {
        super(activity);
    }

    public void setTopupListener(TopupListener topupListener) { mTopupListener = topupListener; }

    public void setOrderId(String orderId) { mOrderId = orderId; }

    public void setServerId(String serverId) { mServerId = serverId; }

    public void setServerName(String serverName) { mServerName = serverName; }

    public void setCharacterLevel(String characterLevel) { mCharacterLevel = characterLevel; }

    public void setCharacterId(String characterId) { mCharacterId = characterId; }

    public void setCharacterName(String characterName) { mCharacterName = characterName; }

    /** Also the root id the channels are loaded for. */
    public void setGoodsId(String goodsId) { mGoodsId = goodsId; }

    public void setGoodsName(String goodsName) { mGoodsName = goodsName; }

    public void setCustomParameters(String customParameters) { mCustomParameters = customParameters; }

    @Override
    public void init()
    {
        // Inflated with no parent, so the layout root must be a FrameLayout and vendor_container a
        // LinearLayout.
        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.choose_vendor_layout, null);
        mVendorContainer = (LinearLayout) mView.findViewById(R.id.vendor_container);

        mView.findViewById(R.id.vendor_close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed, so closing reports -2, or nothing while a purchase
                // runs.
                onBackPressed();
            }
        });
    }

    @Override
    public void onPush()
    {
        if (BoilerplateMainTc != null) {
            ILog.d(TAG, "onPush - checkpayment " + BoilerplateMainTc.flag);
            // Returns before showLoading, so this path never touches mNavigation or the vendor
            // list.
            TopupManager.getInstance(BoilerplateMainTc.Activity_).checkpayment(BoilerplateMainTc);
            return;
        }

        mNavigation.showLoading();
        // Read in get mode under that preference key and passed as the second loadVendor argument.
        String ifaVendor = CfgIsdk.setget_preference_str("", mActivity, CfgIsdk.get_id, "ad23r43id");
        TopupManager.getInstance(mActivity).loadVendor(mGoodsId, ifaVendor, mActivity, BoilerplateMain_, new LoadVendorListener() {
            @Override
            public void onLoadVendorComplete(int code, String message, List<Vendor> vendors) {
                ILog.d(TAG, "onLoadVendorComplete - code: " + code);
                // TopupManager may answer again after an error; only the first answer counts.
                if (mIsVendorLoaded || mNavigation == null) {
                    return;
                }
                // The flag is set before anything else, so an answer arriving during closeLoading
                // or finishTopup is dropped too. For example code 1 with an empty list ends as -1
                // with the no-vendor message, and code 0 with no message as -1 with
                // topup_failed_cn.
                mIsVendorLoaded = true;
                mNavigation.closeLoading();
                if (code != 1) {
                    finishTopup(-1, null, TextUtils.isEmpty(message) ? mActivity.getString(R.string.topup_failed_cn) : message);
                } else if (vendors == null || vendors.isEmpty()) {
                    finishTopup(-1, null, mActivity.getString(R.string.topup_no_vendor_cn));
                } else {
                    showVendors(vendors);
                }
            }
        });
    }

    private void showVendors(List<Vendor> vendors)
    {
        // Icons are drawn 32dp square: 64 pixels at density 2.0, 48 at 1.5.
        int iconSize = Math.round(ICON_SIZE_DP * mActivity.getResources().getDisplayMetrics().density);
        for (final Vendor vendor : vendors) {
            Button vendorButton = (Button) LayoutInflater.from(mActivity).inflate(R.layout.choose_vendor_item_layout, mVendorContainer, false);
            vendorButton.setText(vendor.getName());

            Bitmap icon = vendor.getImgBitmap();
            if (icon != null) {
                BitmapDrawable iconDrawable = new BitmapDrawable(mActivity.getResources(), icon);
                // setCompoundDrawables uses the drawable's bounds as they are, so they must be set
                // first.
                iconDrawable.setBounds(0, 0, iconSize, iconSize);
                vendorButton.setCompoundDrawables(iconDrawable, null, null, null);
            }

            // A null code does not match, so that channel is shown disabled.
            if (VENDOR_CODE_GOOGLE.equalsIgnoreCase(vendor.getCode())) {
                vendorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        topupWithGoogle(vendor);
                    }
                });
            } else {
                vendorButton.setEnabled(false);
            }
            mVendorContainer.addView(vendorButton);
        }
    }

    private void topupWithGoogle(Vendor vendor)
    {
        // The flag is raised before the call, so a second tap while the store flow runs is
        // ignored; the callback lowers it.
        if (mIsPurchasing) {
            return;
        }
        mIsPurchasing = true;
        ILog.d(TAG, "topup - sku: " + vendor.getGoodsCode() + ", vendor: " + vendor.getId());

        String userId = SharedPreferencesManager.getInstance(mActivity).getLastUserId();
        // The vendor's goods code goes where the store SKU belongs; the order fields are read now,
        // not at push time.
        TopupManager.getInstance(mActivity).topup(mActivity, vendor.getGoodsCode(), vendor.getId(), userId,
                mOrderId, mServerId, mServerName, mCharacterLevel, mCharacterId, mCharacterName,
                mGoodsId, mGoodsName, mCustomParameters, new GoogleWalletTopupListener() {
                    @Override
                    public void onTopupComplete(int code, String message, Payment payment) {
                        ILog.d(TAG, "onTopupComplete - code: " + code + ", message: " + message);
                        mIsPurchasing = false;
                        // Codes 1 and -2 pass a null message, so finishTopup closes without a
                        // popup; others show the message, or topup_failed_cn when it is empty.
                        if (code == 1 || code == -2) {
                            // Paid, or cancelled by the player: nothing to tell.
                            finishTopup(code, payment, null);
                        } else {
                            finishTopup(code, payment, TextUtils.isEmpty(message) ? mActivity.getString(R.string.topup_failed_cn) : message);
                        }
                    }
                });
    }

    /**
     * Reports the result (once), then shows the message if any and closes the screen. Without a
     * NavigationController (the screen is already gone) the message becomes a toast when
     * f_alert_activity is off.
     */
    private void finishTopup(int code, Payment payment, String message)
    {
        // The listener is cleared before it is called, so each screen reports once even if
        // finishTopup runs again. If the player backed out while purchasing, it is still set here
        // and the purchase's result reaches it.
        if (mTopupListener != null) {
            TopupListener topupListener = mTopupListener;
            mTopupListener = null;
            topupListener.onTopupComplete(code, payment);
        }

        if (message == null) {
            close();
            return;
        }
        boolean flag = true;
        // With f_alert_activity the message goes to its own activity and the screen closes at
        // once; flag false skips the popup branch.
        if (CfgIsdk.f_alert_activity) {
            flag = false;
            AlertActivity.startActivity(mActivity, String.valueOf(message));
            close();
        }
        if (flag) {
            // Without mNavigation only a toast is possible.
            if (mNavigation == null) {
                Toast.makeText(mActivity, message, Toast.LENGTH_LONG).show();
            } else if (!mNavigation.showStatusPopup(message, new PopupViewListener() {
                @Override
                public void onCallback() {
                    close();
                }
            })) {
                close();
            }
        }
    }

    private void close()
    {
        if (mNavigation != null) {
            mNavigation.popViewController();
        }
    }

    /** The close button does the same. */
    @Override
    public boolean onBackPressed()
    {
        // While purchasing, back only closes: nothing is reported now and the listener stays set
        // for the purchase result. Otherwise -2 is reported. Either way true is returned, so the
        // press counts as handled.
        if (mIsPurchasing) {
            close();
        } else {
            finishTopup(-2, null, null);
        }
        return true;
    }
}
