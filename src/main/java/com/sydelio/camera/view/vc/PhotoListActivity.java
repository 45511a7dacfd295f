/*
 * Shows the media files of one photo folder as a grid grouped by day, and lets the user open,
 * select and delete them. PhotoFilter scans the folder and fills three parallel lists, photos,
 * mPathList and nonHeaderIdList, which share one index per file and are handed to FilesAdapter, so
 * every reload or deletion must change all three at the same positions. onCreate loads the lists
 * once and onResume reloads them on later returns. The edit, select-all and delete buttons switch
 * the adapter's is_edit, is_select_all and is_loadimg flags before each notifyDataSetChanged, and
 * confirmed deletes go through AlartDialog and mAlartClick.
 */
package com.sydelio.camera.view.vc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelio.camera.R;
import com.sydelio.camera.common.utils.DisplayUtils;
import com.sydelio.camera.common.utils.PathUtils;
import com.sydelio.camera.photoList.GridItem;
import com.sydelio.camera.photoList.YMDComparator;
import com.sydelio.camera.presenter.adapter.FilesAdapter;
import com.sydelio.camera.view.base.BaseActivity;
import com.sydelio.camera.view.dialog.AlartDialog;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TimeZone;

/**
 * 文件: PhotoListActivity.java
 * 描述: 设备相册列表
 */
