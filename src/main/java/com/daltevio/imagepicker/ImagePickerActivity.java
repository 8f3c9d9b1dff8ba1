/*
 * Lets the user pick up to Config.getLimit() local pictures. onCreate sets up the title bar, the
 * folder button and the grid. loadImages then scans the media store on a worker thread and posts
 * back a list whose first group holds every picture, followed by one group per folder. The grid
 * always shows currentGroup. onItemClick keeps each bean's isChecked flag in step with the ordered
 * selected list, and the folder popup only swaps currentGroup.
 */
package com.daltevio.imagepicker;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.daltevio.R;
import com.daltevio.activity.BaseActivity;
import com.daltevio.util.DeviceUtil;
import com.daltevio.view.COSToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择本地图片：按文件夹浏览，最多选 Config.getLimit() 张，完成时以 "imageSelected" 返回一个 ImageGroup；
 * 取消或返回键不返回 Intent。
 */
public class ImagePickerActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private Context context;
	private TextView title_center, title_right, tv_folder;
	private GridView gv_images;
	private PopupWindow folderPopup;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	// 所有文件夹，第一个是全部图片
	private List<ImageGroup> groups = new ArrayList<ImageGroup>();
	/**
	 * Starts empty, so the grid shows nothing and cannot be tapped until loading finishes.
	 */
	private ImageGroup currentGroup = new ImageGroup();
	// 已选图片，按选择顺序
	private final List<ImageBean> selected = new ArrayList<ImageBean>();
	private ImageGridAdapter gridAdapter;
	private FolderAdapter folderAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_picker);
		context = this;
		title_center = (TextView) findViewById(R.id.title_center);
		title_right = (TextView) findViewById(R.id.title_right);
		tv_folder = (TextView) findViewById(R.id.tv_folder);
		gv_images = (GridView) findViewById(R.id.gv_images);
		title_center.setText("选择图片");
		findViewById(R.id.title_left).setOnClickListener(this);
		title_right.setOnClickListener(this);
		tv_folder.setOnClickListener(this);
		gv_images.setOnItemClickListener(this);
		gridAdapter = new ImageGridAdapter();
		gv_images.setAdapter(gridAdapter);
		// Shows 完成(0/N) before any picture loads.
		updateCount();

		showWaiting("");
		loadImages(new OnTaskResultListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onResult(boolean success, String exception, Object object) {
				dismissWaiting();
				if (success) {
					groups = (List<ImageGroup>) object;
					// Index 0 always exists: loadImages adds the all-pictures group first, even
					// when no image is found.
					showGroup(groups.get(0));
				} else {
					COSToast.showNormalToast(context, "读取图片失败");
				}
			}
		});
	}

	/**
	 * 在后台线程读取媒体库中的图片，按所在文件夹分组，结果回到主线程
	 */
	private void loadImages(final OnTaskResultListener listener) {
		// Bound to the main looper, so the listener runs on the UI thread, where views may be
		// touched.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<ImageGroup> result = new ArrayList<ImageGroup>();
				ImageGroup all = new ImageGroup();
				all.setFolderName("全部图片");
				result.add(all);
				Map<String, ImageGroup> folders = new LinkedHashMap<String, ImageGroup>();
				boolean success = true;
				String exception = null;
				Cursor cursor = null;
				try {
					cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.Media.DATA }, null, null,
							MediaStore.Images.Media.DATE_MODIFIED + " desc");
					// A null cursor skips the loop and still counts as success, leaving only an
					// empty all-pictures group.
					while (cursor != null && cursor.moveToNext()) {
						String path = cursor.getString(0);
						if (path == null) {
							continue;
						}
						File parent = new File(path).getParentFile();
						// Folders are keyed by absolute path: /sdcard/DCIM/Camera/a.jpg goes under
						// the key /sdcard/DCIM/Camera and is shown as Camera, so two Camera
						// folders in different places stay separate.
						String folder = parent == null ? "/" : parent.getAbsolutePath();
						ImageGroup group = folders.get(folder);
						if (group == null) {
							group = new ImageGroup();
							group.setFolderName(parent == null ? "/" : parent.getName());
							folders.put(folder, group);
						}
						ImageBean bean = new ImageBean();
						bean.path = path;
						// The same bean sits in both groups, so checking it in one view shows it
						// checked in the other.
						all.getImageSets().add(bean);
						group.getImageSets().add(bean);
					}
				} catch (Exception e) {
					success = false;
					exception = e.toString();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// Folders follow the all-pictures group in order of first appearance. With the
				// date-descending query, this puts the folder of the newest picture first.
				result.addAll(folders.values());
				final boolean ok = success;
				final String error = exception;
				// On failure the partial result is still posted, and the caller ignores it when
				// success is false.
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResult(ok, error, result);
					}
				});
			}
		}).start();
	}

	private void showGroup(ImageGroup group) {
		// Only the reference changes; selection state lives on the beans and in selected, so it
		// survives folder switches.
		currentGroup = group;
		tv_folder.setText(group.getFolderName());
		gridAdapter.notifyDataSetChanged();
	}

	private void updateCount() {
		// With 2 picked and a limit of 9, this reads 完成(2/9).
		title_right.setText("完成(" + selected.size() + "/" + Config.getLimit() + ")");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			// With nothing picked, the screen stays open and only a toast is shown.
			if (selected.size() == 0) {
				COSToast.showNormalToast(context, "请选择图片");
			} else {
				// A fresh group with no folder name, holding the beans in the order they were
				// picked.
				ImageGroup group = new ImageGroup();
				group.getImageSets().addAll(selected);
				Intent data = new Intent();
				data.putExtra("imageSelected", group);
				setResult(RESULT_OK, data);
				finish();
			}
			break;
		case R.id.tv_folder:
			showFolderPopup();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageBean bean = currentGroup.getImageSets().get(position);
		// Only adding is blocked. At the limit, say 9 of 9, a tap on an unpicked image shows the
		// toast, while unpicking always works.
		if (!bean.isChecked && selected.size() >= Config.getLimit()) {
			COSToast.showNormalToast(context, "最多只能选择" + Config.getLimit() + "张图片");
			return;
		}
		bean.setChecked(!bean.isChecked);
		if (bean.isChecked) {
			selected.add(bean);
		} else {
			// ImageBean has no equals override, so this removes this exact object.
			selected.remove(bean);
		}
		gridAdapter.notifyDataSetChanged();
		updateCount();
	}

	private void showFolderPopup() {
		// Built once on first use, then reused.
		if (folderPopup == null) {
			ImageSelectPopupView popupView = new ImageSelectPopupView(context);
			folderAdapter = new FolderAdapter();
			popupView.getmListView().setAdapter(folderAdapter);
			popupView.getmListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					showGroup(groups.get(position));
					folderPopup.dismiss();
				}
			});
			// 列表占图片区域的三分之二高，点外部关闭
			folderPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
					gv_images.getHeight() * 2 / 3, true);
			// A background drawable lets touches outside the window close it; the drawable itself
			// is a transparent colour.
			folderPopup.setBackgroundDrawable(new ColorDrawable(0));
			folderPopup.setOutsideTouchable(true);
		}
		folderAdapter.notifyDataSetChanged();
		// Anchored to the bottom and lifted by the folder bar's height, so it sits just above that
		// bar.
		folderPopup.showAtLocation(gv_images, Gravity.BOTTOM | Gravity.LEFT, 0, tv_folder.getHeight());
	}

	/**
	 * 当前文件夹的图片网格，选中的图片右上角显示对勾
	 */
	private class ImageGridAdapter extends BaseAdapter {
		/**
		 * Cell height is a third of the screen width: a screen 1080 px wide gives 360 px cells.
		 */
		private final int item_height = DeviceUtil.getScreenWidth(ImagePickerActivity.this) / 3;

		@Override
		public int getCount() {
			return currentGroup.getImageSets().size();
		}

		@Override
		public Object getItem(int position) {
			return currentGroup.getImageSets().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_pic, null);
			}
			// Set on every call, so recycled cells also get the height.
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item_height));
			ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			TextView tv_ok = (TextView) convertView.findViewById(R.id.tv_ok);
			ImageBean bean = (ImageBean) getItem(position);
			imageLoader.displayImage("file://" + bean.path, iv_pic, Config.mImageOptions);
			// Reset each time, since a recycled cell may still show the previous picture's check.
			tv_ok.setVisibility(bean.isChecked ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}

	/**
	 * 文件夹列表：封面、文件夹名和图片数
	 */
	private class FolderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_image_folder, null);
			}
			ImageView iv_cover = (ImageView) convertView.findViewById(R.id.iv_cover);
			TextView tv_folder_name = (TextView) convertView.findViewById(R.id.tv_folder_name);
			TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			ImageGroup group = groups.get(position);
			List<ImageBean> images = group.getImageSets();
			// An empty group shows the failure icon instead of a cover; only the all-pictures
			// group can be empty.
			if (images.size() > 0) {
				imageLoader.displayImage("file://" + images.get(0).path, iv_cover, Config.mImageOptions);
			} else {
				iv_cover.setImageResource(R.drawable.icon_pic_load_failure);
			}
			tv_folder_name.setText(group.getFolderName());
			// For example, 12 pictures display as 12张.
			tv_count.setText(images.size() + "张");
			return convertView;
		}
	}
}
