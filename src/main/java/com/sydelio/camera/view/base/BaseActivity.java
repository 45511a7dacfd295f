/*
 * Base of the screens. It gives them an empty click handler to override, status bar themes, a
 * storage permission request, shorthand activity starts, and the select and version dialogs. Both
 * theme methods go through setStatusBar, which sets the bar colour and the light-icon flag
 * together, so dark icons appear only on the white bar.
 */
package com.sydelio.camera.view.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.sydelio.camera.R;
import com.sydelio.camera.common.YVOApp;
import com.sydelio.camera.view.dialog.SelectHUD;

/**
 * Base of the app's screens: click dispatch, the status bar look and the shared dialogs.
 */
public class BaseActivity extends Activity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }

    public YVOApp getApp() {
        return (YVOApp) getApplication();
    }

    public void switchLightTheme() {
        setStatusBar(Color.WHITE, View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public void switchBlackTheme() {
        setStatusBar(Color.BLACK, 0);
    }

    private void setStatusBar(int color, int lightIcons) {
        Window window = getWindow();
        // setStatusBarColor takes effect only while the window draws the system bar backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        View decorView = window.getDecorView();
        // Clears the light-status-bar bit and then ORs in the wanted value. The black theme passes
        // 0, so the bit ends up cleared while the other visibility flags are kept.
        decorView.setSystemUiVisibility((decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) | lightIcons);
    }

    public void requesetWRPermission() {
        // Checks only the write permission but asks for read and write together. The answer comes
        // back through onRequestPermissionsResult with request code 1.
        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void exitApp(Context context) {
        // finishAffinity closes this activity and the ones below it in the task that share its
        // affinity. A context that is not an Activity does nothing.
        if (context instanceof Activity) {
            ((Activity) context).finishAffinity();
        }
    }

    public void showSelectDlg(SelectHUD.ISelectConfirmClick listener) {
        SelectHUD selectHUD = new SelectHUD(this, R.style.dialog);
        selectHUD.setOnSelectListener(listener);
        selectHUD.show();
    }

    /**
     * Shows YVOApp.strVersion as the message. OK just closes the dialog.
     */
    public void showInfoDlg() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_version_detection)
                .setMessage(YVOApp.strVersion)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
