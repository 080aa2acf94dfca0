/*
 * Hosts the app's main screen: a navigation drawer whose items either swap a fragment into
 * fragment_container and set the title, or hand off to AdSettings helpers for rating, feedback,
 * sharing and the pro app. onCreate wires the layout, toolbar and drawer and shows
 * HomeTabsFragment. It also starts one thread that fills EntryCache.entries through ContentLoader
 * and another that reads a JSON status; a "suspended" state brings up a non-cancelable update
 * dialog on the UI thread. The banner AdView loads only when AdSettings.showAds is set. Back
 * presses close an open drawer first, then show a rating dialog or an exit confirmation depending
 * on a stored "notRatedApp" flag.
 */
package com.meldarix.anatomy.activities;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.anatomy.ads.InterstitialAdHelper;
import app.anatomy.core.data.ContentLoader;
import app.anatomy.core.data.EntryCache;
import app.anatomy.fragments.HomeTabsFragment;
import app.anatomy.fragments.PositionFragment2;
import app.anatomy.fragments.PrivacyPolicyFragment;
import app.anatomy.fragments.QuizTabsFragment;
import app.anatomy.fragments.SystemFragment;
import app.anatomy.scores.AdSettings;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;
import com.meldarix.anatomy.R;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    String tag = "MainActivity";
    NavigationView navigationView = null;
    Toolbar toolbar = null;
    /**
     * Created in onCreate; onDestroy releases it through the class's static release method, and
     * only when this field is set.
     */
    private InterstitialAdHelper interstitialAdHelper;

    /**
     * Builds the request on the calling thread and runs the blocking call on a new thread, because
     * Android refuses network I/O on the main thread. The URL comes from the anatomy.status.url
     * system property when it is set, otherwise from a built-in default.
     */
    private void fetchAppStatus() {
        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(System.getProperty("anatomy.status.url", "https://raw.githubusercontent.com/sample-dev/demo/master/anatomy_app_status.json")).build();

        new Thread(new Runnable() {
            public void run() {
                try {
                    final String appState;
                    final String appNew;
                    // execute() blocks this worker thread until the response arrives, and the
                    // whole body is read into one string before parsing.
                    String responseBody = client.newCall(request).execute().body().string();

                    JSONObject jObject = new JSONObject(responseBody);

                    // getString throws when either key is missing, which lands in the catch below
                    // so no dialog appears; both keys must be present even when the state is not
                    // suspended.
                    appState = jObject.getString("app_state");
                    appNew = jObject.getString("app_new");

                    // Only a case-insensitive match triggers the dialog, e.g. "Suspended" or
                    // "SUSPENDED"; any other state does nothing. Dialogs must be built on the UI
                    // thread, hence runOnUiThread.
                    if (appState.equalsIgnoreCase("suspended")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (appState.equalsIgnoreCase("suspended")) {
                                    showUpdateDialog(appNew);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Network and JSON failures are only printed; the app keeps running as if no
                    // status had been fetched.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Both banner fields are looked up in onCreate before loadBannerAd runs; the container is made
     * visible only from the ad's load callback.
     */
    private FrameLayout adContainer;
    private AdView adView;

    /**
     * Does nothing when adView is null. The listener is attached before loadAd so the loaded event
     * cannot fire before anything is listening.
     */
    public void loadBannerAd() {
        if (adView != null) {
            // Attach an AdListener to listen for ad loaded events
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Ad loaded -> start animation
                    if (adContainer != null) {
                        // Reveals the container and slides it in from the bottom only after a
                        // successful load; a failed load never reaches this, so the container
                        // keeps its layout visibility.
                        adContainer.setVisibility(View.VISIBLE);
                        adContainer.startAnimation(AnimationUtils.makeInChildBottomAnimation(adView.getContext()));
                    }
                }
            });
            // Load the ad
            if (adView != null) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }
        }
    }

    public void initTracker() {
        // Runs on a background thread; stores the loaded content in EntryCache
        ContentLoader contentLoader = new ContentLoader(this);
        // The loader is opened just before getEntries and closed right after, so it is held open
        // only for the read.
        contentLoader.create();
        contentLoader.open();
        // Nothing waits for this thread. Code on the UI thread that reads EntryCache.entries
        // right after launch can still find it unset.
        EntryCache.entries = contentLoader.getEntries();
        contentLoader.close();
    }

    public void showExitDialog() {
        String exit_message = getResources().getString(R.string.exit_confirmation);

        final Dialog exitDialog = new Dialog(this);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setContentView(R.layout.exit_dialog);
        TextView exit_description = (TextView) exitDialog.findViewById(R.id.tvDescription);
        exit_description.setText(exit_message);

        TextView yes_bt = (TextView) exitDialog.findViewById(R.id.bt_yes);
        TextView no_bt = (TextView) exitDialog.findViewById(R.id.bt_no);
        yes_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        no_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (exitDialog != null) {
                    exitDialog.cancel();
                    exitDialog.dismiss();
                }
            }
        });
        // Showing a dialog on a finishing activity can fail with a bad window token, so the show
        // is skipped then.
        if (!isFinishing())
            exitDialog.show();
    }

    /**
     * Rate stores notRatedApp as false and opens the store via AdSettings.rateApp, so later back
     * presses show the exit dialog instead. The exit button finishes without storing anything, so
     * the rating dialog comes back on the next back press after a relaunch.
     */
    public void showRatingDialog() {
        String rate_message = getResources().getString(R.string.rating_confirmation);

        final Dialog ratingDialog = new Dialog(this);
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.rating_dialog);
        TextView rate_description = (TextView) ratingDialog.findViewById(R.id.tvDescription);
        rate_description.setText(rate_message);

        TextView rate_bt = (TextView) ratingDialog.findViewById(R.id.bt_rate);
        TextView exit_bt = (TextView) ratingDialog.findViewById(R.id.bt_exit);

        rate_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ratingDialog != null) {
                    ratingDialog.cancel();
                    ratingDialog.dismiss();
                }

                /**
                 * Using shared pref to remember if user has
                 * rated app
                 */
                SharedPreferences prefs = getSharedPreferences("MyPrefsAniatoExitAnato", MODE_PRIVATE);
                // apply() updates the in-memory value at once and writes to disk in the
                // background, so onBackPressed reads false right away.
                prefs.edit().putBoolean("notRatedApp", false).apply();

                /***
                 * Redirect user to play store to rate application.
                 */
                AdSettings.rateApp(MainActivity.this);
            }
        });

        exit_bt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (!isFinishing())
            ratingDialog.show();
    }

    public void showUpdateDialog(final String newAppId) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // With both outside touch and back disabled, the dialog closes only through Update or
        // Quit, and both end the activity with finish().
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.update_dialog);

        TextView update_bt = (TextView) dialog.findViewById(R.id.btUpdate);
        TextView quit_bt = (TextView) dialog.findViewById(R.id.btQuit);

        update_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + newAppId));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no installed app handles the store URI built from newAppId, a toast
                    // explains it; finish() still runs afterwards.
                    Toast.makeText(MainActivity.this, R.string.no_store_app, Toast.LENGTH_LONG).show();
                }
                finish();
            }
        });

        quit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A status that arrives after this screen is gone, e.g. recreated by a rotation, is not shown
        // on it; the new screen asks again.
        if (!isFinishing() && !isDestroyed())
            dialog.show();
    }

    /**
     * Replaces whatever sits in fragment_container and commits. A transaction can be committed
     * only once, so every call needs a freshly begun one.
     */
    public void replaceFragment(FragmentTransaction fragMan, Fragment frag) {
        fragMan.replace(R.id.fragment_container, frag);
        fragMan.commit();
    }

    // --- NavigationView OnNavigationItemSelectedListener
    // ------------------------
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Content items replace the fragment and set the toolbar title. Pro app, rate and feedback
        // only start AdSettings actions and leave the current fragment and title as they were. A
        // transaction is begun for every item, but it reaches replaceFragment only in the fragment
        // branches.
        int id = item.getItemId();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (id == R.id.drawer_home) {
            replaceFragment(transaction, new HomeTabsFragment());
            setTitle(getResources().getString(R.string.app_name));
        } else if (id == R.id.drawer_grammar) {
            replaceFragment(transaction, new SystemFragment());
            setTitle(getResources().getString(R.string.main_system_new));
        } else if (id == R.id.drawer_practice) {
            replaceFragment(transaction, new PositionFragment2());
            setTitle(getResources().getString(R.string.main_position_new));
        } else if (id == R.id.drawer_medical) {
            replaceFragment(transaction, new QuizTabsFragment());
            setTitle(getResources().getString(R.string.anatomy_medical));
        } else if (id == R.id.drawer_proapp) {
            AdSettings.openProApp(MainActivity.this);
        } else if (id == R.id.drawer_rate_us) {
            AdSettings.rateApp(MainActivity.this);
            Toast.makeText(MainActivity.this, getResources().getString(R.string.thank_for_your_review),
                    Toast.LENGTH_SHORT).show();
        } else if (id == R.id.drawer_feedback) {
            AdSettings.sendFeedback(MainActivity.this);
        } else if (id == R.id.drawer_priate_policy) {
            replaceFragment(transaction, new PrivacyPolicyFragment());
            setTitle(getResources().getString(R.string.privacy_policy));
        }

        // The drawer closes for every item, including those that open another app.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    // ---------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // With the drawer open, a press only closes it. Otherwise notRatedApp decides, and it
        // reads true when never stored. On a fresh install the rating dialog appears; after Rate
        // has been tapped, the exit dialog appears. super.onBackPressed is not called, so leaving
        // happens only through a dialog button's finish().
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        int id = GravityCompat.START;

        if (drawer.isDrawerOpen(id)) {
            drawer.closeDrawer(id);
        } else {
            SharedPreferences prefs = getSharedPreferences("MyPrefsAniatoExitAnato", MODE_PRIVATE);
            if (prefs.getBoolean("notRatedApp", true)) {
                /** Show application rating dailogue */
                showRatingDialog();
            } else {
                /** Ask for confirmation before exiting */
                showExitDialog();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before every findViewById below, since they search this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_drawer);

        // initTracker reads the content off the UI thread so the launch is not blocked.
        new Thread() {
            public void run() {
                super.run();
                initTracker();
            }
        }.start();

        // The home fragment is placed on every creation, including recreation after a rotation,
        // replacing whatever the fragment manager restored into the container.
        Fragment newFragment = new HomeTabsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, newFragment);
        transaction.commit();

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle draws the drawer icon in the toolbar; syncState sets that icon to match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        // Initialization is not awaited: the empty callback means the banner request further down
        // can be issued before it completes.
        MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each menu icon in its own colors instead of one tint.
        navigationView.setItemIconTintList(null);

        // These must be assigned before loadBannerAd, which reads both fields.
        adView = (AdView) findViewById(R.id.adView_mainActivity);
        adContainer = (FrameLayout) findViewById(R.id.frame_adview);

        // Returns at once; the update dialog, if any, appears later from the worker thread's
        // result.
        fetchAppStatus();

        interstitialAdHelper = InterstitialAdHelper.create(this);

        // With ads off, adView is still assigned but never loads, and pause, resume and destroy
        // still run on it.
        if (AdSettings.showAds) {
            loadBannerAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        // The instance is only checked here; the release itself goes through the class's static
        // method.
        if (interstitialAdHelper != null) {
            InterstitialAdHelper.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the menu_main toolbar items; true marks the tap as consumed, and any other id
        // falls through to the superclass.
        int id = item.getItemId();

        if (id == R.id.action_rate) {
            AdSettings.rateApp(MainActivity.this);
            return true;
        } else if (id == R.id.action_share) {
            AdSettings.shareApp(MainActivity.this);
            return true;
        } else if (id == R.id.action_feedback) {
            AdSettings.sendFeedback(MainActivity.this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        // Pausing here and resuming below ties the banner's activity to the screen being in the
        // foreground.
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        // Matches the pause in onPause, so the banner resumes each time the screen returns.
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
