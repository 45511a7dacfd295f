/*
 * Shows a swipeable pager of the photos and videos passed in the intent extra "photos", opening at
 * the page given by "m_filelist_cur". Each page is built on demand from the file on disk: a photo
 * is decoded directly, and a video shows a cover picture with a play icon that opens
 * VideoViewPlay. A rotate button turns the whole pager by 180 degrees with an animation and saves
 * that choice through ConfigUtils, which onCreate reads back on the next launch. The path list and
 * start index are static, so each new instance overwrites what the previous one stored.
 */
package com.sydelio.camera.view.vc;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.sydelio.camera.R;
import com.sydelio.camera.common.utils.ConfigUtils;
import com.sydelio.camera.common.utils.DisplayUtils;
import com.sydelio.camera.view.photoViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片播放
 */
public class PhotoPlayer extends Activity implements View.OnClickListener {
    /**
     * Screen size in pixels, used to scale the rotate button from design units measured against
     * DisplayUtils.defaultWidth and defaultHeight.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    private ImageView showjpg;
    private static int vIndex = 0;
    /**
     * String paths from "m_filelist_videolist", passed on unchanged to the video player, with the
     * pager position used as the index into this list.
     */
    private static List<String> mPathList = new ArrayList<String>();
    private Bundle bundle;

    private ImageView btnRotate;
    /**
     * 1 means the pager is shown turned 180 degrees and 0 means upright; it is restored from
     * config in onCreate and written back on each toggle.
     */
    private int bRotate = 0;

    private RelativeLayout btnReturn;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;

    Matrix matrix = null;

    private ImageView btnplay;
    private photoViewPager mViewPager;

