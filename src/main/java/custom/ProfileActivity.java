/*
 * Opens full-screen, builds the profile view controller, hands it this activity as its exit
 * handler and pushes it onto a navigation stack. When the controller asks to exit, onExitActivity
 * posts a back press, which finishes the activity; the other exit hooks do nothing.
 */
package custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.garvitia.android.R;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.ProfileViewController;

/**
 * Hosts the profile screen in a NavigationController; its X button closes this activity.
 */
public class ProfileActivity extends Activity implements InterfaceExit {
    /**
     * Set only in onCreate; stays null if building the screen fails before it is created.
     */
    NavigationController nav;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CfgIsdk.LogCfgIsdk("A77yd onCreate ProfileActivity");
        // If building the screen fails, the activity is closed rather than left empty.
        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_login);
            nav = new NavigationController(this);
            ProfileViewController profile = new ProfileViewController(this);
            // Wired before init, so the controller can already ask to exit during setup.
            profile.InterfaceExit_ = this;
            profile.init();
            nav.pushViewController(profile);
        } catch (Exception e) {
            // onBackPressed is not overridden here, so Activity's default behaviour finishes the
            // activity.
            onBackPressed();
        }
    }

    /**
     * Only the context is used. garvitia_bean is not read.
     */
    public static void startActivity(Context context, BoilerplateMain garvitia_bean) {
        Intent intent = new Intent(context, ProfileActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity, such as the application,
        // start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreateExit() {

    }

    @Override
    public void onExitActivity() {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    onBackPressed();
                } catch (Exception e) {
                }
            }
        };
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one; posting defers the back press until the current callback returns.
        Handler myHandler = new Handler();
        myHandler.post(runnable);
    }

    @Override
    public void activityClose() {
    }

    @Override
    public void onBackPressedReset() {
    }
}
