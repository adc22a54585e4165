/*
 * Shows one status post followed by its comments, and lets the user copy, edit or delete the post
 * or open a commenter's member screen. The status id comes from shared data, and a push
 * notification in the launching intent can overwrite it before the fragment reads it. loadData
 * first shows any post cached in AppData, then requests the status stream. cmdResponse puts the
 * returned post at list index 0 and a placeholder at index 1 for the comments header, then appends
 * each page of comments after them. mCurrentCommandId tells cmdResponse whether a reply belongs to
 * that load or to a delete request.
 */
package com.renvorio.samvaadlib;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
* This is the StatusDetails Fragment for the Samvaad package.
* This brings up the chosen status detail and displays all comments on the status.
* This fragment depend on shared data: String 'active-sgid', 'selected-status-id'.
*/

public class StatusDetailsFragment extends OyeFragmentList {

    /**
     * Status id this fragment shows, kept in step with the shared status id by
     * onNewIntentOrCreate.
     */
    private String mStatusId;
    /**
     * Post JSON shown at list index 0; it comes from the AppData cache in loadData or from the
     * "status" object of a reply.
     */
    private JSONObject mStatusInfo;
    /**
     * Command whose reply is awaited. cmdResponse treats a reply as a delete result only when this
     * is CMD_SG_DELETE; otherwise it is read as status stream data (CMD_SG_STATUS).
     */
    private int mCurrentCommandId;
    /**
     * Visibility flags for the edit, delete and member menu items, read by onPrepareOptionsMenu;
     * each load clears them and a reply sets them again.
     */
    private boolean mEditPostPermission;
    private boolean mDeletePostPermission;
    private boolean mMemberProfileMenu;
    /**
     * Set when the intent came from a push notification; it makes the next loadData use the
     * full-screen loader, and loadData then clears it.
     */
    private boolean mIsNotification;
    /**
     * Full-screen loader shown while a load has nothing cached to display; it is hidden on any
     * reply or error.
     */
    private LinearLayout mInitialLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("SDsF", "onCreate");
        setHasOptionsMenu(true);

