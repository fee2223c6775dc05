/*
 * Declares the events an implementer receives: lifecycle steps of the SDK's activities and their
 * result callbacks. A top-up result carries a Payment and an authentication result carries an
 * Account, each with an int error code.
 */
package custom;

import android.content.Intent;
import android.content.res.Configuration;

import com.garvitia.android.model.Account;
import com.garvitia.android.model.Payment;

/**
 * Relays results from the SDK's own activities (login, binding) to the channel SDK.
 */
public interface InterfaceActivityRemote {
    void onStartSdk();

    void onStopSdk();

    void onDestroySdk();

    void onBackPressedSdk();

    void onConfigurationChangedSdk(Configuration newConfig);

    void onTopupCompleteSdk(int aErrorCode, Payment aPayment);

    void onAuthenticatedSdk(int aErrorCode, Account aAccount);

    void onActivityResultSdk(int aRequestCode, int aResultCode, Intent aData);

    void onRequestPermissionsResultSdk(int aRequestCode, String[] aPermissions, int[] aGrantResults);
}
