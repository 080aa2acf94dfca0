/*
 * Shows a swipeable run of anatomy images for one body-system section, chosen by the intent's
 * "current_mode" and opened at "anato_position". onCreate maps the mode to an index range in
 * EntryCache.entries, filling that cache from ContentLoader when it is empty. It then copies the
 * range's image names and titles and resolves each name to a raw resource id. ImagePagerAdapter
 * decodes each page's bitmap when the page is created and recycles it when the page is removed.
 * Page-change and button listeners keep the title, the Next/Back visibility and the position
 * counter in step, and some Next and back steps call the interstitial helper.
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
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.anatomy.ads.InterstitialAdHelper;
import app.anatomy.scores.AdSettings;
import app.anatomy.core.data.ContentLoader;
import app.anatomy.core.data.EntryCache;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.meldarix.anatomy.R;
import com.meldarix.anatomy.view.ExtendedViewPager;
import com.meldarix.anatomy.view.PageImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AnatoActivity extends AppCompatActivity {

  private AdRequest adRequest;
  private AdView adView;
  private Button backButton;
  private ArrayList<Bitmap> bitmaps = new ArrayList<>();
  private InterstitialAdHelper interstitialHelper;
  private Button nextButton;
  private int pageCount;
  /**
   * Start (inclusive) and end (exclusive) indexes into EntryCache.entries for the current mode.
   */
  private int[] pageRange;
  /**
   * Page index relative to pageRange[0], so 0 is the section's first image.
   */
  private int position = 0;
  private String[] resourceNames;
  private int[] resourceIds;
  /**
   * Indexed by mode to title the toolbar, so a mode outside 0..11 throws in onCreate.
   */
  private String[] sectionNames = {"Skeletal", "Muscular", "Nervous", "Cardiovasc", "Respiratory", "Digestive", "Endocrine", "Urinary", "Reproductive", "Lymphatic", "Integument", "Sensory"};
  private String[] titles;
  private int mode = 0;
  private ExtendedViewPager viewPager;

  /**
   * Serves one PageImageView per entry of resourceIds, so resourceIds must be filled before the
   * adapter is set.
   */
  class ImagePagerAdapter extends PagerAdapter {

    // Removes the page view and frees its bitmap.
    @Override
    public void destroyItem(ViewGroup viewGroup, int index, Object obj) {
      viewGroup.removeView((View) obj);
      // The cast holds because instantiateItem returns the PageImageView itself as the page key.
      Drawable drawable = ((PageImageView) obj).getDrawable();
      if (drawable instanceof BitmapDrawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // A bitmap that is already recycled is left alone rather than recycled again.
        if (bitmap.isRecycled()) {
          return;
        }
        bitmap.recycle();
      }
    }

    @Override
    public int getCount() {
      return AnatoActivity.this.resourceIds.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
      return view == obj;
    }

    @Override
    public View instantiateItem(ViewGroup viewGroup, int index) {
      PageImageView pageImageView = new PageImageView(viewGroup.getContext());
      // An OutOfMemoryError leaves the page blank. Other exceptions, such as a zero id from
      // getIdentifier making openRawResource throw, fall back to the placeholder image.
      try {
        pageImageView.setImageDrawable(AnatoActivity.loadBitmapDrawable(AnatoActivity.this, AnatoActivity.this.resourceIds[index]));
      } catch (OutOfMemoryError e) {
        e.printStackTrace();
      } catch (Exception e) {
        pageImageView.setImageDrawable(AnatoActivity.loadBitmapDrawable(AnatoActivity.this, R.drawable.placeholder));
        e.printStackTrace();
      }
      viewGroup.addView(pageImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      return pageImageView;
    }
  }

  /**
   * Decodes the whole raw resource at full size. If decoding fails or an IOException is caught,
   * the returned drawable wraps a null bitmap instead of throwing.
   */
  public static BitmapDrawable loadBitmapDrawable(Context context, int resId) {
    Bitmap bitmap = null;
    try (InputStream stream = context.getResources().openRawResource(resId)) {
      bitmap = BitmapFactory.decodeStream(new BufferedInputStream(stream));
    } catch (IOException e) {
      e.printStackTrace();
    }
    return new BitmapDrawable(context.getResources(), bitmap);
  }

  public void setupAds() {
    this.adView = (AdView) findViewById(R.id.adView_mainActivity);
    this.adRequest = new AdRequest.Builder().build();
    // The listener is attached before loadAd, so the first load event is not missed.
    this.adView.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        FrameLayout frameLayout = (FrameLayout) AnatoActivity.this.findViewById(R.id.frame_adview);
        // The frame appears only once an ad has loaded.
        frameLayout.setVisibility(View.VISIBLE);
        frameLayout.startAnimation(AnimationUtils.makeInChildBottomAnimation(AnatoActivity.this.adView.getContext()));
      }
    });
    if (adView != null) {
      adView.loadAd(this.adRequest);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    // Only the sections at indexes 1, 6 and 9 trigger an interstitial when leaving the screen.
    if ((this.mode == 1 || this.mode == 9 || this.mode == 6) && this.interstitialHelper != null) {
      this.interstitialHelper.showAd();
    }
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    setContentView(R.layout.anato_activity);
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setDisplayShowHomeEnabled(true);
    TextView textView = (TextView) findViewById(R.id.tvTitle);
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // Missing extras leave mode and position at 0.
      this.mode = extras.getInt("current_mode", 0);
      this.position = extras.getInt("anato_position", 0);
    }
    getSupportActionBar().setTitle(this.sectionNames[this.mode]);
    this.interstitialHelper = new InterstitialAdHelper(this);
    if (AdSettings.showAds) {
      setupAds();
    }
    this.pageRange = new int[2];
    this.pageRange = AdSettings.getPageRange(this.mode);
    // For example, a range of {10, 25} gives 15 pages, covering entries 10 through 24.
    this.pageCount = this.pageRange[1] - this.pageRange[0];
    this.resourceNames = new String[this.pageCount];
    this.titles = new String[this.pageCount];
    // The entry list is static and is loaded from the database only once, then reused by later
    // screens.
    if (EntryCache.entries == null || EntryCache.entries.size() <= 0) {
      ContentLoader contentLoader = new ContentLoader(this);
      contentLoader.create();
      contentLoader.open();
      EntryCache.entries = contentLoader.getEntries();
      contentLoader.close();
    }
    try {
      for (int index = this.pageRange[0]; index < this.pageRange[1]; index++) {
        // Entries are shifted into zero-based slots, so entry 12 in a range starting at 10 lands
        // in slot 2. An entry list shorter than the range throws here and the activity calls
        // finish().
        this.resourceNames[index - this.pageRange[0]] = EntryCache.entries.get(index).imageName;
        this.titles[index - this.pageRange[0]] = EntryCache.entries.get(index).title;
      }
    } catch (IndexOutOfBoundsException e) {
      e.printStackTrace();
      finish();
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.resourceIds = new int[this.pageCount];
    int i = 0;
    while (i < this.pageCount) {
      // getIdentifier returns 0 when no raw resource has that name, and the adapter then shows the
      // placeholder.
      this.resourceIds[i] = getResources().getIdentifier(this.resourceNames[i], "raw", getPackageName());
      i++;
    }
    // The incoming position must lie within the range's page count, or this index throws.
    textView.setText(this.titles[this.position]);
    this.nextButton = (Button) findViewById(R.id.btNext);
    this.backButton = (Button) findViewById(R.id.btBack);
    if (this.position <= 0) {
      // INVISIBLE keeps the button's layout space.
      this.backButton.setVisibility(View.INVISIBLE);
    }
    // On the last page there is nowhere to go forward, so Next is hidden.
    if (this.position >= this.resourceIds.length - 1) {
      this.nextButton.setVisibility(View.INVISIBLE);
    }
    this.viewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
    this.viewPager.setAdapter(new ImagePagerAdapter());
    // The start page is selected before the listener is attached, so onPageSelected does not run
    // for it. The visibility checks above cover that first page instead.
    this.viewPager.setCurrentItem(this.position);
    this.viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      // Updates the title and the navigation buttons for the shown page.
      @Override
      public void onPageSelected(int page) {
        textView.setText(AnatoActivity.this.titles[page]);
        if (page >= AnatoActivity.this.resourceIds.length - 1) {
          AnatoActivity.this.nextButton.setVisibility(View.INVISIBLE);
        } else {
          AnatoActivity.this.nextButton.setVisibility(View.VISIBLE);
        }
        if (page > 0) {
          AnatoActivity.this.backButton.setVisibility(View.VISIBLE);
        } else {
          AnatoActivity.this.backButton.setVisibility(View.INVISIBLE);
        }
      }
    });
    this.nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Swiping moves only the pager, so position first catches up with the shown page.
        AnatoActivity.this.position = AnatoActivity.this.viewPager.getCurrentItem();
        // The pager advances only while a later page exists.
        if (AnatoActivity.this.viewPager != null && AnatoActivity.this.viewPager.getCurrentItem() + 1 < AnatoActivity.this.resourceIds.length) {
          AnatoActivity.this.viewPager.setCurrentItem(AnatoActivity.this.viewPager.getCurrentItem() + 1);
        }
        // position is capped at pageCount - 1, the same bound the pager uses, because pageCount
        // equals resourceIds.length.
        if (AnatoActivity.this.position + 1 < AnatoActivity.this.pageCount) {
          AnatoActivity.this.position++;
          // Interstitials fire on reaching fixed pages in four sections. For example, in mode 4 a
          // Next click from page 7 makes position 8 and shows an ad.
          if ((AnatoActivity.this.mode == 4 && (AnatoActivity.this.position == 8 || AnatoActivity.this.position == 20 || AnatoActivity.this.position == 32)) || ((AnatoActivity.this.mode == 8 && (AnatoActivity.this.position == 20 || AnatoActivity.this.position == 40 || AnatoActivity.this.position == 60)) || ((AnatoActivity.this.mode == 11 && (AnatoActivity.this.position == 10 || AnatoActivity.this.position == 25 || AnatoActivity.this.position == 35)) || (AnatoActivity.this.mode == 3 && (AnatoActivity.this.position == 5 || AnatoActivity.this.position == 20 || AnatoActivity.this.position == 30))))) {
            AnatoActivity.this.interstitialHelper.showAd();
          }
        }
      }
    });
    this.backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Unlike Next, this handler does not resync position with the pager; the next Next click
        // does that.
        if (AnatoActivity.this.viewPager != null && AnatoActivity.this.viewPager.getCurrentItem() > 0) {
          AnatoActivity.this.viewPager.setCurrentItem(AnatoActivity.this.viewPager.getCurrentItem() - 1);
        }
        if (AnatoActivity.this.position > 0) {
          AnatoActivity.this.position--;
        }
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Releases the banner's resources when the screen goes away.
    if (adView != null) {
      adView.destroy();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // The toolbar's up arrow takes the same path as the back key, so it gets the slide-out
    // transition and the interstitial check.
    if (menuItem.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pauses the banner while the screen is not in the foreground, and onResume resumes it.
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
