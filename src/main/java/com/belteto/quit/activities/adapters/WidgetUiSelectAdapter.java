/*
 * Feeds a list of widget themes: each row shows three widget preview images and a theme name taken
 * from the ImageListModel at that position. When the data list is empty, the adapter reports one
 * row and fills its message text instead of the images. Rows are inflated once and reused through
 * a ViewHolder stored as the view's tag. A click on a filled row passes its position to the
 * hosting activity's onItemClick, so the activity given to the constructor must be a
 * WidgetUiSelectActivity.
 */
package com.belteto.quit.activities.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belteto.quit.R;
import com.belteto.quit.activities.WidgetUiSelectActivity;
import com.belteto.quit.bo.ImageListModel;
import com.belteto.quit.helpers.ProgrammHelper;

import java.util.ArrayList;

/**
 * adapter for widget select activity.
 */
public class WidgetUiSelectAdapter extends BaseAdapter implements android.view.View.OnClickListener {

    private Activity mActivity;
    private ArrayList<ImageListModel> mData;
    /**
     * Static, so all adapter instances share it, and each construction replaces it with an
     * inflater from the newest activity.
     */
    private static LayoutInflater mInflater = null;
    /**
     * Holds the model bound most recently in getView; it is overwritten on every filled row.
     */
    private ImageListModel mTempValues = null;

    public WidgetUiSelectAdapter(Activity activity, ArrayList<ImageListModel> data) {
        mActivity = activity;
        mData = data;
        mInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // An empty list still reports one row so that getView can show the no-data message; three
        // items give 3, an empty list gives 1.
        return mData.size() <= 0 ? 1 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the model, so callers needing the model must index the
        // data list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {

        public ImageView mLargeWidget;
        public ImageView mStatisticsWidget;
        public ImageView mTinnyWidget;
        public TextView mTextMessage;
        public TextView mThemeName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View lView = convertView;
        ViewHolder lHolder;

        // A null convertView means no recycled row is available, so a new one is inflated and its
        // views are looked up once and kept in the tag.
        if (convertView == null) {
            lView = mInflater.inflate(R.layout.list_ui_item_view, null);
            lHolder = new ViewHolder();
            lHolder.mLargeWidget = (ImageView) lView.findViewById(R.id.widget_large);
            lHolder.mStatisticsWidget = (ImageView) lView.findViewById(R.id.widget_statistics);
            lHolder.mTinnyWidget = (ImageView) lView.findViewById(R.id.widget_tinny);
            lHolder.mTextMessage = (TextView) lView.findViewById(R.id.no_data_items);
            lHolder.mThemeName = (TextView) lView.findViewById(R.id.theme_name);
            // The bold typeface is applied only at inflation, so recycled rows keep it.
            lHolder.mThemeName.setTypeface(ProgrammHelper.getTypeFace(mActivity.getApplicationContext()), android.graphics.Typeface.BOLD);
            lView.setTag(lHolder);
        } else {
            lHolder = (ViewHolder) lView.getTag();
        }

        // The empty branch is reached only for the single placeholder row at position 0, and it
        // attaches no click listener.
        if (mData.size() <= 0) {
            lHolder.mTextMessage.setText(mActivity.getString(R.string.no_data_message));
            lHolder.mTextMessage.setTypeface(ProgrammHelper.getTypeFace(mActivity.getApplicationContext()), android.graphics.Typeface.BOLD);
        } else {
            // The position is always below size here, because getCount equals the list size when
            // the list is not empty.
            mTempValues = mData.get(position);
            lHolder.mLargeWidget.setImageResource(mTempValues.getWidgetLargeId());
            lHolder.mStatisticsWidget.setImageResource(mTempValues.getWidgetStatisticsId());
            lHolder.mTinnyWidget.setImageResource(mTempValues.getWidgetTinnyId());
            lHolder.mThemeName.setText(mTempValues.getThemeName());
            /******** Set Item Click Listner for LayoutInflater for each row *******/

            lView.setOnClickListener(new OnItemClickListener(position));
        }
        return lView;
    }

    @Override
    public void onClick(View v) {

        // Row clicks go through OnItemClickListener; this method only writes a verbose log line.
        Log.v("CustomAdapter", "=====Row button clicked=====");
    }

    /********* Called when Item click in ListView ***********/
    private class OnItemClickListener implements View.OnClickListener {

        /**
         * Captured when the row is bound; a new listener is set on every bind, so a recycled row
         * reports its current position.
         */
        private int mPosition;

        OnItemClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {

            // Throws ClassCastException if the adapter was built with any other activity type.
            WidgetUiSelectActivity lActivity = (WidgetUiSelectActivity) mActivity;
            lActivity.onItemClick(mPosition);
        }
    }
}
