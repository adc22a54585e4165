/*
 * Shows the stored guidelines file as a list, sets the action bar title from it, and manages a
 * footer button used to acknowledge the guide. loadData fills the list through updateUI. The
 * footer appears only while the file's guideId differs from the id saved for the user.
 * actionHideGuideButton saves the current id, so the footer stays hidden until a guide with a new
 * id arrives.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//======================================================================================
public class GuidelinesFragment extends OyeFragmentList {

    LinearLayout mGuideFooter;
    Button mGuideBtnTitle;
    String mGuideId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("GLF", "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v("GLA: ", "onCreateView");

        View view = inflater.inflate(R.layout.activity_guidelines, container, false);

        // The list and adapter are created here. updateUI depends on them and on the footer views
        // found below, so it must not run before onCreateView.
        mListView = (ListView) view.findViewById(android.R.id.list);
        mListAdapter = new GuidelinesListAdaptor(mActivity,
                this,
                R.layout.guidelines_row_1,
                mDataList,
                mCommonViews,
                mCmdHandler);
        mListView.setAdapter(mListAdapter);

        mGuideFooter = (LinearLayout) view.findViewById(R.id.id_guide);
        mGuideBtnTitle = (Button) view.findViewById(R.id.id_guide_btn);

        return view;
    }

    //-- Called after Activity is created and ready
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    //--------------------------------------------
    @Override
    protected void loadData() {

        // Rows are added before the base loadData runs.
        updateUI();
        super.loadData();
    }

    //---------------------------------------------------------------
    // Fill the list from the stored guidelines file
    //---------------------------------------------------------------
    void updateUI() {

        //-- Footer stays hidden unless the guide is not yet acknowledged
        mGuideFooter.setVisibility(View.GONE);

        // The file is a JSON object with an "items" array of row objects, plus optional "title",
        // "btn2Title", "guideId" and "option" strings.
        JSONObject guide = OyeUtils.readFromFile(OyeConstants.FILE_SG_GUIDELINES);

        try {
            // If "items" is missing or malformed, the method returns here. The title, button text
            // and footer are then left unchanged, so the footer stays hidden.
            JSONArray jArray = guide.getJSONArray("items");

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject aEntry = jArray.getJSONObject(i);

                mDataList.add(aEntry);
            }
        } catch (JSONException e) {
            Log.v("GLA:updateUI", "" + e.getMessage(), e);
            return;
        }

        // optString returns "" for a missing key, so a file without a title sets an empty title.
        String guideTitle = guide.optString("title");
        mActivity.getSupportActionBar().setTitle(guideTitle);

        String btnTitle = guide.optString("btn2Title");
        // The button keeps its layout text unless the file supplies a non-empty "btn2Title".
        if (btnTitle != null && btnTitle.length() > 0) {
            mGuideBtnTitle.setText(btnTitle);

        }

        mGuideId = guide.optString("guideId");
        String userGuideId = OyeSharedData.read(OyeSharedData.USER_DATA_GUIDE_ID);
        // Example: guideId "g2", saved id "g1" and no "option" key show the footer. A saved "g2",
        // or an option of "show", keeps it hidden. An empty guideId skips the whole check, and the
        // adapter is not refreshed.
        if ((mGuideId.length() >= 1)) {
            if (!mGuideId.equals(userGuideId)) {
                String option = guide.optString("option");
                if (!option.equals("show")) {
                    showFooterButton();
                }
            }
            // The button's tag is set to the guide id whether or not the footer is shown.
            mGuideBtnTitle.setTag(mGuideId);
            mListAdapter.notifyDataSetChanged();
        }
    }

    //-------------------------------------------------------------
    private void hideFooterButton() {
        // Removes the 60 px bottom padding that showFooterButton added to make room for the
        // footer.
        mListView.setPadding(0,0,0,0);
        //-- Hide the Guideline button
        mGuideFooter.setVisibility(View.GONE);
        mListAdapter.notifyDataSetChanged();
    }

    //-------------------------------------------------------------
    private void showFooterButton() {
        // Reserves 60 px at the bottom of the list while the footer is visible.
        mListView.setPadding(0,0,0,60);
        mGuideFooter.setVisibility(View.VISIBLE);
    }

    //-------------------------------------------------------------
    public void actionHideGuideButton(View view) {

        hideFooterButton();

        // Saving the guide id here is what keeps the footer hidden on the next updateUI for the
        // same guide.
        OyeSharedData.save(OyeSharedData.USER_DATA_GUIDE_ID, mGuideId);
        OyeUtils.showInfo("Thank You.");
    }

    //-------------------------------------------------------------
    @Override
    public void onPause() {
        super.onPause();
        Log.v("GLA: ", "onPause");
    }

    //-------------------------------------------------------------
    @Override
    public void onStop() {
        super.onStop();
        Log.v("GLA: ", "onStop");
    }

    //-------------------------------------------------------------
    @Override
    public void onDestroy() {
        // Releases the views and the adapter, then clears the fields, before the base class is
        // destroyed.
        OyeUtils.unbindReferences(mActivity, R.layout.activity_guidelines);
        Log.v("GLA: ", "onDestroy");

        if (mListAdapter != null) {
            mListAdapter.onDestroy();
        }

        mListAdapter = null;
        mListView = null;
        super.onDestroy();
    }
}
//======================================================================================
