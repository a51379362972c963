/*
 * Base screen for the app. onCreate removes the title bar and applies WindowHelper's window setup.
 * menuClickListener maps the four menu ids to ShakeAcitivity, LbEqActivity, MainActivity and
 * LampActivity. It ignores a tap on the screen already shown. openActivity starts the target and
 * finishes every screen except MainActivity, so MainActivity stays under the others. The back key
 * is handled by two flags. backToHome needs a second press within 2000 ms to go to the launcher,
 * and backToMain returns to MainActivity.
 */
package com.velmelix.hivi.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.velmelix.hivi.R;
import com.velmelix.hivi.activity.LampActivity;
import com.velmelix.hivi.activity.LbEqActivity;
import com.velmelix.hivi.activity.MainActivity;
import com.velmelix.hivi.activity.ShakeAcitivity;
import com.velmelix.hivi.util.WindowHelper;
import app.compat.CompatHelper;

/**
 * With both backToHome and backToMain false, the back key is still consumed and does nothing.
 */
public class BaseActivity extends AppCompatActivity {
    protected ImageView homeMenu;
    protected ImageView eqMenu;
    protected ImageView btMenu;
    protected ImageView lampMenu;
    protected boolean backToHome=false;
    protected boolean backToMain=false;
    /**
     * Starts at 0, so the first back press is always more than 2000 ms later and shows the tip.
     */
    private long lastBackTime;
    /**
     * If non-null at onDestroy, perform() is called once and the reference is cleared, so a later
     * destroy does not run it again.
     */
    private CompatHelper taskHandle;

    /**
     * The current screen is compared by simple class name, so only an activity named MainActivity
     * survives the navigation.
     */
    public void openActivity(Intent intent) {
        this.startActivity(intent);
        intent.getComponent().getClassName().substring(intent.getComponent().getClassName().lastIndexOf('.') + 1, intent.getComponent().getClassName().length());
        if (!this.getClass().getSimpleName().equals("MainActivity")) {
            this.finish();
        }

    }

    /**
     * Each case returns early when the current simple name matches the target, so the same screen
     * is not stacked again; an id outside the four leaves intent null and opens nothing.
     */
    protected View.OnClickListener menuClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            Intent intent = null;
            switch (view.getId()) {
                case R.id.bt_menu:
                    if (BaseActivity.this.getClass().getSimpleName().equals("ShakeAcitivity")) {
                        return;
                    } else {
                        intent = new Intent(BaseActivity.this, ShakeAcitivity.class);
                    }
                    break;
                case R.id.eq_menu:
                    if (BaseActivity.this.getClass().getSimpleName().equals("LbEqActivity")) {
                        return;
                    } else {
                        intent = new Intent(BaseActivity.this, LbEqActivity.class);
                    }
                    break;
                case R.id.home_menu:
                    if (BaseActivity.this.getClass().getSimpleName().equals("MainActivity")) {
                        return;
                    } else {
                        intent = new Intent(BaseActivity.this, MainActivity.class);
                    }
                    break;
                case R.id.lamp_menu:
                    if (BaseActivity.this.getClass().getSimpleName().equals("LampActivity")) {
                        return;
                    } else {
                        intent = new Intent(BaseActivity.this, LampActivity.class);
                    }
                    break;
            }

            if (intent != null) {
                BaseActivity.this.openActivity(intent);
            }

        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It must be requested before any content view is set, or the window rejects it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowHelper.setupWindow(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (this.taskHandle != null) {
            this.taskHandle.perform();
            this.taskHandle = null;
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (backToHome) {
                    // Trace: presses at 10000 and 11500 ms. The first is more than 2000 ms after
                    // lastBackTime 0, so it shows the tip and stores 10000. The second is 1500 ms
                    // later, so it launches the home screen and finishes.
                    if (System.currentTimeMillis() - lastBackTime > 2000) {
                        AppContent.getInstance().toastHelper.showResourceTextWithGravity(R.string.back_btn_tips, 100, Gravity.CENTER);
                        lastBackTime = System.currentTimeMillis();
                    } else {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.MAIN");
                        intent.addCategory("android.intent.category.HOME");
                        startActivity(intent);
                        this.finish();
                        // Cancels the tip still showing so it does not stay over the launcher.
                        AppContent.getInstance().toastHelper.cancel();
                    }
                }
                // Checked separately from backToHome, so a screen with both flags set runs both
                // branches on one press.
                if (backToMain) {
                    this.openActivity(new Intent(this, MainActivity.class));
                    // openActivity has already finished every screen except MainActivity, so this
                    // call changes the outcome only when this is MainActivity.
                    this.finish();
                }

                // The back key is consumed on every path, so the default back action of finishing
                // the activity never runs here.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0) {
            int workStatus = grantResults[0];
        }

    }
}
