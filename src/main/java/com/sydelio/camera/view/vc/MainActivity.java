/*
 * Runs the main camera screen: frames arrive through reciveBitmap, are rotated by the sensor angle
 * packed into their info word, and are shown in a portrait and a landscape image view, while
 * photos and recordings go through the YVOPresenter singleton. Every handler updates both control
 * sets, the portrait one and the landscape one whose names end in _lan, and the visibility of the
 * landscape layer lyDevConnectLan serves as the orientation flag when drawing frames and hiding
 * system bars. The connected and disconnected callbacks set bWiFiCon, which gates snapping and
 * recording and picks the dark or light theme. The view is attached to the presenter in onResume
 * and detached in onStop, after any running recording has been stopped.
 */
package com.sydelio.camera.view.vc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import com.sydelio.camera.R;
import com.sydelio.camera.common.YVOApp;
import com.sydelio.camera.common.utils.LogUtils;
import com.sydelio.camera.common.utils.PathUtils;
import com.sydelio.camera.common.yuan.ImageClassifier;
import com.sydelio.camera.presenter.YVOPresenter;
import com.sydelio.camera.view.base.BaseActivity;
import com.sydelio.camera.view.dialog.AlartDialog_Battery;
import com.sydelio.camera.view.dialog.SelectHUD;
import com.sydelio.camera.view.listener.ICaptureView;
import com.sydelio.camera.view.listener.ISliderMenuClickListener;
import com.sydelio.camera.view.listener.ISnapRecStateListener;
import com.sydelio.camera.view.listener.IWiFiStateListener;
import com.sydelio.camera.view.review.CycleImage;
import com.sydelio.camera.view.review.ProcessDlg;
import com.sydelio.camera.view.review.SliderViews;

import java.io.File;

/**
 * Single screen that is its own click, Wi-Fi state, capture, slider menu, snap/record result and
 * select-dialog listener, so every callback below runs on this instance and shares its fields.
 */
