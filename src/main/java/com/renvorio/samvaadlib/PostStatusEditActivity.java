/*
 * Edits the text of an existing status taken from AppData.getPostStatus. message.status fills the
 * box and id names the post. Send posts the id and the new text as a status-edit command, and the
 * screen finishes when the handler replies "1". Leaving through home or back with text that
 * differs from the loaded text asks before discarding. Unlike the comment screen, no draft is
 * stored.
 */
package com.renvorio.samvaadlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PostStatusEditActivity extends ActionBarActivity implements OyeCmdResponseHandler {

  OyeCmdHandler mCmdHandler;
  EditText mPostEditText;
  String mStatusId = null;
  /**
   * Loaded text, compared with the trimmed box text to decide whether leaving needs a discard
   * prompt. Both fields stay null if the status JSON has no message object.
   */
  String mOrigStatus = null;
  private long mLastClickTime = 0;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_post_status_edit);
     
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
    
    mCmdHandler = new OyeCmdHandler(this);
    mPostEditText = (EditText) findViewById(R.id.id_editPost);
    
    try {
      JSONObject s = AppData.getPostStatus();
      // getJSONObject throws when "message" is missing, and the catch below then skips setting
      // mStatusId. optString returns "" when status is absent.
      mOrigStatus = s.getJSONObject("message").optString("status");
      mPostEditText.setText(mOrigStatus);
      mStatusId = s.optString("id");
      
    } catch (JSONException e) {
      Log.e("PSEA", "onCreate", e);
    }
    
    
  }
  
  

  @Override
  public boolean onCreateOptionsMenu(Menu menu1) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.menu_post_edit, menu1);
    return super.onCreateOptionsMenu(menu1);
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    int id = item.getItemId();
    if (id == android.R.id.home) {
      String newStatus = mPostEditText.getText().toString().trim(); 
      // Same change check as onBackPressed, so the up button and the back key behave alike.
      if (!newStatus.equals(mOrigStatus) ) {
        showDiscardalert();
      } else {
        finish();
      }
    } else if (id == R.id.menu_send_icon) {
      actionUpdatePost(null);
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }
  
  public void actionUpdatePost(View view) {
    long currentTime = SystemClock.elapsedRealtime();
    // Example: taps at 5000 ms and 6500 ms are 1500 ms apart, so the second is dropped. The time
    // is stored even when the text is then too short.
    if (currentTime - mLastClickTime < 3000) {
      Log.e("PSEA", "Double tap");
      return;
    }
    mLastClickTime = currentTime;
    
    ArrayList<BasicNameValuePair> nvpList = new ArrayList<BasicNameValuePair>();
    String status = mPostEditText.getText().toString().trim();
    // Example: "a" shows "Too short to post" and sends nothing. The keyboard is hidden only when a
    // request is made.
    if (status != null && status.length() >= 2) {  // min 2 chars to post
      OyeUtils.hideKeyBoard(this);
      nvpList.add(new BasicNameValuePair("id", mStatusId ));
      nvpList.add(new BasicNameValuePair("status", status ));
      String cmdURI = null; // Set default URI
      // The edit uses the extended timeout and the handler's default URI.
      mCmdHandler.setExtendedTimeOut(true);
      mCmdHandler.setDefaultMessage(OyeConstants.CMD_POSTSTATUS_NOK_MESG);
      mCmdHandler.showProgress(true);
      mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_POSTSTATUS_EDIT, cmdURI, nvpList, this);
      // Restarting the guard here makes the 3-second window count from after the request was
      // handed off.
      mLastClickTime = SystemClock.elapsedRealtime();
    } else {
      OyeUtils.showInfo("Too short to post");
    }
  }

  // OyeCmdResponsehandler implementation
  @Override
  public void cmdResponse(JSONObject result, String responseCode) {
    // Other codes keep the screen open with the edited text.
    if (responseCode.equals("1")) {
      OyeUtils.showInfo("Post updated");
      // Always true here, whereas the comment screen passes its refresh extra.
      AppData.setDataChanged(true);
      finish();
    }
  }

  @Override
  public void cmdResponseError(Integer cmdId) {
  }
  
  @Override
  public void onBackPressed() {
    String text = mPostEditText.getText().toString().trim(); 
    if (!text.equals(mOrigStatus) ) {
      showDiscardalert();
    } else {
      finish();
    }
  }
  
  private void showDiscardalert(){
    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
    builder1.setMessage("Are you sure you want to discard changes?");
          builder1.setCancelable(false);
          builder1.setPositiveButton("Discard",
                     new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                       // Finishing drops the edits; nothing here saves them.
                       finish();
                     }
                 });
          builder1.setNegativeButton("Cancel",
                 new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                       // Dismiss
                     }
                 });
    AlertDialog alert11 = builder1.create();
    alert11.show();
  }

  @Override
  protected void onPause() {
    super.onPause();
    Log.v("PSEA: ", "onPause");
    
  }
  @Override
  protected void onStop() {
    super.onStop();
    Log.v("PSEA: ", "onStop");
  }
  
  @Override
  protected void onDestroy() {
    // cleanup data
    OyeUtils.unbindReferences(this, R.layout.activity_post_status_edit);
    Log.v("PSEA: ", "onDestroy");
    super.onDestroy();
  }

}
