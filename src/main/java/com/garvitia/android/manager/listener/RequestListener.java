/*
 * Declares a single callback that receives an integer code and a message text.
 */
package com.garvitia.android.manager.listener;

public interface RequestListener {
    void onRequestComplete(int code, String message);
}
