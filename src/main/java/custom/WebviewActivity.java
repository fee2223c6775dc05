/*
 * Shows a full-screen, title-less web page in the activity_login layout, through a
 * NavigationController that holds a WebViewViewController. The page defaults to the v2.3/url/cs/
 * endpoint followed by the game id, but a non-empty "url" intent extra, which startActivity fills
 * from bp.url_api, replaces it. The controller reports back through InterfaceExit, and
 * onExitActivity closes the screen by posting onBackPressed.
 */
package custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.garvitia.android.R;
import com.garvitia.android.common.StringResourceReader;
import com.garvitia.android.controller.NavigationController;
import com.garvitia.android.controller.WebViewViewController;

public class WebviewActivity extends Activity implements InterfaceExit {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (CfgIsdk.f_landscape_only) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }

            // requestWindowFeature must run before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_login);

            CfgIsdk.LogCfgIsdk(" onCreate  WebviewActivity ");

            final NavigationController navigationController = new NavigationController(this);
            WebViewViewController webViewViewController = new WebViewViewController(this);
            // Registering this activity lets the controller call onExitActivity to close the
            // screen.
            webViewViewController.InterfaceExit_ = WebviewActivity.this;

            String url = CfgIsdk.strApiMaker("v2.3/url/cs/") + StringResourceReader.getGameId(this);

            try {
                String UrlIntent = getIntent().getStringExtra("url");

                if (!TextUtils.isEmpty(UrlIntent)) {
                    url = UrlIntent;
                }
            } catch (Exception e) {

            }

            webViewViewController.setUrl(url);
            webViewViewController.init();

            navigationController.pushViewController(webViewViewController);
        } catch (Exception e) {
            // Any setup failure closes the activity rather than leaving an empty screen.
            onBackPressed();
        }
    }

    public static void startActivity(Context mContext, BoilerplateMain bp) {
        // A null bp becomes an empty BoilerplateMain, so url_api may be null, and onCreate then
        // keeps its default URL.
        if (bp == null) bp = new BoilerplateMain();
        Intent intent = new Intent(mContext, WebviewActivity.class);
        // FLAG_ACTIVITY_NEW_TASK allows starting from a Context that is not an Activity, such as
        // the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("url", bp.url_api);
        mContext.startActivity(intent);
    }

    @Override
    public void activityClose() {

    }

    @Override
    public void onCreateExit() {

    }

    @Override
    public void onExitActivity() {
        Runnable rh = new Runnable() {
            @Override
            public void run() {
                try {
                    onBackPressed();
                } catch (Exception e) {

                }
            }
        };

        // Posting defers onBackPressed to a later pass of the looper, so the controller's current
        // call finishes first; Handler() binds to the calling thread's looper.
        new Handler().post(rh);
    }

    @Override
    public void onBackPressedReset() {

    }
}
