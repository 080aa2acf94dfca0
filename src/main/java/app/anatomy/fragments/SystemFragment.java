/*
 * Shows twelve tappable rows from the main_system layout and opens the MainSystem activity for the
 * one tapped. onCreateView inflates the layout into rootView. onViewCreated, called after it,
 * finds rows anato1 to anato12 there and gives each its own click listener. Each listener stores a
 * zero-based index under "key_system" in one Intent shared by all rows, starts MainSystem and
 * swaps in a left slide transition. Rows 2, 5, 7, 8, 10 and 11 then also request an interstitial
 * ad from InterstitialAdHelper, after the activity has been started.
 */
package app.anatomy.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.meldarix.anatomy.R;
import com.meldarix.anatomy.activities.MainSystem;
import app.anatomy.ads.InterstitialAdHelper;

public class SystemFragment extends Fragment {
    /**
     * Row views bound in onViewCreated, where systemButtonN holds anatoN and its listener sends
     * index N minus one.
     */
    private LinearLayout systemButton1;
    private LinearLayout systemButton2;
    private LinearLayout systemButton3;
    private LinearLayout systemButton4;
    private LinearLayout systemButton5;
    private LinearLayout systemButton6;
    private LinearLayout systemButton7;
    private LinearLayout systemButton8;
    private LinearLayout systemButton9;
    private LinearLayout systemButton10;
    private LinearLayout systemButton11;
    private LinearLayout systemButton12;
    /**
     * Holds the inflated layout so onViewCreated can look up rows; it is the same object Android
     * passes there as view.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment contributes nothing to the host activity's options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // container only supplies layout parameters here; the framework attaches the returned view
        // itself, hence attachToRoot is false.
        rootView = inflater.inflate(R.layout.main_system, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every id must exist in main_system as a LinearLayout. A wrong type throws
        // ClassCastException here, and a missing id leaves null, which fails when its listener is
        // set.
        systemButton1 = (LinearLayout) rootView.findViewById(R.id.anato1);
        systemButton2 = (LinearLayout) rootView.findViewById(R.id.anato2);
        systemButton3 = (LinearLayout) rootView.findViewById(R.id.anato3);
        systemButton4 = (LinearLayout) rootView.findViewById(R.id.anato4);
        systemButton5 = (LinearLayout) rootView.findViewById(R.id.anato5);
        systemButton6 = (LinearLayout) rootView.findViewById(R.id.anato6);
        systemButton7 = (LinearLayout) rootView.findViewById(R.id.anato7);
        systemButton8 = (LinearLayout) rootView.findViewById(R.id.anato8);
        systemButton9 = (LinearLayout) rootView.findViewById(R.id.anato9);
        systemButton10 = (LinearLayout) rootView.findViewById(R.id.anato10);
        systemButton11 = (LinearLayout) rootView.findViewById(R.id.anato11);
        systemButton12 = (LinearLayout) rootView.findViewById(R.id.anato12);

        // Shared by all twelve listeners. Since putExtra replaces the value under "key_system" on
        // every click, only the index of the latest tap reaches startActivity, e.g. tapping
        // anato10 sends 9.
        final Intent intent = new Intent(getActivity(), MainSystem.class);
        systemButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("key_system", 0);
                startActivity(intent);
                // overridePendingTransition applies to the activity start just requested, so it
                // must stay directly after startActivity.
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

            }
        });
        systemButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("key_system", 1);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                // The ad is requested only after MainSystem has been started and its transition
                // set; this row is one of six that do so.
                InterstitialAdHelper.getInstance(getActivity()).showAd();

            }
        });
        systemButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("key_system", 2);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

            }
        });
        systemButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("key_system", 3);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

            }
        });
        systemButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("key_system", 4);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                // As with row 2, the ad request follows the launch rather than preceding it.
                InterstitialAdHelper.getInstance(getActivity()).showAd();

            }
        });
        systemButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("key_system", 5);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

            }
        });
        systemButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("key_system", 6);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                // Rows 7 and 8 both request an ad, so tapping either one in turn triggers a
                // request each time.
                InterstitialAdHelper.getInstance(getActivity()).showAd();

            }
        });
        systemButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("key_system", 7);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                InterstitialAdHelper.getInstance(getActivity()).showAd();

            }
        });
        systemButton9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("key_system", 8);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

            }
        });
        systemButton10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("key_system", 9);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                InterstitialAdHelper.getInstance(getActivity()).showAd();

            }
        });
        systemButton11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("key_system", 10);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                InterstitialAdHelper.getInstance(getActivity()).showAd();

            }
        });
        systemButton12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 11 is the largest this fragment sends, so MainSystem receives values 0
                // through 11 under "key_system".
                intent.putExtra("key_system", 11);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);

            }
        });

    }
}
