/*
 * Tab-change listener that remembers the view and index of the last shown tab. On each change it
 * plays a horizontal TranslateAnimation, measured in parent widths, on both the old and the new
 * view, then stores the new view and index for the next change.
 */
package com.belteto.quit.activities;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * Slides the previous tab out and the new tab in. A move to a tab on the right slides to the left,
 * a move to a tab on the left slides to the right.
 */
public class AnimatedTabHostListener implements TabHost.OnTabChangeListener {
    private static final int ANIMATION_TIME = 240;

    private TabHost tabHost;
    private View previousView;
    private int previousTab;

    public AnimatedTabHostListener(Context context, TabHost tabHost) {
        this.tabHost = tabHost;
        // Captured here so that the first change already has an outgoing view and index to
        // compare.
        previousView = tabHost.getCurrentView();
        previousTab = tabHost.getCurrentTab();
    }

    @Override
    public void onTabChanged(String tabId) {
        View currentView = tabHost.getCurrentView();
        int currentTab = tabHost.getCurrentTab();
        // The sign of the start and end positions, in parent widths: the views move left when the
        // new tab is to the right.
        int direction = currentTab > previousTab ? 1 : -1;
        // A tab whose activity has not been started has no view to animate.
        if (previousView != null) previousView.startAnimation(slide(0, -direction));
        // Example: from tab 0 to tab 2 the direction is 1, so the old view moves from 0 to -1, out
        // to the left, and the new one from 1 to 0, in from the right.
        if (currentView != null) currentView.startAnimation(slide(direction, 0));
        previousView = currentView;
        previousTab = currentTab;
    }

    private static Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(ANIMATION_TIME);
        return animation;
    }
}
