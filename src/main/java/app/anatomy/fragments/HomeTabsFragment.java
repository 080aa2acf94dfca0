/*
 * Inflates the home layout, fills its pager with three fixed pages for systems, positions and
 * medical, and binds the tab strip to the pager so the tab labels come from the page titles.
 */
package app.anatomy.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.meldarix.anatomy.R;

/**
 * The home content: tabs over the systems grid, the positions grid and the medical page.
 */
public class HomeTabsFragment extends Fragment {
    /**
     * The order must match getItem, and the array length sets the page count.
     */
    private final int[] tabTitles = {R.string.main_system_new, R.string.main_position_new, R.string.anatomy_medical};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.home_tabs, container, false);
        ViewPager pager = rootView.findViewById(R.id.pager);
        // The child fragment manager ties the pages to this fragment; this adapter keeps each
        // created page in memory, unlike the state-saving adapter the lists use.
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    return new SystemFragment();
                } else if (position == 1) {
                    return new PositionFragment2();
                }
                // Position 2, and any higher one, gets the medical page.
                return new QuizTabsFragment();
            }

            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(tabTitles[position]);
            }
        });
        TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(pager);
        return rootView;
    }
}
