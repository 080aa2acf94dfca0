/*
 * Drives MainActivity under Robolectric through its start, drawer, options menu, back key and
 * remote status check, and offers static helpers that the other test classes reuse. The status
 * check is pointed at a local MockWebServer through a system property, which tearDown puts back
 * and whose server it shuts down. Tests that wait on background work poll with short sleeps, and
 * they idle the main looper so that posted results such as dialogs can appear. Dialog buttons are
 * reached through the latest shown dialog.
 */
package com.meldarix.anatomy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.meldarix.anatomy.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import app.anatomy.core.data.EntryCache;
import app.anatomy.fragments.HomeTabsFragment;
import app.anatomy.fragments.PositionFragment2;
import app.anatomy.fragments.PrivacyPolicyFragment;
import app.anatomy.fragments.QuizTabsFragment;
import app.anatomy.fragments.SystemFragment;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * System property naming the address the app's status check fetches; serveStatus overwrites it
     * with the mock server's address.
     */
    private static final String STATUS_URL = "anatomy.status.url";
    /**
     * Read when each test instance is built, before any test sets the property, so tearDown can
     * put the earlier value back.
     */
    private final String defaultStatusUrl = System.getProperty(STATUS_URL);
    /**
     * Holds only the latest server that serveStatus made, and that is the one tearDown shuts down.
     */
    private MockWebServer server;

    /** Starts the activity that the manifest's launcher intent names, as the launcher does. */
    public static MainActivity startFromLauncher() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails fast if the manifest's launcher intent no longer resolves to MainActivity, because
        // every caller casts the result to that class.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives the activity through create, start, resume and becoming visible, so its
        // views and fragments exist on return.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    public static void idle() {
        // Runs every task that is due on the paused main looper, without advancing its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws frames for a second, so that the drawer's slide runs to its end. */
    static void settle(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // Drawing into an off-screen canvas is enough to run each frame's layout and animation
        // work.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Twenty steps of 50 ms advance the clock by 1000 ms in all, and a frame is drawn after
        // each step so that the drawer's slide progresses.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    static void select(MainActivity activity, int itemId) {
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        // Acts as if the user tapped that drawer item, and the idle lets the fragment swap and any
        // started activity be recorded.
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    static TextView dialogView(int id) {
        // Looks up the view in the most recently shown dialog, so it fails with a null pointer if
        // no dialog has been shown yet.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @After
    public void tearDown() throws Exception {
        if (defaultStatusUrl != null) {
            System.setProperty(STATUS_URL, defaultStatusUrl);
        }
        if (server != null) {
            server.shutdown();
        }
    }

    @Test
    public void startShowsHomeTabsTitleAndBannerAndPreloadsEntries() throws Exception {
        // Clearing the static cache makes the assertions below see entries loaded by this start,
        // not ones left over from an earlier test.
        EntryCache.entries = null;
        MainActivity activity = startFromLauncher();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Anatomy", toolbar.getTitle().toString());
        Fragment content = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(content instanceof HomeTabsFragment);
        assertNotNull(activity.findViewById(R.id.anato12));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_adview).getVisibility());
        // Polls for up to 100 × 50 ms = 5 s without idling the looper, so the entries must be
        // filled off the main thread.
        for (int i = 0; i < 100 && EntryCache.entries == null; i++) {
            Thread.sleep(50);
        }
        // The preload yields 1572 entries in all, and the first one is titled "Skeletal 1".
        assertEquals(1572, EntryCache.entries.size());
        assertEquals("Skeletal 1", EntryCache.entries.get(0).title);
    }

    private void serveStatus(MockResponse response) throws Exception {
        server = new MockWebServer();
        server.enqueue(response);
        server.start();
        // The queued response is served whatever path is requested, so the path only shapes the
        // address the app is given.
        System.setProperty(STATUS_URL, server.url("/anatomy_app_status.json").toString());
    }

    private MainActivity startWithStatus(String body) throws Exception {
        serveStatus(new MockResponse().setBody(body));
        MainActivity activity = startFromLauncher();
        // takeRequest returns null after 5 s without a request, so this assertion proves the app
        // made the status fetch.
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        // Polls for up to 40 × 50 ms = 2 s, idling each time so that a dialog posted back to the
        // main thread can show, and stops early once one exists.
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return activity;
    }

    @Test
    public void suspendedStatusShowsUpdateDialogWhoseUpdateOpensTheNewApp() throws Exception {
        // Uses a capitalised "Suspended", while the other tests send lowercase, so both spellings
        // must bring up the update dialog.
        MainActivity activity = startWithStatus("{\"app_state\":\"Suspended\",\"app_new\":\"com.example.newapp\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialogView(R.id.btUpdate).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The update button opens the store page of the package named in app_new, then finishes
        // the activity.
        assertEquals("market://details?id=com.example.newapp", intent.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoStoreAppStoreLinksShowAnErrorInsteadOfCrashing() throws Exception {
        MainActivity activity = startWithStatus("{\"app_state\":\"suspended\",\"app_new\":\"com.example.newapp\"}");
        // With this check on, starting an activity that no installed app can handle throws, so
        // store links fail as they would with no store app present.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals(activity.getString(R.string.no_store_app), ShadowToast.getTextOfLatestToast());
        dialogView(R.id.btUpdate).performClick();
        // One toast came from the rate menu item and one from the update button, and the activity
        // still finishes after that failure.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSuspendedStatusThatArrivesAfterTheScreenIsDestroyedShowsNothingOnIt() throws Exception {
        // The one-second header delay makes the suspended status arrive after the activity below
        // has already been destroyed.
        serveStatus(new MockResponse().setBody("{\"app_state\":\"suspended\",\"app_new\":\"com.example.newapp\"}")
                .setHeadersDelay(1, TimeUnit.SECONDS));
        // destroyed without finishing, as a rotation does
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        // Confirms the fetch was sent before the test waits out the delayed reply.
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
        // Waits 2 s in all, idling each step, so any dialog posted for the destroyed screen would
        // have been shown by now.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateDialogQuitFinishes() throws Exception {
        MainActivity activity = startWithStatus("{\"app_state\":\"suspended\",\"app_new\":\"com.example.newapp\"}");
        dialogView(R.id.btQuit).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activeStatusOrABrokenBodyShowsNothing() throws Exception {
        startWithStatus("{\"app_state\":\"active\",\"app_new\":\"com.example.newapp\"}");
        assertNull(ShadowDialog.getLatestDialog());
        // serveStatus replaces the field with a new server, so the first one is shut down here,
        // since tearDown only reaches the latest.
        server.shutdown();
        // A body that is not JSON must be ignored, without a dialog and without a crash.
        startWithStatus("not json");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void drawerItemsSwapContentRetitleAndHandOff() {
        MainActivity activity = startFromLauncher();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The three arrays are parallel: item i must show fragments[i] and set titles[i]. Home
        // comes last so the screen ends on its starting title.
        int[] items = {R.id.drawer_grammar, R.id.drawer_practice, R.id.drawer_medical, R.id.drawer_priate_policy, R.id.drawer_home};
        Class<?>[] fragments = {SystemFragment.class, PositionFragment2.class, QuizTabsFragment.class,
                PrivacyPolicyFragment.class, HomeTabsFragment.class};
        String[] titles = {"Body Systems", "Body Regions", "Medical", "Privacy Policy", "Anatomy"};
        for (int i = 0; i < items.length; i++) {
            // Opening without animation puts the drawer fully open at once, so each selection
            // starts from an open drawer.
            drawer.openDrawer(GravityCompat.START, false);
            select(activity, items[i]);
            // Selecting an item starts the drawer's closing slide, and settle runs it to the end
            // so that isDrawerOpen reports the final state.
            settle(activity);
            assertEquals(fragments[i], activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
            assertEquals(titles[i], toolbar.getTitle().toString());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }

        // These items start other apps rather than swapping the page, so the toolbar title stays
        // "Anatomy" afterwards.
        select(activity, R.id.drawer_proapp);
        assertEquals("market://details?id=com.meldarix.anatomy.pro", shadowOf(activity).getNextStartedActivity().getDataString());
        select(activity, R.id.drawer_rate_us);
        assertEquals("market://details?id=com.meldarix.anatomy", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("Thank you for your review!", ShadowToast.getTextOfLatestToast());
        select(activity, R.id.drawer_feedback);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Anatomy", toolbar.getTitle().toString());
    }

    @Test
    public void privacyPolicyPageShowsThePolicy() {
        MainActivity activity = startFromLauncher();
        select(activity, R.id.drawer_priate_policy);
        View page = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // Requires the policy page's root to be a ViewGroup whose first child is the TextView
        // holding the policy text.
        TextView text = (TextView) ((android.view.ViewGroup) page).getChildAt(0);
        assertEquals(activity.getString(R.string.privacy_policy_text), text.getText().toString());
    }

    @Test
    public void optionsMenuRatesSharesAndSendsFeedback() {
        MainActivity activity = startFromLauncher();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_share));
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=com.meldarix.anatomy", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with this package's store-details query, whatever comes before it.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.meldarix.anatomy"));
        shadowOf(activity).clickMenuItem(R.id.action_feedback);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void backClosesDrawerThenAsksForRatingUntilRatedThenAsksToExit() {
        MainActivity activity = startFromLauncher();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back only closes it and shows no dialog.
        activity.onBackPressed();
        settle(activity);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertNull(ShadowDialog.getLatestDialog());

        // With no rating stored yet, back asks for a rating instead of asking to exit.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.rating_confirmation), dialogView(R.id.tvDescription).getText().toString());
        dialogView(R.id.bt_rate).performClick();
        // Rating stores notRatedApp as false, and the next back below shows the exit question
        // instead.
        assertFalse(activity.getSharedPreferences("MyPrefsAniatoExitAnato", Activity.MODE_PRIVATE).getBoolean("notRatedApp", true));
        assertEquals("market://details?id=com.meldarix.anatomy", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_confirmation), dialogView(R.id.tvDescription).getText().toString());
        dialogView(R.id.bt_no).performClick();
        // "No" only dismisses the dialog, and the activity keeps running.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        dialogView(R.id.bt_yes).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ratingDialogExitFinishesWithoutStoringTheRating() {
        MainActivity activity = startFromLauncher();
        activity.onBackPressed();
        dialogView(R.id.bt_exit).performClick();
        assertTrue(activity.isFinishing());
        // Leaving from the rating dialog stores nothing, so notRatedApp reads as its default,
        // true.
        assertTrue(activity.getSharedPreferences("MyPrefsAniatoExitAnato", Activity.MODE_PRIVATE).getBoolean("notRatedApp", true));
    }
}