        // Clears the member profile and member id left by a previously viewed post, so the member
        // menu and profile are not taken from that post before this post's reply arrives.
        mIsNotification = false;
        AppData.setMemberGroupProfile(null);
        OyeSharedData.save(OyeSharedData.USER_DATA_GUP_ID, "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.v("SDsF: ", "onCreateView");
        View view = inflater.inflate(R.layout.activity_status_details, container, false);
        mInitialLoading = (LinearLayout) view.findViewById(R.id.id_progressbar_view);

        // Flags are reset here as well as in loadData, so a new view starts with the edit, delete
        // and member items hidden.
        mDeletePostPermission = false;
        mEditPostPermission = false;
        mMemberProfileMenu = false;
        mCurrentCommandId = OyeCmdHandler.CMD_SG_STATUS;

        // When access is refused the activity is closed but the view is still returned, with no
        // list or adapter set up; onDestroy allows for the missing adapter.
        if( !verifyAccessToNotification() ) {
            mActivity.finish();
        }
        else {
            mListView = (ListView) view.findViewById(android.R.id.list);
            // The footer is added before setAdapter and stays in the list; loadData and
            // cmdResponse only toggle its visibility.
            mListView.addFooterView(mListFooterLoadingView);
            mListFooterLoadingView.setVisibility(View.INVISIBLE);

            mListAdapter = new StatusDetailsListAdaptor(this, mActivity, R.layout.status_update_row,
                    mDataList, mCommonViews);
            mListView.setAdapter(mListAdapter);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setOnItemLongClickListener(this);
        registerForContextMenu(getListView());

        // Runs once the list view exists, so the status id is settled from the intent and shared
        // data before loading starts.
        onNewIntentOrCreate();
    }

    @Override
    protected void onNewIntentOrCreate() {

        // Must run first, because a notification in the intent rewrites the shared status id that
        // is read below.
        processNewIntentOrCreate();

        if (mStatusId == null) {
            mStatusId = OyeSharedData.read(OyeSharedData.USER_DATA_STATUS_ID);
        }
        else {
            // When a different status id has been stored, the fragment switches to it and flags
            // data as changed so the next load fetches the new post.
            String statusId = OyeSharedData.read(OyeSharedData.USER_DATA_STATUS_ID);
            if (statusId != null && !statusId.equals(mStatusId) & mStatusId != null ) {
                mStatusId = statusId;
                AppData.setDataChanged(true);
            }
        }
    }
    private void processNewIntentOrCreate() {
        Log.v("SDF", "onNewIntentOrCreate");

        // Data is flagged as changed for every intent, even one with no extras.
        AppData.setDataChanged(true);


        Bundle extras = mActivity.getIntent().getExtras();
        if (extras == null) {
            Log.v("SDF", "No extras");
            return;
        }

        boolean flag = extras.getBoolean("notification");
        if (!flag) {
            Log.v("SDF: ", "Not a Notification");
        }
        else {
            // Dropping the cached post means loadData has nothing to show at once and waits for
            // the reply.
            AppData.setPostStatus(null);
            mIsNotification = true;
            GcmNotifyObject pnObject = new GcmNotifyObject(extras);
            // Update and comment notifications both carry a group id and a status id; each is
            // saved to shared data for the rest of the screen to read.
            if (pnObject.isUpdate()) {
                GcmNotifyObject.NotifyUpdate theUpdate = pnObject.getUpdate();
                OyeSharedData.save(OyeSharedData.USER_DATA_SGID, theUpdate.sgId);
                OyeSharedData.save(OyeSharedData.USER_DATA_STATUS_ID, theUpdate.id);
            }
            else if (pnObject.isComment()) {
                GcmNotifyObject.NotifyComment theComment = pnObject.getComment();
                OyeSharedData.save(OyeSharedData.USER_DATA_SGID, theComment.sgId);
                OyeSharedData.save(OyeSharedData.USER_DATA_STATUS_ID, theComment.id);
            }
            else {
                Log.v("SDF: ", "Notification is Null");
            }
        }
    }

    //--------------------------------------------------------------
    // Options Menu.
    //--------------------------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_status_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // While the drawer is open, the three post items keep the visibility they were inflated
        // with.
        if (!mActivity.isDrawerOpen()) {
            menu.findItem(R.id.menu_delete_post).setVisible(mDeletePostPermission);
            menu.findItem(R.id.menu_edit_post).setVisible(mEditPostPermission);
            menu.findItem(R.id.menu_member).setVisible(mMemberProfileMenu);
        }
        // In case of fall thru'
        menu.findItem(R.id.menu_about).setVisible(false);
        menu.findItem(R.id.menu_logout).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        int itemId = item.getItemId();

        if (itemId == R.id.menu_edit_post) {
            Intent intent = new Intent(mActivity, PostStatusEditActivity.class);
            startActivity(intent);
        }
        else if (itemId == R.id.menu_delete_post) {
            deletePost();
        }
        else {
            if (itemId == R.id.menu_copy_post) {
                try {
                    // Copies the "post" text of the message and falls back to "status" when "post"
                    // is empty; with no status or no message, a notice is shown instead.
                    if (mStatusInfo != null && mStatusInfo.has("message")) {
                        JSONObject theMessage = mStatusInfo.getJSONObject("message");
                        String shareText = theMessage.optString("post");
                        if (shareText == null || shareText.length() <= 0) {
                            shareText = theMessage.optString("status");
                        }
                        copyTextToClipBoard(shareText, true);
                        return retValue;
                    }
                    OyeUtils.showInfoLong("Nothing to copy.");
                    return retValue;
                }
                catch (JSONException e2) {
                    Log.e("SDF:cmdResponse: Admin:", "" + e2.getMessage());
                }
            }
            // Items not handled here go to the base class, as does a copy whose JSON read throws.
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    //--------------------------------------------------------------
    // State Sequence of OyeFragment
    //--------------------------------------------------------------

    @Override
    protected void loadData() {
        mEditPostPermission = false;
        mDeletePostPermission = false;
        mMemberProfileMenu = false;
        boolean initialLoad = true;

        // A post cached in AppData is shown at once and supplies the edit and delete permissions
        // until the reply arrives; with no cache, the load counts as initial.
        mStatusInfo = AppData.getPostStatus();
        if (mStatusInfo != null) {
            initialLoad = false;
            try {
                // If "edit" is missing, getBoolean throws before "admin" is read, and both flags
                // stay false.
                mEditPostPermission = mStatusInfo.getBoolean("edit");
                mDeletePostPermission = mStatusInfo.getBoolean("admin");
            }
            catch (JSONException e2) {
                Log.e("SDF:cmdResponse: Admin:", "" + e2.getMessage());
            }
        }

        // Rebuilds the menu so that onPrepareOptionsMenu applies the flags just set.
        ActivityCompat.invalidateOptionsMenu(mActivity);

        // A notification forces the full-screen loader whatever the cache held.
        if (mIsNotification) {
            initialLoad = true;
        }
        mIsNotification = false;

        String linkUrl = null;
        int footer = View.INVISIBLE;
        mCmdHandler.showProgress(false);
        // The command id and loaders change only when the request is actually issued; with a
        // cached post, the footer spinner is shown instead of the full-screen loader.
        if (mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_STATUS, linkUrl, this)) {
            mCurrentCommandId = OyeCmdHandler.CMD_SG_STATUS;
            if (initialLoad) {
                mInitialLoading.setVisibility(View.VISIBLE);
            }
            else {
                footer = View.VISIBLE;
            }
        }
        // Seeds the list with the cached post and the header placeholder, so positions 0 and 1
        // exist before any comments arrive.
        if (mDataList.isEmpty() && mStatusInfo != null) {
            mDataList.add(mStatusInfo);
            mDataList.add(mDummyObjectJSON);
        }
        super.loadData();
        mListFooterLoadingView.setVisibility(footer);
    }

    //--------------------------------------------------------------
    // All Activity Responses.
    //--------------------------------------------------------------
    @Override
    public void cmdResponse(JSONObject cmdResult, String result) {
        // Both loaders are hidden for every reply. Only result "1" is processed further.
        mListFooterLoadingView.setVisibility(View.INVISIBLE);
        mInitialLoading.setVisibility(View.GONE);
        if( result.equals("1") ) {
            // A successful delete shows a notice, flags data as changed and closes the screen.
            if( mCurrentCommandId == OyeCmdHandler.CMD_SG_DELETE) {

                OyeUtils.showInfoLong("The Post has been deleted.");
                AppData.setDataChanged(true);
                mActivity.finish();
            }
            else if( !cmdResult.optString("action", "none").equals("none") ) {
                super.cmdResponse(cmdResult, result);
            }
            else {
                try {
                    // The member id is saved even when it is empty; the member menu shows only
                    // when the id is non-empty and a "profile" object came with it.
                    String gupId = cmdResult.optString("gupId");
                    OyeSharedData.save(OyeSharedData.USER_DATA_GUP_ID, gupId);

                    mMemberProfileMenu = gupId.length() > 0 && cmdResult.has("profile");
                    if ( cmdResult.has("profile") ) {
                        JSONObject theProfile = cmdResult.getJSONObject("profile");
                        AppData.setMemberGroupProfile(theProfile);
                    }

                    mStatusInfo = cmdResult.getJSONObject("status");
                    AppData.setPostStatus(mStatusInfo);

                    // On the first page the list is seeded with the post and the header
                    // placeholder; later replies only replace the post at index 0.
                    if( mDataList.isEmpty() ) {
                        mDataList.add(mStatusInfo);
                        mDataList.add(mDummyObjectJSON);
                    }
                    else {
                        mDataList.set(0, mStatusInfo);
                    }

                    // A missing permission field is only logged; the flags keep their earlier
                    // values and parsing goes on.
                    try {
                        mEditPostPermission = mStatusInfo.getBoolean("edit");
                        mDeletePostPermission = mStatusInfo.getBoolean("admin");
                    }
                    catch (JSONException e2) {
                        Log.e("SDF:cmdResponse: Admin:", ""+e2.getMessage());
                    }
                    Log.v("SDF:cmdResponse: Admin:", ""+mDeletePostPermission);
                    Log.v("SDF:cmdResponse: Edit:", ""+mEditPostPermission);

                    // Comments are appended after those already in the list, one page per reply; a
                    // list of post, header and 10 comments (12 entries) grows to 22 entries with a
                    // second page of 10.
                    JSONArray comments = cmdResult.getJSONArray("comments");
                    for (int i = 0; i < comments.length(); ++i) {
                        JSONObject theComment = comments.getJSONObject(i);
                        mDataList.add(theComment);
                    }
                }
                catch (JSONException e1) {
                    // A parse failure returns before the menu, the list and the page counter are
                    // updated, so the next page is not advanced.
                    OyeUtils.showInfoLong(OyeConstants.CMD_PARSE_NOK_MESG);
                    Log.e("SDF:cmdResponse: ", ""+e1.getMessage());
                    return;
                }

                ActivityCompat.invalidateOptionsMenu(mActivity);
                mListAdapter.notifyDataSetChanged();
                mCmdHandler.setNextPage();

                // Scrolls to the first row once when a scroll to top was requested, then clears
                // the request.
                if (mScrollToTop) {
                    mListView.setSelectionFromTop(0, 0);
                    mScrollToTop = false;
                }
            }
        }
    }

    @Override
    public void cmdResponseError(Integer errorCode) {
        // Only the full-screen loader is hidden here; the rest of the error handling goes to the
        // base class.
        mInitialLoading.setVisibility(View.GONE);
        super.cmdResponseError(errorCode);
    }

    //---------------------------------------------------
    // Adaptor Interfaces
    //---------------------------------------------------

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Positions 0 and 1 are the post and the comments header, and positions from
        // mDataList.size() on are the footer, so only comment rows go on.
        if( position < 2 || position >= mDataList.size() ) {
            return;
        }

        JSONObject theMessage = null;
        JSONObject theComment = mDataList.get(position);
        try {
            theMessage = theComment.getJSONObject("message");
        }
        catch( JSONException e1 ) {
            Log.w("CommentClick", "No message in Comment object");
        }
        if( theMessage == null ){
            OyeUtils.showInfoLong("Ops! Details not available.");
        }
        else {
            // The comment's "actor" and the shared group id form the member path; actor 42 in
            // group 7 gives "/uid/42/sgid/7".
            String gmId = theMessage.optString("actor");
            String clickUrl = "/uid/" + gmId + "/sgid/" + OyeSharedData.read(OyeSharedData.USER_DATA_SGID);
            Log.v("CommentClick", clickUrl);

            Intent intent = new Intent(mActivity, SuperMemberActivity.class);
            // REORDER_TO_FRONT brings an existing member activity forward instead of stacking a
            // new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("url", clickUrl);
            startActivity(intent);
        }
    }

