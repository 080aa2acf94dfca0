/*
 * Shows the details of one medical term picked by the "medical_word_position" extra: its title,
 * facts, causes, symptoms and treatment. Each part comes from its own line-based raw text file,
 * and line i of every file belongs to the same term. A banner ad loads when AdSettings.showAds is
 * set, and an interstitial is shown on every exit.
 */
package com.meldarix.anatomy.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.meldarix.anatomy.R;

import app.anatomy.scores.AdSettings;
import app.anatomy.ads.InterstitialAdHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DetailMedicalWord extends AppCompatActivity {
    /**
     * Parallel arrays: index i in each holds the same term, taken from line i of its raw file.
     */
    private String[] titles;
    private String[] facts;
    private String[] causes;
    private String[] symptoms;
    private String[] treatments;
    /**
     * itemCount fixes both the array sizes and how many lines are read from each file.
     */
    private int itemCount = 234, position = 0;
    private InterstitialAdHelper interstitialAd;
    private AdRequest adRequest;
    private AdView adView;

    public void initAds() {
        // The banner frame stays hidden until an ad loads; adView stays null when ads are off, so
        // the lifecycle methods skip it.
        adView = (AdView) findViewById(R.id.adView_mainActivity);
        adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                FrameLayout fl = findViewById(R.id.frame_adview);
                fl.setVisibility(View.VISIBLE);
                Animation fadeInAnimation = AnimationUtils.makeInChildBottomAnimation(adView.getContext());
                fl.startAnimation(fadeInAnimation);
            }
        });
        if (adView != null) {
            adView.loadAd(adRequest);
        }
    }

    // Reads itemCount lines of a raw resource into contents
    public void loadRawLines(int resId, String[] contents) {
        try {
            InputStream inputStream = getResources().openRawResource(resId);
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            // A file shorter than itemCount lines leaves the remaining slots null, since readLine
            // returns null at end of stream.
            for (int i = 0; i < itemCount; i++) {
                contents[i] = br.readLine();
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The slide-right transition is set after super finishes the activity, replacing the
        // default exit animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        // Unlike the image screen, this shows an interstitial on every exit, with no mode check.
        if (interstitialAd != null) {
            interstitialAd.showAd();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.medical_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        TextView tvfacts = (TextView) findViewById(R.id.tvFacts);
        TextView tvcauses = (TextView) findViewById(R.id.tvCauses);
        TextView tvsymptoms = (TextView) findViewById(R.id.tvSymptoms);
        TextView tvtreatment = (TextView) findViewById(R.id.tvTreatment);
        facts = new String[itemCount];
        causes = new String[itemCount];
        symptoms = new String[itemCount];
        treatments = new String[itemCount];
        titles = new String[itemCount];

        // All five files are read in full each time the screen opens, although only one line of
        // each is displayed.
        loadRawLines(R.raw.title, titles);
        loadRawLines(R.raw.fact, facts);
        loadRawLines(R.raw.cause, causes);
        loadRawLines(R.raw.symptoms, symptoms);
        loadRawLines(R.raw.treatment, treatments);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Defaults to 0; a value outside 0 to itemCount - 1 throws on the array lookups below.
            position = b.getInt("medical_word_position", 0);
        }
        getSupportActionBar().setTitle(titles[position]);
        tvfacts.setText(facts[position]);
        tvcauses.setText(causes[position]);
        tvsymptoms.setText(symptoms[position]);
        tvtreatment.setText(treatments[position]);

        // Created whether or not banner ads are enabled, so onBackPressed always has a helper to
        // call.
        interstitialAd = new InterstitialAdHelper(this);
        if (AdSettings.showAds) {
            initAds();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

}
