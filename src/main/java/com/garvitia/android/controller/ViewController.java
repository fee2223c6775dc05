/*
 * Holds the hosting Activity, the screen's root view and its NavigationController. getView returns
 * whatever init built, so it is null until init runs. The lifecycle hooks do nothing by default,
 * so subclasses override only what they need.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.FrameLayout;

import custom.CfgIsdk;

/**
 * One SDK screen shown by a NavigationController. Subclasses build mView in init(); the hooks are
 * no-ops unless overridden, and a back press pops the screen.
 */
public abstract class ViewController {
    protected Activity mActivity;
    protected FrameLayout mView;
    protected NavigationController mNavigation;

    public ViewController(Activity activity) {
        this.mActivity = activity;
    }

    public abstract void init();

    public View getView() {
        return mView;
    }

    public void setNavigationController(NavigationController navigation) {
        this.mNavigation = navigation;
    }

    public void onPush() {
    }

    public void onPop() {
    }

    public void onPutFront() {
    }

    public void onPutBehind() {
    }

    /**
     * Returns true even when no NavigationController has been set, so the back press counts as
     * handled either way; mNavigation is only set through setNavigationController.
     */
    public boolean onBackPressed() {
        if (mNavigation != null) {
            mNavigation.popViewController();
        }
        return true;
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void hideKeyboard() {
        CfgIsdk.hideKeyboard(mActivity);
    }
}
