/*
 * Shows a bind-account prompt as a full-screen overlay. The text given to setPopupMessage() is
 * copied into the view when init() runs, so it must be set before that. Close and bind-later both
 * close the prompt through the navigation, while bind-now starts binding through
 * Garvitia.getInstance() and leaves the prompt open. resize() caps the frame to the screen height
 * and runs again on configuration changes.
 */
package com.garvitia.android.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.controller.listener.PopupViewListener;

public class StatusPopupBindViewController extends ViewController
{
    private final String TAG = "Indo.SPVC";
    private String mPopupMessage;
    private PopupViewListener mCallback;

    public StatusPopupBindViewController(Activity activity)
    {
        super(activity);
    }

    public void setPopupMessage(String popupMessage)
    {
        mPopupMessage = popupMessage;
    }

    public void setCallback(PopupViewListener callback) { mCallback = callback; }

    public PopupViewListener getCallback() { return mCallback; }

    @Override
    public void init()
    {
        int resID = R.layout.popup_bind_warning_layout;
        if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            resID = R.layout.popup_bind_warning_layoutp;
        }
        resID = R.layout.popup_bind_warning_layout_ifuncn;

        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(resID, null);

        // The message is read once here; calling setPopupMessage() after init() does not change
        // the text shown.
        TextView popupText = (TextView) mView.findViewById(R.id.popup_text);
        popupText.setText(mPopupMessage);

        ImageButton closeBtn = (ImageButton) mView.findViewById(R.id.x_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigation.closeStatusPopupBind();
            }
        });

        ImageButton bindLaterBtn = (ImageButton) mView.findViewById(R.id.bind_later_button);
        // Bind-later behaves exactly like the close button.
        bindLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mNavigation.closeStatusPopupBind();
            }
        });

        ImageButton bindNowBtn = (ImageButton) mView.findViewById(R.id.bind_now_button);
        bindNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Binding starts without closing the prompt; the prompt stays until it is closed
                // elsewhere.
                Garvitia.getInstance(mActivity).bindAccount( mActivity );
            }
        });

        // The empty listener makes the background consume taps, so they do not reach the views
        // behind the prompt.
        mView.findViewById(R.id.backgroundPopupBind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });

        resize();
    }

    /**
     * Uses the same cap as the profile screen: the preferred popup height, or the screen height
     * minus two fab_margin insets if smaller. Unlike the profile version it has no catch, so a
     * missing popup_frame throws.
     */
    private void resize() {
        DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
        FrameLayout mFrameContainer = (FrameLayout)mView.findViewById(R.id.popup_frame);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mFrameContainer.getLayoutParams();

        int vHeight = Math.round(mActivity.getResources().getDimension(R.dimen.popup_preferred_frame_height));
        int tHeight = displayMetrics.heightPixels - 2 * Math.round(mActivity.getResources().getDimension(R.dimen.fab_margin));

        if (vHeight > tHeight) {
            params.height = tHeight;
        }
        else {
            params.height = vHeight;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfiguration) {

        super.onConfigurationChanged(newConfiguration);
        resize();
    }
}
