/*
 * Starts the tab activity and checks its five tab tags and a tab switch. It then starts the first
 * tab's activity on its own, parented to the tab activity, and renders its window into a 480 by
 * 800 bitmap. The bitmap is written as a PNG file. Native graphics mode is what makes the drawing
 * produce real pixels.
 */
package com.belteto.quit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TabHost;

import com.belteto.quit.activities.InitialActivity;
import com.belteto.quit.activities.InitialTabActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Launch: the tab activity with its five tabs; the first tab's activity drawn to target/manual-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {

    @Test
    public void launchShowsFiveTabsAndTheManual() throws Exception {
        // setup() runs the activity through create, start and resume, so the tab host is populated
        // before lookup.
        InitialTabActivity tabs = Robolectric.buildActivity(InitialTabActivity.class).setup().get();
        TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
        for (String tag : new String[] {"manual", "chart", "statistics", "test", "settings"}) {
            // getSpecByTag gives null for an absent tag, so a missing or renamed tab fails here.
            assertNotNull(shadowOf(host).getSpecByTag(tag));
        }
        // The change goes through AnimatedTabHostListener.
        host.setCurrentTab(2);
        assertEquals("statistics", host.getCurrentTabTag());

        // The tab host would start the first tab's activity with itself as parent.
        org.robolectric.android.controller.ActivityController<InitialActivity> controller =
                Robolectric.buildActivity(InitialActivity.class);
        // Set before setup, so getParent() already returns the tab activity while the child is
        // created.
        shadowOf(controller.get()).setParent(tabs);
        InitialActivity manual = controller.setup().get();
        View root = manual.getWindow().getDecorView();
        // Exact specs force the window to the bitmap's 480 by 800 size, so the layout fills the
        // whole image.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the test's working directory, and the target folder must already
        // exist. FileOutputStream overwrites the file on each run.
        File png = new File("target/manual-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Checked after drawing, so a layout that inflated and rendered but lacks the button still
        // fails.
        assertNotNull(manual.findViewById(R.id.marketVoteButton));
    }
}
