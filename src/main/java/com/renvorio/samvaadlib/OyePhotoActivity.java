package com.renvorio.samvaadlib;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen zoomable viewer for the bitmap handed over through AppData. It releases that bitmap
 * in onDestroy.
 */
public class OyePhotoActivity extends ActionBarActivity {

	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";
	static final String SCALE_TOAST_STRING = "Scaled to: %.2ff";

	private PhotoViewAttacher mAttacher;
	private Bitmap mBitmap;

	@SuppressLint("InlinedApi")
	private void setActionBarOverlay() {
		// Must be requested before setContentView, or the window throws.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionBarOverlay();
		setContentView(R.layout.activity_oye_photo);
		
		ImageView mImageView = (ImageView) findViewById(R.id.iv_photo);
		mBitmap = AppData.getBitmapForOyePhoto();
		// With no bitmap the activity finishes before the attacher exists, so mAttacher can be
		// null later.
		if (mBitmap == null) {
			finish();
			return;
		}
		mImageView.setImageBitmap(mBitmap);
		
		// Attach the zoom / pan handling to the image view
		mAttacher = new PhotoViewAttacher(mImageView);

	    // Lets attach some listeners, not required though!
		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		mAttacher.setOnPhotoTapListener(new PhotoTapListener(this));
		
		// Set the Action Bar
		ActionBar actionBar = getSupportActionBar();
		// Starts hidden, matching the tap listener's initial flag.
		actionBar.hide();
	}
	
	// Lets react to being clicked: toggle the action bar
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
		/**
		 * True means the bar is currently hidden. Each tap flips the flag and the bar together.
		 */
		boolean acionBarFlag = true;
		ActionBarActivity theActivity;
		public PhotoTapListener(ActionBarActivity activity) {
			theActivity = activity;
		}
        @Override
        public void onPhotoTap(View view, float x, float y) {
	    	if(acionBarFlag == false) {
	    		acionBarFlag = true;
	    		ActionBar actionBar = theActivity.getSupportActionBar();
	    		actionBar.hide();	    		
	    	}
	    	else {
	    		acionBarFlag = false;
	    		ActionBar actionBar = theActivity.getSupportActionBar();
	    		actionBar.show();
	    	}
        }
    }

    // Need to react to matrix changes
	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}

	// Lets attach some options menu items, will need to be handled
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_photo_view, menu);
		return true;
	}

	// When the options menu is invoked, need to populate it
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem menuItem = menu.findItem(R.id.menu_zoom_toggle);
		if (menuItem != null && mAttacher != null) {
			// The title names the action the item will perform: "disable" while zoom is on.
			menuItem.setTitle(mAttacher.canZoom() ? R.string.menu_zoom_disable: R.string.menu_zoom_enable);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	// When the menu-item is selected process
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;
	    int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		
		if (id == R.id.menu_zoom_toggle) {
			mAttacher.setZoomable(!mAttacher.canZoom());
		} else if (id == R.id.menu_scale_fit_xy) {
			mAttacher.setScaleType(ImageView.ScaleType.FIT_XY);
		} else if (id == R.id.menu_save_photo || id == R.id.menu_save_phototext) {
			String id2 = AppData.getIdForOyePhoto();
			OyeUtils.savePhotoToAlbum(this, mBitmap, id2);
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onDestroy() {
		// Clears the shared bitmap so it is not kept after the viewer closes. A later open without
		// a new bitmap finishes at once. A rotation keeps it for the new viewer.
		if (!isChangingConfigurations())
			AppData.setBitmapForOyePhoto(null);
		if (mAttacher != null) {
	        mAttacher.cleanup();
	    }
		super.onDestroy();
	}
}
