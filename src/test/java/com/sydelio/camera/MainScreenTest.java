/*
 * Checks the main activity's screen as the camera connection, frames, battery reports and buttons
 * change. Tests drive it through the static ICamera callbacks, Wi-Fi broadcasts to the YVOApp
 * application and sendFrame. They then read views, dialogs and started intents, with idle letting
 * posted main-looper work run before each check. looksConnected ties the dark connected look and
 * the light disconnected look to one boolean, so one call checks the whole look. Picture checks
 * sample pixels and the rotation of the CycleImage display.
 */
package com.sydelio.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelio.camera.common.YVOApp;
import com.sydelio.camera.model.ICamera;
import com.sydelio.camera.view.dialog.AlartDialog_Battery;
import com.sydelio.camera.view.review.CycleImage;
import com.sydelio.camera.view.vc.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Jobs 1, 2, 3, 5, 6 and 9: start, Wi-Fi, live view, battery and the display controls.
 */
public class MainScreenTest extends CameraTestBase {

    /**
     * Infers the state from lyDevConnect, then asserts that the status bar colour and
     * lyDevDisconnect agree with it. A half-switched look therefore fails here instead of passing
     * as either state.
     */
    private static boolean looksConnected(MainActivity activity) {
        boolean dark = activity.findViewById(R.id.lyDevConnect).getVisibility() == View.VISIBLE;
        assertEquals(dark ? Color.BLACK : Color.WHITE, activity.getWindow().getStatusBarColor());
        assertEquals(dark ? View.INVISIBLE : View.VISIBLE, activity.findViewById(R.id.lyDevDisconnect).getVisibility());
        return dark;
    }

    @Test
    public void appStartsDisconnectedAndBackLeavesIt() {
        MainActivity activity = startMain();
        assertTrue(activity.getApplication() instanceof YVOApp);
        assertFalse(looksConnected(activity));

        // With no slider menu open, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wifiBroadcastReachesTheScreen() {
        MainActivity activity = startConnected();
        YVOApp app = (YVOApp) activity.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("EarCam");
        shadowOf(info).setNetworkId(7);
        // The broadcast below carries only the network state, so the SSID and network id must
        // already be in the Wi-Fi manager's connection info.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        app.sendBroadcast(networkState(NetworkInfo.State.CONNECTED));
        idle(0);
        // The SSID is kept with the surrounding double quotes that WifiInfo.getSSID puts around a
        // readable name.
        assertEquals("\"EarCam\"", app.getConnectWifi());
        assertEquals(7, app.networkID);
        assertTrue(looksConnected(activity));

        app.sendBroadcast(networkState(NetworkInfo.State.DISCONNECTED));
        idle(0);
        // On disconnect the state flag is reset, and the SSID becomes an empty string rather than
        // null.
        assertEquals(YVOApp.WIFI_CONNECT_STATE_DISCONNECT, app.mState);
        assertEquals("", app.getConnectWifi());
        assertFalse(looksConnected(activity));
    }

