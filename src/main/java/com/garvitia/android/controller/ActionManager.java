package com.garvitia.android.controller;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.common.ILog;

import custom.CfgIsdk;

/**
 * The floating button over the game's activity, used while CfgIsdk.f_floating_service is false
 * (FloatingActionService shows the same button as a system overlay otherwise). init() only keeps
 * the activity; show() adds the button to the activity's content view. A tap opens a small menu
 * beside it with the user-setting targets: bind, profile, customer service and event.
 *
 * Position: prefs floating_x2112 / floating_y32112 (config floating_x / floating_y, stored by
 * Garvitia.config_ui) are percentages, 0 to 100, of the room the button has in the window: x 0 is
 * the left edge and 100 the right edge, y 0 the top and 100 the bottom, always fab_margin inside.
 * Percentages keep one server value right on every screen size and in both orientations. Values
 * outside 0..100 are clamped; an empty or non-numeric value counts as 0, so without a config the
 * button sits in the top-left corner.
 */
public class ActionManager {
    private static final String TAG = "ActionManager";

    private Activity mActivity;
    private View mButtonView;
    private View mMenuView;

    public ActionManager() {
    }

    public void init(Activity aActivity) {
        mActivity = aActivity;
    }

    /**
     * Adds the button once; a second call while it is shown does nothing.
     */
    public void show() {
        if (mActivity == null || mButtonView != null) {
            return;
        }
        ViewGroup contentView = mActivity.findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }
        ILog.d(TAG, "show");
        mButtonView = LayoutInflater.from(mActivity).inflate(R.layout.floating_action_button_layout, contentView, false);
        mButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMenuView != null) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });
        contentView.addView(mButtonView);
        place(mActivity.getResources().getConfiguration());
    }

    public void onDestroy() {
        ILog.d(TAG, "onDestroy");
        closeMenu();
        removeView(mButtonView);
        mButtonView = null;
    }

    /**
     * Only an open menu takes the press: it closes, and true is returned.
     */
    public boolean onBackPressed() {
        if (mMenuView != null) {
            closeMenu();
            return true;
        }
        return false;
    }

    public void onConfigurationChanged(Configuration aConfig) {
        if (mButtonView == null) {
            return;
        }
        place(aConfig);
    }

    private void openMenu() {
        ViewGroup contentView = mActivity.findViewById(android.R.id.content);
        if (contentView == null) {
            return;
        }
        mMenuView = LayoutInflater.from(mActivity).inflate(R.layout.floating_action_menu_layout, contentView, false);
        bindMenu(mMenuView, mActivity, new Runnable() {
            @Override
            public void run() {
                closeMenu();
            }
        });
        contentView.addView(mMenuView);
        place(mActivity.getResources().getConfiguration());
    }

    private void closeMenu() {
        removeView(mMenuView);
        mMenuView = null;
    }

    private void place(Configuration aConfig) {
        int[] place = placeFloating(mActivity, aConfig, mMenuView);
        int size = mActivity.getResources().getDimensionPixelSize(R.dimen.action_button_size);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
        buttonParams.leftMargin = place[0];
        buttonParams.topMargin = place[1];
        mButtonView.setLayoutParams(buttonParams);
        if (mMenuView != null) {
            FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
            menuParams.leftMargin = place[2];
            menuParams.topMargin = place[3];
            mMenuView.setLayoutParams(menuParams);
        }
    }

    private static void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Pixels from the window's top-left corner: {buttonLeft, buttonTop, menuLeft, menuTop} for a
     * window the size of aConfig (see the class comment for the prefs). The menu goes i_costume_gap
     * dp beside the button, on the side with more room, vertically centred on it and kept inside
     * the window; its entries are 0 when menu is null. Shared with FloatingActionService.
     */
    public static int[] placeFloating(Context ctx, Configuration aConfig, View menu) {
        Resources res = ctx.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        int width = aConfig.screenWidthDp > 0 ? Math.round(aConfig.screenWidthDp * metrics.density) : metrics.widthPixels;
        int height = aConfig.screenHeightDp > 0 ? Math.round(aConfig.screenHeightDp * metrics.density) : metrics.heightPixels;
        int size = res.getDimensionPixelSize(R.dimen.action_button_size);
        int margin = res.getDimensionPixelSize(R.dimen.fab_margin);

        float x = percent(ctx, CfgIsdk.strk_floating_x, CfgIsdk.int_left_limit);
        float y = percent(ctx, CfgIsdk.strk_floating_y, 0);
        int left = margin + Math.round(Math.max(0, width - size - 2 * margin) * x / 100f);
        int top = margin + Math.round(Math.max(0, height - size - 2 * margin) * y / 100f);

        int[] place = {left, top, 0, 0};
        if (menu != null) {
            menu.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int menuWidth = menu.getMeasuredWidth();
            int menuHeight = menu.getMeasuredHeight();
            int gap = Math.round(CfgIsdk.i_costume_gap * metrics.density);
            boolean toTheRight = left + size / 2 <= width / 2;
            int menuLeft = toTheRight ? left + size + gap : left - gap - menuWidth;
            int menuTop = top + (size - menuHeight) / 2;
            place[2] = Math.max(0, Math.min(menuLeft, width - menuWidth));
            place[3] = Math.max(0, Math.min(menuTop, height - menuHeight));
        }
        return place;
    }

    private static float percent(Context ctx, String key, float min) {
        String value = CfgIsdk.setget_preference_str("", ctx, CfgIsdk.get_id, key);
        try {
            float number = Float.parseFloat(value.trim());
            if (Float.isNaN(number)) {
                return min;
            }
            return Math.max(min, Math.min(100f, number));
        } catch (Exception e) {
            return min;
        }
    }

    /**
     * Wires the four buttons of a floating_action_menu_layout: each runs onPick (which closes the
     * menu) and then opens its target with ctx. Shared with FloatingActionService.
     */
    public static void bindMenu(View menu, final Context ctx, final Runnable onPick) {
        menu.findViewById(R.id.floating_button_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPick.run();
                Garvitia.bindAccountStatic(ctx);
            }
        });
        menu.findViewById(R.id.floating_button_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPick.run();
                Garvitia.openProfileStatic(ctx);
            }
        });
        menu.findViewById(R.id.floating_button_cs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPick.run();
                Garvitia.openCSStatic(ctx);
            }
        });
        menu.findViewById(R.id.floating_button_event).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onPick.run();
                Garvitia.openEventStatic(ctx);
            }
        });
    }
}