public class MainActivity extends BaseActivity implements IWiFiStateListener, ICaptureView,
        ISliderMenuClickListener, ISnapRecStateListener, SelectHUD.ISelectConfirmClick {
    LogUtils logUtils = LogUtils.setLogger(MainActivity.class);

    private static final String devSSID = "";

    /**
     * Side menu; its open/closed state decides what the back key and several clicks do.
     */
    private SliderViews mSlider = null;
    private RelativeLayout lyBar = null;
    private RelativeLayout lyConnect = null;
    private RelativeLayout lyDisconnect = null;
    private RelativeLayout lyLogin = null;
    private ImageView imgMenu = null;
    private ImageView imgBattery = null;
    private ImageView imgSignal = null;
    private ImageView imgDiscon = null;
    /**
     * Progress overlay shown while stored files are cleared; it starts INVISIBLE and the back key
     * can cancel it.
     */
    private ProcessDlg mProcessDlg;

    /**
     * Counts half-second ticks of the record timer, so the shown time is recTime / 2 seconds;
     * onVideoStopRec resets it to zero.
     */
    private int recTime = 0;
    /**
     * Last low-battery dialog, kept so that a second warning is not stacked on one still showing.
     */
    private AlartDialog_Battery mAlart = null;

    //component
    private ImageView imgLock = null;
    private ImageView imgModel = null;

    private CycleImage mCycleImage = null;
    private ImageView imgVerScr = null;
    private ImageView imgLREar = null;

    private ImageView imgSnap = null;
    private ImageView imgRecord = null;
    private ImageView imgRecShow = null;

    private ImageView imgAlbum = null;
    private LinearLayout lyRec = null;
    private TextView tvGyAngle = null;
    private TextView tvBattery = null;

    private RelativeLayout lySnapNotice = null;
    private TextView tvNotice = null;

    /**
     * True while the controls are hidden by screenLock; each lock click flips it.
     */
    private boolean bLock = false;
    /**
     * True between onVideoRecord and onVideoStopRec; RecordRunnable stops reposting itself once it
     * is false.
     */
    private boolean bRecording = false;
    /**
     * False means normal eye mode (setFocuEye(0)), true means focus mode (setFocuEye(1)).
     */
    private boolean bModelSw = false;

    //drawable and other
    private int bmpWidth = 0;
    private int bmpHeight = 0;
    /**
     * Set only by connected() and disconnected(); snap and record clicks are refused while it is
     * false.
     */
    private boolean bWiFiCon = false;
    /**
     * Starts on the left ear; in right-ear mode frames are rotated by getRightEarRotate instead of
     * the raw sensor angle.
     */
    private boolean bLeftEar = true;

    /**
     * Created on the thread that builds the activity, so every runnable posted here runs on the UI
     * thread and may touch views directly.
     */
    Handler mHandler = new Handler();

    private float mRotateAngle = 0.0f;
    /**
     * Display rotation in degrees derived from the last frame's info word, kept between 0 and 360
     * for negative readings.
     */
    private float sensorAngle = 0.0f;
    private boolean bReverse = false;
    public static ImageClassifier classifier;

    private Button btnConWifi = null;

    private TextView strVerScr = null;
    private TextView strLrEar = null;
    private TextView strPhotograph = null;
    private TextView strRecording = null;
    private TextView strAlbum = null;
    private TextView strModelNor = null;
    private TextView strModelFoc = null;

    private TextView tvRecordTime = null;

    /**
     * Each low-battery warning is shown at most once until onStop or onDestroy clears these flags.
     */
    private Boolean lowBatteryShow_20 = false;
    private Boolean lowBatteryShow_3 = false;
    /**
     * True after landscape was requested; it is also passed to the battery dialog so that the
     * dialog matches the orientation.
     */
    private boolean bScreenRotate = false;


    //横屏layer
    private View lyDevConnectLan = null;
    private View lyDevConnect = null;
    //横屏component
    private CycleImage imgDisplay_lan = null;

    private RelativeLayout lySnapNotice_lan = null;
    private LinearLayout lyRec_lan = null;
    private ImageView imgLock_lan = null;
    private ImageView imgModelSw_lan = null;
    private ImageView imgVerScr_lan = null;
    private ImageView imgLrEarSw_lan = null;
    private ImageView imgSnap_lan = null;
    private ImageView imgRecord_lan = null;
    private ImageView imgAlbum_lan = null;
    private ImageView imgRecShow_lan = null;
    private ImageView imgBack_lan = null;

    private TextView strModelNor_lan = null;
    private TextView strModelFoc_lan = null;
    private TextView tvRecordSnapNotice_lan = null;
    private TextView tvBatteryVal_lan = null;
    private TextView tvAngleVal_lan = null;
    private TextView strVerScr_lan = null;
    private TextView strLrEar_lan = null;
    private TextView strPhotograph_lan = null;
    private TextView strRecording_lan = null;
    private TextView strAlbum_lan = null;
    private TextView tvRecordTime_lan = null;
    /**
     * True while the window has lost focus in landscape; the delayed re-hide of the system bars is
     * skipped while it is set.
     */
    private boolean sysUiShow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the screen on, loads the layout, binds the views, registers the app's receiver and
        // then chooses a theme from the app's current Wi-Fi state.
        super.onCreate(savedInstanceState);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Both the portrait layer lyDevConnect and the landscape layer lyDevConnectLan come from
        // this one layout; only their visibility changes later.
        setContentView(R.layout.activity_login_vc);

        requesetWRPermission();
        widget_init();
        // onDestroy unregisters this receiver, so the two calls are paired with the activity's
        // lifetime.
        getApp().registerReciver();

        if (getApp().mState == YVOApp.WIFI_CONNECT_STATE_CONNECT) {
            goBlackTheme();
            goLightTheme();
            logUtils.e("###连接");
        } else {
            goLightTheme();
            logUtils.e("###断开连接");
        }

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }

        // In landscape, once the user pulls the system bars out, they are hidden again three
        // seconds later, unless the window lost focus in the meantime, which onWindowFocusChanged
        // records in sysUiShow.
        View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if (lyDevConnectLan.getVisibility() == View.VISIBLE && visibility != View.SYSTEM_UI_FLAG_FULLSCREEN) {
                    //横屏时系统栏出现后3秒再次隐藏
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (sysUiShow == false) {
                                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                                sysUiShow = false;
                            }
                        }
                    }, 3000);

                }
            }
        });
    }

    /**
     * Looks up every portrait and landscape view and routes their clicks to onClick, where each
     * _lan id shares a case with its portrait twin. The recording indicator layers start INVISIBLE
     * so that only onVideoRecord reveals them.
     */
    private void widget_init() {
        mSlider = findViewById(R.id.ly_slier);
        mSlider.widget_init(this);

        lyBar = findViewById(R.id.lyTitleBar);
        // lyConnect and lyDevConnect are both bound to R.id.lyDevConnect, so theme changes through
        // lyConnect and orientation changes through lyDevConnect act on the same view.
        lyConnect = findViewById(R.id.lyDevConnect);
        lyDisconnect = findViewById(R.id.lyDevDisconnect);
        imgMenu = findViewById(R.id.btnSliderMenu);
        imgBattery = findViewById(R.id.imgBattery);
        imgSignal = findViewById(R.id.imgWiFiSignal);
        imgDiscon = findViewById(R.id.imgDiscIcon);
        mProcessDlg = findViewById(R.id.dlgProcess);
        mProcessDlg.setVisibility(View.INVISIBLE);

        lyLogin = findViewById(R.id.lyLogin);
        tvGyAngle = findViewById(R.id.tvAngleVal);
        tvBattery = findViewById(R.id.tvBatteryVal);

        lySnapNotice = findViewById(R.id.lySnapNotice);
        tvNotice = findViewById(R.id.tvRecordSnapNotice);

        imgLock = findViewById(R.id.imgLock);
        imgModel = findViewById(R.id.imgModelSw);

        mCycleImage = findViewById(R.id.imgDisplay);
        imgVerScr = findViewById(R.id.imgVerScr);
        imgLREar = findViewById(R.id.imgLrEarSw);

        imgSnap = findViewById(R.id.imgSnap);
        imgRecord = findViewById(R.id.imgRecord);
        imgAlbum = findViewById(R.id.imgAlbum);
        btnConWifi = findViewById(R.id.btnConWifi);

        strVerScr = findViewById(R.id.strVerScr);
        strLrEar = findViewById(R.id.strLrEar);
        strPhotograph = findViewById(R.id.strPhotograph);
        strRecording = findViewById(R.id.strRecording);
        strAlbum = findViewById(R.id.strAlbum);
        strModelNor = findViewById(R.id.strModelNor);
        strModelFoc = findViewById(R.id.strModelFoc);

        tvRecordTime = findViewById(R.id.tvRecordTime);

        lyDevConnectLan = findViewById(R.id.lyDevConnectLan);
        lyDevConnect = findViewById(R.id.lyDevConnect);

        imgDisplay_lan = findViewById(R.id.imgDisplay_lan);
        lySnapNotice_lan = findViewById(R.id.lySnapNotice_lan);
        lyRec_lan = findViewById(R.id.lyRec_lan);
        lyRec_lan.setVisibility(View.INVISIBLE);

        imgLock_lan = findViewById(R.id.imgLock_lan);
        imgModelSw_lan = findViewById(R.id.imgModelSw_lan);
        imgVerScr_lan = findViewById(R.id.imgVerScr_lan);
        imgLrEarSw_lan = findViewById(R.id.imgLrEarSw_lan);
        imgSnap_lan = findViewById(R.id.imgSnap_lan);
        imgRecord_lan = findViewById(R.id.imgRecord_lan);
        imgAlbum_lan = findViewById(R.id.imgAlbum_lan);
        imgRecShow_lan = findViewById(R.id.imgRecShow_lan);
        imgBack_lan = findViewById(R.id.imgBack_lan);

        strModelNor_lan = findViewById(R.id.strModelNor_lan);
        strModelFoc_lan = findViewById(R.id.strModelFoc_lan);
        tvRecordSnapNotice_lan = findViewById(R.id.tvRecordSnapNotice_lan);
        tvBatteryVal_lan = findViewById(R.id.tvBatteryVal_lan);
        tvAngleVal_lan = findViewById(R.id.tvAngleVal_lan);
        strVerScr_lan = findViewById(R.id.strVerScr_lan);
        strLrEar_lan = findViewById(R.id.strLrEar_lan);
        strPhotograph_lan = findViewById(R.id.strPhotograph_lan);
        strRecording_lan = findViewById(R.id.strRecording_lan);
        strAlbum_lan = findViewById(R.id.strAlbum_lan);
        tvRecordTime_lan = findViewById(R.id.tvRecordTime_lan);


        imgDiscon.setOnClickListener(this);
        imgLock.setOnClickListener(this);
        imgModel.setOnClickListener(this);
        imgVerScr.setOnClickListener(this);
        imgLREar.setOnClickListener(this);
        imgSnap.setOnClickListener(this);
        imgRecord.setOnClickListener(this);
        imgAlbum.setOnClickListener(this);

        imgRecShow = findViewById(R.id.imgRecShow);
        lyRec = findViewById(R.id.lyRec);
        lyRec.setVisibility(View.INVISIBLE);

        //设置点击事件
        imgLock_lan.setOnClickListener(this);
        imgModelSw_lan.setOnClickListener(this);
        imgVerScr_lan.setOnClickListener(this);
        imgLrEarSw_lan.setOnClickListener(this);
        imgSnap_lan.setOnClickListener(this);
        imgRecord_lan.setOnClickListener(this);
        imgAlbum_lan.setOnClickListener(this);
        imgBack_lan.setOnClickListener(this);
    }


    /**
     * Connected look: shows the connected layer and battery icon, hides the disconnected layer and
     * swaps the menu and disconnect icons. reciveBitmap draws portrait frames only while this
     * layer is visible.
     */
    private void goBlackTheme() {
        lyDisconnect.setVisibility(View.INVISIBLE);
        lyConnect.setVisibility(View.VISIBLE);
        imgBattery.setVisibility(View.VISIBLE);
        imgMenu.setImageResource(R.drawable.nav_left_white_icon_click);
        imgDiscon.setImageResource(R.drawable.discon_icon_click);
        lyBar.setBackgroundColor(Color.WHITE);
        switchBlackTheme();
        lyLogin.setBackgroundColor(Color.WHITE);
    }

    /**
     * Disconnected look: the opposite of goBlackTheme. Because it hides the shared connected
     * layer, incoming portrait frames stop being drawn.
     */
    private void goLightTheme() {
        lyConnect.setVisibility(View.INVISIBLE);
        lyDisconnect.setVisibility(View.VISIBLE);

        imgBattery.setVisibility(View.INVISIBLE);
        imgMenu.setImageResource(R.drawable.nav_left_icon_click);
        imgDiscon.setImageResource(R.drawable.main_discon_icon_click);
        lyBar.setBackgroundColor(Color.WHITE);
        lyLogin.setBackgroundColor(Color.WHITE);
        switchLightTheme();
    }

    @Override
    public void onClick(View v) {
        // Lets the base class see the click first, then dispatches by view id. Paired
        // portrait/landscape ids fall through to one shared case, so both control sets behave the
        // same.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imgDiscIcon:
                showSelectDlg(this);
                break;
            case R.id.btnSliderMenu:
                if (!mSlider.getSliderOc())
                    mSlider.onSliderOpen();
                break;
            case R.id.imgSliderBg:
                if (mSlider.getSliderOc())
                    mSlider.onSliderClose();
                break;
            case R.id.btnConWifi:
                gotoSettingWiFi();
                break;
            // Lock toggle: screenLock hides every control except the lock buttons, and
            // screenUnLock restores them.
            case R.id.imgLock_lan:
                //屏幕锁定/解锁
            case R.id.imgLock: {
                //已锁定变色
                if (bLock) {
                    bLock = false;
                    screenUnLock();
                } else {
                    bLock = true;
                    screenLock();
                }
                break;
            }
            case R.id.imgAlbum_lan:
            case R.id.imgAlbum:
                startActivity(PhotoListActivity.class);
                break;
            //横竖屏切换
            case R.id.imgVerScr_lan:
            // Orientation toggle: bScreenRotate records the requested orientation, and the view
            // swap itself happens in onConfigurationChanged.
            case R.id.imgVerScr:{
                if (bScreenRotate) {
                    bScreenRotate = false;

                    screenVertical();
                }
                else {
                    bScreenRotate = true;

                    screenHorizontal();
                }
                break;
            }
            case R.id.imgLrEarSw:
            case R.id.imgLrEarSw_lan:
                //左右耳模式切换
                if (bLeftEar) {
                    switchToRightEar();
                } else {
                    switchToLeftEar();
                }
                mCycleImage.setRightEar(!bLeftEar);
                imgDisplay_lan.setRightEar(!bLeftEar);
                break;
            case R.id.imgModelSw_lan:
            case R.id.imgModelSw: {
                // Normal and focus modes alternate, and both image views get the matching
                // setFocuEye value, 0 or 1.
                if (bModelSw) {
                    bModelSw = false;
                    swNormalModel();
                    mCycleImage.setFocuEye(0);
                    imgDisplay_lan.setFocuEye(0);
                } else {
                    bModelSw = true;
                    swFocusModel();
                    mCycleImage.setFocuEye(1);
                    imgDisplay_lan.setFocuEye(1);
                }
                break;
            }
            case R.id.imgSnap_lan:
            case R.id.imgSnap:
                //拍照
                //相机拍照联动

                if (!bWiFiCon) {
                    Toast.makeText(MainActivity.this, R.string.please_connect_wifi, Toast.LENGTH_SHORT).show();
                    return;
                }
                logUtils.e("###take iSnapDown");
                // The presenter takes the photo; the saved notice appears only when OnSnapSuccess
                // is called back.
                YVOPresenter.getInstance(this).iSnapDown();
                takeSnapAnimation();
                break;
            case R.id.imgRecord_lan:
            case R.id.imgRecord:
                //录像处理,启动录像处理
                if (!bWiFiCon) {
                    Toast.makeText(MainActivity.this, R.string.please_connect_wifi, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (bRecording) {
                    onVideoStopRec();
                } else {
                    onVideoRecord();
                }
                break;
            // The landscape back button does the same orientation toggle as imgVerScr; it is
            // reached from landscape, so in practice it switches to portrait.
            case R.id.imgBack_lan:{
                if (bScreenRotate) {
                    bScreenRotate = false;
                    screenVertical();
                }
                else {
                    bScreenRotate = true;
                    screenHorizontal();
                }
                break;
            }
            default:
                break;
        }
    }

    private void openAlbum() {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("video/*;image/*");//设置类型，过滤出视频、图片两种格式
        } else {
            intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);

            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/earcleaning/");
            intent.setDataAndType(Uri.fromFile(file), "video/*;image/*");//设置类型，过滤出视频、图片两种格式
        }
        startActivity(intent);
    }

    /**
     * Opens the system Wi-Fi network picker through its action string so that the user can join
     * the camera's network.
     */
    public void gotoSettingWiFi() {
        Intent intent = new Intent();
        intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        intent.putExtra(":settings:show_fragment_as_subsetting", true);
        startActivity(intent);
    }

    /**
     * Requests landscape; onConfigurationChanged then shows the landscape layer.
     */
    public void screenHorizontal() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void screenVertical() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Swaps the portrait and landscape layers for the new orientation. In landscape the system
        // bars are hidden after 200 ms, and the later focus and visibility handlers rely on
        // lyDevConnectLan being visible to keep them hidden.
        super.onConfigurationChanged(newConfig);
        // Reads the resources' current configuration, which by this point already carries the new
        // orientation.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            lyDevConnectLan.setVisibility(View.INVISIBLE);
            lyDevConnect.setVisibility(View.VISIBLE);
            lyBar.setVisibility(View.VISIBLE);
        } else {
            lyBar.setVisibility(View.GONE);
            lyDevConnect.setVisibility(View.INVISIBLE);
            lyDevConnectLan.setVisibility(View.VISIBLE);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                }
            }, 200);
        }
    }

    /**
     * Shutter effect: the frame shrinks to 30% around its centre over 200 ms and springs back,
     * because fillAfter is false. One animation object drives both image views.
     */
    private void takeSnapAnimation() {
        ScaleAnimation mScaleAnimation = new ScaleAnimation(1.0f, 0.3f, 1.0f, 0.3f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mScaleAnimation.setDuration(200);
        mScaleAnimation.setFillAfter(false);
        mScaleAnimation.setRepeatCount(0);

        mCycleImage.startAnimation(mScaleAnimation);
        imgDisplay_lan.startAnimation(mScaleAnimation);
    }

    /**
     * Sets left-ear mode and updates the icon and label in both control sets; onClick passes the
     * new side on to the image views.
     */
    private void switchToLeftEar() {
        bLeftEar = true;
        imgLREar.setImageResource(R.drawable.play_vc_left_ear_click);
        imgLrEarSw_lan.setImageResource(R.drawable.play_vc_left_ear_click);
        strLrEar.setText(this.getResources().getString(R.string.str_left_ear));
        strLrEar_lan.setText(this.getResources().getString(R.string.str_left_ear));
    }

    private void switchToRightEar() {
        bLeftEar = false;
        imgLREar.setImageResource(R.drawable.play_vc_right_ear_click);
        imgLrEarSw_lan.setImageResource(R.drawable.play_vc_right_ear_click);
        strLrEar.setText(this.getResources().getString(R.string.str_right_ear));
        strLrEar_lan.setText(this.getResources().getString(R.string.str_right_ear));
    }

    /**
     * Starts a recording with the dimensions of the last frame, which stay 0 if no frame has
     * arrived yet. The first timer tick comes 500 ms later.
     */
    private void onVideoRecord() {
        //开始录制，启动计时,更改图标
        bRecording = true;
        imgRecord.setImageResource(R.mipmap.play_vc_record_icon_sel);
        imgRecord_lan.setImageResource(R.mipmap.play_vc_record_icon_sel);

        lyRec.setVisibility(View.VISIBLE);
        lyRec_lan.setVisibility(View.VISIBLE);
        imgRecShow.setVisibility(View.VISIBLE);
        imgRecShow_lan.setVisibility(View.VISIBLE);
        //开始拍照拍摄操作,启动录像，传入边界
        YVOPresenter.getInstance(this).iCameraRecStart(bmpWidth, bmpHeight);

        mHandler.postDelayed(RecordRunnable, 500);
    }

    /**
     * Stops the presenter's recording, cancels the pending timer tick and resets the time labels
     * and recTime, so the next recording starts at 00:00. onStop and disconnected() call this too,
     * so recording never outlives the screen or the link.
     */
    private void onVideoStopRec() {
        bRecording = false;
        imgRecord.setImageResource(R.mipmap.play_vc_record_icon_nor);
        imgRecord_lan.setImageResource(R.mipmap.play_vc_record_icon_nor);
        //设置录像显示为false
        //停止录制，保存录制文件。并解除RUNNABLE
        YVOPresenter.getInstance(this).iCameraRecStop(this);
        mHandler.removeCallbacks(RecordRunnable);

        lyRec.setVisibility(View.INVISIBLE);
        lyRec_lan.setVisibility(View.INVISIBLE);
        imgRecShow.setVisibility(View.INVISIBLE);
        imgRecShow_lan.setVisibility(View.INVISIBLE);
        tvRecordTime.setText("00:00");
        tvRecordTime_lan.setText("00:00");
        recTime = 0;
    }

    /**
     * Hides every control except the two lock buttons. The title bar is hidden only while the
     * portrait layer is visible, because it is already GONE in landscape.
     */
    private void screenLock() {
        if(lyDevConnect.getVisibility() == View.VISIBLE) {
            lyBar.setVisibility(View.INVISIBLE);
        }
        imgLock.setImageResource(R.drawable.play_vc_lock_icon_click);
        imgModel.setVisibility(View.INVISIBLE);
        imgVerScr.setVisibility(View.INVISIBLE);
        imgLREar.setVisibility(View.INVISIBLE);
        imgSnap.setVisibility(View.INVISIBLE);
        imgRecord.setVisibility(View.INVISIBLE);
        imgAlbum.setVisibility(View.INVISIBLE);

        strVerScr.setVisibility(View.INVISIBLE);
        strLrEar.setVisibility(View.INVISIBLE);
        strPhotograph.setVisibility(View.INVISIBLE);
        strRecording.setVisibility(View.INVISIBLE);
        strAlbum.setVisibility(View.INVISIBLE);
        strModelNor.setVisibility(View.INVISIBLE);
        strModelFoc.setVisibility(View.INVISIBLE);

        imgLock_lan.setImageResource(R.drawable.play_vc_lock_icon_click);
        imgModelSw_lan.setVisibility(View.INVISIBLE);
        imgVerScr_lan.setVisibility(View.INVISIBLE);
        imgLrEarSw_lan.setVisibility(View.INVISIBLE);
        imgSnap_lan.setVisibility(View.INVISIBLE);
        imgRecord_lan.setVisibility(View.INVISIBLE);
        imgAlbum_lan.setVisibility(View.INVISIBLE);
        imgBack_lan.setVisibility(View.INVISIBLE);
        strVerScr_lan.setVisibility(View.INVISIBLE);
        strLrEar_lan.setVisibility(View.INVISIBLE);
        strPhotograph_lan.setVisibility(View.INVISIBLE);
        strRecording_lan.setVisibility(View.INVISIBLE);
        strAlbum_lan.setVisibility(View.INVISIBLE);
        strModelNor_lan.setVisibility(View.INVISIBLE);
        strModelFoc_lan.setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of screenLock: shows every control again and brings the title bar back only in
     * portrait.
     */
    private void screenUnLock() {
        if(lyDevConnect.getVisibility() == View.VISIBLE) {
            lyBar.setVisibility(View.VISIBLE);
        }
        imgLock.setImageResource(R.drawable.play_vc_unlock_icon_click);
        imgModel.setVisibility(View.VISIBLE);
        imgVerScr.setVisibility(View.VISIBLE);
        imgLREar.setVisibility(View.VISIBLE);
        imgSnap.setVisibility(View.VISIBLE);
        imgRecord.setVisibility(View.VISIBLE);
        imgAlbum.setVisibility(View.VISIBLE);

        strVerScr.setVisibility(View.VISIBLE);
        strLrEar.setVisibility(View.VISIBLE);
        strPhotograph.setVisibility(View.VISIBLE);
        strRecording.setVisibility(View.VISIBLE);
        strAlbum.setVisibility(View.VISIBLE);
        strModelNor.setVisibility(View.VISIBLE);
        strModelFoc.setVisibility(View.VISIBLE);

        imgLock_lan.setImageResource(R.drawable.play_vc_unlock_icon_click);
        imgModelSw_lan.setVisibility(View.VISIBLE);
        imgVerScr_lan.setVisibility(View.VISIBLE);
        imgLrEarSw_lan.setVisibility(View.VISIBLE);
        imgSnap_lan.setVisibility(View.VISIBLE);
        imgRecord_lan.setVisibility(View.VISIBLE);
        imgAlbum_lan.setVisibility(View.VISIBLE);
        imgBack_lan.setVisibility(View.VISIBLE);
        strVerScr_lan.setVisibility(View.VISIBLE);
        strLrEar_lan.setVisibility(View.VISIBLE);
        strPhotograph_lan.setVisibility(View.VISIBLE);
        strRecording_lan.setVisibility(View.VISIBLE);
        strAlbum_lan.setVisibility(View.VISIBLE);
        strModelNor_lan.setVisibility(View.VISIBLE);
        strModelFoc_lan.setVisibility(View.VISIBLE);
    }

    /**
     * White text marks the active mode, here normal, and black marks the inactive one, in both
     * control sets.
     */
    private void swNormalModel() {
        imgModel.setImageResource(R.mipmap.start_vc_eye_normal_icon);
        imgModelSw_lan.setImageResource(R.mipmap.start_vc_eye_normal_icon_lan);
        strModelNor.setTextColor(getResources().getColor(R.color.white));
        strModelNor_lan.setTextColor(getResources().getColor(R.color.white));
        strModelFoc.setTextColor(getResources().getColor(R.color.black));
        strModelFoc_lan.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * Focus-mode counterpart of swNormalModel, with the label colours swapped.
     */
    private void swFocusModel() {
        imgModel.setImageResource(R.mipmap.start_vc_eye_focus_icon);
        imgModelSw_lan.setImageResource(R.mipmap.start_vc_eye_focus_icon_lan);
        strModelNor.setTextColor(getResources().getColor(R.color.black));
        strModelNor_lan.setTextColor(getResources().getColor(R.color.black));
        strModelFoc.setTextColor(getResources().getColor(R.color.white));
        strModelFoc_lan.setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Removes, disables and saves the Wi-Fi configuration held in the app's networkID. A networkID
     * of 0 is treated as no stored network, and nothing is done.
     */
    public void removeCurrentNet() {
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        //网络存在则断开连接，并删除
        if (getApp().networkID != 0) {
            wifiManager.removeNetwork(getApp().networkID);
            //失能可保存
            wifiManager.disableNetwork(getApp().networkID);
            wifiManager.saveConfiguration();
        }
    }

    @Override
    public void OnSelectConfirm() {
        logUtils.e("###confirm to remove network");
        removeCurrentNet();
    }

    @Override
    public void onConnectChange(String name) {
    }

    @Override
    public void onConnected(int state, String ssid) {
        // Only a connected state together with an active camera link (bWiFiCon) selects the dark
        // theme. Every other case falls back to the light theme.
        if (state == YVOApp.WIFI_CONNECT_STATE_CONNECT) {
            if (ssid.toLowerCase().contains(devSSID)&&bWiFiCon) {
                goBlackTheme();
            } else {
                goLightTheme();
            }
        } else {
            // A drop while recording is only logged here; the recording is stopped in
            // disconnected().
            goLightTheme();
            if (bRecording) {
                logUtils.e("###onConnected 断开连接");
            }
        }
    }

    @Override
    public void onStateChange(int state) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        YVOPresenter.getInstance(this).attachView(this);
        getApp().setOnReciveListener(this);
        if (lyDevConnectLan.getVisibility() == View.VISIBLE) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onStop() {
        // Stops any recording before detaching from the presenter so that its file is saved,
        // cancels the pending notice hide, and clears the battery-warning flags so that warnings
        // can show again on return.
        super.onStop();
        if (bRecording) {
            onVideoStopRec();
        }
        YVOPresenter.getInstance(this).disattachView();
        getApp().setOnReciveListener(null);
        mHandler.removeCallbacks(SnapRunnale);
        lowBatteryShow_20 = false;
        lowBatteryShow_3 = false;
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReciver in onCreate.
        super.onDestroy();
        getApp().unregisterReciver();
        lowBatteryShow_20 = lowBatteryShow_3 = false;
    }

    @Override
    public void onBackPressed() {
        // With the side menu open, back first cancels a running clear-progress dialog and
        // otherwise closes the menu. With the menu closed it leaves the app.
        if (mSlider.getSliderOc()) {
            if (mProcessDlg.getVisibility() == View.VISIBLE) {
                mProcessDlg.cancelAnimation();
                mProcessDlg.setVisibility(View.INVISIBLE);
            } else {
                mSlider.onSliderClose();
            }
        } else {
            exitApp(this);
            super.onBackPressed();
        }
    }

    @Override
    public void connected() {
        // The camera link is up: snapping and recording are allowed and the connected layer is
        // shown.
        bWiFiCon = true;
        goBlackTheme();
    }

    @Override
    public void disconnected() {
        // The recording is stopped before the theme change so that the file is saved while the
        // link is already gone.
        bWiFiCon = false;
        if (bRecording) {
            //停止录制，保存录制文件
            onVideoStopRec();
        }
        goLightTheme();
    }

    @Override
    public void reciveBitmap(int info, Bitmap bmp) {
        // Each frame is handed to the presenter twice, for video and for a pending snap, and then
        // drawn. Its size is kept for the next recording start. The low byte of info selects the
        // sign of the angle and the remaining bits, info >> 8, hold its size.
        if(bmp == null) {
            return;
        }
        YVOPresenter.getInstance(this).iCameraVideoTakeSnap(bmp);

        bmpWidth = bmp.getWidth();
        bmpHeight = bmp.getHeight();

        YVOPresenter.getInstance(this).iSnapTake(bmp, this);

        // Example: info 0x2D00 gives head 0 and angle 45, so sensorAngle is 45 and the label ends
        // "45.000000". info 0x2D80 gives head 128 and angle 45, so sensorAngle is 315 and the
        // label ends "-45.000000". Any other head clears the label.
        int headInfo = info & 0x000000ff;
        String value = "";
        if (headInfo == 0)        //Gsensor出来的正值
        {
            value = String.format("%s  %01f", this.getResources().getString(R.string.str_gsensor_angle), (float) (info >> 8));
            sensorAngle = info >> 8;
        } else if (headInfo == 128)   //Gsensor出来的负值
        {
            value = String.format("%s  -%01f", this.getResources().getString(R.string.str_gsensor_angle), (float) (info >> 8));
            sensorAngle = 360.0f - (info >> 8);
        } else {
            value = "";
        }
        tvGyAngle.setText(value);
        tvAngleVal_lan.setText(value);

        // Frames are drawn only into the layer that is visible. In right-ear mode the angle is
        // mirrored, so 45 becomes 315.
        if (lyConnect.getVisibility() == View.VISIBLE) {
            if (!bLeftEar) {
                mCycleImage.setRotation(getRightEarRotate(sensorAngle));
            } else {
                mCycleImage.setRotation(sensorAngle);
            }
            mCycleImage.setImageBitmap(bmp);
        }

        if (lyDevConnectLan.getVisibility() == View.VISIBLE) {
            if (!bLeftEar) {
                imgDisplay_lan.setRotation(getRightEarRotate(sensorAngle));
            } else {
                imgDisplay_lan.setRotation(sensorAngle);
            }
            imgDisplay_lan.setImageBitmap(bmp);
        }
    }

    @Override
    public void OnItemClick(int pos) {
        switch (pos) {
            case 0: {
                startActivity(PhotoListActivity.class);
                break;
            }
            case 1: {
                showInfoDlg();
                break;
            }
            case 5: {
                if (bRecording) {
                    Toast.makeText(this, this.getString(R.string.str_notice_recording), Toast.LENGTH_LONG).show();
                } else {
                    // Clearing is refused while recording. Otherwise the progress dialog is shown,
                    // and the work is posted 500 ms later on the same UI thread, which gives the
                    // dialog time to appear first.
                    mProcessDlg.setVisibility(View.VISIBLE);
                    mProcessDlg.startAnimation();
                    mHandler.postDelayed(ClearRunnable, 500);
                }
            }
        }
    }

    Runnable ClearRunnable = new Runnable() {
        @RequiresApi(api = Build.VERSION_CODES.O)
        @Override
        public void run() {
            // A failure during clearing takes the progress dialog down and tells the user.
            try {
                // Clears the vrFile tree, then hides the progress dialog and refreshes the menu's
                // total file size if the menu is visible.
                PathUtils pathUtil = new PathUtils();
                clearFiles(pathUtil.vrFile);
                mProcessDlg.setVisibility(View.INVISIBLE);
                mProcessDlg.cancelAnimation();

                if (mSlider.getVisibility() == View.VISIBLE) {
                    mSlider.onShowFileSize();       //刷新文件总值
                }
            } catch (Exception e) {
                e.printStackTrace();
                mProcessDlg.setVisibility(View.INVISIBLE);
                mProcessDlg.cancelAnimation();
                Toast.makeText(MainActivity.this, R.string.str_clear_failed, Toast.LENGTH_LONG).show();
            }
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void clearFiles(File file) throws Exception {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();


                // Refreshes the menu's size readout after each single file, so the total drops
                // while a large tree is cleared.
                mSlider.onShowFileSize();
                ContentResolver resolver = getContentResolver();
                try {
                    if (file.getAbsolutePath().toLowerCase().endsWith(".mp4"))
                        resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_display_name=?", new String[]{file.getName()});
                    else if (file.getAbsolutePath().toLowerCase().endsWith(".jpg"))
                        resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_display_name=?", new String[]{file.getName()});
                } catch (SecurityException e) {
                    // The media store refuses a delete that finds no row, as for a video's cover,
                    // which is never added to it; such a file has no row to remove.
                }
            } else if (file.isDirectory()) {    // 如果是文件夹
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    clearFiles(files[i]);// 递规的方式删除文件夹
                }
            }
        }
    }

    @Override
    public void nBatteryPercent(int percent) {
        String value = String.format("%s  %d", this.getResources().getString(R.string.str_battery_val), percent);
        tvBattery.setText(value);
        tvBatteryVal_lan.setText(value);

        // The 3% check is else-if, so a reading of 3 or less never triggers the 20% warning.
        if (percent > 3 && percent <= 20 && !lowBatteryShow_20) {
            showAlartDialog(new mAlartClick(), "电量低于20%", bScreenRotate);
            lowBatteryShow_20 = true;
        } else if (percent <= 3 && !lowBatteryShow_3) {
            showAlartDialog(new mAlartClick(), "电量低于3%，准备关机", bScreenRotate);
            lowBatteryShow_3 = true;
        }

        // Icons step in bands of 20, so 55 picks the 60 icon. Values above 128 pick the add icon,
        // and values from 101 to 128 or below 0 leave the current icon unchanged.
        if (percent >= 0 && percent <= 20) {
            imgBattery.setImageResource(R.mipmap.main_vc_battery_20_icon);
        } else if (percent > 20 && percent <= 40) {
            imgBattery.setImageResource(R.mipmap.main_vc_battery_40_icon);
        } else if (percent > 40 && percent <= 60) {
            imgBattery.setImageResource(R.mipmap.main_vc_battery_60_icon);
        } else if (percent > 60 && percent <= 80) {
            imgBattery.setImageResource(R.mipmap.main_vc_battery_80_icon);
        } else if (percent > 80 && percent <= 100) {
            imgBattery.setImageResource(R.mipmap.main_vc_battery_100_icon);
        } else if (percent > 128) {
            imgBattery.setImageResource(R.mipmap.main_vc_battery_add_icon);
        }
    }

    /**
     * Handles both dialog buttons with empty bodies, so a click only does what the dialog itself
     * does.
     */
    private class mAlartClick implements AlartDialog_Battery.AlartDialogBatteryClick {
        @Override
        public void OnCancelClick() {
        }

        @Override
        public void OnConfirmClick() {
        }
    }

    /**
     * Shows at most one battery dialog at a time. While one is showing, a new message is dropped,
     * yet the caller has already set its once-only flag.
     */
    public void showAlartDialog(AlartDialog_Battery.AlartDialogBatteryClick callBack, String str, boolean bScreen) {
        if (mAlart != null) {
            if (mAlart.isShowing())
                return;
        }

        mAlart = new AlartDialog_Battery(this, R.style.dialog, bScreen);
        if (callBack != null)
            mAlart.setAlartClickListener(callBack);
        mAlart.setContent(str);
        mAlart.show();
    }

    /**
     * Hides the saved notice in both layouts; it is posted 1.5 s after each save.
     */
    Runnable SnapRunnale = new Runnable() {
        @Override
        public void run() {
            lySnapNotice.setVisibility(View.INVISIBLE);
            lySnapNotice_lan.setVisibility(View.INVISIBLE);
        }
    };

    @Override
    public void OnSnapSuccess() {
        showSavedNotice(R.string.str_photo_saved);
        mHandler.removeCallbacks(SnapRunnale);
        mHandler.postDelayed(SnapRunnale, 1500);
    }

    Runnable RecordRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs every 500 ms while recording. Odd ticks show the blinking dot, and even ticks
            // hide it and update the time: recTime 122 gives second 61, shown as "01:01".
            if (bRecording) {
                recTime++;
                //每500ms触发一次，两次为一秒
                int second = (recTime / 2);

                if (recTime % 2 == 0) {
                    imgRecShow.setVisibility(View.INVISIBLE);
                    imgRecShow_lan.setVisibility(View.INVISIBLE);
                    String timeVal = String.format("%02d:%02d", second / 60, second % 60);
                    tvRecordTime.setText(timeVal);
                    tvRecordTime_lan.setText(timeVal);
                } else {
                    imgRecShow.setVisibility(View.VISIBLE);
                    imgRecShow_lan.setVisibility(View.VISIBLE);
                }

                if (mSlider.getVisibility() == View.VISIBLE) {
                    mSlider.onShowFileSize();
                }
                // Reposted only while bRecording is true, so the chain ends by itself as well as
                // through removeCallbacks in onVideoStopRec.
                mHandler.postDelayed(RecordRunnable, 500);
            }
        }
    };

    @Override
    public void OnRecordSuccess() {
        showSavedNotice(R.string.str_video_saved);
        mHandler.removeCallbacks(SnapRunnale);
        mHandler.postDelayed(SnapRunnale, 1500);
    }

    /**
     * Sets the same text in both notice views and shows both layers; only one is on screen at a
     * time.
     */
    private void showSavedNotice(int strId) {
        tvNotice.setText(strId);
        tvRecordSnapNotice_lan.setText(strId);
        lySnapNotice.setVisibility(View.VISIBLE);
        lySnapNotice_lan.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFaceDector() {
    }

    //窗口焦点变化监听
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Only in landscape: regaining focus hides the bars again and clears sysUiShow, and losing
        // it sets sysUiShow so that the pending 3-second re-hide from onCreate is skipped.
        super.onWindowFocusChanged(hasFocus);
        if (lyDevConnectLan.getVisibility() == View.VISIBLE) {
            if (hasFocus) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
                sysUiShow = false;
            } else {
                sysUiShow = true;
            }
        }
    }

    public float getNormalRotate(float angle) {
        return 0.0f;
    }

    /**
     * Mirrors the sensor angle for right-ear viewing: 90 becomes 270, and 0 becomes 360, which is
     * the same orientation.
     */
    public float getRightEarRotate(float angle) {
        return 360.0f - angle;
    }
}
