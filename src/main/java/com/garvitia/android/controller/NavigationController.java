/*
 * Manages a stack of screens drawn into one overlay layered on the host activity's root view, and
 * adds further full-size overlays for a status popup, a bind popup and a loading indicator. Only
 * the top screen's view is attached at any time: push detaches the previous top and pop reattaches
 * the one below. A single field, mStatusPopupView, holds both kinds of popup, so at most one popup
 * shows at once. dismissView removes the screen overlay and unregisters this controller from
 * Garvitia. The activity must already have a content view with at least one child, since every
 * overlay is added to that first child.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.controller.listener.PopupViewListener;

import custom.CfgIsdk;

import java.util.Stack;

public class NavigationController {
    private Activity mActivity;
    private Stack<ViewController> mStack;
    private ActionFrameLayout mActionRootView;
    /**
     * Same object as the stack's top while the stack is non-empty; the back key and
     * onActivityResult go to it.
     */
    private ViewController mTopViewController;
    /**
     * Shared by the plain and the bind popup; non-null means a popup is showing and new popup
     * requests are refused.
     */
    private ActionFrameLayout mStatusPopupView;
    private StatusPopupViewController mStatusPopupViewController;

    private ActionFrameLayout mLoadingView;
    private StatusPopupBindViewController mStatusPopupBindViewController;

    /**
     *
     * Construction
     * **********************************************************************************************/
    public NavigationController(Activity activity) {
        this.mActivity = activity;
        this.mStack = new Stack<>();
        // Runs in the constructor, so it must be built after the activity's setContentView, or
        // getChildAt(0) returns null.
        this.init();
    }

    /**
     *
     * Method
     * **********************************************************************************************/
    private void init() {
        mActionRootView = new ActionFrameLayout(mActivity);
        mActionRootView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ViewGroup contentView = mActivity.findViewById(android.R.id.content);
        ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
        rootView.addView(mActionRootView);
    }

    /**
     * Detaches the current top view and calls onPutBehind before pushing the new screen. The new
     * screen gets its navigation controller and its view is attached before onPush and onPutFront,
     * so both callbacks can use mNavigation and a live view.
     */
    public void pushViewController(ViewController viewController) {
        if (mTopViewController != null) {
            mActionRootView.removeView(mTopViewController.getView());
            mTopViewController.onPutBehind();
        }
        mStack.push(viewController);
        viewController.setNavigationController(this);
        mTopViewController = viewController;
        mActionRootView.addView(viewController.getView());
        viewController.onPush();
        viewController.onPutFront();
    }

    /**
     * Popping with an empty stack, or popping the last screen, dismisses the whole overlay.
     * Otherwise the screen below gets onPutFront and its view is reattached. The popped screen
     * loses its navigation controller only at the end, after onPop has run.
     */
    public void popViewController() {
        if (mStack.empty()) {
            dismissView();
            return;
        }
        ViewController topViewController = mStack.pop();
        mActionRootView.removeView(topViewController.getView());
        topViewController.onPop();
        if (mStack.empty()) {
            dismissView();
        } else {
            ViewController viewController = mStack.peek();
            viewController.onPutFront();
            mTopViewController = viewController;
            mActionRootView.addView(mTopViewController.getView());
        }
        topViewController.setNavigationController(null);
    }



    // Status popup
    public boolean showStatusPopup(String message, PopupViewListener listener) {
        // Any loading overlay is removed first, so a popup always replaces the spinner.
        closeLoading();
        if (mStatusPopupView != null) {
            // With a popup already showing, this returns false and the message and its listener
            // are discarded.
            return false;
        }
        mStatusPopupView = new ActionFrameLayout(mActivity, null);
        mStatusPopupView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mStatusPopupViewController = new StatusPopupViewController(mActivity);
        mStatusPopupViewController.setPopupMessage(message);
        mStatusPopupViewController.setCallback(listener);
        mStatusPopupViewController.setNavigationController(this);
        mStatusPopupViewController.init();
        mStatusPopupView.addView(mStatusPopupViewController.getView());
        ViewGroup contentView = mActivity.findViewById(android.R.id.content);
        ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
        // Added as a sibling after mActionRootView, so it draws on top of the screen stack.
        rootView.addView(mStatusPopupView);
        return true;
    }

    public void closeStatusPopup() {
        if (mStatusPopupView != null) {
            ViewGroup contentView = mActivity.findViewById(android.R.id.content);
            ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
            rootView.removeView(mStatusPopupView);
            // The listener runs after the popup view has been removed, so it can open another
            // popup.
            if (mStatusPopupViewController.getCallback() != null) {
                mStatusPopupViewController.getCallback().onCallback();
            }
            mStatusPopupView = null;
            mStatusPopupViewController = null;
        }
    }

    /**
     * Same flow as showStatusPopup but builds a bind popup; it shares mStatusPopupView, so it is
     * refused while a plain popup is showing and vice versa.
     */
    public boolean showStatusPopupBind(String message, PopupViewListener listener) {
        closeLoading();
        if(CfgIsdk.f_login_activity) {CfgIsdk.LogCfgIsdk("A77yd NavigationController   mStatusPopupView  ");}
        if (mStatusPopupView != null) {
            return false;
        }
        if(CfgIsdk.f_login_activity) {CfgIsdk.LogCfgIsdk("A77yd NavigationController   mStatusPopupView Pass  ");}
        mStatusPopupView = new ActionFrameLayout(mActivity, null);
        mStatusPopupView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mStatusPopupBindViewController = new StatusPopupBindViewController(mActivity);
        mStatusPopupBindViewController.setPopupMessage(message);
        mStatusPopupBindViewController.setCallback(listener);
        mStatusPopupBindViewController.setNavigationController(this);
        mStatusPopupBindViewController.init();
        mStatusPopupView.addView(mStatusPopupBindViewController.getView());
        ViewGroup contentView = mActivity.findViewById(android.R.id.content);
        ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
        rootView.addView(mStatusPopupView);
        return true;
    }

    public void closeStatusPopupBind() {
        if (mStatusPopupView != null) {
            ViewGroup contentView = mActivity.findViewById(android.R.id.content);
            ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
            rootView.removeView(mStatusPopupView);
            // For the insecure-account login this callback dismisses the stack and reports the
            // account, so closing the bind popup completes the login.
            if (mStatusPopupBindViewController.getCallback() != null) {
                mStatusPopupBindViewController.getCallback().onCallback();
            }
            mStatusPopupView = null;
            mStatusPopupBindViewController = null;
        }
    }

    public void showLoading() {
        // Calling this again while the overlay is up does nothing, so at most one loading view
        // exists.
        if (mLoadingView == null) {
            mLoadingView = new ActionFrameLayout(mActivity, null);
            mLoadingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

            FrameLayout content = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.loading_layout, null);
            mLoadingView.addView(content);

            ViewGroup contentView = mActivity.findViewById(android.R.id.content);
            ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
            rootView.addView(mLoadingView);
        }
    }

    public void closeLoading() {
        if (mLoadingView != null) {
            ViewGroup contentView = mActivity.findViewById(android.R.id.content);
            ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
            rootView.removeView(mLoadingView);
            mLoadingView = null;
        }
    }

    /**
     * The stack is not cleared; only the overlay is removed from the window and this controller is
     * removed from Garvitia.
     */
    public void dismissView() {
        ViewGroup contentView = mActivity.findViewById(android.R.id.content);
        ViewGroup rootView = (ViewGroup) contentView.getChildAt(0);
        rootView.removeView(mActionRootView);

        Garvitia.getInstance(mActivity).removeNavigationController(this);
    }

    /**
     * Returns true when the back press was consumed. A visible loading overlay blocks the back
     * key. With a popup showing, the bind one is closed if it exists, otherwise the plain one; the
     * whole overlay is also dismissed when the stack is already empty. Otherwise the top screen
     * decides.
     */
    public boolean onBackPressed() {
        if (mLoadingView != null) {
            return true;
        }
        if (mStatusPopupView != null) {
            if (mStatusPopupBindViewController != null) closeStatusPopupBind(); else closeStatusPopup();
            if (mStack.empty()) {
                dismissView();
            }
            return true;
        }
        if (mTopViewController != null) {
            return mTopViewController.onBackPressed();
        }
        return true;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Each stacked screen is notified, including those whose views are detached, so hidden
        // screens also adapt before they return to the front.
        for (ViewController viewController : mStack) {
            viewController.onConfigurationChanged(newConfig);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the top screen receives activity results.
        if (mTopViewController != null) {
            mTopViewController.onActivityResult(requestCode, resultCode, data);
        }
    }


}
