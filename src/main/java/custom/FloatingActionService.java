/*
 * Shows a floating button in a system overlay window and toggles a menu overlay when the button is
 * tapped. showFloatingAction_service records the start flag and starts the service. onStartCommand
 * adds the button once, at the place ActionManager.placeFloating gives, and taps open or close the
 * menu. A null view field means that view is not on screen.
 */
package custom;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.garvitia.android.R;
import com.garvitia.android.controller.ActionManager;

/**
 * The floating button as a system overlay, used only with CfgIsdk.f_floating_service (needs
 * SYSTEM_ALERT_WINDOW). Same button, place and menu as ActionManager; the targets are opened with
 * the service's context. onDestroy removes the overlay.
 */
public class FloatingActionService extends Service {
    /**
     * Set on the first start attempt; stays null if the service is destroyed before that, which
     * removeView checks for.
     */
    private WindowManager mWindowManager;
    private View mButtonView;
    /**
     * Non-null only while the menu overlay is shown; the button's click reads it to choose between
     * open and close.
     */
    private View mMenuView;

    /**
     * Safe from any thread: it only stores st88art = "true" (CfgIsdk.resumeFloatingAction restarts
     * the service only then) and starts the service.
     */
    public static void showFloatingAction_service(Activity activity) {
        // A null activity returns before the flag is stored, so nothing is recorded or started.
        if (activity == null) {
            return;
        }
        CfgIsdk.setget_preference_str(String.valueOf(true), activity, CfgIsdk.set_id, CfgIsdk.strk_activity_start);
        try {
            // A refused start is logged, not thrown, so callers never see the failure.
            activity.startService(new Intent(activity, FloatingActionService.class));
        } catch (Exception e) {
            // started while the app is in the background; the next onResume tries again
            CfgIsdk.LogCfgIsdk("FloatingActionService start " + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, not bound; returning null refuses binding.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Repeated starts reach here too; the null check keeps a second button from being added.
        if (mButtonView == null) {
            try {
                mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                mButtonView = LayoutInflater.from(this).inflate(R.layout.floating_action_button_layout, null);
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
                int size = getResources().getDimensionPixelSize(R.dimen.action_button_size);
                // placeFloating gives the button's x and y in slots 0 and 1; openMenu uses slots 2
                // and 3 for the menu.
                int[] place = ActionManager.placeFloating(this, getResources().getConfiguration(), null);
                mWindowManager.addView(mButtonView, overlayParams(size, size, place[0], place[1]));
            } catch (Exception e) {
                // no overlay permission
                CfgIsdk.LogCfgIsdk("FloatingActionService show " + e);
                // Clearing the view lets a later start try again, and stopSelf ends a service that
                // has nothing to show.
                mButtonView = null;
                stopSelf();
            }
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated until something
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The menu goes first, then the button; both go through removeView, so either may already
        // be null.
        closeMenu();
        removeView(mButtonView);
        mButtonView = null;
        super.onDestroy();
    }

    private void openMenu() {
        mMenuView = LayoutInflater.from(this).inflate(R.layout.floating_action_menu_layout, null);
        // The Runnable lets a menu entry close the menu after it acts.
        ActionManager.bindMenu(mMenuView, this, new Runnable() {
            @Override
            public void run() {
                closeMenu();
            }
        });
        int[] place = ActionManager.placeFloating(this, getResources().getConfiguration(), mMenuView);
        try {
            mWindowManager.addView(mMenuView, overlayParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, place[2], place[3]));
        } catch (Exception e) {
            CfgIsdk.LogCfgIsdk("FloatingActionService menu " + e);
            // On failure the field is cleared, so the next tap tries to open the menu again rather
            // than close it.
            mMenuView = null;
        }
    }

    private void closeMenu() {
        removeView(mMenuView);
        mMenuView = null;
    }

    private void removeView(View view) {
        // The null checks make closeMenu and onDestroy harmless when a view was never added or the
        // manager was never set.
        if (view != null && mWindowManager != null) {
            try {
                mWindowManager.removeView(view);
            } catch (Exception e) {
                CfgIsdk.LogCfgIsdk("FloatingActionService remove " + e);
            }
        }
    }

    private static WindowManager.LayoutParams overlayParams(int width, int height, int x, int y) {
        // TYPE_APPLICATION_OVERLAY is used from Android 8.0 on, where TYPE_PHONE is no longer
        // allowed for app overlays; TYPE_PHONE is used before that.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE keeps key input, such as back, going to the window underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
        return params;
    }
}
