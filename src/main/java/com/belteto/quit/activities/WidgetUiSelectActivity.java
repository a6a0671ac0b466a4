/*
 * Lets the user pick one of three widget themes from a list and applies the choice. setListData
 * builds one ImageListModel per theme, holding a display name and drawable ids looked up by name
 * for the large, statistics and small previews. WidgetUiSelectAdapter shows these in the ListView.
 * onItemClick maps a list position to a stored theme name, shows a confirmation toast, runs
 * UpdateTask and closes the screen.
 */
package com.belteto.quit.activities;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belteto.quit.R;
import com.belteto.quit.activities.adapters.WidgetUiSelectAdapter;
import com.belteto.quit.bo.ImageListModel;
import com.belteto.quit.helpers.ProgrammHelper;
import com.belteto.quit.helpers.SettingsHelper;
import com.belteto.quit.tasks.UpdateTask;

import java.util.ArrayList;

public class WidgetUiSelectActivity extends Activity{

	private TextView mHeaderTextView;
	private WidgetUiSelectAdapter mAdapter;
	private ArrayList<ImageListModel> mCustomListViewValuesArr;
	private ListView mListView;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_widget_ui_select); 

		// A fresh activity has a null list here, so setListData always fills an empty one.
		if(mCustomListViewValuesArr == null){
			mCustomListViewValuesArr = new ArrayList<ImageListModel>();
		}
		
		setListData();
		
		this.mListView = (ListView)findViewById(R.id.widgets_list);
		
		mAdapter = new WidgetUiSelectAdapter( this, mCustomListViewValuesArr);

		mListView.setAdapter( mAdapter );
		
		setTypeFace();
	}
	
	private void setTypeFace(){
		final Typeface tf = ProgrammHelper.getTypeFace(getApplicationContext());
		// The header is looked up and styled only while the field is still unset.
		if(mHeaderTextView == null){
			mHeaderTextView = (TextView) findViewById(R.id.heder);
			mHeaderTextView.setTypeface(tf, Typeface.BOLD);
		}
	}
	
	private void setListData(){
		ImageListModel wlm = new ImageListModel();
		// getIdentifier returns 0 when no drawable has that name, so a missing image yields a 0 id
		// rather than an exception.
		wlm.setWidgetLargeId(getResources().getIdentifier("ic_widget_old", "drawable", getPackageName()));
		wlm.setWidgetStatisticsId(getResources().getIdentifier("ic_widget_statistics_standart", "drawable", getPackageName()));
		wlm.setWidgetTinnyId(getResources().getIdentifier("ic_widget_standart", "drawable", getPackageName()));
		wlm.setThemeName(getString(R.string.standart_theme_name));
		mCustomListViewValuesArr.add(wlm);
		
		wlm = new ImageListModel();
		wlm.setWidgetLargeId(getResources().getIdentifier("ic_widget_large", "drawable", getPackageName()));
		wlm.setWidgetStatisticsId(getResources().getIdentifier("ic_widget_statistics_gray", "drawable", getPackageName()));
		wlm.setWidgetTinnyId(getResources().getIdentifier("ic_widget_small", "drawable", getPackageName()));
		wlm.setThemeName(getString(R.string.gray_theme_name));
		mCustomListViewValuesArr.add(wlm);
		
		wlm = new ImageListModel();
		wlm.setWidgetLargeId(getResources().getIdentifier("ic_widget_dark_transparent", "drawable", getPackageName()));
		wlm.setWidgetStatisticsId(getResources().getIdentifier("ic_widget_statistics_dark_transparent", "drawable", getPackageName()));
		// The gray and dark transparent themes share the same small preview image.
		wlm.setWidgetTinnyId(getResources().getIdentifier("ic_widget_small", "drawable", getPackageName()));
		wlm.setThemeName(getString(R.string.dark_transparent_theme_name));
		mCustomListViewValuesArr.add(wlm);
	}
	
	/**
	 * Positions must match the order in which setListData adds themes: 0 is standard, 1 is gray, 2
	 * is dark transparent. Valid positions are 0 to 2, since the toast reads the name at the same
	 * index from the three-entry list.
	 */
	public void onItemClick(int position){
		if (position == 0) {
			SettingsHelper.setWidgetsThemeName("widget_quit_standart");
		} else if (position == 1) {
			SettingsHelper.setWidgetsThemeName("widget_quit_gray");
		} else if (position == 2) {
			SettingsHelper.setWidgetsThemeName("widget_dark_transparent");
		}
		Toast.makeText(getApplicationContext(),
				mCustomListViewValuesArr.get(position).getThemeName() + " "
						+ getString(R.string.select_theme_notification), Toast.LENGTH_LONG).show();
		
		// The update runs after the new theme name is stored and before finish closes the list.
		new UpdateTask(getApplicationContext()).run();
		
		finish();
	}
}
