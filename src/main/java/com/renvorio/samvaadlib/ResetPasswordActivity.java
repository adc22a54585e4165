/*
 * Activity that asks the server to send a password reset email for an address. The field is
 * prefilled from the stored user email in onStart. Pressing Enter in the field, or a view click
 * that calls actionResetPassword, checks the address and sends CMD_RESET_PASSWORD through
 * mCmdHandler, with this activity as the handler. cmdResponse then either replaces the form with
 * the server's message and a continue button, or shows the error in red in the title.
 */
package com.renvorio.samvaadlib;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import org.json.JSONObject;

public class ResetPasswordActivity extends ActionBarActivity implements OyeCmdResponseHandler {
	
	/**
	 * Created in onCreate and released and nulled in onDestroy. It is used between those two calls
	 * only.
	 */
	private OyeCmdHandler		mCmdHandler;
    private EditText			mEmailText;	
    private TextView			mTitleView;
    private TextView			mDescriptionView;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true); 
        
        mCmdHandler = new OyeCmdHandler(this);
        mEmailText = (EditText) findViewById(R.id.id_reset_email);
        mTitleView = (TextView) findViewById(R.id.id_reset_title);
        mDescriptionView = (TextView) findViewById(R.id.id_reset_details);
        
        
        // Enter key submits the reset request
        mEmailText.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
            	// Only the key-down of Enter is handled and returns true. The key-up and other
            	// keys fall through to false, so normal typing still works.
            	if (event.getAction() == KeyEvent.ACTION_DOWN) {
            		switch (keyCode) {
	                    case KeyEvent.KEYCODE_ENTER:
	                    	Log.w("mEmailText.setOnKeyListener", "1111");
	                    	actionResetPassword(v);
							return true;
					}
				}
				return false;
            }
        });
    }
    
   

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// No menu items are inflated. The action bar shows only the up arrow set up in onCreate.
    	return super.onCreateOptionsMenu(menu);
    }

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean retVal;
        switch (item.getItemId()) {
        	case android.R.id.home:
        		finish();
        		retVal = true;
        		break;
            default:
            	retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    
    @Override
	public void onStart() {
		super.onStart();
		// With the default "", a missing stored email leaves the field as it is.
		String emailId = OyeSharedData.read(OyeSharedData.USER_DATA_EMAIL, "");
		if (emailId != null && emailId.length() > 0) {
			mEmailText.setText(emailId);
		}
	}
		
	
	public void actionResetPassword(View view) {
    	String emailAddress = mEmailText.getText().toString();
    	if (!OyeUtils.isValidEmail(emailAddress)) {
    		String message = "Please enter a valid email address";
    		OyeUtils.showInfoLong(message);
    	} else {
    		// The address goes into the request as the last path segment after /email/.
    		String linkURL = "/email/" + emailAddress;
    		mCmdHandler.showProgress("Connecting...");
	    	mCmdHandler.getJSONObject(OyeCmdHandler.CMD_RESET_PASSWORD, linkURL, this);
	    	// The keyboard is hidden after the request is sent, so the progress indicator and the
	    	// reply are visible.
	    	OyeUtils.hideKeyBoard(this);
    	}
	}
		
			
	public void actionOK(View view) {
		finish();
	}
	
	
	@Override
	public void cmdResponse(JSONObject json, String result) {
		// The message is read for both outcomes. optString gives "" when the key is absent.
		String message = json.optString("message");
		// Any result other than "1" shows the server message in red and scrolls to the top so the
		// title is visible.
		if (!result.equals("1")) {
			mTitleView.setTextColor(Color.RED);
			mTitleView.setText(message);
			ScrollView scrollView = (ScrollView) findViewById(R.id.id_reset_scrollview); 
			scrollView.scrollTo(0, 0); 
		} else {
			Log.v("RESPONSE:", json.toString());
			String title = json.optString("title");
			mTitleView.setText(title);
			mDescriptionView.setText(message);
			mDescriptionView.setVisibility(View.VISIBLE);
			// On success the input and reset button are removed and the continue button is shown,
			// so the request cannot be sent again from this screen.
			mEmailText.setVisibility(View.GONE);
			Button btn = (Button) findViewById(R.id.id_btn_reset);
			btn.setVisibility(View.GONE);
			Button btnContinue = (Button) findViewById(R.id.id_btn_continue);
			btnContinue.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public void cmdResponseError(Integer responseCode) {
		// Only the title changes. The email field and reset button stay, so the user can retry.
		mTitleView.setTextColor(Color.RED);
		mTitleView.setText(OyeConstants.CMD_RES_NOK_MESG);
	}
		
	
	@Override
	protected void onDestroy() {
		Log.v("RPA:", "onDestroy");
		OyeUtils.unbindReferences(this, R.layout.activity_reset_password);
		// The handler is released before super.onDestroy, and the field is nulled so no later call
		// can use it.
		mCmdHandler.onDestroy();
		mCmdHandler = null;
		super.onDestroy();
	}
	


}