    //---------------------------------------------------------------
    // Delete Post.
    //---------------------------------------------------------------
    public void onDeletePostConfirmed() {

        // The id is read from shared data, not from mStatusId.
        String statusId = OyeSharedData.read(OyeSharedData.USER_DATA_STATUS_ID);
        String linkUrl = "/id/" + statusId + "/node/statusStream";

        mCmdHandler.showProgress(true);
        // Pagination is reset, and mCurrentCommandId is set only when the request is issued, so
        // that cmdResponse reads the reply as a delete result.
        mCmdHandler.resetPagination();
        if (mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_DELETE, linkUrl, this)) {
            mCurrentCommandId = OyeCmdHandler.CMD_SG_DELETE;
        }
    }

    private void deletePost() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The dialog cannot be dismissed with back; only Delete Post sends the request, and Cancel
        // just closes the dialog.
        builder.setMessage("Are you sure you want to delete this Post?")
               .setCancelable(false)
               .setPositiveButton("Delete Post", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                               onDeletePostConfirmed();
                           }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
               }
        });

        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    //------------------------------------------------------------
    // life Cycle
    //------------------------------------------------------------
    @Override
    public void onPause() {
        super.onPause();
        Log.v("SDF: ", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("SDF: ", "onStop");
    }

    @Override
    public void onDestroy() {
        OyeUtils.unbindReferences(mActivity, R.layout.activity_status_details);
        Log.v("SDF: ", "onDestroy");

        // There is no adapter when access was refused
        if (mListAdapter != null)
            mListAdapter.onDestroy();
        mListAdapter = null;
        mListView = null;

        // Clears the cached post so that the next status opened does not start from this one in
        // loadData.
        AppData.setPostStatus(null);

        super.onDestroy();
    }
}
