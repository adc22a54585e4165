/*
 * Lists active community members and lets the user filter them by name. loadData posts to
 * "/status/Active", adding a "name" parameter when a search is set. cmdResponse stores any
 * "sginfo" in AppData, adds two placeholder rows on the first page and appends the members.
 * Clicking a member saves its id under USER_DATA_GUP_ID and opens SuperMemberActivity. The search
 * button and filter action change mSearchName and reload.
 */
package com.renvorio.samvaadlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperMembersFragment extends OyeFragmentList {

    // General variables
    public final String TAG = getClass().getSimpleName();

    public final String MEMBERS_TYPE_ALL = "all";
    public final String MEMBERS_TYPE_FRIENDS = "friends";
    public final String MEMBERS_TYPE_FOLLOWERS = "followers";
    public final String MEMBERS_TYPE_LEADERS = "leaders";

    // UI
    private TextView           mSearchTextView;
    /**
     * During loads, the initial view covers an empty list, and the search progress bar takes the
     * search button's place.
     */
    private LinearLayout       mInitialLoading;
    private ImageButton        mButton;
    private ProgressBar        mSearchProgressBar;

    // controller data
    private String mSearchName;

    // Activity lifecycle callbacks

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("SMsF: " + mFragmentId, "onCreate");

        setHasOptionsMenu(true);

        // The id is set at creation and handed to the command handler as its filter on each load.
        setFragmentId("member_browse");
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Log.v("SMsF: " + mFragmentId, "onCreateView");

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.activity_super_members, container, false);

        mInitialLoading = (LinearLayout) rootView.findViewById(R.id.id_progressbar_view);

        // list view fragment setup
        mListView = (ListView) rootView.findViewById(android.R.id.list);
        // The footer is added before setAdapter, as older ListView versions require.
        mListView.addFooterView(mListFooterLoadingView);
        mListFooterLoadingView.setVisibility(View.INVISIBLE);
        mListAdapter = new SuperMembersListAdaptor(this, R.layout.super_member_row,
                mDataList, mCommonViews);
        mListView.setAdapter(mListAdapter);

        mSearchTextView = (TextView) rootView.findViewById(R.id.id_search_text);
        mButton = (ImageButton) rootView.findViewById(R.id.id_search_button);
        mSearchProgressBar = (ProgressBar) rootView.findViewById(R.id.id_search_progressBar);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setOnItemLongClickListener(this);
        registerForContextMenu(getListView());
    }


    /* Options Menu
     *
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.menu_members, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // enable pending requests option if the member has any
        boolean visible = AppData.ifMemberHasPendingRequests();
        menu.findItem(R.id.menu_pending_requests).setVisible(visible);
        visible = AppData.ifMemberHasTeam();
        menu.findItem(R.id.menu_my_team).setVisible(visible);
        menu.findItem(R.id.menu_poststatus).setVisible(false);
        menu.findItem(R.id.menu_updates).setVisible(false);
        menu.findItem(R.id.menu_messages).setVisible(false);
    }

    @Override
    protected void loadData() {

        // url for super members
        String url = "/status/Active";

        // name filter in the request
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // The name is sent only when set, and actionSearch keeps only names of two or more
        // characters.
        if (mSearchName != null && mSearchName.length() > 0)
            params.add(new BasicNameValuePair("name", mSearchName));

        mCmdHandler.showProgress(false);
        // The handler's fragment filter is set on every load.
        mCmdHandler.setFragmentFilter(mFragmentId);

        boolean response = mCmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_MEMBERS, url, params,
                this);
        // The full loader shows only for an accepted request on an empty list when no search is
        // running. During a search the smaller search progress bar is used instead.
        if (response && mDataList.size() == 0 &&
                mSearchProgressBar.getVisibility() != View.VISIBLE)
            mInitialLoading.setVisibility(View.VISIBLE);

        super.loadData();
    }

    @Override
    public void cmdResponse(JSONObject result, String resultCode) {
        // Restores the search button and hides the progress views, even for failed
        // responses.
        mListFooterLoadingView.setVisibility(View.INVISIBLE);
        mButton.setVisibility(View.VISIBLE);
        mSearchProgressBar.setVisibility(View.GONE);
        mInitialLoading.setVisibility(View.GONE);

        // handle response only if valid
        if (!resultCode.equals("1"))
            return;

        // making sure that we dont end up populating the adaptor if something goes wrong
        JSONArray jsonArray;
        try {
            // getting super group info
            if (result.has("sginfo")) {
                // "sginfo" is optional, and when present it replaces AppData's active community.
                JSONObject superGroupInfo = result.getJSONObject("sginfo");
                AppData.setActiveCommunity(superGroupInfo);
            }

            // adding dummy object for additional rows
            if (mDataList.isEmpty()) {
                // The first page reserves positions 0 and 1. For example, 10 members give size 12,
                // with members at 2 to 11.
                mDataList.add(mDummyObjectJSON);
                mDataList.add(mDummyObjectJSON);
            }

            // members list
            jsonArray = result.getJSONArray("members");
            // Members are appended in response order after any earlier pages.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                mDataList.add(jsonObj);
            }
        }
        catch (JSONException e) {
            // On a parse error the menu and adapter are not refreshed and the page does not
            // advance.
            showToast(OyeConstants.CMD_PARSE_NOK_MESG);
            Log.e("SMsF: " + mFragmentId, ""+ e.getMessage());
            return;
        }

        // Refreshing the menu lets onPrepareOptionsMenu re-read the AppData checks after "sginfo"
        // may have changed.
        ActivityCompat.invalidateOptionsMenu(mActivity);
        mListAdapter.notifyDataSetChanged();
        mCmdHandler.setNextPage();
        if (mScrollToTop) {
            mListView.setSelectionFromTop(0, 0);
            mScrollToTop = false;
        }
    }

    @Override
    public void cmdResponseError(Integer responseCode) {
        // Error responses skip cmdResponse, so the search button and loaders are restored here.
        mSearchProgressBar.setVisibility(View.GONE);
        mButton.setVisibility(View.VISIBLE);
        mInitialLoading.setVisibility(View.GONE);
        super.cmdResponseError(responseCode);
    }

    /* Item view click
     *
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // skipping the two additional rows at the top
        if (position >= 2) {
            // From position 2 on, the list position is the same as the mDataList index of a
            // member.
            JSONObject jsonObject = mDataList.get(position);
            // Get the member id into the shared data and call the activity
            String memberId = jsonObject.optString("id");
            OyeSharedData.save(OyeSharedData.USER_DATA_GUP_ID, memberId);
            Intent intent = new Intent(mActivity, SuperMemberActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        }
    }

    // ================================================================================================
    // UI specific handlers

    public void actionFilter(View v) {
        // Clears the name filter and reloads the full list.
        mSearchName = null;
        onReload(true);
    }

    /**
     * Searches by the trimmed text. Under two characters nothing is reloaded and the filter is
     * cleared; for example, " a " is ignored while "Al" reloads with name "Al".
     */
    @Override
    public void actionSearch(View v) {
        OyeUtils.hideKeyBoard(mActivity);

        String name = mSearchTextView.getText().toString();
        mSearchName = name.trim();
        if (mSearchName == null || mSearchName.length() < 2) {
            mSearchName = null;
            return;
        }

        // The button gives way to the progress bar until cmdResponse or cmdResponseError swaps
        // them back.
        mButton.setVisibility(View.GONE);
        mSearchProgressBar.setVisibility(View.VISIBLE);

        onReload(true);
    }


    // ================================================================================================
    // Activity lifecycle handlers

    @Override
    public void onPause() {
        super.onPause();
        Log.v("SMsF: " + mFragmentId, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.v("SMsF: " + mFragmentId, "onStop");
        // A size above 2 means at least one member row beyond the placeholders was loaded; only
        // then is mOnRestart set.
        if (mDataList.size() > 2)
           mOnRestart = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.v("SMsF: " + mFragmentId, "onDestroyView");
        // Same check as onStop, applied when the view is torn down.
        if (mDataList.size() > 2)
            mOnRestart = true;
    }

    @Override
    public void onDestroy() {
        // The adaptor and list view are released before super.onDestroy.
        OyeUtils.unbindReferences(mActivity, R.layout.activity_super_members);
        Log.v("SMsF: " + mFragmentId, "onDestroy");
        if (mListAdapter != null) {
            mListAdapter.onDestroy();
            mListAdapter = null;
        }
        mListView = null;
        super.onDestroy();
    }

}
