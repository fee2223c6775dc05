package com.garvitia.android.controller.listener;

import com.garvitia.android.model.Payment;

public interface TopupListener {
    /** code 1 means the purchase was paid, posted and consumed. */
    void onTopupComplete(int code, Payment payment);
}
