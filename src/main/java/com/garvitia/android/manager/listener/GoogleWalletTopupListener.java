/*
 * Reports a wallet top-up result: a code, a message and the payment.
 */
package com.garvitia.android.manager.listener;

import com.garvitia.android.model.Payment;

public interface GoogleWalletTopupListener {
    void onTopupComplete(int code, String message, Payment payment);
}
