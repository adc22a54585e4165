/*
 * Lets the user pick an image through a gallery chooser, shows the decoded bitmap, and starts an
 * upload from a button. The command handler is built first because the image uploader is created
 * around it. The menu item starts the picker with request code PICK_IMAGE, and onActivityResult
 * decodes the returned Uri through the same uploader.
 */
package com.renvorio.samvaadlib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

public class TestActivity extends Activity {
	OyeCmdHandler mCmdHandler;
	private OyeImageUploader mImageUploader;
	private ImageView mImageView;
	private Bitmap bitmap;
	private Button upload;
    /**
     * Request code that links the chooser launch to its result in onActivityResult.
     */
    private static final int PICK_IMAGE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_test);
		mCmdHandler = new OyeCmdHandler(this);
		mImageUploader = new OyeImageUploader(mCmdHandler, this);
		mImageView = (ImageView) findViewById(R.id.id_image);
		upload = (Button) findViewById(R.id.id_upload);
		upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// uploadImage takes no arguments; the bitmap held here is not passed to it.
				mImageUploader.uploadImage();
			}
		});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_test, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if (item.getItemId() == R.id.ic_menu_gallery) {
				// Any exception while starting the chooser is shown as a toast and logged under
				// the exception's class name as tag.
				try {
					Intent intent = new Intent();
	                intent.setType("image/*");
	                intent.setAction(Intent.ACTION_GET_CONTENT);
	                startActivityForResult(Intent.createChooser(intent, "Select Picture"),PICK_IMAGE); 
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Test: Exception",Toast.LENGTH_LONG).show();
                    String exceptionMessage = e.getMessage();
                    String exceptionType = e.getClass().getName();
                    Log.e(exceptionType, exceptionMessage, e);
				}
		} else {
				return super.onOptionsItemSelected(item);
		}
		// Returning true marks the gallery item as handled.
		return true;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	     switch(requestCode) { 
	     case PICK_IMAGE:
	         // A cancelled pick is ignored, and a null bitmap leaves the image view unchanged.
	         if(resultCode == RESULT_OK){
	             Uri imageUri = data.getData();
	             bitmap = mImageUploader.loadImageFromUri(imageUri, this);
	             if(bitmap != null)
	            	 mImageView.setImageBitmap(bitmap);
	         }
	         break;
	     }
	}
}