    private List<File> photos = new ArrayList<>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoplayer);

        DisplayMetrics displayMetrics = DisplayUtils.getMetrics(this);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        showjpg = findViewById(R.id.imgPhotoPlayer);

        bundle = getIntent().getExtras();

        // Unchecked cast: the sender must put a Serializable List of File under this key, because
        // getCount and every page read this list.
        photos = (List<File>) getIntent().getSerializableExtra("photos");

        vIndex = getIntent().getIntExtra("m_filelist_cur", 0);
        mPathList = getIntent().getStringArrayListExtra("m_filelist_videolist");

        btnReturn = findViewById(R.id.btnReturnPlayer);

        btnRotate = findViewById(R.id.btnRotatePhoto);

        btnplay = findViewById(R.id.btnplay);

        mViewPager= findViewById(R.id.imgViewPager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The page view itself is the key returned by instantiateItem, so removing that
                // object removes the page.
                container.removeView((View) object);
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                FrameLayout page = null;
                // A video is recognised only by a case-sensitive ".mp4" suffix, and its cover path
                // is derived by text replacement on every match, e.g. "/sd/Media/clip.mp4" becomes
                // "/sd/shotDir/clip.jpg".
                if(photos.get(position).getAbsolutePath().endsWith(".mp4")){
                    // 视频使用同名截图作为封面
                    Bitmap bitmap = BitmapFactory.decodeFile(photos.get(position).getAbsolutePath().replace(".mp4", ".jpg").replace("Media","shotDir"));
                    // If no cover can be decoded, the page falls through to the blank frame below,
                    // so it has no play icon and no tap that opens the video.
                    if(bitmap !=null){
                        page = buildImageView(bitmap, true, position);
                    }
                }else {
                    Bitmap bitmap = BitmapFactory.decodeFile(photos.get(position).getAbsolutePath());
                    if(bitmap != null){
                        page = buildImageView(bitmap, false, position);
                    }
                }
                // A blank page is still added so that each pager position keeps matching the same
                // index in photos.
                if (page == null) {
                    // 图片无法解码时使用空白页
                    page = new FrameLayout(PhotoPlayer.this);
                }
                container.addView(page);
                mViewPager.setObjectForPosition(page, position);
                return page;
            }

            // Builds a full-size frame holding the picture stretched with FIT_XY to full width and
            // R.dimen.x480 high, both centred. For a video, a square R.dimen.x100 icon is added
            // afterwards so it draws on top, and the tap listener goes on the picture underneath.
            private FrameLayout buildImageView(Bitmap bitmap, boolean video, int position){
                FrameLayout frameLayout = new FrameLayout(PhotoPlayer.this);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                frameLayout.setLayoutParams(layoutParams);
                ImageView imageView = new ImageView(PhotoPlayer.this);


                imageView.setScaleType(ImageView.ScaleType.FIT_XY);

                FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.x480));

                layoutParams.gravity = Gravity.CENTER;
                imageParams.gravity = Gravity.CENTER;
                imageView.setLayoutParams(imageParams);

                imageView.setImageBitmap(bitmap);
                frameLayout.addView(imageView);
                if (video){
                    ImageView playIcon = new ImageView(PhotoPlayer.this);
                    playIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                    FrameLayout.LayoutParams playIconParams = new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.x100), (int) getResources().getDimension(R.dimen.x100));
                    playIconParams.gravity = Gravity.CENTER;
                    playIcon.setLayoutParams(playIconParams);
                    playIcon.setImageResource(R.mipmap.alarm_pause_btn);
                    frameLayout.addView(playIcon);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // position is the pager index of this page, so the path list must be
                            // in the same order as photos for the right video to play.
                            PlayMedia(VideoViewPlay.class,position);
                        }
                    });
                }
                return frameLayout;
            }

            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Matches the key returned by instantiateItem, which is the page view itself.
                return view == object;
            }
        });

        // ViewPager clamps an index outside 0 to count minus 1, so a stale or large start index
        // lands on the first or last page.
        mViewPager.setCurrentItem(vIndex);

        btnReturn.setOnClickListener(this);
        btnRotate.setOnClickListener(this);

        // Builder setters store the last value given, so the later delayBeforeLoading(200)
        // replaces the 260 above.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.ic_stub) // 设置图片下载期间显示的图片
                .delayBeforeLoading(260)
                .displayer(new RoundedBitmapDisplayer(15)) // 圆角显示
                .cacheInMemory() // 设置下载的图片缓存在内存中
                // 空白的url地址显示的图像
                .showImageForEmptyUri(R.mipmap.ic_stub)
                .delayBeforeLoading(200)
                        // 图片的配置
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // 设置
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = screenWidth * 120 / DisplayUtils.defaultWidth;
        params.height = screenWidth * 120 / DisplayUtils.defaultWidth;
        params.leftMargin = screenWidth * 10 / DisplayUtils.defaultWidth;
        params.topMargin = screenHeight * 10 / DisplayUtils.defaultHeight;

        // 视窗上旋转按钮
        LayoutParams paramRotate = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Width and height both scale from screenWidth, so the button stays square: on a
        // 1080-pixel-wide screen each side is 129600 / DisplayUtils.defaultWidth.
        paramRotate.width = screenWidth * 120 / DisplayUtils.defaultWidth;
        paramRotate.height = screenWidth * 120 / DisplayUtils.defaultWidth;
        paramRotate.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramRotate.topMargin = screenHeight * 10 / DisplayUtils.defaultHeight;
        btnRotate.setLayoutParams(paramRotate);

        matrix = showjpg.getImageMatrix();

        // Only a saved value of 1 turns the pager; any other value is shown upright.
        bRotate = ConfigUtils.getPlayBackRotateCfg(this);
        if (bRotate == 1) {
            mViewPager.setRotation(180f);
            btnRotate.setImageResource(R.mipmap.zone_rotate_180_down);

        } else {

            mViewPager.setRotation(0f);
            btnRotate.setImageResource(R.mipmap.zone_rotate_180);
        }


        //浅色状态栏图标
        View decorView = getWindow().getDecorView();
        // OR-ing keeps the flags already set while adding dark status bar icons, which stay
        // visible on the white bar set below.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() |View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        Window window = getWindow();
        //退出全屏
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //状态栏不透明
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //添加Flag把状态栏设为可绘制模式
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏为白色
        window.setStatusBarColor(Color.WHITE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnReturnPlayer:
                // 结束本地播放
                finish();
                // Called right after finish so the closing uses a fade instead of the default
                // transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                break;

            case R.id.btnRotatePhoto:
                // 旋转回放画面
                // The animation below carries the turn, so the turn set at start is taken off.
                mViewPager.setRotation(0f);
                // A RotateAnimation changes only how the pager is drawn, and setFillAfter keeps
                // its end angle. Going from 1 to 0, for example, clears the property turn, then
                // animates from 180 to 0, so the view moves from upside down to upright without a
                // jump.
                if (bRotate == 0) {
                    bRotate = 1;
                    RotateAnimation animation = new RotateAnimation(0, 180,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setFillAfter(true);// 设置为true，动画转化结束后被应用
                    animation.setDuration(500);// 设置动画持续时间
                    animation.setRepeatCount(0);// 设置重复次数
                    animation.setInterpolator(new LinearInterpolator());
                    mViewPager.startAnimation(animation);

                    btnRotate.setImageResource(R.mipmap.zone_rotate_180_down);

                } else {

                    RotateAnimation animation = new RotateAnimation(180, 0,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setFillAfter(true);// 设置为true，动画转化结束后被应用
                    animation.setDuration(500);// 设置动画持续时间
                    animation.setRepeatCount(0);// 设置重复次数
                    animation.setInterpolator(new LinearInterpolator());
                    mViewPager.startAnimation(animation);

                    bRotate = 0;

                    btnRotate.setImageResource(R.mipmap.zone_rotate_180);
                }
                // Saved after each toggle so that onCreate can restore the same orientation
                // through getPlayBackRotateCfg.
                ConfigUtils.writePlayBackRotateCfg(this, bRotate);
                break;

            default:

                break;
        }

    }


    /**
     * Starts pClass with the same extra keys this activity reads in onCreate. The cast holds
     * because mPathList was filled by getStringArrayListExtra, which returns an ArrayList.
     */
    private void PlayMedia(Class<?> pClass,int index){
            Intent intent = new Intent();
            intent.setClass(PhotoPlayer.this, pClass);
            // 列表保存到intent，通过值进行传递
            intent.putStringArrayListExtra("m_filelist_videolist",
                    (ArrayList<String>) mPathList);
            intent.putExtra("m_filelist_cur", index);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Uses the same fade as the return button, so both ways out look alike.
     */
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


}
