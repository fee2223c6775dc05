package com.garvitia.android.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Full-screen container for the SDK's overlays. It takes every touch that reaches it, so the game
 * underneath gets none while an SDK screen is up.
 */
public class ActionFrameLayout extends FrameLayout {
    public ActionFrameLayout(Context context) {
        this(context, null);
    }

    public ActionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
