/*
 * Opens the home screen as HostApp starts it, with the Bluetooth adapter on or off. Before each
 * test the privacy flag is cleared, so the PrivacyDialog fragment appears. The tests check its
 * accept, decline and link paths, the request to enable Bluetooth, a double back press that leaves
 * the app, and the menu bar screens whose back press returns home. Started activities are read
 * from the Robolectric shadow of the screen. All screens are closed after each test.
 */
package com.velmelix.hivi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.velmelix.hivi.R;
import com.velmelix.hivi.base.AppContent;
import com.velmelix.hivi.base.BaseActivity;
import com.velmelix.hivi.dialog.PrivacyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The home screen as the start opens it (HostApp, the launcher intent) and the privacy consent on it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = host.HostApp.class)
public class HomeScreenTest {
    /** Ends the screens this test opened, so none of them hears the next test. */
    @After
    public void closeScreens() {
        OnSpeaker.closeAll();
    }

    @Before
    public void privacyNotYetAccepted() {
        // With the flag false, every home screen opened in a test shows the consent dialog until
        // it is accepted.
        AppContent.getInstance().putPref("PRIVACY_KEY", false);
    }

    private MainActivity startHome(boolean bluetoothOn) {
        // The adapter state is set before the screen opens, because the home screen checks it
        // while starting.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        return OnSpeaker.home();
    }

    /**
     * Searches the home screen's fragments and returns null when no PrivacyDialog is shown.
     */
    private static PrivacyDialog privacyDialog(MainActivity home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PrivacyDialog) {
                return (PrivacyDialog) fragment;
            }
        }
        return null;
    }

    @Test
    public void scanButtonOpensScanScreen() {
        ScanBTActivity scan = OnSpeaker.open(startHome(true), R.id.searchbt_btn, ScanBTActivity.class);

        assertFalse(scan.isFinishing());
    }

    @Test
    public void bluetoothOffIsAskedToTurnOn() {
        MainActivity home = startHome(false);

        // With Bluetooth off, the first activity started is the system request to enable it.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(home).getNextStartedActivity().getAction());
    }

    @Test
    public void acceptedPrivacyIsStoredAndNotAskedAgain() {
        MainActivity home = startHome(true);
        PrivacyDialog dialog = privacyDialog(home);

        dialog.getView().findViewById(R.id.dialog_rgb_confirm).performClick();
        OnSpeaker.idle();

        assertTrue(AppContent.getInstance().getBooleanPref("PRIVACY_KEY", false));
        assertNull(privacyDialog(home));
        // Accepting stores the flag and dismisses the dialog, and a fresh home screen shows none.
        assertNull(privacyDialog(startHome(true)));
    }

    @Test
    public void declinedPrivacyClosesTheApp() {
        MainActivity home = startHome(true);

        privacyDialog(home).getView().findViewById(R.id.dialog_rgb_cancel).performClick();

        // Declining finishes the home screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void privacyLinksOpenTheAssetPages() {
        MainActivity home = startHome(true);
        TextView content = privacyDialog(home).getView().findViewById(R.id.privacy_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The consent text holds exactly two links. The second opens the privacy page and the
        // first the agreement, each as a "url" extra.
        assertEquals(2, links.length);

        links[1].onClick(content);
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals("file:///android_asset/smart_light_pro_privacy.html", page.getStringExtra("url"));
        links[0].onClick(content);
        page = shadowOf(home).getNextStartedActivity();
        assertEquals("file:///android_asset/smart_light_pro_agreement.html", page.getStringExtra("url"));

        // Starting WebActivity with that Intent must load the same URL and show its "title" extra
        // in the title bar.
        WebActivity web = OnSpeaker.open(WebActivity.class, page);
        android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.tagreweb);
        assertEquals(page.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
        assertEquals(page.getStringExtra("title"),
                ((TextView) web.findViewById(R.id.title_layout_center_tv)).getText().toString());
    }

    @Test
    public void doubleBackLeavesTheApp() {
        MainActivity home = startHome(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // One back press only arms the exit. The second finishes the screen and starts the
        // launcher's home intent.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);

        assertTrue(home.isFinishing());
        assertTrue(shadowOf(home).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void menuBarOpensEqLampAndShakeAndBackReturnsHome() {
        MainActivity home = startHome(true);
        int[] menus = {R.id.eq_menu, R.id.lamp_menu, R.id.bt_menu};
        List<Class<? extends BaseActivity>> screens = Arrays.asList(LbEqActivity.class, LampActivity.class, ShakeAcitivity.class);
        // Each menu id opens its screen, and a back press there must start MainActivity.
        for (int i = 0; i < menus.length; i++) {
            BaseActivity screen = OnSpeaker.open(home, menus[i], screens.get(i));
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
