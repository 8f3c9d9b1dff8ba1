/*
 * Seeds MediaStore with three images in two folders, opens ImagePickerActivity with a selection
 * limit set through Config, and checks picking, folder filtering and the result handed back. The
 * images are loaded asynchronously, so open waits until the grid lists all three before a test
 * clicks.
 */
package com.daltevio.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.daltevio.AppTestCase;
import com.daltevio.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ImagePickerActivityTest extends AppTestCase {

	private ImagePickerActivity picker;
	private GridView grid;

	/** Three device images in two folders (MediaStore), then the picker. */
	private void open(int limit) {
		// The folder part, with its trailing slash (for example "DCIM/"), goes to RELATIVE_PATH
		// and the file name goes to DISPLAY_NAME.
		for (String path : new String[] { "DCIM/a.jpg", "DCIM/b.jpg", "Pictures/c.jpg" }) {
			ContentValues image = new ContentValues();
			image.put(MediaStore.Images.Media.RELATIVE_PATH, path.substring(0, path.indexOf('/') + 1));
			image.put(MediaStore.Images.Media.DISPLAY_NAME, path.substring(path.indexOf('/') + 1));
			RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
		}
		// The limit is set before the activity is built.
		Config.setLimit(limit);
		picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
		grid = (GridView) picker.findViewById(R.id.gv_images);
		waitFor(() -> grid.getAdapter().getCount() == 3);
	}

	private String path(int position) {
		return ((ImageBean) grid.getAdapter().getItem(position)).path;
	}

	@Test
	public void picksUpToTheLimitAndReturnsTheSelection() {
		open(2);
		// Positions 2 and 0 are picked in that order, and the result keeps that order.
		grid.performItemClick(null, 2, 0);
		grid.performItemClick(null, 0, 0);
		// With a limit of 2, this third pick is refused.
		grid.performItemClick(null, 1, 0); // past the limit: refused
		picker.findViewById(R.id.title_right).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		ImageGroup group = (ImageGroup) shadowOf(picker).getResultIntent().getSerializableExtra("imageSelected");
		assertEquals(2, group.getImageSets().size());
		assertEquals(path(2), group.getImageSets().get(0).path);
		assertEquals(path(0), group.getImageSets().get(1).path);
	}

	@Test
	public void showsOneFolderAndCancelReturnsNoIntent() {
		open(6);
		picker.findViewById(R.id.tv_folder).performClick();
		// Position 2 of the popup's list is the row that narrows the grid to the single Pictures
		// image.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ImageSelectPopupView) popup.getContentView()).getmListView().performItemClick(null, 2, 0);
		assertEquals(1, grid.getAdapter().getCount());
		assertTrue(path(0).contains("/Pictures/c"));
		grid.performItemClick(null, 0, 0);

		// Cancelling after a pick still finishes without setting a result intent.
		picker.findViewById(R.id.title_left).performClick();
		assertTrue(picker.isFinishing());
		assertNull(shadowOf(picker).getResultIntent());
	}
}
