/*
 * Hosts a PostStatusFragment inside OyeFragmentBaseActivity, which gets the fragment by calling
 * getFragment. The View-taking rotate, remove and post actions on this activity only forward to
 * that fragment.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Menu;
import android.view.View;

public class PostStatusActivity extends OyeFragmentBaseActivity {
  /**
   * Stays null until getFragment runs. Each call replaces it with a new fragment, so the actions
   * reach the most recently created one.
   */
  private PostStatusFragment msuFragment;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_fragment);
    Log.v("PSA", "onCreate");
    setHomeAsDisabled(savedInstanceState);
    
  }
  
  @Override
  protected Fragment getFragment() {
    msuFragment = new PostStatusFragment();
    return msuFragment;
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    return super.onCreateOptionsMenu(menu);
  }
  
  public void actionRotateImage(View view) {
    // If getFragment has not run yet, the tap is ignored instead of throwing.
    if (msuFragment != null) {
      msuFragment.actionRotateImage(view);
    }
  }
  
  public void actionRemoveImage(View view) {
    if (msuFragment != null) {
      msuFragment.actionRemoveImage(view);
    }
  }
  public void actionPostStatus(View view) {
    if (msuFragment != null) {
      msuFragment.actionPostStatus(view);
    }
  }
  
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    Log.v("PSA: ", "onPause");
    
  }
  @Override
  protected void onStop() {
    super.onStop();
    Log.v("PSA: ", "onStop");
  }
  
  @Override
  protected void onDestroy() {
    // cleanup data
    OyeUtils.unbindReferences(this, R.layout.activity_fragment);
    Log.v("PSA: ", "onDestroy");
    super.onDestroy();
  }
}
