/*
 * Fixes the list kind to body regions, so tab n lists the entries of region n's range.
 */
package app.anatomy.adapters;

import androidx.fragment.app.FragmentManager;

import app.anatomy.fragments.EntryListFragment;

/**
 * A list page per body region.
 */
public class PositionPagerAdapter extends ListPagerAdapter {
    public PositionPagerAdapter(FragmentManager fragmentManager, int tabCount) {
        super(fragmentManager, tabCount, EntryListFragment.POSITIONS);
    }
}
