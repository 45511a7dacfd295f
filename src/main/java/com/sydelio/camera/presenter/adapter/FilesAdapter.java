/*
 * Backs a grid with sticky section headers that lists media files, showing a thumbnail and the
 * name in each cell, plus a play badge and duration for videos. getView binds one File per
 * position, records the cell's measured size in a shared point and loads the thumbnail through
 * NativeImageLoader, whose later callback finds the cell again by its file-name tag. In edit mode
 * a select icon shows whether the position is in the Select list, which setSelection, setSelectAll
 * and clearSelection maintain. Delete, upload and select taps reach the caller's listener
 * interfaces with the position they were bound to, and headers come from a second list indexed by
 * the same positions.
 */
package com.sydelio.camera.presenter.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.sydelio.camera.R;
import com.sydelio.camera.common.utils.LogUtils;
import com.sydelio.camera.photoList.GridItem;
import com.sydelio.camera.photoList.MyImageView;
import com.sydelio.camera.photoList.NativeImageLoader;
import com.sydelio.camera.photoList.StickyGridAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilesAdapter extends BaseAdapter implements
        StickyGridHeadersSimpleAdapter {
    /**
     * Item list shared with the caller; positions used for selection, headers and click callbacks
     * all index into it.
     */
    private List<File> videos = new ArrayList<File>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private LayoutInflater mInflater = null;
    /**
     * Holder of the cell currently being bound; setImage writes the immediate bitmap into it, so
     * setImage must run after getView has set this field.
     */
    public ViewHolder mViewHolder = null;
    private int count = 0;
    private OnFileDelete onFileDelete = null;
    private OnFileUpload onFileUpload = null;
    private OnFileSelect onFileSelect = null;

    LogUtils logEX = LogUtils.setLogger(FilesAdapter.class);

    private int screenWidth = 0;
    private int screenHeight = 0;
    /**
     * Zero selects the layout with play badge and duration in getView; any other value only sets
     * the name.
     */
    private int mediaType = 0;
    public boolean is_edit = false;
    public boolean is_loadimg = true;
    /**
     * Selected positions, stored as boxed indices into videos; they are not shifted when the list
     * changes.
     */
    private List<Integer> Select = new ArrayList<Integer>();
    /**
     * Last size reported by any cell's image view, shared by all cells and passed to the loader as
     * the target size.
     */
    private Point mPoint = new Point(0, 0);
    public boolean is_select_all = false;

    private GridView mGridView;
    /**
     * Must hold an entry for each position in videos, since header id and header text are read at
     * the same index.
     */
    private List<GridItem> hasHeaderIdList;
    private DisplayImageOptions options;

    public FilesAdapter(Context context, List<File> videos,
                        OnFileDelete fileDeleteListener, OnFileUpload fileUploadListener,
                        OnFileSelect fileSelectListener, int type, List<GridItem> hasHeaderIdList, GridView mGridView) {
        onFileDelete = fileDeleteListener;
        onFileUpload = fileUploadListener;
        onFileSelect = fileSelectListener;
        this.videos = videos;
        this.mediaType = type;
        this.hasHeaderIdList = hasHeaderIdList;
        this.mGridView = mGridView;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        mInflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.mipmap.ic_stub)
                .delayBeforeLoading(260)
                .displayer(new RoundedBitmapDisplayer(15)) // 圆角 ：数值
                .cacheInMemory()
                .showImageForEmptyUri(R.mipmap.ic_stub)
                .delayBeforeLoading(200)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    public int getSelectCount() {
        return Select.size();
    }

    /**
     * Toggles one position. Removal passes an Integer so List.remove(Object) deletes that value
     * rather than the element at index position. With 3 items, selecting 0, 1 and 2 sets
     * is_select_all, and deselecting any of them clears it.
     */
    public void setSelection(int position) {
        if (Select.contains(position)) {
            Select.remove(Integer.valueOf(position));
            if (Select.size() < videos.size()) {
                is_select_all = false;
            }
        } else {
            Select.add(Integer.valueOf(position));
            if (Select.size() == videos.size()) {
                is_select_all = true;
            }
        }
    }

    /**
     * Adds each missing index from 0 to size minus one, skipping those already present so no
     * duplicates appear; is_select_all is left as it was.
     */
    public void setSelectAll() {
        for (int i = 0; i < videos.size(); i++) {
            if (!Select.contains(i)) {
                Select.add(Integer.valueOf(i));
            }
        }
    }

    /**
     * Only empties the list; is_select_all keeps its value.
     */
    public void clearSelection() {
        Select.clear();
    }

    public boolean isSelect(int position) {
        if (Select.contains(position)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the adapter's own list, so changes made by the caller change the selection.
     */
    public List<Integer> getSelect() {
        return Select;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // New cells inflate the layout once and cache their child views in a holder stored as the
        // view's tag; recycled cells reuse that holder.
        if (convertView == null) {
            mViewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.filesadapter, null);
            mViewHolder.imgPic = convertView.findViewById(R.id.fileImagesIcon);
            mViewHolder.imgDel = convertView.findViewById(R.id.fileDeleteIcon);
            mViewHolder.fileSelectIcon = convertView.findViewById(R.id.fileSelectIcon);
            mViewHolder.imgUpload = convertView.findViewById(R.id.fileUploadIcon);
            mViewHolder.tvName = convertView.findViewById(R.id.fileNameTxt);
            mViewHolder.imgplay = convertView.findViewById(R.id.imgplay);
            mViewHolder.video_time = convertView.findViewById(R.id.video_time);
            mViewHolder.video_timeRe = convertView.findViewById(R.id.video_timeRe);
            // Inflating with a null parent leaves the view without layout params, so square ones
            // are set here at 155/640 of the screen width. Multiplying first avoids integer
            // division turning the ratio into zero; for example, a 1080-pixel width gives 1080 *
            // 155 / 640 = 261 pixels.
            convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth * 155 / 640, screenWidth * 155 / 640));
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ViewHolder) convertView.getTag();
        }
        // Listeners are rebound on every call so recycled views report their current position
        mViewHolder.imgDel.setOnClickListener(new ClickListener(position));
        mViewHolder.imgUpload.setOnClickListener(new ClickUploadListener(position));
        mViewHolder.fileSelectIcon.setOnClickListener(new ClickSelectListener(position, convertView));
        File file = videos.get(position);
        String fileName = file.getName();


        if (mediaType == 0) {
            mViewHolder.tvName.setText(fileName);

            // Extensions are compared in lower case here, so .MP4 also gets the play badge and a
            // duration.
            if (fileName.toLowerCase().endsWith(".dat") || fileName.toLowerCase().endsWith(".3gp")
                    || fileName.toLowerCase().endsWith(".mp4")) {
                mViewHolder.imgplay.setVisibility(RelativeLayout.VISIBLE);
                mViewHolder.video_time.setVisibility(RelativeLayout.VISIBLE);
                mViewHolder.video_timeRe.setVisibility(RelativeLayout.VISIBLE);
                // Duration comes back in milliseconds, or 0 on failure, and is cut to whole
                // seconds; 3725 s formats as 01:02:05 and 125 s as 02:05.
                int time = getLocalVideoDuration(file.getAbsolutePath()) / 1000;
                String timeString = "";
                if (time >= 3600) {
                    timeString = String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60);
                } else {
                    timeString = String.format("%02d:%02d", time / 60 % 60, time % 60);
                }
                mViewHolder.video_time.setText(timeString);
            } else {
                mViewHolder.imgplay.setVisibility(RelativeLayout.INVISIBLE);
                mViewHolder.video_time.setVisibility(RelativeLayout.INVISIBLE);
                mViewHolder.video_timeRe.setVisibility(RelativeLayout.INVISIBLE);
            }
            mViewHolder.imgUpload.setVisibility(View.GONE);
        } else {
            mViewHolder.tvName.setText(fileName);
        }

        // In edit mode the icon set below depends on this position's own selection and replaces
        // the one chosen here.
        if (is_select_all) {
            mViewHolder.fileSelectIcon.setImageResource(R.drawable.file_select_down);
        } else {
            mViewHolder.fileSelectIcon.setImageResource(R.drawable.file_select_up);
        }

        if (is_edit) {
            mViewHolder.fileSelectIcon.setVisibility(View.VISIBLE);
            if (Select.contains(position)) {
                mViewHolder.fileSelectIcon.setImageResource(R.drawable.file_select_down);
            } else {
                mViewHolder.fileSelectIcon.setImageResource(R.drawable.file_select_up);
            }
        } else {
            mViewHolder.fileSelectIcon.setVisibility(View.INVISIBLE);
        }

        // Each measure overwrites the one shared point, so the loader gets whatever size was
        // measured last.
        mViewHolder.imgPic.setOnMeasureListener(new MyImageView.OnMeasureListener() {
            @Override
            public void onMeasureSize(int width, int height) {
                mPoint.set(width, height);
            }
        });
        // The file name as tag lets the loader callback find this image view later; once the cell
        // is recycled for another file, its tag changes and the old result finds no view.
        mViewHolder.imgPic.setTag(fileName);
        // Every branch loads the image; they differ only in whether count is incremented.
        if (parent.getChildCount() == 0 && count == 0) {
            count++;
            setImage(file);
        } else if (parent.getChildCount() == 0 && count > 0) {
            setImage(file);
        } else {
            count++;
            setImage(file);
        }

        return convertView;
    }

    /**
     * 获取本地视频时间
     */
    public static int getLocalVideoDuration(String uri) {
        // Returns 0 on any failure. This includes a missing duration, because parseInt on null
        // throws and the exception is caught here. The retriever is released either way.
        int duration = 0;
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(uri);
                duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } finally {
                mmr.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    //分组标题
    @Override
    public long getHeaderId(int position) {
        // Consecutive positions with equal header ids are grouped under one header by the
        // sticky-grid adapter.
        return hasHeaderIdList.get(position).getHeaderId();
    }

    //分组标题
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        StickyGridAdapter.HeaderViewHolder holder;
        if (convertView == null) {
            holder = new StickyGridAdapter.HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.header, parent, false);
            holder.mTextView = convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (StickyGridAdapter.HeaderViewHolder) convertView.getTag();
        }
        holder.mTextView.setText(hasHeaderIdList.get(position).getTime());
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Child views cached per cell so rebinding skips the view lookups.
     */
    private class ViewHolder {
        public MyImageView imgPic = null;
        public ImageView imgDel = null;
        public ImageView imgUpload = null;
        public TextView tvName = null;
        public ImageView imgplay = null;
        public ImageView fileSelectIcon = null;
        public TextView video_time = null;
        public RelativeLayout video_timeRe = null;
    }

    /**
     * Reports the bound position to the delete listener, or does nothing when none was given.
     */
    private class ClickListener implements View.OnClickListener {
        private int index = 0;

        public ClickListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {

            if (onFileDelete != null) {
                onFileDelete.onFileDelete(index);
            }

        }

    }

    /**
     * Same pattern for upload; when mediaType is 0, getView hides the upload icon.
     */
    private class ClickUploadListener implements View.OnClickListener {
        private int index = 0;

        public ClickUploadListener(int position) {
            index = position;
        }

        @Override
        public void onClick(View v) {

            if (onFileUpload != null) {
                onFileUpload.onFileUpload(index);
            }

        }

    }

    /**
     * Besides the position, hands the cell's root view to the listener.
     */
    private class ClickSelectListener implements View.OnClickListener {
        private int index = 0;
        private View convertView = null;

        public ClickSelectListener(int position, View convertView) {
            index = position;
            this.convertView = convertView;
        }

        @Override
        public void onClick(View v) {

            if (onFileSelect != null) {
                onFileSelect.onFileSelect(index, convertView);
            }
        }

    }

    public interface OnFileDelete {
        public void onFileDelete(int index);
    }

    public interface OnFileUpload {
        public void onFileUpload(int index);
    }

    public interface OnFileSelect {
        public void onFileSelect(int index, View view);
    }

    /**
     * Reads a video frame off the main thread and then sets it on the image view, falling back to
     * the stub image when no frame is found. The file to read is the first argument passed to
     * execute; the constructor's file parameter is not stored.
     */
    public class VideoThumb extends AsyncTask<File, Integer, Bitmap> {

        private ImageView iv_image;

        public VideoThumb(File file, ImageView iv_image) {
            this.iv_image = iv_image;
        }

        @Override
        protected Bitmap doInBackground(File... params) {
            File file = params[0];
            return getVideoThumbnail(file.getAbsolutePath());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                iv_image.setImageBitmap(result);
            } else {
                iv_image.setImageResource(R.mipmap.ic_stub);
            }
        }

    }

    /**
     * Does nothing while is_loadimg is false, and the suffix checks here are case-sensitive. A
     * .jpg is loaded from its own path, while a .dat or .mp4 uses a cover image derived from its
     * path, and only when that cover exists; other names, such as .3gp, get no image set here. The
     * bitmap returned at once goes into the current holder, and the callback later applies the
     * loaded one to whichever view still carries this file's name.
     */
    private void setImage(File file) {
        if (is_loadimg) {
            if (file.getAbsolutePath().endsWith(".jpg")) {
                Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(file.getAbsolutePath(), mPoint, new NativeImageLoader.NativeImageCallBack() {

                    @Override
                    public void onImageLoader(Bitmap bitmap, String path) {
                        // Searches the whole grid by tag because the cell may have been recycled
                        // by the time loading finishes.
                        ImageView mImageView = mGridView.findViewWithTag(file.getName());
                        if (bitmap != null && mImageView != null) {
                            mImageView.setImageBitmap(bitmap);
                        }
                    }
                });
                mViewHolder.imgPic.setImageBitmap(bitmap);
            } else if (file.getAbsolutePath().endsWith(".dat")) {
                // String.replace changes every match, so /x/Media/clip.dat becomes
                // /x/shotDir/clip.jpg, and any other "Media" or ".dat" in the path is replaced as
                // well.
                String coverPath = file.getAbsolutePath().replace(".dat", ".jpg").replace("Media", "shotDir");
                if (new File(coverPath).exists()) {
                    Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(coverPath, mPoint, new NativeImageLoader.NativeImageCallBack() {

                        @Override
                        public void onImageLoader(Bitmap bitmap, String path) {

                            // The tag looked up is the media file's name, not the cover's,
                            // matching what getView set.
                            ImageView mImageView = mGridView.findViewWithTag(file.getName());
                            if (bitmap != null && mImageView != null) {
                                mImageView.setImageBitmap(bitmap);
                            }
                        }
                    });

                    mViewHolder.imgPic.setImageBitmap(bitmap);
                }
            } else if (file.getAbsolutePath().endsWith(".mp4")) {
                String coverPath = file.getAbsolutePath().replace(".mp4", ".jpg").replace("Media", "shotDir");
                if (new File(coverPath).exists()) {
                    Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(coverPath, mPoint, new NativeImageLoader.NativeImageCallBack() {

                        @Override
                        public void onImageLoader(Bitmap bitmap, String path) {
                            ImageView mImageView = mGridView.findViewWithTag(file.getName());
                            if (bitmap != null && mImageView != null) {
                                mImageView.setImageBitmap(bitmap);
                            }
                        }
                    });

                    mViewHolder.imgPic.setImageBitmap(bitmap);
                }

            }


        }
    }

    /**
     * 获取视频缩率图
     */
    public Bitmap getVideoThumbnail(String videoPath) {
        // Returns a frame chosen by the retriever, or null when the path cannot be opened or no
        // frame is read; the retriever is released in every case.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            return media.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (RuntimeException ex) {
            ex.printStackTrace();
        } finally {
            // Release gets its own try so an exception there cannot escape the finally block and
            // replace the returned frame.
            try {
                media.release();
            } catch (RuntimeException | java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
