/*
 * Shows one member's profile header, a contact row and that member's status updates, or the
 * current user's wall posts when the intent extra "wallposts" is true. The member is chosen by the
 * "url" extra or, without one, by the member id kept in OyeSharedData under USER_DATA_GUP_ID.
 * loadData requests CMD_SG_MEMBER with this fragment as the response handler. cmdResponse then
 * fills the shared mDataList with the member at index 0, two placeholders and the updates. It also
 * sets the menu flags and invalidates the menu so onPrepareOptionsMenu applies them.
 * SuperMemberListAdaptor draws those rows by position.
 */
package com.renvorio.samvaadlib;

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

public class SuperMemberFragment extends OyeFragmentList
        implements OyeCmdResponseHandler {

    /**
     * True when the intent extras carry "wallposts". It switches the URL, title and adaptor mode,
     * and lets cmdResponse reset the wall message count.
     */
    boolean mWallPosts;

    // Member Url requested
    private String mMemberURL;
    // keeping track of the member id selected
    private String mMemberId;
    /**
     * Latest "member" object from a response; null until the first successful one. The menu
     * handlers send it as the "profile" extra and read its email from it.
     */
    private JSONObject mMemberInfo;

    /**
     * Full-area progress view, shown only while the first page loads into an empty list.
     */
    private LinearLayout mInitialLoading;

    // menu items
    private boolean mMenuItemEmail;
    /**
     * The Manage and Edit flags start false, so both items stay hidden until cmdResponse sets them
     * and invalidates the menu.
     */
    private boolean mMenuItemManage;
    private boolean mMenuItemEdit;

    // Activity life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Both start null so no member counts as loaded yet.
        mMemberURL = null;
        mMemberId = null;
    }

    // UI creation
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        Log.v("SMF: ", "onCreateView");

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_super_member, container, false);

        mInitialLoading = (LinearLayout) rootView.findViewById(R.id.id_progressbar_view);

        // member list view fragment setup
        mListView = (ListView) rootView.findViewById(android.R.id.list);
        // The footer is added before setAdapter, as older ListView versions require. It is
        // INVISIBLE rather than GONE, so it keeps its space.
        mListView.addFooterView(mListFooterLoadingView);
        mListFooterLoadingView.setVisibility(View.INVISIBLE);
        // The adaptor works on the same mDataList as this fragment, so rows changed in cmdResponse
        // show up after notifyDataSetChanged.
        mListAdapter = new SuperMemberListAdaptor(mActivity, this, R.layout.super_member_row,
                mDataList, mCommonViews);
        mListView.setAdapter(mListAdapter);

        // getting the member URL from the bundle
        Bundle bundle = mActivity.getIntent().getExtras();
        // With no extras, mMemberURL stays null and loadData falls back to the shared member id.
        if (bundle != null) {
            mWallPosts = bundle.getBoolean("wallposts");
            if (mWallPosts) {
                ((SuperMemberListAdaptor)(mListAdapter)).showWallPosts(true);
                // Built from the current user id, e.g. user id 42 gives "/uid/42/wallposts/1".
                mMemberURL = "/uid/" + AppData.getUserId() + "/wallposts/1";
                mActivity.setTitle("Wall Posts");
                // Warns if a fragment id was already set before it is replaced with "wallposts".
                // The filter row and the command handler then use the new id.
                if (mFragmentId.length() > 1)
                    Log.w("SMF: onCreateView()", "mFragmnetId already set: " + mFragmentId);
                setFragmentId("wallposts");
                mCommonViews.updateFilters();
                mCmdHandler.setFragmentFilter(mFragmentId);
            }
            else
                mMemberURL = bundle.getString("url");
        }
        return rootView;
    }

    /**
     * Decides whether the shown member changed and reloads only then. With a non-empty incoming
     * URL, it reloads when that URL differs from mMemberURL. Without one, it reloads when no
     * member id is tracked, or when the shared GUP id is empty or differs from mMemberId. For
     * example, tracked id "7" and shared id "9" reload, while "7" and "7" keep the current list.
     */
    @Override
    protected void onNewIntentOrCreate() {

        Log.v("SMF", "onNewIntent");

        // getting the member URL from the bundle
        String memberURL = null;

        Bundle bundle = mActivity.getIntent().getExtras();
        if (bundle != null) {
            mWallPosts = bundle.getBoolean("wallposts");
            if (mWallPosts) {
                ((SuperMemberListAdaptor)(mListAdapter)).showWallPosts(true);
                memberURL = "/uid/" + AppData.getUserId() + "/wallposts/1";
                mActivity.setTitle("Wall Posts");
            }
            else
                memberURL = bundle.getString("url");
        }

        // reloading is done under following conditions
        if (memberURL != null && memberURL.length() > 0) {
            // selected member changed, need to reload
            if ((mMemberURL == null) || (mMemberURL.length() <= 0) ||
                    !memberURL.equals(mMemberURL)) {
                // Stored before onReload so loadData requests the new URL.
                mMemberURL = memberURL;
                // reload
                onReload(true);
            }
        }
        else {
            // Clearing the URL makes loadData use the shared GUP id instead.
            mMemberURL = null;
            // member id not set, got nothing, reload
            if (mMemberId == null || mMemberId.length() <= 0) {
                // reload
                onReload(true);
            } else {
                // getting profile using newly selected member id
                String memberId = OyeSharedData.read(OyeSharedData.USER_DATA_GUP_ID);
                if (memberId == null || memberId.length() <= 0 ||
                        !memberId.equals(mMemberId)) {
                    // reload
                    onReload(true);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Long presses go to this fragment's listener, and the list gets a context menu.
        getListView().setOnItemLongClickListener(this);
        registerForContextMenu(getListView());
    }

    // Options Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // inflating the options menu
        menu.clear();
        // The menu was cleared first, so only this fragment's items remain before the parent adds
        // its own.
        inflater.inflate(R.menu.menu_member, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Visibility follows the flags from the last cmdResponse.
        menu.findItem(R.id.menu_email).setVisible(mMenuItemEmail);
        menu.findItem(R.id.menu_manage).setVisible(mMenuItemManage);
        menu.findItem(R.id.menu_edit_gup).setVisible(mMenuItemEdit);
    }


    /**
     * Manage and Edit both send mMemberInfo as a JSON string under "profile". Their items become
     * visible only after cmdResponse has set mMemberInfo. Manage and Email return true without
     * calling the parent. Edit starts its activity and then still passes the item to the parent,
     * whose result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean status = true;
        int itemId = item.getItemId();
        if (itemId == R.id.menu_manage) {
            Intent intent = new Intent(mActivity, ManageMemberActivity.class);
            intent.putExtra("profile", mMemberInfo.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
        else {
            if (itemId == R.id.menu_edit_gup) {
                Intent intent = new Intent(mActivity, JoinSuperGroupActivity.class);
                intent.putExtra("profile", mMemberInfo.toString());
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);
            }
            else if (itemId == R.id.menu_email) {
                // optString gives "" when the key is absent. The Email item is visible only when
                // "email" exists.
                String email = mMemberInfo.optString("email");
                onSendEmail(email);
                return status;
            }
            status = super.onOptionsItemSelected(item);
        }

        return status;
    }


    @Override
    protected void loadData() {
        // never show progress bar
        mCmdHandler.showProgress(false);

        // The initial spinner appears only if the request was accepted and nothing is shown yet.
        // Later pages rely on the list footer instead.
        boolean response = mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_MEMBER, mMemberURL, this);
        if (response && mDataList.size() == 0)
            mInitialLoading.setVisibility(View.VISIBLE);

        // keeping track of the member id selected
        mMemberId = null;
        // mMemberId is tracked only when no URL is in use, matching the fallback check in
        // onNewIntentOrCreate.
        if (mMemberURL == null || mMemberURL.length() < 1) {
            mMemberId = OyeSharedData.read(OyeSharedData.USER_DATA_GUP_ID);
        }
        super.loadData();
    }

    @Override
    public void cmdResponse(JSONObject result, String resultCode) {
        // The loading views are hidden before the result check, so failed responses still clear
        // them.
        mListFooterLoadingView.setVisibility(View.GONE);
        mInitialLoading.setVisibility(View.GONE);

        // handle response only if valid
        if (!resultCode.equals("1"))
            return;

        // handling action command per parent
        if (!result.optString("action", "none").equals("none")) {
            // Responses whose "action" is anything but "none" are handled by the parent, and the
            // member list is left untouched.
            super.cmdResponse(result, resultCode);
            return;
        }

        try {
            // populating member header
            mMemberInfo = result.getJSONObject("member");
            if (mMemberInfo == null) {
                OyeUtils.showInfo("Ops! Could not get member info");
                return;
            }
            // The first page builds the fixed three-row head: member at 0 and placeholders at 1
            // and 2 for the contact or filter row and the "Updates" row. Later pages only replace
            // index 0 and append. For example, a first page with 4 updates gives size 7, with
            // updates at positions 3 to 6.
            if (mDataList.isEmpty()) {
                mDataList.add(mMemberInfo);
                // Adding DummyObjects for contact row and updates header
                mDataList.add(mDummyObjectJSON);
                mDataList.add(mDummyObjectJSON);
            }
            else {
                mDataList.set(0, mMemberInfo);
            }

            // Email option only if he has an email address
            if (mMemberInfo.has("email"))
                mMenuItemEmail = true;
            else
                mMenuItemEmail = false;

            // manage option as per access
            String manage = mMemberInfo.optString("manage");
            // When "manage" is empty or missing, the menu flags keep their previous values. "all"
            // and "manage" both show only Manage.
            if ((manage != null) && (manage.length() > 0))
                // manage all members
                if (manage.equals("all")) {
                    mMenuItemManage = true;
                    mMenuItemEdit = false;
                }
                // only the one assigned, manage(approve)
                else if (manage.equals("manage")) {
                    mMenuItemManage = true;
                    mMenuItemEdit = false;
                }
                // update access, no menu options
                else if (manage.equals("update")) {
                    mMenuItemManage = false;
                    mMenuItemEdit = false;
                }
                else {
                    mMenuItemManage = false;
                    mMenuItemEdit = false;
                }

            // Invalidating makes onPrepareOptionsMenu run again with the new flags.
            ActivityCompat.invalidateOptionsMenu(mActivity);
            // status updates list
            JSONObject response = result.getJSONObject("updates");
            // Each update in "updates.data" is appended in response order after any earlier pages.
            JSONArray jsonArray = response.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                mDataList.add(jsonObj);
            }

            String time = result.optString("time", "0");
            // A missing "time" defaults to "0" and skips the reset. Only wall-post views reset the
            // count.
            if (mWallPosts && !time.equals("0")) {
                // updating wall message count
                NotificationsSyncMgr notificationsSyncMgr =
                        NotificationsSyncMgr.getInstance();
                notificationsSyncMgr.resetWallCount(time);
            }
        }
        catch (JSONException e) {
            // On a parse error the adapter is not notified and setNextPage is not called.
            OyeUtils.showInfo(OyeConstants.CMD_PARSE_NOK_MESG);
            Log.e("SMA:cmdResponse: ", ""+ e.getMessage());
            return;
        }

        mListAdapter.notifyDataSetChanged();
        // The handler's page advances only after a successful parse.
        mCmdHandler.setNextPage();
        // mScrollToTop is one-shot; it is cleared after jumping to the top once.
        if (mScrollToTop) {
            mListView.setSelectionFromTop(0, 0);
            mScrollToTop = false;
        }
    }

    @Override
    public void cmdResponseError(Integer responseCode) {
        // The spinner is hidden here too, because error paths do not reach cmdResponse.
        mInitialLoading.setVisibility(View.GONE);
        super.cmdResponseError(responseCode);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // skipping the first 3 header rows
        if (position >= 3) {
            // From position 3 on, the list position is the same as the mDataList index of a status
            // update.
            JSONObject jsonObj = mDataList.get(position);
            // The whole post is stored in AppData and its id in shared data before
            // StatusDetailsActivity starts.
            AppData.setPostStatus(jsonObj);

            String statusId = jsonObj.optString("id");
            OyeSharedData.save(OyeSharedData.USER_DATA_STATUS_ID, statusId);
            Intent intent = new Intent(mActivity, StatusDetailsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }


    // ================================================================================================
    // Activity lifecycle handlers

    @Override
    public void onPause() {
        super.onPause();
        Log.v("SMA: ", "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("SMA: ", "onStop");
    }

    @Override
    public void onDestroy() {
        // The adaptor and list view are released before super.onDestroy.
        OyeUtils.unbindReferences(mActivity, R.layout.activity_super_member);
        Log.v("SMA: ", "onDestroy");
        if (mListAdapter != null) {
            mListAdapter.onDestroy();
            mListAdapter = null;
        }
        mListView = null;
        super.onDestroy();
    }

}
