/*
 * Inflates the medical layout and makes its anato1 view open MainMedical, so the quiz and
 * dictionary lists live in that activity rather than in the home pager.
 */
package app.anatomy.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.meldarix.anatomy.R;
import com.meldarix.anatomy.activities.MainMedical;

/**
 * The medical page: its entry opens MainMedical with the quizzes and the dictionary.
 */
public class QuizTabsFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.main_medical, container, false);
        // The layout must keep a view with this id, or findViewById returns null here.
        rootView.findViewById(R.id.anato1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MainMedical.class));
                getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
        return rootView;
    }
}
