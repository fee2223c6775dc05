/*
 * Shows a full-screen menu opened through startActivity, which passes a message under the "extra"
 * key; onCreate only logs that message. Each menu button calls a static Garvitia method with this
 * activity as its argument: bind account, profile, customer service and events. The close button
 * goes back. No state is kept between clicks, so each click is independent.
 */
package custom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.garvitia.android.Garvitia;
import com.garvitia.android.R;
import com.garvitia.android.controller.NavigationController;

import java.util.ArrayList;

/**
 * Full-screen menu whose buttons each hand this activity to an Garvitia entry point.
 */
public class UserSettingActivity extends Activity {
    private ArrayList<NavigationController> mNavigatorList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CfgIsdk.LogCfgIsdk("k AlertActivity ");

        // requestWindowFeature has to come before setContentView. Unlike the login screen, this
        // setup has no try block, so an exception here ends onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_setting_ifun_cn);

        // findViewById results are used without null checks, so the layout must contain every one
        // of these ids or onCreate throws.
        findViewById(R.id.button_bind).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Garvitia.bindAccountStatic(UserSettingActivity.this);
                
            }
        });
        findViewById(R.id.button_profile).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Garvitia.openProfileStatic(UserSettingActivity.this);
                
            }
        });
        findViewById(R.id.button_cs).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Garvitia.openCSStatic(UserSettingActivity.this);
                
            }
        });

        findViewById(R.id.button_event).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                Garvitia.openEventStatic(UserSettingActivity.this);

            }
        });


        // The cast requires x_button to be an ImageButton in the layout; otherwise onCreate throws
        // ClassCastException.
        ImageButton x_button = (ImageButton) findViewById(R.id.x_button);
        x_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        CfgIsdk.LogCfgIsdk("UserSettingActivity onCreate");
        CfgIsdk.LogCfgIsdk("AlertActivity message " + getIntent().getStringExtra("extra"));
    }

    /**
     * Opens the menu in a new task from the caller's base context. message travels as the "extra"
     * string and may be null, in which case onCreate logs "null".
     */
    public static void startActivity(Activity act, String message) {

        CfgIsdk.LogCfgIsdk("UserSettingActivity startActivity");

        Intent intent = new Intent(act.getBaseContext(), UserSettingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra", message);
        act.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
