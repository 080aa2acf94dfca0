package app.anatomy.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Loads an interstitial ad and shows it when asked, once it has loaded; each shown ad is replaced
 * by a new one. MainActivity creates the shared helper that the grids use and releases it.
 */
public class InterstitialAdHelper {
    private static final String AD_UNIT_ID = "ca-app-pub-3940256099942544/1033173712";
    private static InterstitialAdHelper instance;
    private final Context context;
    private InterstitialAd interstitialAd;

    public InterstitialAdHelper(Context context) {
        this.context = context;
        load();
    }

    public static InterstitialAdHelper create(Context context) {
        instance = new InterstitialAdHelper(context);
        return instance;
    }

    public static InterstitialAdHelper getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAdHelper(context);
        }
        return instance;
    }

    public static void release() {
        instance = null;
    }

    private void load() {
        InterstitialAd.load(context, AD_UNIT_ID, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
        });
    }

    public void showAd() {
        if (interstitialAd != null && context instanceof Activity) {
            interstitialAd.show((Activity) context);
            interstitialAd = null;
            load();
        }
    }
}
