/*
 * Builds the main tab screen, embedding five activities (manual, chart, statistics, test and
 * settings) as intent-backed tabs with icon-only indicators. An isTest extra on the launching
 * intent opens the test tab instead of the first one. The static close flag is shared with other
 * activities and decides whether this screen finishes when the user leaves the app.
 */
package com.belteto.quit.activities;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import com.belteto.quit.R;

public class InitialTabActivity extends TabActivity {
    private TabHost mTabHost;
    /**
     * Read in onUserLeaveHint; GlobalStatisticActivity and LoadingActivity set it back to true
     * when they are created.
     */
    public static boolean close = true;

    private TabHost setupTabHost() {
        TabHost tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found by id must have setup() called on it before tabs are added.
        tabHost.setup();
        return tabHost;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.initial_tab);

        mTabHost = setupTabHost();

        Resources res = getResources(); // Resource object to get Drawables

        Intent intent = new Intent().setClass(this, InitialActivity.class);
        // The tags given here are what setCurrentTabByTag matches, so the "test" tag must stay in
        // step with the isTest jump below.
        setupTab(intent, "manual", res.getDrawable(R.drawable.manual_tab_icons), mTabHost);

        intent = new Intent().setClass(this, ChartActivity.class);
        setupTab(intent, "chart", res.getDrawable(R.drawable.chart_tab_icons), mTabHost);

        intent = new Intent().setClass(this, StatisticsActivity.class);
        setupTab(intent, "statistics", res.getDrawable(R.drawable.statistics_tab_icons), mTabHost);

        intent = new Intent().setClass(this, TestInitialActivity.class);
        setupTab(intent, "test", res.getDrawable(R.drawable.test_tab_icons), mTabHost);

        intent = new Intent().setClass(this, SettingsActivity.class);
        setupTab(intent, "settings", res.getDrawable(R.drawable.settings_tab_icons), mTabHost);

        // The dependence test comes back to its own tab.
        if (getIntent().getBooleanExtra("isTest", false)) {
            mTabHost.setCurrentTabByTag("test");
        }
        // Installed after the optional tab switch, so that initial selection does not pass through
        // the listener.
        mTabHost.setOnTabChangedListener(new AnimatedTabHostListener(getApplicationContext(), mTabHost));
    }

    /**
     * Each tab uses the inflated icon view as its indicator and launches its intent as the tab
     * content.
     */
    private void setupTab(Intent intent, String tag, Drawable drawable, TabHost tabHost) {
        View tabview = createTabView(tabHost.getContext(), drawable);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);
        tabHost.addTab(tabSpec);
    }

    private static View createTabView(Context context, Drawable drawable) {
        // Inflated without a parent; the view is attached once it is set as a tab indicator.
        View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
        ImageView image = (ImageView) view.findViewById(R.id.tabsImage);
        image.setImageDrawable(drawable);
        return view;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // When close is false, the activity stays alive after the user leaves.
        if(close){
            finish();
        }

    }
}