public class PhotoListActivity extends BaseActivity
		implements FilesAdapter.OnFileDelete, FilesAdapter.OnFileUpload, FilesAdapter.OnFileSelect, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/**
	 * Copied from DisplayUtils once, when this class is loaded, so later changes to those ints are
	 * not seen here.
	 */
	public static int defaultWidth = DisplayUtils.defaultWidth;
	public static int defaultHeight = DisplayUtils.defaultHeight;

	private RelativeLayout btnReturn = null;
	private FilesAdapter mAdapter = null;

	/**
	 * Shown files, newest first; index i here is the same file as index i in mPathList and
	 * nonHeaderIdList.
	 */
	private List<File> photos = new ArrayList<>();
	/**
	 * Absolute paths in the same order as photos; this is the list sent to PhotoPlayer.
	 */
	private List<String> mPathList = new ArrayList<String>();

	private PathUtils pathUtils = null;

	private GridView mGridView = null;

	private int screenWidth = 0;
	private int screenHeight = 0;

	private TextView noFileTxt = null;

	private AlartDialog mAlart = null;

	private TextView btnCancel = null;
	private RelativeLayout btnDeleteLy = null;
	private Button btnDelete = null;
	private TextView btnSelectAll = null;
	private TextView SelectNum = null;

	/**
	 * Built during construction on the activity's thread, so mRunnable runs on that thread.
	 */
	Handler mHandler = new Handler();
	/**
	 * True from onCreate until the first onResume, which then skips reloading because widget_init
	 * has already filled the lists.
	 */
	public boolean is_create = false;
	/* 日期头 */
	private List<GridItem> nonHeaderIdList = new ArrayList<>();
	List<GridItem> hasHeaderIdList = null;

	/**
	 * Turns image loading back on after a refresh that switched it off. Each poster calls
	 * removeCallbacks first, so repeated taps leave at most one pending run, 20 ms later.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			mAdapter.is_loadimg = true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_list);

		// The screen size is read once and is used only to scale the grid spacing.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		widget_init();
		switchLightTheme();
		is_create = true;
	}

	/**
	 * 初始化相关应用
	 */
	private void widget_init() {
		pathUtils = new PathUtils(PhotoListActivity.this);
		// If the folder is missing, the lists stay empty and onResume shows the no-file text.
		if (pathUtils.getPhotoFile().exists()) {
			PhotoFilter(pathUtils.getPhotoFile());
		}

		btnReturn = findViewById(R.id.btnReturnPlist);
		noFileTxt = findViewById(R.id.NoFilePlist);
		btnReturn.setOnClickListener(PhotoListActivity.this);
		mGridView = findViewById(R.id.asset_grid);
		btnCancel = findViewById(R.id.btnCancel);
		btnSelectAll = findViewById(R.id.btnSelectAll);
		SelectNum = findViewById(R.id.SelectNum);
		btnDeleteLy = findViewById(R.id.btnDeleteLy);
		btnDelete = findViewById(R.id.btnDelete);

		// photos and nonHeaderIdList are passed as the same lists that PhotoFilter and onResume
		// refill in place; hasHeaderIdList is nonHeaderIdList itself once PhotoFilter finds files.
		mAdapter = new FilesAdapter(PhotoListActivity.this, photos, this, this, this, 0, nonHeaderIdList,
				mGridView);
		mGridView.setAdapter(mAdapter);

		// Spacing scales with screen height using integer math: a 1280 px tall screen gives 1280 *
		// 5 / 640 = 10 px.
		mGridView.setVerticalSpacing(screenHeight * 5 / 640);
		mGridView.setHorizontalSpacing(screenHeight * 5 / 640);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);


		btnReturn.setOnClickListener(PhotoListActivity.this);

		// The grid starts with image loading on; edit actions turn it off only briefly.
		mAdapter.is_loadimg = true;
	}

	//过滤媒体文件
	@SuppressLint("DefaultLocale") private boolean FilterFile(File file) {
		// Matching is case-insensitive because the path is lowercased, so "A.JPG" is accepted.
		// Directories are rejected by isFile.
		return file.isFile() && (file.getAbsolutePath().toLowerCase().endsWith(".bmp") || file.getAbsolutePath().toLowerCase().endsWith(".jpg")
				|| file.getAbsolutePath().toLowerCase().endsWith(".png") || file.getAbsolutePath().toLowerCase().endsWith(".dat")|| file.getAbsolutePath().toLowerCase().endsWith(".3gp")
				||  file.getAbsolutePath().toLowerCase().endsWith(".mp4"));
	}

	//读取存储卡上的图片并存储需要显示界面图片到buffer中
	private void PhotoFilter(File dirFile) {
		// Only photos is cleared here; callers that reload must clear mPathList and
		// nonHeaderIdList first, or the lists fall out of step.
		photos.clear();
		File[] files = dirFile.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				return FilterFile(file);
			}
		});

		// listFiles returns null when the path is not a readable directory; in that case, or when
		// no file matches, all lists stay empty.
		if (files != null && files.length > 0) {
			// Orders by modification time, newest first, which is also the order of the days.
			Arrays.sort(files, new ComparatorByDate());
			for (File file : files) {
				// Zero-length files are skipped, so they appear in none of the three lists.
				if (photos.indexOf(file.getAbsolutePath()) == -1 && file.length() != 0) {

					String filePath = file.getAbsolutePath();
					Calendar c = Calendar.getInstance();

					// 按文件最后修改日期分组
					String dateString="";
					// The formatter uses the device's default time zone. Files modified on the
					// same local day get the same string and so share one header.
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
					c.setTimeInMillis(file.lastModified());
					dateString = formatter.format(c.getTime());

					GridItem gridItem = new GridItem(filePath, dateString);
					mPathList.add(file.getAbsolutePath());
					nonHeaderIdList.add(gridItem);
					photos.add(file);
				}
			}
			hasHeaderIdList = generateHeaderId(nonHeaderIdList);
			// generateHeaderId returns the list it was given, so hasHeaderIdList is
			// nonHeaderIdList itself. The files are already newest first, so this sort moves
			// nothing and nonHeaderIdList keeps the indexes of photos and mPathList.
			Collections.sort(hasHeaderIdList, new YMDComparator());

		}
	}

	/**
	 * formatType is a SimpleDateFormat pattern. The result is always in UTC+8, whatever the
	 * device's zone.
	 */
	public static String paserTimeToYMD(long time, String formatType) {
		// The time zone is set on this formatter only. The time is in seconds: 1 becomes 1000 ms.
		TimeZone tz = TimeZone.getTimeZone("Asia/Shanghai");
		SimpleDateFormat format = new SimpleDateFormat(formatType);
		format.setTimeZone(tz);
		return format.format(new Date(time * 1000L));
	}


	/**
	 * Gives each distinct date string a header id in order of first appearance, starting at 1. For
	 * dates [d1, d1, d2] the ids are 1, 1, 2, so with newest-first input the newest day gets id 1.
	 * The items are changed in place.
	 */
	private List<GridItem> generateHeaderId(List<GridItem> items) {
		Map<String, Integer> headerRecords = new HashMap<String, Integer>();
		int headerId = 1;
		ListIterator<GridItem> iterator = items.listIterator();
		while (iterator.hasNext()) {
			final GridItem item = iterator.next();
			final String ymdDate = item.getTime();
			if (!headerRecords.containsKey(ymdDate)) {
				item.setHeaderId(headerId);
				headerRecords.put(ymdDate, headerId);
				headerId++;
			} else {
				item.setHeaderId(headerRecords.get(ymdDate));
			}
		}
		return items;
	}


	//Activity由停止状态转为初始未被系统回收的状态执行操作
	@Override
	protected void onResume() {
		super.onResume();
		// 首次创建时已加载列表
		if (is_create) {
			is_create = false;
		} else {
			// 重新加载文件列表
			mPathList.clear();
			nonHeaderIdList.clear();
			photos.clear();
			if (pathUtils.getPhotoFile().exists()) {
				PhotoFilter(pathUtils.getPhotoFile());
			}
			mAdapter.notifyDataSetChanged();
		}
		// With no files, the edit controls are hidden and select-all is reset, so a later load
		// does not start in select-all mode.
		if (photos.size() <= 0) {
			mAdapter.is_select_all = false;
			noFileTxt.setVisibility(View.VISIBLE);
			btnCancel.setVisibility(View.INVISIBLE);
			btnSelectAll.setVisibility(View.INVISIBLE);
			btnDeleteLy .setVisibility(View.INVISIBLE);
			SelectNum.setVisibility(View.GONE);
		} else {
			noFileTxt.setVisibility(View.GONE);
			btnCancel.setVisibility(View.VISIBLE);
		}
	}

	//Activity停止其他Activity前台显示
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	//重载方法
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish is followed by the custom exit animation, the same one the return buttons use.
		finish();
		overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
	}


	/**
	 * 点击事件响应
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Both return ids close the screen. btnCancel toggles edit mode, btnSelectAll toggles the
		// whole selection, and btnDelete asks for confirmation.
		switch (v.getId()) {
		case R.id.btnReturn:       // 关闭
		case R.id.btnReturnPlist:
			finish();
			overridePendingTransition(R.anim.translate_in, R.anim.translate_out);
			break;
		case R.id.btnCancel:// 编辑
			// Leaving edit mode clears the selection, resets select-all, hides the edit controls
			// and restores the Edit label.
			if (mAdapter.is_edit) {
				mAdapter.clearSelection();
				mAdapter.is_edit = false;
				mAdapter.is_loadimg = true;
				mAdapter.is_select_all = false;
				mAdapter.clearSelection();
				mAdapter.notifyDataSetChanged();
				mHandler.removeCallbacks(mRunnable);
				mHandler.postDelayed(mRunnable, 20);
				btnCancel.setText(R.string.str_edit);
				btnSelectAll.setText(R.string.str_select_all);
				btnSelectAll.setVisibility(View.INVISIBLE);
				btnDeleteLy.setVisibility(View.GONE);
				SelectNum.setVisibility(View.GONE);
				SelectNum.setText(getResources().getString(R.string.str_items_selected) + mAdapter.getSelectCount() + getResources().getString(R.string.str_items_selected_end));

			} else {
				// Entering edit mode turns image loading off for this refresh; mRunnable turns it
				// back on 20 ms later.
				mAdapter.is_edit = true;
				mAdapter.is_loadimg = false;
				mAdapter.notifyDataSetChanged();
				mHandler.removeCallbacks(mRunnable);
				mHandler.postDelayed(mRunnable, 20);
				btnCancel.setText(R.string.str_cancel);
				btnSelectAll.setVisibility(View.VISIBLE);
				btnDeleteLy.setVisibility(View.VISIBLE);
				SelectNum.setVisibility(View.VISIBLE);
				SelectNum.setText(getResources().getString(R.string.str_items_selected) + mAdapter.getSelectCount() + getResources().getString(R.string.str_items_selected_end));
			}
			break;
		case R.id.btnSelectAll:// 全选
			// Toggles between selecting every item and none, then updates the label and the
			// selected-count text.
			if (mAdapter.is_select_all) {   // 取消全选
				mAdapter.is_select_all = false;
				mAdapter.clearSelection();
				btnSelectAll.setText(R.string.str_select_all);
				SelectNum.setText(getResources().getString(R.string.str_items_selected) + mAdapter.getSelectCount() + getResources().getString(R.string.str_items_selected_end));

			} else {                        // 全选
				mAdapter.is_select_all = true;
				mAdapter.setSelectAll();
				btnSelectAll.setText(R.string.str_Deselect_all);
				SelectNum.setText(getResources().getString(R.string.str_items_selected) + mAdapter.getSelectCount() + getResources().getString(R.string.str_items_selected_end));
			}
			mAdapter.is_loadimg = false;
			mAdapter.notifyDataSetChanged();
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 20);
			break;
		case R.id.btnDelete:// 删除 弹出提示
			// With nothing selected only a toast is shown; otherwise the selected positions are
			// passed to the confirm handler.
			if (mAdapter.getSelect().size() == 0) {        // 未选中文件
				Toast.makeText(PhotoListActivity.this, R.string.please_select_file, Toast.LENGTH_SHORT).show();

			} else {
				showAlartDialog(new mAlartClick(mAdapter.getSelect()), false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs a confirmed delete. Only the list of positions drives the deletion loop; the single
	 * index is stored but not read in OnConfirmClick.
	 */
	private class mAlartClick implements AlartDialog.AlartDialogClick {
		private int index = 0;
		private List<Integer> indexs = new ArrayList<>();

		public mAlartClick(int index) {
			this.index = index;
		}

		public mAlartClick(List<Integer> indexs) {
			this.indexs = indexs;
		}

		@Override
		public void OnConfirmClick() {

			// The positions index photos as it stood when the dialog opened. The lists are not
			// shortened inside this loop, so each position stays valid.
			if ((indexs != null) && (indexs.size() > 0)) {   // 多选
				for (Integer i : indexs) {
					File file = photos.get(i);
					if(file.getAbsolutePath().toLowerCase().endsWith(".mp4")){
						// 同时删除视频对应的缩略图
						String picAddr="";
						String videoAddr = file.getAbsolutePath();
						// Builds the thumbnail path by replacing every ".mp4" with ".jpg" and
						// every "Media" with "shotDir", e.g. ".../Media/a.mp4" becomes
						// ".../shotDir/a.jpg".
						picAddr=videoAddr.replace(".mp4", ".jpg").replace("Media", "shotDir");
						File file2 = new File(picAddr);
						DeleteFile(file2);
					}
					// The media scan is requested before the file is deleted.
					updateFileFromDatabase(PhotoListActivity.this, file);
					// 删除文件
					DeleteFile(file);
					// Entries are set to null rather than removed, which keeps the remaining
					// selected positions pointing at the right files.
					photos.set(i, null);// 列表选项
					mPathList.set(i, null);
					nonHeaderIdList.set(i, null);
				}
			}

			mAdapter.clearSelection();
			SelectNum.setText(getResources().getString(R.string.str_items_selected) + mAdapter.getSelectCount() + getResources().getString(R.string.str_items_selected_end));
			// Removing from the end backwards keeps the lower indexes in place, and all three
			// lists are removed at the same index so they stay aligned.
			for (int i = photos.size() - 1; i >= 0; i--) {// 遍历删除列表项
				if (photos.get(i) == null) {
					photos.remove(i);
					mPathList.remove(i);
					nonHeaderIdList.remove(i);
				}
			}

			mAdapter.is_loadimg = true;
			mAdapter.notifyDataSetChanged();    // 通知UI线程更新

			// Same empty-state handling as onResume, applied after the last file is deleted.
			if (photos.size() <= 0) {
				mAdapter.is_select_all = false;
				noFileTxt.setVisibility(View.VISIBLE);
				btnCancel.setVisibility(View.INVISIBLE);
				btnSelectAll.setVisibility(View.INVISIBLE);
				btnDeleteLy .setVisibility(View.INVISIBLE);
				SelectNum.setVisibility(View.GONE);
			} else {
				noFileTxt.setVisibility(View.GONE);
				btnCancel.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void OnCancelClick() {
		}
	}

	/**
	 * 列表项点击事件响应(删除)
	 */
	@Override
	public void onFileDelete(int position) {
		showAlartDialog(new mAlartClick(position), false);
	}

	@Override
	public void onFileUpload(int position) {
	}

	@Override
	public void onFileSelect(int position, View v) {
		if (mAdapter.is_edit) {
			// The selection icon is child 3 of the item layout. The icon is chosen from the state
			// read before setSelection is called.
			ImageView iv_select = (ImageView)((RelativeLayout)v).getChildAt(3);
			if (mAdapter.isSelect(position)) {
				iv_select.setImageResource(R.drawable.file_select_up);
			} else {
				iv_select.setImageResource(R.drawable.file_select_down);
			}
			mAdapter.setSelection(position);
			if (mAdapter.is_select_all) {
				btnSelectAll.setText(R.string.str_Deselect_all);
			} else {
				btnSelectAll.setText(R.string.str_select_all);
			}
			SelectNum.setText(getResources().getString(R.string.str_items_selected) + mAdapter.getSelectCount() + getResources().getString(R.string.str_items_selected_end));
		}
	}

	/**
	 * 弹出Dialog
	 */
	public void showAlartDialog(AlartDialog.AlartDialogClick click, boolean cancelable) {
		// A new dialog is built only if none is showing; a request made while one is visible is
		// dropped, along with its click handler.
		if ((mAlart == null) || !mAlart.isShowing()) {
			mAlart = new AlartDialog(PhotoListActivity.this, R.style.dialog);
			if (click != null) {
				mAlart.setAlartClickListener(click);
			}
			mAlart.show();
		}
	}

	/**
	 * 更新SD卡文件
	 *
	 * @param context   上下文
	 * @param FileName  文件名
	 */
	public static void updateFileFromDatabase(Context context, File FileName) {
		// From KitKat on, scanFile is called for the storage root and for the file itself; older
		// versions broadcast ACTION_MEDIA_MOUNTED for the whole storage instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			MediaScannerConnection.scanFile(context, new String[] { Environment.getExternalStorageDirectory().toString() }, null, null);
			MediaScannerConnection.scanFile(context, new String[] { FileName.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri u) {
				}
			});
		} else {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}

	public void dismiss() {
		if (mAlart != null)
			mAlart.dismiss();
	}

	private class ComparatorByDate implements Comparator<File> {
		@Override
		public int compare(File lhs, File rhs) {
			// Arguments are swapped to sort newest first: lhs at 200 and rhs at 100 gives
			// compare(100, 200) = -1, so lhs comes first.
			return Long.compare(rhs.lastModified(), lhs.lastModified());
		}
	}

	/**
	 * 手动删除文件
	 */
	private void DeleteFile(File file) {
		// A directory is emptied recursively before the final delete, because File.delete does not
		// remove a non-empty directory.
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					DeleteFile(files[i]);
				}
			}
			file.delete();
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		if (mAdapter.is_edit) {
			// The grid view wraps each item view; the item is the wrapper's first child.
			ImageView iv_select = (ImageView)((RelativeLayout)((ViewGroup)view).getChildAt(0)).getChildAt(3);
			if (mAdapter.isSelect(position)) {
				iv_select.setImageResource(R.drawable.file_select_up);
			} else {
				iv_select.setImageResource(R.drawable.file_select_down);
			}
			mAdapter.setSelection(position);
			if (mAdapter.is_select_all) {
				btnSelectAll.setText(R.string.str_Deselect_all);
			} else {
				btnSelectAll.setText(R.string.str_select_all);
			}
			SelectNum.setText(getResources().getString(R.string.str_items_selected) + mAdapter.getSelectCount() + getResources().getString(R.string.str_items_selected_end));
		}else{
			/* 启动图片预览界面 */
			Intent intent = new Intent(PhotoListActivity.this, PhotoPlayer.class);
			// The casts hold because both lists were created as ArrayList, which is also
			// Serializable. The position is an index into these same lists.
			intent.putStringArrayListExtra("m_filelist_videolist", (ArrayList<String>) mPathList);
			intent.putExtra("m_filelist_cur", position);
			intent.putExtra("photos", (Serializable) photos);
			startActivity(intent);
		}

	}



	@Override
	public boolean onItemLongClick(AdapterView<?>  parent, View view,int position, long id) {
		// A long press enters edit mode and toggles the pressed item in one step, doing the same
		// UI changes as the Edit button plus selecting the item.
		mAdapter.is_edit = true;
		mAdapter.is_loadimg = false;
		mAdapter.setSelection(position);
		if (mAdapter.is_select_all) {
			btnSelectAll.setText(R.string.str_Deselect_all);
		} else {
			btnSelectAll.setText(R.string.str_select_all);
		}
		SelectNum.setVisibility(View.VISIBLE);
		SelectNum.setText(getResources().getString(R.string.str_items_selected) + mAdapter.getSelectCount() + getResources().getString(R.string.str_items_selected_end));
		mAdapter.notifyDataSetChanged();
		mHandler.removeCallbacks(mRunnable);
		mHandler.postDelayed(mRunnable, 20);
		btnCancel.setText(R.string.str_cancel);
		btnSelectAll.setVisibility(View.VISIBLE);
		btnDeleteLy.setVisibility(View.VISIBLE);

		return true;
	}



}
