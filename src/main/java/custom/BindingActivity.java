/*
 * Hosts the binding flow: onCreate pushes a ChooseBindAccountViewController onto a
 * NavigationController, and the controller reports back through the listener and InterfaceExit
 * methods here. onAuthenticated forwards the result, then onExitActivity posts a back press so the
 * screen finishes after the current callback returns. The topup, exit-create, close and reset
 * callbacks do nothing.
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

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.controller.ChooseBindAccountViewController;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.model.Account;
import com.garvitia.android.model.Payment;

/**
 * Hosts the account-binding screen in a NavigationController. Authentication and activity results
 * are relayed to Garvitia.InterfaceActivityRemote_.
 */
public class BindingActivity extends Activity implements AuthenticationListener, TopupListener, InterfaceExit {
    /**
     * Stays null if onCreate failed before the NavigationController was built, which is why
     * onActivityResult checks it.
     */
    NavigationController nav;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CfgIsdk.LogCfgIsdk("A77yd onCreate LoginActivity");
        // Any failure while setting up the window or the first controller backs out of the
        // activity rather than leaving an empty screen.
        try {
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_login);
            nav = new NavigationController(this);
            ChooseBindAccountViewController login = new ChooseBindAccountViewController(this);
            // The controller gets this activity as its exit listener before init() and the push
            // run.
            login.InterfaceExit_ = this;
            login.init();
            nav.pushViewController(login);
        } catch (Exception e) {
            onBackPressed();
        }
    }

    /**
     * Only the context is used. garvitia_bean is not read.
     */
    public static void startActivity(Context context, BoilerplateMain garvitia_bean) {
        Intent intent = new Intent(context, BindingActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context, which Android
        // otherwise rejects.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onAuthenticated(int code, Account account) {
        CfgIsdk.LogCfgIsdk("A77yd onAuthenticated BN LoginActivity " + Garvitia.InterfaceActivityRemote_);

        // Garvitia.InterfaceActivityRemote_ must already be set; if it is null this line throws
        // and onExitActivity is never reached.
        Garvitia.InterfaceActivityRemote_.onAuthenticatedSdk(code, account);

        onExitActivity();
    }

    @Override
    public void onTopupComplete(int code, Payment payment) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CfgIsdk.LogCfgIsdk("A77yd onActivityResult LoginActivity " + requestCode + " xresultCode " + resultCode);
        // A failure closing the loading view is swallowed so the result still reaches the remote
        // listener below.
        try {
            if (nav != null) {
                nav.closeLoading();
            }
        } catch (Exception e) {
        }
        Garvitia.InterfaceActivityRemote_.onActivityResultSdk(requestCode, resultCode, data);
    }

    @Override
    public void onCreateExit() {

    }

    @Override
    public void onExitActivity() {
        // The runnable runs once, when it is taken from this thread's queue. Its exceptions are
        // swallowed.
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    onBackPressed();
                } catch (Exception e) {
                }
            }
        };
        // A Handler built with no arguments uses the calling thread's Looper, so this must be
        // called on a thread that has one, such as the main thread.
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
