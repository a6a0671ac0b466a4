/*
 * Drives the sharing and purchase buttons of several screens under Robolectric and checks what
 * each click starts, posts, toasts or stores. Tab screens are built through tabController, with a
 * set-up tab host as their parent, while the other screens are built on their own. nextStarted
 * reads started intents one at a time from the application's queue, so each assertion consumes the
 * intent that the click before it produced. Facebook's static LIKES and POSTS lists outlive a
 * single test, so each test clears them or records their size before it asserts on new entries.
 */
package com.belteto.quit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belteto.quit.activities.ChartActivity;
import com.belteto.quit.activities.ConfirmBuyFullVersionActivity;
import com.belteto.quit.activities.FbPostActivity;
import com.belteto.quit.activities.GlobalStatisticActivity;
import com.belteto.quit.activities.InitialActivity;
import com.belteto.quit.activities.InitialTabActivity;
import com.belteto.quit.activities.StatisticsActivity;
import com.belteto.quit.facebook.Facebook;
import com.belteto.quit.helpers.SettingsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SharingAndBillingTest {

    /** A tab's activity with the tab host as its parent, as the tab host would start it. */
    private <T extends Activity> ActivityController<T> tabController(Class<T> tab) {
        // The host is fully set up first, so it already exists and is resumed when the tab
        // activity that names it as parent is created.
        InitialTabActivity host = Robolectric.buildActivity(InitialTabActivity.class).setup().get();
        ActivityController<T> controller = Robolectric.buildActivity(tab);
        // The parent must be set on the unstarted activity, before setup() runs onCreate, so it is
        // already in place during creation.
        shadowOf(controller.get()).setParent(host);
        // setup() runs create, start, post-create, resume and visible. The returned controller
        // therefore holds a resumed activity that a test can pause and resume further.
        return controller.setup();
    }

    /**
     * Use this where a test needs only the activity and not its lifecycle controller.
     */
    private <T extends Activity> T inTab(Class<T> tab) {
        return tabController(tab).get();
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns. Repeated calls therefore step
        // through the started activities in order and return null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void manualTabLikesAndOpensMarket() {
        // The controller is kept so the test can move the tab through further pause and resume
        // calls.
        ActivityController<InitialActivity> controller = tabController(InitialActivity.class);
        InitialActivity manual = controller.get();
        // Two tab changes away and back; signed out, the like signs in on the tab host.
        controller.pause().resume().pause().resume();
        // Logging out puts the like on its signed-out path. Clearing LIKES next makes index 0 the
        // like that this click records.
        new Facebook().logout(manual);
        Facebook.LIKES.clear();
        manual.findViewById(R.id.likeButton).performClick();
        // The recorded like is the feed link read from settings, passed through unchanged.
        assertEquals(SettingsHelper.get(R.string.fbFeedLink), Facebook.LIKES.get(0));

        // The vote button must start a VIEW intent whose data is the market page for the app's own
        // package.
        manual.findViewById(R.id.marketVoteButton).performClick();
        Intent market = nextStarted();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.belteto.quit", market.getDataString());
    }

    @Test
    public void statusIsSharedOnFacebook() {
        StatisticsActivity statistics = inTab(StatisticsActivity.class);
        // The test fixes only the leading text of the share body, not the figures that follow it.
        statistics.findViewById(R.id.shareMyStatusButton).performClick();
        Intent share = nextStarted();
        assertEquals(FbPostActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getStringExtra("body").startsWith("days without smoking "));

        // The share intent is replayed into a new post screen, so that screen reads the same
        // "body" extra the click supplied.
        FbPostActivity post = Robolectric.buildActivity(FbPostActivity.class, share).setup().get();
        assertEquals(Facebook.USER_NAME, ((TextView) post.findViewById(R.id.fbUsername)).getText().toString());
        // POSTS may still hold posts from earlier tests, so its current size is the index at which
        // this test's post will land.
        int posts = Facebook.POSTS.size();
        ((EditText) post.findViewById(R.id.reviewHeader)).setText("");
        post.findViewById(R.id.postButton).performClick();
        // An empty header is refused with the emptyFields toast, and no post is added.
        assertEquals(SettingsHelper.get(R.string.emptyFields), ShadowToast.getTextOfLatestToast());
        assertEquals(posts, Facebook.POSTS.size());

        ((EditText) post.findViewById(R.id.reviewHeader)).setText("Day 3");
        post.findViewById(R.id.postButton).performClick();
        // The new post takes the header as its name and the unchanged share body as its
        // description.
        assertEquals("Day 3", Facebook.POSTS.get(posts).getString("name"));
        assertEquals(share.getStringExtra("body"), Facebook.POSTS.get(posts).getString("description"));
        // A successful post starts the tab host and finishes the post screen.
        assertEquals(InitialTabActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(post.isFinishing());

        // A second post screen, built without the share intent, is used only to check that its
        // logout button ends the session.
        post = Robolectric.buildActivity(FbPostActivity.class).setup().get();
        post.findViewById(R.id.logoutButton).performClick();
        assertFalse(new Facebook().isSessionValid());
    }

    @Test
    public void tweetAndGlobalStatisticsButtons() {
        StatisticsActivity statistics = inTab(StatisticsActivity.class);
        statistics.findViewById(R.id.twitterButton).performClick();
        // getLatestDialog returns the most recently shown dialog, which must be the TwitterDialog
        // this click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TwitterDialog && dialog.isShowing());
        // The dialog's content frame holds the WebView as its first child.
        WebView web = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        String url = "http://twitter.com/share?text=" + SettingsHelper.get(R.string.twPostText);
        // The expected address appends the tweet text resource without any encoding.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // A load error is raised through the WebView's own client, the same path a failed page
        // load takes.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", url);
        assertEquals(SettingsHelper.get(R.string.twConnectionFailed), ShadowToast.getTextOfLatestToast());
        // The error both shows the connection-failed toast and closes the dialog.
        assertFalse(dialog.isShowing());

        statistics.findViewById(R.id.show_global_statistics).performClick();
        assertEquals(GlobalStatisticActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void publicPageDonationAndFullVersion() {
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class).setup().get();
        // The public page address is built from the stored uid, so the uid must be written before
        // the click.
        SettingsHelper.getInstance().edit().putString("uid", "u7").commit();
        chart.findViewById(R.id.publicAccountButton).performClick();
        // The expected data is the public page address with "u7" appended.
        assertEquals("http://quit.example/u7", nextStarted().getDataString());
        chart.findViewById(R.id.donationButton).performClick();
        // The donation's outcome is posted to the main looper; idling runs it so its toast exists
        // before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Purchase failed", ShadowToast.getTextOfLatestToast());

        ConfirmBuyFullVersionActivity buy = Robolectric.buildActivity(ConfirmBuyFullVersionActivity.class).setup().get();
        buy.findViewById(R.id.confirm_buy_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Two toasts in all, the donation's and this one, so the confirm click showed exactly one.
        assertEquals(2, ShadowToast.shownToastCount());
        // The failed purchase leaves is_premium_app unset, which reads as false, and the screen
        // stays open for another try.
        assertFalse(SettingsHelper.getInstance().getBoolean("is_premium_app", false));
        assertFalse(buy.isFinishing());

        // Cancel finishes the confirm screen.
        buy.findViewById(R.id.cancel).performClick();
        assertTrue(buy.isFinishing());
    }
}
