/*
 * Edits one picture. onCreate loads the path from the intent extra "position" into a
 * PhotoSortrView, and hair drawables, a background overlay, gallery picks and camera shots are
 * then stacked on it. HairFragment panels are swapped into frame_layout_item and reach back
 * through the static instance to add items or close themselves. A ColorSeekBar tints the selected
 * item, and the button handlers move, delete or save it. Saving renders the view's drawing cache
 * to a PNG under DCIM/HairStyle, asks the media scanner to index it and finishes the activity.
 * Request codes 10 (gallery) and 100 (camera) and permission code 1024 link each request to its
 * result handler.
 */
package com.ht.hairstyle.photoedit;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ht.hairstyle.BaseActivity;
import com.ht.hairstyle.R;
import com.ht.hairstyle.app.Config;
import com.ht.hairstyle.multitouch.MultiTouchItem;
import com.ht.hairstyle.multitouch.PhotoItem;
import com.ht.hairstyle.multitouch.PhotoSortrView;
import com.ht.hairstyle.photoedit.fragment.HairFragment;
import com.ht.hairstyle.util.BitmapUtils;
import com.ht.hairstyle.util.ImageUtil;
import com.ht.hairstyle.util.LogUtil;
import com.rtugeek.android.colorseekbar.ColorSeekBar;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Main Activity, loads the image to edit and lets hair and background items be added on top of it
 */
public class MainActivity extends BaseActivity {

	/**
	 * Set in onCreate and read by HairFragment through getInstance, so it holds the most recently
	 * created activity.
	 */
	public static MainActivity instance;
	private String imagePath;
	
	/**
	 * Reloaded from getCurrentSelectedImg before each use, so it only caches the last lookup.
	 */
	private MultiTouchItem selectedImage = null;
	private PhotoSortrView photoSortrView;
	private LinearLayout editLayout;
	private ColorSeekBar colorSeekBar;
	
	/**
	 * Kept so closeFragment can remove the panel that onClickHair showed; while it is still null,
	 * removeFragment does nothing.
	 */
	private Fragment hairFragment;
	private Fragment backgroundFragment;

