/*
 * Screen for writing a comment on the status whose id is stored under
 * USER_DATA_STATUS_ID_FOR_COMMENT. Send builds a POST through OyeCmdHandler, and the handler calls
 * back cmdResponse. Reply code "1" closes the screen. Unsent text is pushed to UserDynamicData as
 * a draft for that status id in onPause and pulled back in onStart. Back with text in the box asks
 * before discarding it.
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
import org.json.JSONObject;

public class PostCommentActivity extends ActionBarActivity implements OyeCmdResponseHandler {

  OyeCmdHandler mCmdHandler;
  EditText mPostEditText;
  /**
   * Copied from the "refresh" extra and passed to AppData.setDataChanged after a successful post.
   * It stays false when the intent has no extras.
   */
  boolean mForceRefresh;
  /**
   * Elapsed-realtime millis of the last accepted send tap, used by the 3-second double-tap guard.
   */
  private long mLastClickTime = 0;
  /**
   * Seconds since the epoch, taken once in onCreate. Every send from this screen instance uses the
   * same timeTag.
   */
  private long mScreenTimeTag = 0;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_post_comment);
    Log.v("PCA", "onCreate");
    mPostEditText = (EditText) this.findViewById(R.id.comment_editText);
    getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    getSupportActionBar().setHomeButtonEnabled(false);
    mCmdHandler = new OyeCmdHandler(this);
    
    Bundle extras = getIntent().getExtras(); 
    if (extras != null) {
      mForceRefresh = extras.getBoolean("refresh");
    }
    
    mScreenTimeTag = System.currentTimeMillis() / 1000;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu1) {
    MenuInflater menuInflater = getMenuInflater();
    menuInflater.inflate(R.menu.menu_post_comment, menu1);
    return super.onCreateOptionsMenu(menu1);
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = true;
    int id = item.getItemId();
    if (id == android.R.id.home) {
      finish();
    } else if (id == R.id.menu_send_icon) {
      // The send icon passes a null view; actionPostComment never reads its view.
      actionPostComment(null);
    } else {
      handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }
  
  public void actionPostComment(View view) {
    long currentTime = SystemClock.elapsedRealtime();
    // Example: a tap at elapsed 10000 ms against 0 passes and stores 10000. A tap at 12000 gives
    // 2000 < 3000 and is dropped. The time is stored even when the text turns out empty, so an
    // empty tap also blocks the next one for 3 seconds.
    if (currentTime - mLastClickTime < 3000) {
      Log.e("PSA", "Double tap");
      return;
    }
    mLastClickTime = currentTime;

    ArrayList<BasicNameValuePair> nvpList = new ArrayList<BasicNameValuePair>();
    OyeUtils.hideKeyBoard(this);
    String postText = mPostEditText.getText().toString().trim();
    // trim() never returns null, so this only checks for non-empty text. Whitespace-only text
    // sends nothing and shows no message.
    if (postText != null && postText.length() >= 1) { 
      nvpList.add(new BasicNameValuePair("timeTag", String.valueOf(mScreenTimeTag) ));
      // The status id is read from shared preferences when sending. If it was never set, an empty
      // id is sent.
      nvpList.add(new BasicNameValuePair("id", OyeSharedData.read(OyeSharedData.USER_DATA_STATUS_ID_FOR_COMMENT)));
      
      nvpList.add(new BasicNameValuePair("node", "statusStream"));

      nvpList.add(new BasicNameValuePair("comment", postText));
      
      String cmdURI = null; // Default URI
      mCmdHandler.setDefaultMessage(OyeConstants.CMD_POSTCOMMENT_NOK_MESG);
      mCmdHandler.showProgress("Posting comment..");
      mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_POSTCOMMENT, cmdURI, nvpList, this);
      // Restarting the guard here makes the 3-second window count from after the request was
      // handed to the handler.
      mLastClickTime = SystemClock.elapsedRealtime();
    }
  }

  // OyeCmdResponsehandler implementation
  @Override
  public void cmdResponse(JSONObject result, String responseCode) {
    // Any other code leaves the screen open with the text still in the box.
    if (responseCode.equals("1")) {
      OyeUtils.showInfo("Comment posted");
      AppData.setDataChanged(mForceRefresh);
      // Clearing the box first means the onPause that follows finish() finds no text to push as a
      // draft.
      mPostEditText.setText("");
      finish();
    }
  }

  @Override
  public void cmdResponseError(Integer cmdId) {
  }
  
  @Override
  public void onBackPressed() {
    String text = mPostEditText.getText().toString().trim();
    // trim() cannot return null, so only the empty case finishes straight away.
    if (text == null || text.length() <= 0) {
      finish();
    } else {
      showDiscardAlert();
    }
  }
  
  private void showDiscardAlert(){
    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
    builder1.setMessage("Are you sure you want to discard this comment?");
          // With cancel turned off, back or an outside touch cannot dismiss the dialog; only the
          // two buttons close it.
          builder1.setCancelable(false);
          builder1.setPositiveButton("Discard",
                     new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int id) {
                       // Emptying the field keeps onPause's saveCommentText from pushing the
                       // discarded text as a draft.
                       mPostEditText.setText("");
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
  
  /**
   * No draft is kept without a status id to key it by. The draft needs at least 2 characters while
   * sending needs 1, so a draft of "a" is not saved.
   */
  private void saveCommentText(){
    String statusId = OyeSharedData.read(OyeSharedData.USER_DATA_STATUS_ID_FOR_COMMENT);
    if (statusId == null || statusId.length() < 1) {
      return;
    }
    String postText = mPostEditText.getText().toString().trim();
    if (postText != null && postText.length() >= 2) {
      UserDynamicData.pushInputText(UserDynamicData.InputTextType_COMMENT, statusId, postText);
    }
  }
  /**
   * The field is overwritten only when a non-empty draft comes back for the current status id;
   * otherwise the current text stays.
   */
  private void loadCommentText(){
    if (mPostEditText == null) {
      return;
    }
    String statusId = OyeSharedData.read(OyeSharedData.USER_DATA_STATUS_ID_FOR_COMMENT);
    if (statusId == null || statusId.length() < 1) {
      return;
    }
    String savedText = UserDynamicData.pullInputText(UserDynamicData.InputTextType_COMMENT, statusId);
    if (savedText != null && savedText.length() >= 1) {
      mPostEditText.setText(savedText);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Set here and cleared in onPause, so it points at this screen only while it is in the
    // foreground.
    AppData.setRunningActivityContext(this);
  }
  
  @Override
  public void onStart() {
    super.onStart();
    // onStart runs after onCreate, so the field exists. It also runs on every return to the
    // screen, restoring the draft pushed by the preceding onPause.
    loadCommentText();
  }

  
  @Override
  protected void onPause() {
    super.onPause();
    // The draft is saved before the handler is paused and the running context is cleared.
    saveCommentText();
    mCmdHandler.onPause();
    AppData.setRunningActivityContext(null);
  }
  
  @Override
  protected void onStop() {
    super.onStop();
    mCmdHandler.onStop();
  }
  
  @Override
  protected void onDestroy() {
    // cleanup data
    Log.v("PCA: ", "onDestroy");
    // The handler is destroyed and dropped after the layout references are released.
    OyeUtils.unbindReferences(this, R.layout.activity_post_comment);
    mCmdHandler.onDestroy();
    mCmdHandler = null;
    super.onDestroy();
  }

}
