/*
 * Shows one group member's profile, passed in as a JSON string extra named "profile", and lets the
 * acting user approve, update, block or unblock that member through an OyeCmdHandler request.
 * onCreate parses the profile, draws it with updateUI and fills the rights spinner with the
 * current rights first. The spinner callbacks keep the chosen label in mMemberRights, which the
 * approve and unblock actions turn into a code in the request path. A reply with result "1"
 * replaces mMemberProfile, stores it in AppData, redraws the screen and sets mProfileUpdated,
 * which the home button turns into AppData.setDataChanged(true).
 */
package com.renvorio.samvaadlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ManageMemberActivity extends ActionBarActivity implements OyeCmdResponseHandler,AdapterView.OnItemSelectedListener {
    NetworkImageView mPhotoView;
    TextView mNameView, mBasicView, mLocationView, mPhoneView, mEmailView;
    Button mBlockButton, mSubmitButton;
    private OyeCmdHandler   mCmdHandler;
    private JSONObject      mMemberProfile;
    /**
     * Rights label picked in the spinner, read by actionApproveMember and
     * onUnblockMemberConfirmed; it stays null until the spinner reports a selection or no
     * selection.
     */
    private String          mMemberRights;
    /**
     * Becomes true only after a successful server reply, so leaving by the home button flags
     * AppData as changed only when this screen really changed the member.
     */
    private boolean         mProfileUpdated=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_member);
        Log.v("TMA", "onCreate");

        // Created before the profile is parsed because updateUI uses it to load the photo.
        mCmdHandler = new OyeCmdHandler(this);
        mPhotoView = (NetworkImageView)findViewById(R.id.id_pm_photo);
        mNameView = (TextView)findViewById(R.id.id_pm_name);
        mBasicView = (TextView)findViewById(R.id.id_pm_basic);
        mLocationView = (TextView)findViewById(R.id.id_pm_location);
        mPhoneView = (TextView)findViewById(R.id.id_pm_phone);
        mEmailView = (TextView)findViewById(R.id.id_pm_email);
        mBlockButton = (Button)findViewById(R.id.id_pm_block);
        mSubmitButton = (Button)findViewById(R.id.id_pm_approve);

        Bundle       bundle = getIntent().getExtras();
        if (bundle == null) {
            OyeUtils.showInfoLong("Ops! Member info missing");            finish();
        } else {
            // Member profile is passed as a JSON string in the intent extras
            String memberProfileJSON = bundle.getString("profile");
            // optString-style empty input and a null extra both end the screen, since nothing
            // below can work without a profile.
            if (memberProfileJSON == null || memberProfileJSON.length() < 1) {
                OyeUtils.showInfoLong("Ops! Member info missing.");
                finish();
            } else {
                try {
                    mMemberProfile = new JSONObject(memberProfileJSON);
                    updateUI();
                } catch (JSONException ex) {
                    Log.w("MMA: ", "JSON - can not get member info");
                    OyeUtils.showInfoLong("Ops! Member info missing..");
                    finish();
                    // finish() only schedules the close, so without this return the spinner setup
                    // below would run with mMemberProfile still null.
                    return;
                }

                // Populate the choice for right types (spinner)
                Spinner spinner = (Spinner) findViewById(R.id.id_spinner_rights);
                spinner.setOnItemSelectedListener(this);

                // The actor's own group rights decide which rights choices are offered for this
                // member.
                JSONObject myGroupProfile = AppData.getMyGroupProfile();
                String actorRights = myGroupProfile.optString("rights");
                List<String> memberTypeList = AppData.getMemberRightsChoicesFor(actorRights);

                // In all cases, the current member rank will be the first element in the list.
                String memberRights = mMemberProfile.optString("rights");
                // Removing and then inserting at index 0 makes the member's current rights the
                // spinner's initial selection, e.g. choices [A, B, C] with current rights B become
                // [B, A, C]; if B was not offered it is simply added in front.
                memberTypeList.remove(memberRights);
                memberTypeList.add(0, memberRights);

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, memberTypeList);
                dataAdapter.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home :
                // Only a successful update made in this screen marks the shared data as changed
                // before closing.
                if (mProfileUpdated) AppData.setDataChanged(true);
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    // Callback interfaces
    @Override
    public void cmdResponse(JSONObject response, String result) {
        // Only result "1" is handled. Any other result is dropped without notice.
        if (result.equals("1")) {
            // A reply without a "profile" object throws here, so the parse-error message is shown
            // and mProfileUpdated stays false.
            try {
                mMemberProfile = response.getJSONObject("profile");
                AppData.setMemberGroupProfile(mMemberProfile);
                OyeUtils.showInfo("Member info has been updated.");
                updateUI();
                mProfileUpdated = true;
            } catch (JSONException ex) {
                OyeUtils.showInfoLong(OyeConstants.CMD_PARSE_NOK_MESG);
                Log.e("MMA:cmdResponse: ", "" + ex.getMessage());
            }
        }
    }
    /**
     * Failed requests are ignored here; the screen keeps its current profile.
     */
    @Override  public void cmdResponseError(Integer iStatus) { }

    private void updateUI() {
        if (mMemberProfile != null) {
            String pictureURL = mMemberProfile.optString("photoURL");
            // A URL of ten characters or fewer, including the empty string for a missing key, is
            // treated as no photo and the view is hidden.
            if (pictureURL.length() > 10) {
                mPhotoView.setVisibility(View.VISIBLE);
                mCmdHandler.loadImage(pictureURL, mPhotoView);
            } else
                mPhotoView.setVisibility(View.GONE);
            mNameView.setText (mMemberProfile.optString("name"));
            mBasicView.setText (mMemberProfile.optString("basicInfo"));
            mLocationView.setText (mMemberProfile.optString("location"));
            String phone = mMemberProfile.optString("phone");
            // Phone and email are shown or hidden together, decided by the phone alone, so an
            // email without a phone is never shown.
            if (phone != null && phone.length() > 0) {
                mPhoneView.setVisibility(View.VISIBLE);
                mPhoneView.setText(mMemberProfile.optString("phone"));
                Linkify.addLinks(mPhoneView, Linkify.PHONE_NUMBERS);

                mEmailView.setVisibility(View.VISIBLE);
                mEmailView.setText(mMemberProfile.optString("email"));
                Linkify.addLinks(mEmailView, Linkify.EMAIL_ADDRESSES);
            } else {
                mPhoneView.setVisibility(View.GONE);
                mEmailView.setVisibility(View.GONE);
            }

            String status = mMemberProfile.optString("status");
            // The block button text set here is what actionBlockMember reads to pick the block or
            // unblock dialog; a blocked member cannot be updated, a pending one gets "Confirm",
            // and any other status, including an empty one, gets "Update".
            if (status.equals("Blocked")) {
                Log.v("TMA","Statuc="+status);
                mBlockButton.setText("Unblock");
                mSubmitButton.setEnabled(false);
                mSubmitButton.setBackgroundResource(R.color.grey_a0);
                mSubmitButton.setText("Update");
            } else if (status.equals("Pending")) {
                mBlockButton.setText("Block");
                mSubmitButton.setEnabled(true);
                mSubmitButton.setText("Confirm");
            } else {
                mBlockButton.setText("Block");
                mSubmitButton.setEnabled(true);
                mSubmitButton.setText("Update");
            }
        }

    }

    /*
    Callback interface implementation on Spinner Item select and nothing select..
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        Spinner spinner = (Spinner)parent;
        // Only the rights spinner is handled; the label at the selected position becomes the
        // rights sent with the next approve or unblock.
        if (spinner.getId() == R.id.id_spinner_rights)
            mMemberRights = parent.getItemAtPosition(pos).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        Spinner spinner = (Spinner)parent;
        // With no selection the member's current rights are kept, so a request sends the same rank
        // again.
        if (spinner.getId() == R.id.id_spinner_rights)
            mMemberRights = mMemberProfile.optString("rights");
    }


    public void actionApproveMember(View view) {
        Log.v("TMA", "onButton: Rights : " + mMemberRights);
        // The chosen label is turned into the rank code the request path needs, e.g. id 42 gives
        // "/id/42/status/Active/rights/<code>".
        String code = AppData.getCodeForMemberRank(mMemberRights);
        Log.v("TMA", "onButton: code: " + code);

        String    linkUrl = "/id/" + mMemberProfile.optString("id") + "/status/Active"
                + "/rights/" + code;

        // The progress indicator is shown before the request; the reply comes back through
        // cmdResponse.
        mCmdHandler.showProgress(true);
        mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_MEMBER_STATUS, linkUrl, this);
    }
    
    // Block Member Action
    public void onBlockMemberConfirmed() {
        // Blocking sends only the id and status, with no rights segment.
        String    linkUrl = "/id/" + mMemberProfile.optString("id") + "/status/Blocked";
        mCmdHandler.showProgress(true);
        mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_MEMBER_STATUS, linkUrl, this);
    }
    public void onUnblockMemberConfirmed() {
        // Unblocking reactivates the member with the rights currently chosen in the spinner, not
        // necessarily the rights they had before.
        String code = AppData.getCodeForMemberRank(mMemberRights);
        String    linkUrl = "/id/" + mMemberProfile.optString("id") + "/status/Active"
                + "/rights/" + code;
        mCmdHandler.showProgress(true);
        mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_MEMBER_STATUS, linkUrl, this);
    }
    public void actionBlockMember(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog follows the label set by updateUI, so the same button both blocks and
        // unblocks.
        if (mBlockButton.getText().toString().equals("Unblock")) {
            builder.setMessage("Are you sure you want to unblock the member?")
                    .setCancelable(false)
                    .setPositiveButton("Confirm Unblock", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onUnblockMemberConfirmed();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        // Cancel does nothing beyond closing the dialog.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        } else {
            builder.setMessage("Are you sure you want to block the member? Unblocking members is not fully supported in Mobile App.")
                    .setCancelable(false)
                    .setPositiveButton("Confirm Block", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onBlockMemberConfirmed();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v("TMA: ", "onPause");
        // Lifecycle events are forwarded so the handler can act on its pending work as the screen
        // goes away.
        mCmdHandler.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.v("TMA: ", "onStop");
        mCmdHandler.onStop();
    }

    @Override
    protected void onDestroy() {
        OyeUtils.unbindReferences (ManageMemberActivity.this, R.layout.activity_my_profile);
        Log.v("TMA: ", "onDestroy");
        // The handler is torn down before super.onDestroy, after the view references are released.
        mCmdHandler.onDestroy();
        super.onDestroy();
    }
}
