/*
 * Hosts the login flow in a full-screen activity. onCreate builds a NavigationController and
 * pushes a GarvitiaLoginChannelViewController onto it, with this activity set as the view's exit
 * handler and authentication listener. A reported login is handed to
 * Garvitia.InterfaceActivityRemote_, and then the activity closes itself through a posted back
 * press. Activity results go to the same remote object after any loading indicator is closed. The
 * static Garvitia.isFreshPermission flag is used up by each creation.
 */
package custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.controller.GarvitiaLoginChannelViewController;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.listener.AuthenticationListener;
import com.garvitia.android.controller.listener.TopupListener;
import com.garvitia.android.model.Account;
import com.garvitia.android.model.Payment;

public class LoginActivity extends Activity implements AuthenticationListener, TopupListener, InterfaceExit {
    NavigationController nav;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CfgIsdk.LogCfgIsdk("A77yd onCreate LoginActivity");

        try {
            // requestWindowFeature must come before setContentView or the platform throws. Any
            // failure in this block goes to the catch, which leaves the screen through
            // onBackPressed.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_login);


            nav = new NavigationController(this);
            GarvitiaLoginChannelViewController view = new GarvitiaLoginChannelViewController(this);
            view.InterfaceExit_ = this;
            // The flag is copied and then reset, so only the first login screen built after it is
            // set sees true; later screens see false until it is set again.
            view.isFreshPermission = Garvitia.isFreshPermission;
            Garvitia.isFreshPermission = false;
            view.setAuthenticationListener(LoginActivity.this);
            view.init();
            nav.pushViewController(view);
        } catch (Exception e) {
            onBackPressed();
        }
    }

    /**
     * Opens this screen in a new task from the caller's base context, with no extras.
     */
    public static void startActivity(Activity act, BoilerplateMain boilerplate_) {
        Intent intent = new Intent(act.getBaseContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(intent);
    }

    @Override
    public void onAuthenticated(int code, Account account) {
        CfgIsdk.LogCfgIsdk("A77yd onAuthenticated BN LoginActivity " + Garvitia.InterfaceActivityRemote_);
        // Garvitia.InterfaceActivityRemote_ must be set before login completes, or this throws
        // before the screen closes.
        Garvitia.InterfaceActivityRemote_.onAuthenticatedSdk(code, account);
        onExitActivity();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        CfgIsdk.LogCfgIsdk("A77yd onActivityResult LoginActivity " + requestCode + " xresultCode " + resultCode);
        
        try{
            if (nav != null) {
                // Closing the loading indicator is best-effort. nav is null if onCreate failed
                // before building it, and any exception is ignored so that the result below is
                // still forwarded.
                nav.closeLoading();
            }
        }catch(Exception e){

        }
        // Every result is forwarded, whatever its request code.
        Garvitia.InterfaceActivityRemote_.onActivityResultSdk(requestCode, resultCode, intent);
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onExitActivity() {
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    LoginActivity.this.onBackPressed();
                } catch (Exception e) {
                }
            }
        };
        // onBackPressed runs once, when the posted copy runs; its exceptions are swallowed.
        Handler handler = new Handler();
        handler.post(runnable);
    }

    /**
     * The remaining listener and exit callbacks have empty bodies; only onAuthenticated and
     * onExitActivity act.
     */
    @Override
    public void onBackPressedReset() {
    }

    @Override
    public void onTopupComplete(int code, Payment payment) {
    }

    @Override
    public void onCreateExit() {

    }

    @Override
    public void activityClose() {

    }

}
