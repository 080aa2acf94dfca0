/*
 * Shows twelve body-system pages, from skeletal to sensory, in a ViewPager tied to a tab bar,
 * opening on the page the caller chose through an intent extra. Tabs and pager drive each other:
 * swipes select the tab and taps set the page. The banner is fetched and loaded only when
 * AdSettings.showAds is set. The back key and the up arrow share a slide-out animation, and the
 * lifecycle hooks pause, resume and destroy the banner only when it exists.
 */
package com.meldarix.anatomy.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.anatomy.adapters.SystemPagerAdapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.meldarix.anatomy.R;

import app.anatomy.scores.AdSettings;

public class MainSystem extends AppCompatActivity
{
    /**
     * Replaced in onCreate by the "key_system" extra when the intent has extras; otherwise the
     * first page, "Skeletal", opens.
     */
    private int initialTab = 0;
    /**
     * Each label becomes a tab in array order, so tab index i shows tabTitles[i]. The twelve tabs
     * give the adapter its count, so an added label also needs its own addTab line below.
     */
    private String[] tabTitles = {"Skeletal", "Muscular", "Nervous", "Cardiovasc", "Respiratory", "Digestive",
            "Endocrine", "Urinary", "Reproductive", "Lymphatic", "Integument", "Sensory"};

    private AdRequest adRequest;
    private AdView adView;

    /**
     * Looks up the AdView itself, so adView stays null when ads are off and the lifecycle hooks
     * skip it. The frame is found and slid in from the bottom only after a successful load.
     */
    public void loadBannerAd() {
        adView = (AdView) findViewById(R.id.adView_mainActivity);

        adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Call if the ad is loaded
                FrameLayout frameAdView = (FrameLayout) findViewById(R.id.frame_adview);
                frameAdView.setVisibility(View.VISIBLE);

                Animation animation = AnimationUtils.makeInChildBottomAnimation(adView.getContext());
                frameAdView.startAnimation(animation);
            }
        });
        if (adView != null)
            adView.loadAd(adRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide animation to the finish that super.onBackPressed starts, so it has to
        // come right after that call.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // getSupportActionBar returns the toolbar only after setSupportActionBar above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // One addTab per label, in order; the count added here is what the adapter receives.
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[0]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[1]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[2]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[3]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[4]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[5]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[6]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[7]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[8]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[9]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[10]));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles[11]));

        // Only gravity is set here; the tab mode stays as the layout or library default.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        if (AdSettings.showAds) {
            loadBannerAd();
        }

        /** Get intent data */
        Bundle extras = getIntent().getExtras();
        // The caller may pass the tab to open under "key_system"
        if (extras != null) {
            // There is no range check. ViewPager clamps the value into 0..11 when it is applied,
            // e.g. 20 opens "Sensory".
            initialTab = extras.getInt("key_system", 0);
        }

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        final SystemPagerAdapter adapter = new SystemPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

        pager.setAdapter(adapter);
        // The page listener is attached before setCurrentItem, so the jump to initialTab also
        // selects the matching tab, e.g. key_system 4 highlights "Respiratory".
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        pager.setCurrentItem(initialTab);
        // Taps move the pager, while the page listener moves the tab strip, keeping both on the
        // same index.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow goes through onBackPressed so it shares the back key's slide-out animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when leaving the activity
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the banner while the screen is in the background; onResume resumes it, and both
        // do nothing when ads are off.
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /** Called when returning to the activity */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
