/*
 * Shows a full-screen, title-less popup holding one text message and a close button. The static
 * startActivity launches it in a new task with the message under the "extra" key, and onCreate
 * reads that key back into the popup text. The close button behaves like the back key, which
 * finishes the screen.
 */
package custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garvitia.android.R;
import com.garvitia.android.controller.NavigationController;

import java.util.ArrayList;

public class AlertActivity extends Activity {

    private ArrayList<NavigationController> mNavigatorList = new ArrayList<NavigationController>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CfgIsdk.LogCfgIsdk("k AlertActivity ");
        // requestWindowFeature must run before setContentView, or Android throws when the window
        // feature is requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        int orientation = getResources().getConfiguration().orientation;
        int layout = R.layout.activity_alert;
        // Portrait picks activity_alertp; landscape and any other orientation value keep
        // activity_alert.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layout = R.layout.activity_alertp;
        }
        setContentView(layout);
        ImageButton btn_close = (ImageButton) findViewById(R.id.x_button);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Intent intent = getIntent();
        // The key must match the one startActivity writes; if it is absent, getStringExtra returns
        // null and the TextView shows empty text.
        String message = intent.getStringExtra("extra");
        CfgIsdk.LogCfgIsdk("AlertActivity message "+message);
        TextView text_popup = (TextView) findViewById(R.id.popup_text);
        text_popup.setText(message);
    }

    public static void startActivity(Activity activity, String message) {
        // A null or empty message launches nothing, so the popup never opens blank through this
        // method.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Context context = activity.getBaseContext();
        Intent intent = new Intent(context, AlertActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra", message);
        activity.startActivity(intent);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
