/*
 * Side menu with a dimming background behind a two-row list. widget_init must run after
 * construction: it finds the child views, builds the rows from parallel resource arrays and
 * attaches them to a vertical RecyclerView. Opening refreshes row 1 with the total bytes of files
 * under a folder, shows the view and animates the menu panel over 300 ms. The animation callbacks
 * then fade the background and, after a close, hide the view. Item clicks move the single
 * selection and are passed on to the listener.
 */
package com.sydelio.camera.view.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sydelio.camera.R;
import com.sydelio.camera.common.utils.LogUtils;
import com.sydelio.camera.common.utils.PathUtils;
import com.sydelio.camera.common.utils.SpaceItemDecoration;
import com.sydelio.camera.view.adapter.SliderMenuAdapter;
import com.sydelio.camera.view.anim.AnimUtils;
import com.sydelio.camera.view.bean.RecyleBean;
import com.sydelio.camera.view.listener.IAnimStateListener;
import com.sydelio.camera.view.listener.ISliderMenuClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
  支持侧滑菜单
 */

public class SliderViews extends RelativeLayout implements IAnimStateListener, SliderMenuAdapter.OnItemClickListener
{
    private PathUtils  mPath;
    private RelativeLayout lySliderMenu = null;
    private AnimUtils mTransAnim = null;
    private ImageView imgSliderBg = null;
    /**
     * The animation callbacks read this flag to pick the fade direction and to decide whether to
     * hide the view.
     */
    private boolean bSliderOpen = false;

    private RecyclerView lSliderMenu = null;
    private SliderMenuAdapter menuAdapter = null;

    LogUtils logUtils = LogUtils.setLogger(SliderViews.class);
    private List<RecyleBean> recyleBeans = new ArrayList<>();

    /**
     * The four arrays are parallel: loadRecyle takes index i from each up to imgID's length, so
     * they must stay the same length.
     */
    private int[] imgID = {R.mipmap.slider_albums_normal,
                           R.mipmap.slider_version_query_normal};

    private int[] strID = {R.string.str_albums,
                           R.string.str_version_detection};

    private int[] imgRightId = {R.mipmap.more_normal,
                                R.mipmap.more_normal};

    private int[] imgRightSelId = {R.mipmap.more_select,
                                   R.mipmap.more_select};

    /**
     * Index of the selected row; it starts at 0 to match loadRecyle, which marks only row 0 as
     * selected.
     */
    private int currentSel = 0;

    private ISliderMenuClickListener menuClickListener = null;

    public SliderViews(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View viewIni = inflater.inflate(R.layout.ly_slider_v, null);
        if (null != viewIni)
            addView(viewIni);
    }

    public void loadRecyle()
    {
         // Clearing first means repeated calls rebuild the rows instead of adding duplicates.
         recyleBeans.clear();
         for (int i=0;i<imgID.length;i++)
         {
             RecyleBean bean = new RecyleBean();
             bean.imgId      = imgID[i];
             bean.bSelect    = (i == 0);
             bean.stringID   = strID[i];
             bean.imgRightId = imgRightId[i];
             bean.imgRightSelId = imgRightSelId[i];
             recyleBeans.add(bean);
         }
    }

    public void widget_init(ISliderMenuClickListener listener)
    {
        // Must run before opening, closing or selecting, because those use the views, animator and
        // adapter set here.
        menuClickListener = listener;

        this.mPath        = new PathUtils();
        mTransAnim        = new AnimUtils();
        imgSliderBg       = findViewById(R.id.imgSliderBg);
        lySliderMenu      = findViewById(R.id.ly_slier_menu);
        lSliderMenu       = findViewById(R.id.lSliderMenu);

        loadRecyle();

        menuAdapter       = new SliderMenuAdapter(this.getContext(),recyleBeans,this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        lSliderMenu.setLayoutManager(layoutManager);
        // Rows are spaced by the x82 dimension, truncated to whole pixels.
        lSliderMenu.addItemDecoration(new SpaceItemDecoration((int)this.getResources().getDimension(R.dimen.x82)));
        lSliderMenu.setAdapter(menuAdapter);

        logUtils.e("###widget init");
    }

    public void onShowFileSize()
    {
        try
        {
            // Any failure, such as a folder that cannot be listed, is only printed, and row 1
            // keeps its earlier size.
            long fileSize = getFileSizes(mPath.vrFile);
            recyleBeans.get(1).size = fileSize;
            menuAdapter.notifyDataSetChanged();
            logUtils.e("###file size is:"+fileSize);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the byte length of an existing file; a missing file is created empty and counts as
     * 0.
     */
    private long getFileSize(File f) throws Exception
    {
        long size = 0;
        if (f.exists())
        {
            // The size is the file's full length, read without opening it.
            size = f.length();
        }
        else
        {
            f.createNewFile();
            logUtils.e("文件不存在!");
        }
        return size;
    }

    /// 获取file的大小
    private  long getFileSizes(File f) throws Exception
    {
        long size = 0;
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++)
        {
            if (flist[i].isDirectory())
            {
                size = size + getFileSizes(flist[i]);
            }
            else
            {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    public void onSliderOpen()
    {
        int nWidth = (int)this.getResources().getDimension(R.dimen.y1080);

        // 获取文件夹占用大小
        this.onShowFileSize();

        // The view is made visible before the animation starts, so the panel can be seen while it
        // moves.
        this.setVisibility(VISIBLE);
        mTransAnim.startTransformAnim(lySliderMenu, -nWidth,
                                                    0,
                                                    0,
                                                    0, 300, this);
        bSliderOpen = true;
    }

    public void onSliderClose()
    {
        int nWidth = (int)this.getResources().getDimension(R.dimen.y1080);
        // The flag is cleared before the animation starts, so the callbacks fade the background
        // out and hide the view at the end.
        bSliderOpen = false;
        mTransAnim.startTransformAnim(lySliderMenu, 0,
                                                    0,
                                                    -nWidth,
                                                    0, 300, this);
    }

    @Override
    public void OnAnimationStart()
    {
         if (bSliderOpen)
         {
             // Opening fades the background from 0 to 0.40 alpha over 150 ms; closing fades it
             // back over 200 ms.
             mTransAnim.startAlphaAnim(imgSliderBg,0.0f,0.40f,  150);
         }
         else
         {
             mTransAnim.startAlphaAnim(imgSliderBg,0.40f, 0.0f, 200);
         }
    }

    @Override
    public void OnAnimationEnd()
    {
        if (!bSliderOpen)
        {
            // The view is hidden only after a close; INVISIBLE still keeps its layout space.
            this.setVisibility(View.INVISIBLE);
        }
    }

    public boolean getSliderOc()
    {
        return bSliderOpen;
    }

    public void swMenuItem(int nIndex)
    {
        // nIndex must be a valid row index or get throws; passing the current index keeps that row
        // selected, because the second assignment wins.
        recyleBeans.get(currentSel).bSelect = false;
        recyleBeans.get(nIndex).bSelect = true;

        currentSel = nIndex;
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void OnItemClick(int position)
    {
        logUtils.e("###slider menu "+position+" 被点击");
        recyleBeans.get(position).bSelect = true;
        swMenuItem(position);

        // The list selection is updated before the listener runs, so the listener sees the new
        // selection.
        if (null != menuClickListener)
            menuClickListener.OnItemClick(position);
    }
}
