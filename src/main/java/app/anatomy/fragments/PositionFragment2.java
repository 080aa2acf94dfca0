/*
 * Shows a menu of eight tappable rows and opens the MainPosition activity for whichever row is
 * tapped. onCreateView inflates the main_position layout and keeps it in rootView. onViewCreated,
 * which Android calls afterwards, finds rows anato1 to anato8 in that view and gives each its own
 * listener. Every listener writes a zero-based index under "key_position" into one shared Intent,
 * starts the activity and plays a left slide transition. Four of the listeners also request an
 * interstitial ad.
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
import com.meldarix.anatomy.activities.MainPosition;
import app.anatomy.ads.InterstitialAdHelper;

public class PositionFragment2 extends Fragment {
    /**
     * The eight row views, filled by onViewCreated from ids anato1 to anato8 in order; they are
     * null until that callback runs.
     */
    private LinearLayout positionButton1;
    private LinearLayout positionButton2;
    private LinearLayout positionButton3;
    private LinearLayout positionButton4;
    private LinearLayout positionButton5;
    private LinearLayout positionButton6;
    private LinearLayout positionButton7;
    private LinearLayout positionButton8;
    /**
     * Layout root returned by onCreateView; onViewCreated searches it rather than its view
     * parameter, which Android passes as the same object.
     */
    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment adds no items to the host activity's options menu.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself, so the view must come back without a parent.
        rootView = inflater.inflate(R.layout.main_position, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each cast assumes the layout declares that id as a LinearLayout. A different view type
        // throws ClassCastException, and a missing id yields null, which fails at its
        // setOnClickListener call below.
        positionButton1 = (LinearLayout) rootView.findViewById(R.id.anato1);
        positionButton2 = (LinearLayout) rootView.findViewById(R.id.anato2);
        positionButton3 = (LinearLayout) rootView.findViewById(R.id.anato3);
        positionButton4 = (LinearLayout) rootView.findViewById(R.id.anato4);
        positionButton5 = (LinearLayout) rootView.findViewById(R.id.anato5);
        positionButton6 = (LinearLayout) rootView.findViewById(R.id.anato6);
        positionButton7 = (LinearLayout) rootView.findViewById(R.id.anato7);
        positionButton8 = (LinearLayout) rootView.findViewById(R.id.anato8);
        // One Intent serves all eight rows: each click overwrites the same "key_position" extra
        // just before startActivity, so the started activity gets the index of the row tapped,
        // e.g. anato4 sends 3.
        final Intent intent=new Intent(getActivity(), MainPosition.class);
        positionButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rows 1, 5 and 8 request the ad before launching; row 3 requests it after
                // launching, and the other rows request none.
                InterstitialAdHelper.getInstance(getActivity()).showAd();
                intent.putExtra("key_position",0);
                startActivity(intent);
                // Must follow startActivity directly so the slide animations replace the default
                // transition for this launch.
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
        positionButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("key_position",1);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
        positionButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("key_position",2);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
                // Here the ad request comes after the launch and the transition, unlike rows 1, 5
                // and 8.
                InterstitialAdHelper.getInstance(getActivity()).showAd();
            }
        });
        positionButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("key_position",3);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
        positionButton5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InterstitialAdHelper.getInstance(getActivity()).showAd();
                intent.putExtra("key_position",4);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
        positionButton6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("key_position",5);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
        positionButton7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intent.putExtra("key_position",6);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
        positionButton8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InterstitialAdHelper.getInstance(getActivity()).showAd();
                // Index 7 is the highest value this fragment sends, so the receiver sees values 0
                // through 7.
                intent.putExtra("key_position",7);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });

    }
}