    private static Intent networkState(NetworkInfo.State state) {
        // The arguments are detailed state, type, subtype, availability and state; TYPE_WIFI marks
        // the network as Wi-Fi.
        NetworkInfo info = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state);
        // The NetworkInfo travels in EXTRA_NETWORK_INFO of the standard network-state action.
        return new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
    }

    @Test
    public void connectWifiOpensThePicker() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.btnConWifi).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started action is the system Wi-Fi picker's.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", started.getAction());
    }

    @Test
    public void liveViewShowsEachFrameTurnedByTheAngle() {
        MainActivity activity = startMain();
        // This test starts disconnected and connects through the same callback a real camera link
        // uses, then checks the dark look.
        ICamera.OnWiFiStateChange(1);
        idle(0);
        assertTrue(looksConnected(activity));

        CycleImage display = activity.findViewById(R.id.imgDisplay);
        TextView angle = activity.findViewById(R.id.tvAngleVal);
        // The first argument carries the angle: 0x2D00 comes out as 45 degrees, both as the view's
        // rotation and as label text with six decimals.
        sendFrame(0x2D00, frame(Color.RED, Color.BLUE));
        assertEquals(320, ((BitmapDrawable) display.getDrawable()).getBitmap().getWidth());
        assertEquals(45f, display.getRotation(), 0.01f);
        assertEquals("Angle  45.000000", angle.getText().toString());
        // The point x 50, y 100 is red here; the right-ear test below expects blue at the same
        // point.
        assertTrue(isColour(pixel(display, 50, 100), Color.RED));

        sendFrame(0x1E80, frame(Color.RED, Color.BLUE));
        // A negative angle becomes a positive rotation, so -30 turns into 360 - 30 = 330, while
        // the label keeps -30.
        assertEquals(330f, display.getRotation(), 0.01f);
        assertEquals("Angle  -30.000000", angle.getText().toString());

        // This value is not applied: the rotation stays at the last applied 330 and the label is
        // cleared.
        sendFrame(0x0A05, frame(Color.RED, Color.BLUE));
        assertEquals(330f, display.getRotation(), 0.01f);
        assertEquals("", angle.getText().toString());

        // A frame built at 240 by 320 still shows red at x 50 and blue at x 190.
        sendFrame(0, frame(240, 320, Color.RED, Color.BLUE));
        assertTrue(isColour(pixel(display, 50, 100), Color.RED));
        assertTrue(isColour(pixel(display, 190, 100), Color.BLUE));
    }

    @Test
    public void lostCameraGivesTheLightLook() {
        MainActivity activity = startConnected();
        assertTrue(looksConnected(activity));
        // Losing the camera returns the screen to the light, disconnected look.
        ICamera.OnWiFiStateChange(0);
        idle(0);
        assertFalse(looksConnected(activity));
    }

    @Test
    public void batteryBandsTextAndLowBatteryDialogsOnce() {
        MainActivity activity = startConnected();
        ImageView battery = activity.findViewById(R.id.imgBattery);
        // Each pair is a reported level and the icon it must pick. 40 and 41 straddle a band edge:
        // 40 still gets the 40 icon and 41 already gets the 60 one. 129 lies above 100.
        int[][] bands = {{15, R.mipmap.main_vc_battery_20_icon}, {40, R.mipmap.main_vc_battery_40_icon},
                {41, R.mipmap.main_vc_battery_60_icon}, {80, R.mipmap.main_vc_battery_80_icon},
                {100, R.mipmap.main_vc_battery_100_icon}, {129, R.mipmap.main_vc_battery_add_icon}};
        // Levels are reported in this order, 15 first, so the under-20 dialog opens on the first
        // report.
        for (int[] band : bands) {
            ICamera.onBatteryNotify(band[0]);
            idle(0);
            assertEquals(band[1], shadowOf(battery.getDrawable()).getCreatedFromResId());
        }
        // Both the portrait and the landscape labels show the raw level, even above 100.
        assertEquals("Battery  129", ((TextView) activity.findViewById(R.id.tvBatteryVal)).getText().toString());
        assertEquals("Battery  129", ((TextView) activity.findViewById(R.id.tvBatteryVal_lan)).getText().toString());
        // 110 falls in the same above-100 band as 129.
        ICamera.onBatteryNotify(110);
        idle(0);
        assertEquals(R.mipmap.main_vc_battery_add_icon, shadowOf(battery.getDrawable()).getCreatedFromResId());

        // The latest dialog is still the one the level-15 report opened, since 40 through 110
        // opened none.
        Dialog low20 = ShadowDialog.getLatestDialog();
        assertTrue(low20 instanceof AlartDialog_Battery);
        assertEquals("电量低于20%", ((TextView) low20.findViewById(R.id.tvSelectTitle)).getText().toString());
        low20.findViewById(R.id.tvConfirm).performClick();
        assertFalse(low20.isShowing());
        // After that dialog is confirmed, a level of 10 shows no new one: the same instance stays
        // the latest.
        ICamera.onBatteryNotify(10);
        idle(0);
        assertSame(low20, ShadowDialog.getLatestDialog());

        // Level 3 crosses the next threshold and opens a second battery dialog with its own title.
        ICamera.onBatteryNotify(3);
        idle(0);
        Dialog low3 = ShadowDialog.getLatestDialog();
        assertTrue(low3.isShowing());
        assertEquals("电量低于3%，准备关机", ((TextView) low3.findViewById(R.id.tvSelectTitle)).getText().toString());
        low3.findViewById(R.id.tvCancel).performClick();
        // A lower level of 2 after cancel opens no third dialog.
        ICamera.onBatteryNotify(2);
        idle(0);
        assertSame(low3, ShadowDialog.getLatestDialog());
    }

    @Test
    public void lockHidesAndShowsTheControls() {
        MainActivity activity = startConnected();
        // Locking hides the capture, album and title controls but leaves the lock button, so the
        // screen can be unlocked.
        activity.findViewById(R.id.imgLock).performClick();
        for (int id : new int[]{R.id.imgSnap, R.id.imgRecord_lan, R.id.strAlbum, R.id.lyTitleBar}) {
            assertEquals(View.INVISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgLock).getVisibility());
        // The landscape lock button acts on the same lock state and unlocks it.
        activity.findViewById(R.id.imgLock_lan).performClick();
        for (int id : new int[]{R.id.imgSnap, R.id.imgRecord_lan, R.id.strAlbum, R.id.lyTitleBar}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void rightEarMirrorsThePictureAndItsTurn() {
        MainActivity activity = startConnected();
        CycleImage display = activity.findViewById(R.id.imgDisplay);
        activity.findViewById(R.id.imgLrEarSw).performClick();
        assertEquals("Right ear", ((TextView) activity.findViewById(R.id.strLrEar)).getText().toString());
        // In right-ear mode the picture is mirrored: pixel x 50 turns from red to blue, and 45
        // degrees becomes 360 - 45 = 315.
        sendFrame(0x2D00, frame(Color.RED, Color.BLUE));
        assertEquals(315f, display.getRotation(), 0.01f);
        assertTrue(isColour(pixel(display, 50, 100), Color.BLUE));

        // The landscape switch goes back to the left-ear view, restoring 45 and red.
        activity.findViewById(R.id.imgLrEarSw_lan).performClick();
        sendFrame(0x2D00, frame(Color.RED, Color.BLUE));
        assertEquals(45f, display.getRotation(), 0.01f);
        assertTrue(isColour(pixel(display, 50, 100), Color.RED));
    }

    @Test
    public void focusModeZoomsThePicture() {
        MainActivity activity = startConnected();
        CycleImage display = activity.findViewById(R.id.imgDisplay);
        // Before focus mode x 110 is blue. Turning the mode on makes the same pixel red, so the
        // picture is scaled.
        assertTrue(isColour(pixel(display, 110, 100), Color.BLUE));
        activity.findViewById(R.id.imgModelSw).performClick();
        assertTrue(isColour(pixel(display, 110, 100), Color.RED));
        // The focus label turns white while the mode is on.
        assertEquals(Color.WHITE, ((TextView) activity.findViewById(R.id.strModelFoc)).getCurrentTextColor());
        // The landscape switch turns the mode off again.
        activity.findViewById(R.id.imgModelSw_lan).performClick();
        assertTrue(isColour(pixel(display, 110, 100), Color.BLUE));
    }

    /** Presses a rotate button, then turns the device the way the app asked. */
    private void turn(MainActivity activity, int button, int orientation, String qualifier) {
        activity.findViewById(button).performClick();
        assertEquals(orientation, activity.getRequestedOrientation());
        // Robolectric does not apply a requested orientation by itself. The qualifier is therefore
        // set, and configurationChange delivers the new configuration to the activity.
        RuntimeEnvironment.setQualifiers(qualifier);
        controller.configurationChange();
    }

    @Test
    public void landscapeShowsItsOwnControlsAndFrames() {
        MainActivity activity = startConnected();
        turn(activity, R.id.imgVerScr, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, "+land");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyDevConnectLan).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lyDevConnect).getVisibility());
        // In landscape the portrait connected layout hides while the title bar is removed from
        // layout entirely (GONE).
        assertEquals(View.GONE, activity.findViewById(R.id.lyTitleBar).getVisibility());

        CycleImage landscape = activity.findViewById(R.id.imgDisplay_lan);
        // Frames now reach the landscape display, with 0x1400 giving 20 degrees.
        sendFrame(0x1400, frame(Color.RED, Color.BLUE));
        assertNotNull(landscape.getDrawable());
        assertEquals(20f, landscape.getRotation(), 0.01f);

        // The landscape back button asks for portrait, which brings back the portrait layout and
        // the title bar.
        turn(activity, R.id.imgBack_lan, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, "+port");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyDevConnect).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyTitleBar).getVisibility());
    }
}
