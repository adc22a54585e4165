/*
 * Builds the rows of the guidelines list from JSON objects. Each row shows a title, a description
 * and an image, and any of them is hidden when its string is empty. Rows alternate light and grey
 * backgrounds. Rows are reused through a view holder stored in the view's tag. Images are loaded
 * through the command handler passed in, and no row can be selected.
 */
package com.renvorio.samvaadlib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

import org.json.JSONObject;

//======================================================================================
public class GuidelinesListAdaptor extends OyeFragmentListAdaptor {

    /**
     * Used to get the layout inflater when a row is created.
     */
    Context         mContext;
    /**
     * Loads the row images from their URL strings.
     */
    OyeCmdHandler   mCmdHandler;

    public GuidelinesListAdaptor(Context     context,
                                 OyeFragmentList caller,
                                 int         resId,
                                 ArrayList<JSONObject> dataList,
                                 OyeCommonViews      commonViews,
                                 OyeCmdHandler       cmdHandler) {
        super(caller, dataList, commonViews);

        mContext    = context;
        mCmdHandler = cmdHandler;
    }

    @Override public int getCount() {
        return mDataList.size();
    }

    /**
     * Items are not exposed through getItem; it returns null for every position.
     */
    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @Override public int getViewTypeCount() {
        return 1;
    }

    @Override public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Even positions get the light background and odd ones the grey, so rows 0, 1, 2 are light,
     * grey, light.
     */
    @Override public View getView(int pos, View convertView, ViewGroup parent) {
        int background = (pos % 2 == 0) ? R.drawable.listitem_background_light
                : R.drawable.listitem_background_grey;

        View view;
        // A position past the end of the data list returns null instead of a row.
        if (mDataList.size() <= pos) {
            view = null;
        } else {
            JSONObject item = mDataList.get(pos);
            view = getGuidelinesRowView(item, convertView);
            view.setBackgroundResource(background);
        }
        return view;
    }

    //--------------------------------------------------------------------------------
    //-- Details of the Individual row
    //--------------------------------------------------------------------------------
    private static class GuidelinesViewHolder {
        public LinearLayout imageLL;
        public NetworkImageView image;

        public TextView title;
        public TextView description;
    }

    /**
     * Creates a new row, or reuses convertView through its view holder, and then fills it from
     * item.
     */
    private View getGuidelinesRowView(JSONObject item, View convertView) {
        //--------------------------------------------------------------------------------
        GuidelinesViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The row is inflated with no parent, and its holder is stored in the tag so that
            // later reuse can skip findViewById.
            convertView = mInflater.inflate(R.layout.guidelines_row_1, null);
            viewHolder = new GuidelinesViewHolder();

            viewHolder.title = (TextView) convertView.findViewById(R.id.guide_title);
            viewHolder.description = (TextView) convertView.findViewById(R.id.guide_description);

            viewHolder.image = (NetworkImageView) convertView.findViewById(R.id.guide_img);
            // The placeholder and error images are set once, when the row is created, and carry
            // over when the row is reused.
            viewHolder.image.setDefaultImageResId(R.drawable.loading_square);
            viewHolder.image.setErrorImageResId(R.drawable.no_photo);

            viewHolder.imageLL = (LinearLayout) convertView.findViewById(R.id.guide_img_ll);

            convertView.setTag(viewHolder);
        } else {
            //-- View has already been created, just reuse
            viewHolder = (GuidelinesViewHolder) convertView.getTag();
        }

        //----------------------------------------------------
        // Now come to the actual data
        //----------------------------------------------------
        String title = item.optString("title");

        // optString returns "" for a missing key, so a missing title hides its view, just as an
        // empty one does. Because rows are reused, each field is set to visible or gone on every
        // bind.
        if (title.length() > 0) {
            viewHolder.title.setText(title);
            viewHolder.title.setVisibility(View.VISIBLE);
        } else {
            viewHolder.title.setVisibility(View.GONE);
        }

        String description = item.optString("description");
        if (description.length() > 0) {
            viewHolder.description.setText(description);
            viewHolder.description.setVisibility(View.VISIBLE);
        } else {
            viewHolder.description.setVisibility(View.GONE);
        }

        String image = item.optString("image");
        if (image.length() > 0) {
            viewHolder.imageLL.setVisibility(View.VISIBLE);
            // The image's container is shown before loading starts, and is hidden entirely when
            // there is no image string.
            mCmdHandler.loadImage(image, viewHolder.image);
        } else {
            viewHolder.imageLL.setVisibility(View.GONE);
        }

        return convertView;
    }

    //-- Rows are not selectable
    @Override public boolean isEnabled(int position) {
        return false;
    }
}

//======================================================================================
