/*
 * Activity that shows an editable share message and passes it to another app. The text comes from
 * AppBrandData when the activity is created. The share menu item calls actionShareApp, which
 * copies the text to the clipboard and shows a confirmation dialog. Only after OK does shareApp
 * open a send chooser with plain text.
 */
package com.renvorio.samvaadlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.apache.http.protocol.HTTP;

public class ShareAppActivity extends ActionBarActivity {

	 private EditText 		mShareAppText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_app);
		Log.v("SAA", "onCreate");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);  

        mShareAppText = (EditText) findViewById(R.id.id_shareapp_text);
        // The prefilled text can be edited, and what is shared is the field's content at the
        // moment of sharing.
        String shareText = AppBrandData.getShareAppText();
        mShareAppText.setText(shareText);
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_share_app, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	Log.v("SAA:onOptionItemSelected", "Entered...");
    	boolean retVal = false;
    	int itemId = item.getItemId();
    	if (itemId == android.R.id.home) {
    		finish();
    		retVal = true;
    	} else if (itemId == R.id.menu_share_app) {
    		// retVal stays false after the share action, so super also gets this item.
    		this.actionShareApp(null);
    	} 
    	if (!retVal) {
    		retVal = super.onOptionsItemSelected(item);
    	}
    	return retVal;
    }


    public void actionShareApp(View view) {
    	OyeUtils.hideKeyBoard(this);
    	final String theText = mShareAppText.getText().toString();
    	// The text is not trimmed, so a field holding only spaces still passes and is shared.
    	if (theText == null || theText.length() < 1) {
			Toast.makeText(this, "Nothing to share", Toast.LENGTH_LONG).show();
			return;
		}
    	OyeUtils.copyTextToClipBoard(this, theText);
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("The text has been copied to Clipboard")
			   .setCancelable(false)
			   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   shareApp(theText);
				   }
			   });
      		AlertDialog alert = builder.create();
      		alert.show();
    }
	
    
    private void shareApp(String theText) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, theText );
        // The HTTP constant supplies the plain text MIME type for the send intent.
        sendIntent.setType(HTTP.PLAIN_TEXT_TYPE); 
        startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.text_action_send_to)));
	}

    
	@Override
	protected void onDestroy() { 
		Log.v("SAA:", "onDestroy");
		// Views of this layout are unbound before super.onDestroy.
		OyeUtils.unbindReferences(this, R.layout.activity_share_app);
		super.onDestroy();
	}


}
