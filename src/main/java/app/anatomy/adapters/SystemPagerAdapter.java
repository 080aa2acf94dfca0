/*
 * Fixes the list kind to body systems, so tab n lists system n's entries.
 */
package app.anatomy.adapters;

import androidx.fragment.app.FragmentManager;

import app.anatomy.fragments.EntryListFragment;

/**
 * A list page per body system.
 */
public class SystemPagerAdapter extends ListPagerAdapter {
    public SystemPagerAdapter(FragmentManager fragmentManager, int tabCount) {
        super(fragmentManager, tabCount, EntryListFragment.SYSTEMS);
    }
}
