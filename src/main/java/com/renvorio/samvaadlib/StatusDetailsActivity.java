/*
 * Hosts a StatusDetailsFragment in the fragment base activity and, on request, shows a dialog
 * listing who liked the post. The inner LikeCmdResponseHandler owns that dialog, its list, its
 * adapter and its own OyeCmdHandler. actionShowLikes builds them and calls loadData, which
 * requests CMD_SG_STATUS_LIKES pages; cmdResponse appends each page and advances to the next.
 * onPause dismisses the dialog, and onDestroy clears the posted status in AppData and destroys the
 * likes command handler.
 */
package com.renvorio.samvaadlib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusDetailsActivity extends OyeFragmentBaseActivity 
{
    /**
     * Created in onCreate; onPause and onDestroy call into it without a null check, so they rely
     * on onCreate having run.
     */
    protected LikeCmdResponseHandler mLikeCmdHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fragment);
		Log.v("SDA", "onCreate");
		setHomeAsUpEnabled(savedInstanceState);

        // Initializing LikeCmdResponseHandler
        mLikeCmdHandler = new LikeCmdResponseHandler(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.v("SDA", "onNewIntent");
	}

	@Override
	protected Fragment getFragment() {
		return new StatusDetailsFragment();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Pausing drops the likes dialog; showing likes again builds a new one.
        mLikeCmdHandler.onPause();
        Log.v("SDA: ", "onPause");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.v("SDA: ", "onStop");
	}
	
	@Override
	protected void onDestroy() {
        OyeUtils.unbindReferences(this, R.layout.activity_fragment);
		Log.v("SDA: ", "onDestroy");
        // Clears the posted status held in AppData when the details screen goes away.
        AppData.setPostStatus(null);
        // The inner command handler exists only after likes have been shown at least once.
        if (mLikeCmdHandler.mCmdHandler != null) mLikeCmdHandler.mCmdHandler.onDestroy();
		super.onDestroy();	
	}

    public void actionShowLikes(View view) {
        mLikeCmdHandler.actionShowLikes(view);
    }

    /**
     * Fetches the next page into the current dialog's list. It needs actionShowLikes to have run
     * first, because loadData uses the handler, list and views created there.
     */
    public void onLoadMoreData() {
            mLikeCmdHandler.loadData();
    }

    /**
     * Runs the likes dialog and receives the command replies for it, keeping the list data, views
     * and command handler between pages.
     */
    class LikeCmdResponseHandler implements OyeCmdResponseHandler
    {
        private StatusDetailsActivity mContext = null;
        private Dialog mDialogPopup = null;
        private LinearLayout mInitialLoading;
        protected View mListFooterLoadingView = null;
        protected StatusDetailsLikesListAdaptor mListAdapter = null;
        protected ListView mListView = null;
        protected ArrayList<JSONObject> mDataList = null;

        protected OyeCmdHandler mCmdHandler = null;

        LikeCmdResponseHandler(StatusDetailsActivity activity) {
            Log.d("LIKE: ","LikeCmdResponseHandler");
            mContext = activity;
        }

        public void actionShowLikes(View view) {
            Log.d("LIKE: ","actionShowLikes");
            // A new dialog is built on every call; the close button and the dialog's cancel path
            // only dismiss it.
            mDialogPopup = new Dialog(mContext);
            mDialogPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialogPopup.setContentView(R.layout.like_dialog);
            mDialogPopup.setCancelable(true);

            TextView headerText = (TextView)mDialogPopup.findViewById(R.id.id_header_text);
            headerText.setText("People who Liked this post");

            Button closeDialog = (Button)mDialogPopup.findViewById(R.id.btn_close);
            closeDialog.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialogPopup.dismiss();
                }
            });

            // Any earlier handler is destroyed before a new one is made, so each dialog's requests
            // and paging go through its own handler.
            if (mCmdHandler != null) mCmdHandler.onDestroy();
            mCmdHandler = new OyeCmdHandler(mContext);

            // A new list is shared with the adapter below; cmdResponse appends to it, and
            // notifyDataSetChanged makes the rows appear.
            mDataList = new ArrayList<JSONObject>();
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mListFooterLoadingView = inflater.inflate(R.layout.listview_footer_loading, null);

            mInitialLoading = (LinearLayout)mDialogPopup.findViewById(R.id.id_progressbar_view);
            mListView = (ListView)mDialogPopup.findViewById(android.R.id.list);
            // The footer is added before setAdapter, which older platform versions require.
            mListView.addFooterView(mListFooterLoadingView);
            mListFooterLoadingView.setVisibility(View.INVISIBLE);

            mListAdapter = new StatusDetailsLikesListAdaptor(mContext, mDataList, mCmdHandler);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
                    // The footer row sits at pos == size and has no data entry
                    if(mDataList.size() > pos)
                    {
                        JSONObject member = mDataList.get(pos);
                        String type = member.optString("type");
                        // Only entries of type "gup" open a member screen. The id is saved to
                        // shared data, then SuperMemberActivity starts, and both the dialog and
                        // this activity close.
                        if(!type.equals("gup")) {
                            OyeUtils.showInfoLong("User is not a Member");
                        } else {
                            String id_string = member.optString("id");
                            OyeSharedData.save(OyeSharedData.USER_DATA_GUP_ID, id_string);
                            Intent myIntent = new Intent(mContext, SuperMemberActivity.class);
                            myIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(myIntent);
                            mDialogPopup.dismiss();
                            mContext.finish();
                        }
                    }
                }});

            mListView.setAdapter(mListAdapter);
            mDialogPopup.show();

            loadData();
        }

        /**
         * Requests likes with a null link and no progress dialog. If the request starts and the
         * list is still empty, the full-size spinner appears. The footer spinner shows whenever
         * the handler's pagination is non-zero and hides at zero.
         */
        protected void loadData()
        {
            Log.d("LIKE: ","loadData");
            String link = null;
            mCmdHandler.showProgress(false);
            if (mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_STATUS_LIKES, link, mLikeCmdHandler))  {
                if(mDataList.size() == 0)
                    mInitialLoading.setVisibility(View.VISIBLE);
            }
            if (mCmdHandler.getPagination() == 0) {
                mListFooterLoadingView.setVisibility(View.INVISIBLE);
            } else {
                mListFooterLoadingView.setVisibility(View.VISIBLE);
            }
        }

        protected void onLoadMoreData() {
            loadData();
        }

        @Override
        public void cmdResponse(JSONObject jobj, String err) {
            // Both spinners hide on any reply, whether or not it succeeded.
            mListFooterLoadingView.setVisibility(View.GONE);
            mInitialLoading.setVisibility(View.GONE);
            // On success each "likesList" entry is appended; a page of 3 entries grows a list of
            // 10 to 13. A parse error shows a message and returns before the notify and before
            // setNextPage, so the same page is asked for next time.
            if (err.equals("1")){
                try {
                    JSONArray jarray = jobj.getJSONArray("likesList");
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jobjC = jarray.getJSONObject(i);
                        mDataList.add(jobjC);
                    }
                } catch (JSONException e) {
                    OyeUtils.showInfo(OyeConstants.CMD_PARSE_NOK_MESG);
                    Log.e("SDA: ", ""+e.getMessage());
                    return;
                }
                mListAdapter.notifyDataSetChanged();
                mCmdHandler.setNextPage();
            }
        }

        @Override
        public void cmdResponseError(Integer resrcode) {
            mListFooterLoadingView.setVisibility(View.GONE);
            mInitialLoading.setVisibility(View.GONE);
        }

        /**
         * Only the dialog is released; the list, adapter and command handler stay until they are
         * replaced or destroyed.
         */
        protected void onPause()
        {
            if(mDialogPopup != null)
                mDialogPopup.dismiss();
            mDialogPopup = null;
            Log.d("LIKE: ","onPause");
        }

    }
}
