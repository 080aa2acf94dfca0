/*
 * Covers the body-systems and body-regions screens: the grid entries that open the tabbed screens,
 * the lists on their tabs, and the paged detail activities with their buttons, interstitials,
 * placeholders and left-out entries. The helpers start activities from intents, read the list
 * fragment behind a pager tab and tap list rows, and MedicalTest reuses them. Each hop returns the
 * intent the previous screen started, which the next step starts in turn. Interstitials are
 * counted through log lines, so each check compares against a count taken beforehand.
 */
package com.meldarix.anatomy;

import static com.meldarix.anatomy.MainActivityTest.idle;
import static com.meldarix.anatomy.MainActivityTest.select;
import static com.meldarix.anatomy.MainActivityTest.settle;
import static com.meldarix.anatomy.MainActivityTest.startFromLauncher;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meldarix.anatomy.activities.AnatoActivity;
import com.meldarix.anatomy.activities.AnatoPositionActivity;
import com.meldarix.anatomy.activities.MainActivity;
import com.meldarix.anatomy.activities.MainPosition;
import com.meldarix.anatomy.activities.MainSystem;
import com.meldarix.anatomy.view.PageImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SystemsPositionsTest {

    static int interstitialsShown() {
        // Counts the log lines tagged "InterstitialAd" that have been recorded so far, so tests
        // compare the count before and after an action.
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    /** Clicks a grid entry of the page that the drawer item opens; returns the intent it starts. */
    private static Intent clickGridEntry(int drawerItem, int entryId) {
        // Each call launches a fresh MainActivity, so grid clicks in one test do not share a
        // screen.
        MainActivity activity = startFromLauncher();
        select(activity, drawerItem);
        activity.findViewById(entryId).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setClass replaces any component the intent already names, so an intent from another
        // screen or a bare one both start activityClass.
        return Robolectric.buildActivity(activityClass, intent.setClass(RuntimeEnvironment.getApplication(), activityClass)).setup().get();
    }

    /** The list on a tab of a tabbed screen, after the tab is shown. */
    static ListView listOn(Activity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Selecting the tab and idling first makes the pager create that page, so instantiateItem
        // returns the fragment that already exists instead of a detached one.
        pager.setCurrentItem(tab);
        idle();
        PagerAdapter adapter = pager.getAdapter();
        // Requires the tab fragment's root view to be the ListView itself.
        return (ListView) ((Fragment) adapter.instantiateItem(pager, tab)).getView();
    }

    /** Taps a list entry; returns the intent it starts. */
    static Intent tap(Activity activity, ListView list, int index) {
        // Builds a fresh row view and passes the index as the row id, so the list's click listener
        // sees the same position a real tap gives.
        list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String titleOf(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void systemsGridEntryOpensMainSystemOnItsTabWithItsInterstitial() {
        int shown = interstitialsShown();
        Intent first = clickGridEntry(R.id.drawer_grammar, R.id.anato1);
        // The first grid entry opens with no interstitial, while the fifth below shows exactly
        // one.
        assertEquals(0, first.getIntExtra("key_system", -1));
        assertEquals(shown, interstitialsShown());
        Intent fifth = clickGridEntry(R.id.drawer_grammar, R.id.anato5);
        assertEquals(MainSystem.class.getName(), fifth.getComponent().getClassName());
        assertEquals(4, fifth.getIntExtra("key_system", -1));
        assertEquals(shown + 1, interstitialsShown());

        MainSystem mainSystem = start(MainSystem.class, fifth);
        assertEquals(4, ((ViewPager) mainSystem.findViewById(R.id.pager)).getCurrentItem());
        TabLayout tabs = mainSystem.findViewById(R.id.tab_layout);
        // The systems screen has 12 tabs and opens on the tab given by key_system, where index 4
        // is "Respiratory".
        assertEquals(12, tabs.getTabCount());
        assertEquals("Respiratory", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }

    @Test
    public void positionsGridEntryOpensMainPositionOnItsTab() {
        Intent intent = clickGridEntry(R.id.drawer_practice, R.id.anato3);
        assertEquals(MainPosition.class.getName(), intent.getComponent().getClassName());
        assertEquals(2, intent.getIntExtra("key_position", -1));

        MainPosition mainPosition = start(MainPosition.class, intent);
        assertEquals(2, ((ViewPager) mainPosition.findViewById(R.id.pager)).getCurrentItem());
        TabLayout tabs = mainPosition.findViewById(R.id.tab_layout);
        // The regions screen has 8 tabs, and index 2 is "Upper Limb".
        assertEquals(8, tabs.getTabCount());
        assertEquals("Upper Limb", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }

    @Test
    public void mainSystemTabListsItsEntriesAndOpensTheTappedOneAndUpGoesBack() {
        MainSystem mainSystem = start(MainSystem.class, new Intent().putExtra("key_system", 3));
        ListView list = listOn(mainSystem, 3);
        // Tab 3 lists 70 entries, and the row at index 2 opens AnatoActivity with mode 3 at
        // position 2, titled "Cardiovascular 3".
        assertEquals(70, list.getCount());
        assertEquals("Cardiovascular 1", list.getItemAtPosition(0));
        Intent intent = tap(mainSystem, list, 2);
        assertEquals(AnatoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("current_mode", -1));
        assertEquals(2, intent.getIntExtra("anato_position", -1));
        assertEquals("Cardiovascular 3", titleOf(start(AnatoActivity.class, intent)));

        // The toolbar's up item finishes the screen.
        shadowOf(mainSystem).clickMenuItem(android.R.id.home);
        assertTrue(mainSystem.isFinishing());
    }

    @Test
    public void mainPositionTabOpensTheTappedEntryInAnatoPositionActivity() {
        MainPosition mainPosition = start(MainPosition.class, new Intent());
        ListView list = listOn(mainPosition, 0);
        Intent intent = tap(mainPosition, list, 3);
        assertEquals(AnatoPositionActivity.class.getName(), intent.getComponent().getClassName());
        // Tab 0 starts mode 0, so the tapped row at index 3 shows "Head 4" under the "Head
        // Position" bar.
        assertEquals(0, intent.getIntExtra("current_mode", -1));
        AnatoPositionActivity activity = start(AnatoPositionActivity.class, intent);
        assertEquals("Head Position", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Head 4", titleOf(activity));
    }

    @Test
    public void anatoActivityPagesWithTitleButtonsSwipeAndInterstitial() {
        // Without anato_position the pager opens on the first page, so back is hidden and next is
        // shown.
        AnatoActivity activity = start(AnatoActivity.class, new Intent().putExtra("current_mode", 3));
        View back = activity.findViewById(R.id.btBack);
        View next = activity.findViewById(R.id.btNext);
        assertEquals("Cardiovasc", activity.getSupportActionBar().getTitle().toString());
        assertEquals("Cardiovascular 1", titleOf(activity));
        assertEquals(View.INVISIBLE, back.getVisibility());
        assertEquals(View.VISIBLE, next.getVisibility());

        int shown = interstitialsShown();
        next.performClick();
        assertEquals("Cardiovascular 2", titleOf(activity));
        assertEquals(View.VISIBLE, back.getVisibility());
        // Five nexts in all bring exactly one interstitial.
        for (int i = 0; i < 4; i++) {
            next.performClick();
        }
        assertEquals(shown + 1, interstitialsShown());

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(69);
        assertEquals("Cardiovascular 70", titleOf(activity));
        assertEquals(View.INVISIBLE, next.getVisibility());
        back.performClick();
        assertEquals("Cardiovascular 69", titleOf(activity));
        assertEquals(View.VISIBLE, next.getVisibility());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    /** Pages of the pager that show the placeholder, told by its grey. */
    private static int placeholdersShown(ViewPager pager) {
        int placeholders = 0;
        // Relies on the pager's children being PageImageView pages showing bitmap drawables.
        for (int i = 0; i < pager.getChildCount(); i++) {
            PageImageView page = (PageImageView) pager.getChildAt(i);
            // A page counts as the placeholder when its bitmap's top-left pixel has the
            // placeholder's grey.
            if (((BitmapDrawable) page.getDrawable()).getBitmap().getPixel(0, 0) == 0xFF9E9E9E) {
                placeholders++;
            }
        }
        return placeholders;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pagesShowTheirImageOrThePlaceholderWhereThereIsNoneAgainAfterPagingAway() {
        // Both activities open on their last page, index 69 of 70 and index 94 of 95.
        Activity[] activities = {
                start(AnatoActivity.class, new Intent().putExtra("current_mode", 3).putExtra("anato_position", 69)),
                start(AnatoPositionActivity.class, new Intent().putExtra("current_mode", 0).putExtra("anato_position", 94))};
        String[] lastTitles = {"Cardiovascular 70", "Head 95"};
        for (int a = 0; a < activities.length; a++) {
            ViewPager pager = activities[a].findViewById(R.id.view_pager);
            // On the last page the pager holds two children, the current page and the one before
            // it, and exactly one of them is the placeholder.
            assertEquals(2, pager.getChildCount());
            assertEquals(1, placeholdersShown(pager));

            // The placeholder page is freed as it leaves; it must be drawn again when it comes back.
            for (int button : new int[] {R.id.btBack, R.id.btBack, R.id.btBack, R.id.btNext, R.id.btNext, R.id.btNext}) {
                activities[a].findViewById(button).performClick();
                settle(activities[a]);
            }
            assertEquals(lastTitles[a], titleOf(activities[a]));
            assertEquals(1, placeholdersShown(pager));
        }
    }

    @Test
    public void regionsTwoAndSevenLeaveOutTheirNamedEntriesInListAndPages() {
        MainPosition mainPosition = start(MainPosition.class, new Intent());
        int[] regions = {2, 7};
        // Region 2 lists 66 entries and region 7 lists 100.
        int[] pages = {66, 100};
        // Index 61 is the 62nd row but is titled "Upper Limb 75", so numbers 62 to 74 are left
        // out. Likewise index 55 shows "Lower Limb 78", so 56 to 77 are left out.
        int[] afterLeftOut = {61, 55};
        String[] titles = {"Upper Limb 75", "Lower Limb 78"};
        String[] titlesBefore = {"Upper Limb 61", "Lower Limb 55"};
        for (int r = 0; r < regions.length; r++) {
            ListView list = listOn(mainPosition, regions[r]);
            assertEquals(pages[r], list.getCount());
            assertEquals(titles[r], list.getItemAtPosition(afterLeftOut[r]));
            AnatoPositionActivity activity = start(AnatoPositionActivity.class, tap(mainPosition, list, afterLeftOut[r]));
            assertEquals(titles[r], titleOf(activity));
            ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(afterLeftOut[r] - 1);
            assertEquals(titlesBefore[r], titleOf(activity));
        }
    }
}
