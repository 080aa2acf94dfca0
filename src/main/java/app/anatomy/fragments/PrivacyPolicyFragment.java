/*
 * Builds its view in code: the policy text, padded, inside a scroll view so that long text can
 * scroll.
 */
package app.anatomy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.meldarix.anatomy.R;

/**
 * Shows the privacy policy text.
 */
public class PrivacyPolicyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        // 16 dp in pixels; at density 2.0 that is 32, and the cast drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(R.string.privacy_policy_text);
        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.addView(textView);
        return scrollView;
    }
}