	private void removeFragment(Fragment fragment) {
		if (fragment != null) {
			// commitAllowingStateLoss lets the removal run even after the activity state has been
			// saved.
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.slide_in_left,
							R.anim.slide_out_right).remove(fragment).commitAllowingStateLoss();
		}

	}

	public static MainActivity getInstance() {
		return instance;
	}

	private void initColorSeekBar() {
		colorSeekBar = findViewById(R.id.colorSlider);
		colorSeekBar.setMaxValue(100);
		colorSeekBar.setColors(R.array.material_colors);
		colorSeekBar.setColorBarValue(10);
		colorSeekBar.setAlphaBarValue(100);
		colorSeekBar.setShowAlphaBar(true);
		colorSeekBar.setBarHeight(6.0F);
		colorSeekBar.setThumbHeight(30.0F);
		colorSeekBar.setBarMargin(10.0F);
		colorSeekBar
				.setOnColorChangeListener(new ColorSeekBar.OnColorChangeListener() {
					@Override
					public void onColorChangeListener(int colorBarValue, int alphaBarValue, int color) {

						LogUtil.logDebug("mytag", "alpha: " + alphaBarValue);
						LogUtil.logDebug("mytag", "color: " + color);
						LogUtil.logDebug(
								"mytag",
								"color red: "
										+ Color.RED);
						// The tint goes to whatever item is selected when the color changes; with
						// nothing selected, the change is only logged.
						PhotoItem selectedImageToEdit = null;

						selectedImage = photoSortrView.getCurrentSelectedImg();

						if (selectedImage != null) {

							selectedImageToEdit = (PhotoItem) selectedImage;

							// SRC_ATOP keeps the drawable's own alpha, so only its painted pixels
							// take the new color.
							selectedImageToEdit.getDrawable().setColorFilter(
									new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));

							// Redraws the view so the new filter shows.
							photoSortrView.invalidate();
						}
					}
				});
	}

	private void startCamera() {
		// Request code 100 routes the result to the camera branch of onActivityResult, which reads
		// the bitmap from the "data" extra.
		startActivityForResult(new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE), 100);
	}

	private void saveImage() {

		new AsyncTask() {
			ProgressDialog progressDialog;
			Bitmap bitmap = null;
			File imgFile;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog = new ProgressDialog(MainActivity.this);
				progressDialog.setMessage("Saving...");
				progressDialog.setCancelable(false);
				progressDialog.show();

				// The selection is cleared and the cache is built here, on the UI thread, before
				// capture; only the file write runs in doInBackground.
				photoSortrView.clearSelection();
				photoSortrView.setDrawingCacheEnabled(true);
				photoSortrView.buildDrawingCache();
				bitmap = photoSortrView.getDrawingCache();
			}

			@Override
			protected Object doInBackground(Object[] params) {
				// execute passes an empty String array, and saveBitmap does not read it.
				return saveBitmap((String[]) params);
			}

			private String saveBitmap(String... params) {
				// status stays null if any step throws, and handleResult treats that as a failed
				// save.
				String status = null;

				try {
					File root = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
									+ File.separator
									+ "HairStyle"
									+ File.separator);

					if (!root.exists())
						root.mkdirs();

					// The file is named after the current time in milliseconds, with a .png
					// suffix.
					String imgName = System.currentTimeMillis() + "";
					imgFile = new File(root, imgName + ".png");

					FileOutputStream fileOutPutStream = new FileOutputStream(
							imgFile);
					// The finally block closes the stream even when compress or flush throws. PNG
					// is lossless, so the quality value 100 has no effect.
					try {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutPutStream);

						fileOutPutStream.flush();
					} finally {
						fileOutPutStream.close();
					}

					status = "success";

				} catch (Exception e) {
					e.printStackTrace();
				}

				return status;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			@Override
			protected void onPostExecute(Object status) {
				handleResult((String) status);
			}

			private void handleResult(String result) {
				super.onPostExecute(result);
				if (null != progressDialog)
					progressDialog.dismiss();

				// Only the string "success" is non-empty, so this branch means the file was
				// written; both branches finish the activity.
				if (!TextUtils.isEmpty(result)) {
					Toast.makeText(MainActivity.this, "Saved successfully",
							Toast.LENGTH_SHORT).show();
					photoSortrView.setDrawingCacheEnabled(false);
					// The media scanner broadcast for the new file lets gallery apps list it.
					Intent intent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri contentUri = Uri.fromFile(imgFile);
					intent.setData(contentUri);
					sendBroadcast(intent);
					finish();
				} else {
					Toast.makeText(MainActivity.this, "Can't save image",
							Toast.LENGTH_SHORT).show();
					finish();
				}

			}
		}.execute(new String[0]);

	}
	
	@SuppressLint("NewApi")
	public void addBackground(Drawable drawable) {
		photoSortrView.setOverlay(drawable);
	}

	public void addHair(Drawable drawable) {
		photoSortrView.addItem(drawable);
	}

	/**
	 * 0 removes the hair panel. Any other value removes the background panel, matching
	 * HairFragment's type.
	 */
	public void closeFragment(int type) {
		if (type == 0)
			removeFragment(hairFragment);
		else
			removeFragment(backgroundFragment);
	}

	public void hideEditControls() {
		// GONE takes editLayout out of the layout, while INVISIBLE keeps the color bar's space.
		editLayout.setVisibility(View.GONE);
		colorSeekBar.setVisibility(View.INVISIBLE);
	}

	public void showEditControls() {
		editLayout.setVisibility(View.VISIBLE);
		colorSeekBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so these calls come before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Adds one to the shared Config.counter each time this activity is created.
		Config.counter++;
		photoSortrView = findViewById(R.id.photosortr);
		editLayout = findViewById(R.id.layout_edit_move);
		instance = this;
		// The image path arrives under the extra key "position". An empty or missing value shows a
		// toast and leaves the view without a base image.
		imagePath = getIntent().getStringExtra("position");
		if (!TextUtils.isEmpty(imagePath)) {
			Picasso.with(this).load(imagePath).into(photoSortrView);
		} else {
			Toast.makeText(
					this,
					"No image to edit, please check permission READ_EXTERNAL_STORAGE in setting or select other image",
					Toast.LENGTH_SHORT).show();
		}
		// The color bar is set up last, after photoSortrView exists, because its listener reads
		// that view.
		initColorSeekBar();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * add photos from photo album or camera
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, and a null data intent returns early, which covers the camera
		// case as well.
		if (resultCode == Activity.RESULT_OK) {
			if (data == null)
				return;
			if (requestCode == 10) {
				Uri selectedImage = data.getData();
				if (selectedImage != null) {
					String picturePath = ImageUtil.getImagePath(this, selectedImage);
					if (!TextUtils.isEmpty(picturePath)) {
						LogUtil.logDebug("mytag", "picturePath: " + picturePath);
						if (picturePath.contains("file://"))
							picturePath = picturePath.replace("file://", "");
						Drawable picked = BitmapUtils.decodeImage(picturePath, getResources(), this);
						// A picture that fails to decode is skipped, and nothing is added.
						if (picked != null)
							photoSortrView.addPhoto(picked);
					}
				}
			} else if (requestCode == 100) {

				// The camera returns a small bitmap in the "data" extra, and it is added as a
				// photo item.
				Bitmap captureImageFromCamera = (Bitmap) data.getExtras().get(
						"data");

				if (captureImageFromCamera != null) {
					Drawable d = new BitmapDrawable(captureImageFromCamera);
					photoSortrView.addPhoto(d);
				}
			}
		}
	}

	public void onBtnBackClick(View view) {
		onBackPressed();

	}

	@SuppressLint("NewApi")
	public void onClickMoveTop(View view) {
		// The selection is fetched again on each click because the user may have selected another
		// item since.
		selectedImage = photoSortrView.getCurrentSelectedImg();

		if (selectedImage != null) {
			LogUtil.logDebug("mytag", "onClickMoveTop");
			photoSortrView.bringForward(selectedImage);
		}
	}

	public void onClickMoveBottom(View view) {
		selectedImage = photoSortrView.getCurrentSelectedImg();

		if (selectedImage != null) {
			photoSortrView.sendBackward(selectedImage);
		}
	}

	public void onClickDeleteImage(View view) {
		selectedImage = photoSortrView.getCurrentSelectedImg();

		if (selectedImage != null) {
			photoSortrView.removeItem(selectedImage);
			// After a deletion the edit controls are hidden, since the deleted item can no longer
			// be edited.
			hideEditControls();
		}
	}

	public void onClickTakePhoto(View view) {
		// Check permissions for android >= Marshmallow
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// When this returns false the camera is not started here; a grant for request 1024
			// starts it later in onRequestPermissionsResult.
			if (ImageUtil.checkAndRequestPermission(this,
					Manifest.permission.CAMERA, "You need to allow access to Camera", 1024)) {
				startCamera();
			}
		} else {

			startCamera();
		}
	}

	public void onClickPhoto(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		// Request code 10 sends the pick to the gallery branch of onActivityResult.
		startActivityForResult(intent, 10);
	}

	public void onClickSave(View view) {
		saveImage();
	}

	public void onClickClose(View view) {
		hideEditControls();
	}

	
	public void onClickHair(View v) {
		// A type 0 HairFragment is created only when nothing is returned for "onClickHair". The
		// field is kept for closeFragment.
		hairFragment = getSupportFragmentManager().findFragmentByTag("onClickHair");
		if (hairFragment == null) {
			hairFragment = HairFragment.newInstance(0);
		} else
			LogUtil.logDebug("mytag", "FragmentHair hair khac null");
		// replace swaps out whatever panel is in frame_layout_item, so the hair and background
		// panels are never shown together.
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_right)
				.replace(R.id.frame_layout_item, hairFragment, "onClickHair").commit();
	}

	public void onClickBackground(View v) {
		backgroundFragment = getSupportFragmentManager().findFragmentByTag("onClickBackground");
		if (backgroundFragment == null) {
			// Type 1 makes HairFragment list backgrounds, and closeFragment removes this panel for
			// any type other than 0.
			backgroundFragment = HairFragment.newInstance(1);
		} else
			LogUtil.logDebug("mytag", "FragmentHair Background khac null");
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_in_left,
						R.anim.slide_out_right)
				.replace(R.id.frame_layout_item, backgroundFragment, "onClickBackground")
				.commit();
	}

	@Override
	protected void onDestroy() {
		// Drops the base image's bitmap before the activity goes away; System.gc is only a hint to
		// the runtime.
		if (photoSortrView != null)
			photoSortrView.setImageBitmap(null);
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1024: {
				// Only the first result is checked because request 1024 asks for the camera
				// permission alone.
				if (grantResults != null && grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					startCamera();
				} else {
					Toast.makeText(MainActivity.this, "CAMERA permission denied",
							Toast.LENGTH_LONG).show();
				}
				break;
			}
			default: {
				// Other request codes go on to the default handling.
				super.onRequestPermissionsResult(requestCode, permissions,
						grantResults);
			}
		}
	}
}
