/*
 * Shows a swipeable series of full-screen anatomy images for one body region, chosen by the
 * "current_mode" extra and opened at the "anato_position" page. onCreate takes that mode's slice
 * of the shared EntryCache list, loading it from ContentLoader first if it is empty. For modes 2
 * and 7 it drops some indices, then turns each image name into a raw resource id. The pager
 * adapter decodes each image as its page is created and recycles the bitmap when the page is
 * removed. Back and next buttons step the pager, the title follows the selected page, and banner
 * and interstitial ads appear around navigation.
 */
package com.meldarix.anatomy.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.meldarix.anatomy.R;
import com.meldarix.anatomy.view.ExtendedViewPager;
import com.meldarix.anatomy.view.PageImageView;

import app.anatomy.scores.AdSettings;
import app.anatomy.ads.InterstitialAdHelper;
import app.anatomy.core.data.ContentLoader;
import app.anatomy.core.data.EntryCache;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AnatoPositionActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Raw resource ids, one per page in page order; its length is the page count the adapter
     * reports and the bound for the buttons.
     */
    private int[] pageResIds;
    private Button backButton;
    private Button nextButton;
    /**
     * Page index kept by the button handlers; it starts from the intent extra and can lag behind
     * swipes until the next button resyncs it.
     */
    private int currentPage = 0;
    private String[] resourceNames;
    private String[] titles;
    private ArrayList<Bitmap> bitmaps = new ArrayList<>();
    private int pageCount;
    private ExtendedViewPager viewPager;
    private InterstitialAdHelper interstitialAd;
    private AdRequest adRequest;
    private AdView adView;
    private int[] range;
    /**
     * Indexes modeTitles and is the region key passed to AdSettings.getRange, so usable values are
     * 0 to 7.
     */
    private int mode = 0;
    private String[] modeTitles = {
            "Head Position",
            "Neck Position",
            "Upper Limb",
            "Back Position",
            "Thorax Position",
            "Abdomen Position",
            "Pelvis and Perineum",
            "Lower Limb"
    };

    /**
     * Decodes the raw resource through a buffered stream that try-with-resources closes.
     * decodeStream returns null when the data can't be decoded, and an IOException leaves the
     * bitmap null; in both cases a BitmapDrawable wrapping a null bitmap is still returned instead
     * of throwing.
     */
    public static BitmapDrawable loadBitmapDrawable(Context context, int resourceId) {
        Bitmap bitmap = null;
        try (InputStream imageStream = context.getResources().openRawResource(resourceId)) {
            bitmap = BitmapFactory.decodeStream(new BufferedInputStream(imageStream));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The banner frame stays hidden until an ad loads; onAdLoaded then shows it with a
     * slide-in-from-bottom animation. This runs only when AdSettings.showAds is set, so otherwise
     * adView stays null and the lifecycle methods skip it.
     */
    public void initAds() {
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set right after super finishes the activity, so the exit uses a slide to the right
        // instead of the default animation.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
        // Leaving shows an interstitial in every mode except 0, 2 and 5.
        if (mode != 0 && mode != 2 && mode != 5) {
            if (interstitialAd != null) {
                interstitialAd.showAd();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.anato_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Missing extras fall back to mode 0 and page 0.
            mode = b.getInt("current_mode", 0);
            currentPage = b.getInt("anato_position", 0);
        }
        // mode indexes modeTitles directly, so a value outside 0 to 7 throws here.
        getSupportActionBar().setTitle(modeTitles[mode]);
        interstitialAd = new InterstitialAdHelper(this);

        if (AdSettings.showAds) {
            initAds();
        }
        range = new int[2];
        // getRange gives a start and an end index, and the loops below treat the end as exclusive;
        // the array allocated just above is replaced by the returned one.
        range = AdSettings.getRange(mode);
        // With a range of {100, 150} this gives 50 pages. Modes 2 and 7 use fixed counts instead,
        // because their loops skip entries inside the range.
        pageCount = range[1] - range[0];
        if (mode == 2)
            pageCount = 66;
        else if (mode == 7)
            pageCount = 100;

        resourceNames = new String[pageCount];
        titles = new String[pageCount];

        // EntryCache.entries is static, so the list is read once and reused by later screens; the
        // loader is created and opened before getEntries and closed right after.
        if (EntryCache.entries == null || EntryCache.entries.size() <= 0) {
            ContentLoader loader = new ContentLoader(this);
            loader.create();
            loader.open();
            EntryCache.entries = loader.getEntries();
            loader.close();
        }
        if (mode == 2)

        {
            // j counts only kept entries, so skipped indices leave no gaps in resourceNames and
            // titles.
            int j = 0;
            for (int i = range[0]; i < range[1]; i++) {

                // These entries are left out of this mode's pages
                if (i == 1101 || i == 1102 || i == 1103 || i == 1104 || i == 1105 || i == 1106 || i == 1107 || i == 1108 || i == 1109 || i == 1110 || i == 1111 || i == 1112 || i == 1113) {

                } else {
                    resourceNames[j] = EntryCache.entries.get(i).imageName;
                    titles[j] = EntryCache.entries.get(i).title;
                    j++;
                }
            }
        } else {
            if (mode == 7) {
                // As in mode 2, j packs the kept entries into consecutive pages.
                int j = 0;
                for (int i = range[0]; i < range[1]; i++) {

                    // These entries are left out of this mode's pages
                    if (i == 1505 || i == 1506 || i == 1507 || i == 1508 || i == 1509 || i == 1510 || i == 1511
                            || i == 1512 || i == 1513 || i == 1514 || i == 1515 || i == 1516 || i == 1517
                            || i == 1518 || i == 1519 || i == 1520 || i == 1521 || i == 1522 || i == 1523 || i == 1524 || i == 1525
                            || i == 1526) {

                    } else {
                        resourceNames[j] = EntryCache.entries.get(i).imageName;
                        titles[j] = EntryCache.entries.get(i).title;
                        j++;
                    }

                }
            } else {
                for (int i = range[0]; i < range[1]; i++) {
                    // Entry i maps to page i - range[0]; with range {100, 150}, entry 100 is page
                    // 0 and entry 149 is page 49.
                    resourceNames[i - range[0]] = EntryCache.entries.get(i).imageName;
                    titles[i - range[0]] = EntryCache.entries.get(i).title;

                }
            }
        }
        pageResIds = new int[pageCount];
        for (int i = 0; i < pageCount; i++) {
            // getIdentifier returns 0 when no raw resource has that name; opening id 0 later
            // throws, and instantiateItem then shows the placeholder.
            pageResIds[i] = this.getResources().getIdentifier(resourceNames[i], "raw", this.getPackageName());
        }
        tvTitle.setText(titles[currentPage]);

        nextButton = (Button) findViewById(R.id.btNext);
        backButton = (Button) findViewById(R.id.btBack);
        // Buttons start hidden at either end, and a single-page set hides both.
        if (currentPage <= 0)
            backButton.setVisibility(View.INVISIBLE);
        if (currentPage >= pageResIds.length - 1) {
            nextButton.setVisibility(View.INVISIBLE);
        }

        viewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        // The listener is attached after this jump, so it doesn't fire for the opening page; that
        // is why the title and buttons are set by hand above.
        viewPager.setCurrentItem(currentPage);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int page) {
                // Fires for swipes and for setCurrentItem calls from the buttons alike, so the
                // title and button visibility follow the pager either way.
                tvTitle.setText(titles[page]);

                if (page >= pageResIds.length - 1) {
                    nextButton.setVisibility(View.INVISIBLE);
                } else {
                    nextButton.setVisibility(View.VISIBLE);
                }
                if (page > 0) {
                    backButton.setVisibility(View.VISIBLE);
                } else {
                    backButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    // Swiping moves only the pager, so currentPage first catches up with it.
                    currentPage = viewPager.getCurrentItem();
                    // Stops at the last page, so the pager index never passes pageResIds.length -
                    // 1.
                    if (viewPager.getCurrentItem() + 1 < pageResIds.length) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                    }
                }
                // The interstitial fires when a button press reaches page 8 or 22 in mode 1, or
                // page 15, 40 or 60 in mode 7.
                if (currentPage + 1 < pageCount) {
                    currentPage = currentPage + 1;
                    if (mode == 1) {
                        if (currentPage == 8 || currentPage == 22) {
                            interstitialAd.showAd();
                        }
                    } else if (mode == 7) {
                        if (currentPage == 15 || currentPage == 40 || currentPage == 60) {
                            interstitialAd.showAd();
                        }
                    }


                }

            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    // Stops at page 0.
                    if (viewPager.getCurrentItem() > 0) {
                        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
                    }
                }
                // currentPage steps back on its own and never drops below 0.
                if (currentPage > 0) {
                    currentPage = currentPage - 1;
                }

            }
        });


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

    class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

        @Override
        public int getCount() {
            return pageResIds.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed first, then its bitmap is recycled so the pixel memory is freed
            // now rather than at garbage collection; the isRecycled check avoids recycling twice.
            container.removeView((View) object);
            Drawable d = ((PageImageView) object).getDrawable();
            if (d instanceof BitmapDrawable) {
                Bitmap bmp = ((BitmapDrawable) d).getBitmap();
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            PageImageView imageView = new PageImageView(container.getContext());
            // An OutOfMemoryError leaves this page without an image, while any other exception,
            // such as a missing resource id of 0, shows the placeholder instead.
            try {
                imageView.setImageDrawable(loadBitmapDrawable(AnatoPositionActivity.this, pageResIds[position]));
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
            } catch (Exception e) {
                imageView.setImageDrawable(loadBitmapDrawable(AnatoPositionActivity.this, R.drawable.placeholder));
                e.printStackTrace();
            }
            // The image fills the page.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity check is
            // enough.
            return view == object;
        }

    }

}
