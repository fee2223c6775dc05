/*
 * Stand-in for the Facebook SDK's result callback: exactly one of the three methods is called per
 * result.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
