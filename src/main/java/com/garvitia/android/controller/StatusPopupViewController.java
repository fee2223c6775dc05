package com.garvitia.android.controller;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garvitia.android.R;
import com.garvitia.android.controller.listener.PopupViewListener;

/**
 * Message popup with one OK button. NavigationController.showStatusPopup hosts it, and
 * closeStatusPopup fires the callback.
 */
public class StatusPopupViewController extends ViewController
{
    private final String TAG = "Indo.SPVC";
    private String mPopupMessage;
    private PopupViewListener mCallback;

    public StatusPopupViewController(Activity activity)
    {
        super(activity);
    }

    /**
     * Must be called before init(), which copies the message into the view once.
     */
    public void setPopupMessage(String popupMessage)
    {
        mPopupMessage = popupMessage;
    }

    public void setCallback(PopupViewListener callback) { mCallback = callback; }

    public PopupViewListener getCallback() { return mCallback; }

    @Override
    public void init()
    {
        mView = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.status_popup_layout, null);

        TextView popupText = (TextView) mView.findViewById(R.id.popup_text);
        popupText.setText(mPopupMessage);

        mView.findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as a back press: closeStatusPopup (which fires the callback), then
                // dismissView when the navigation holds no screen, as with Garvitia.showStatusPopup,
                // so no empty overlay is left catching touches and back presses.
                mNavigation.onBackPressed();
            }
        });

        // Consumes background taps so they do not reach the screen behind the popup.
        mView.findViewById(R.id.backgroundStatusPopup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //do nothing
            }
        });

        resize();
    }

    /**
     * Same height rule as the bind popup: popup_preferred_frame_height, at most the screen height
     * minus two fab_margin values.
     */
    private void resize() {
        DisplayMetrics displayMetrics = mActivity.getResources().getDisplayMetrics();
        FrameLayout mFrameContainer = (FrameLayout) mView.findViewById(R.id.popup_frame);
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
