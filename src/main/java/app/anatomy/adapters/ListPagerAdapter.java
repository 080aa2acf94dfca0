/*
 * Serves each pager tab as an entry list built from the adapter's one fixed kind and the tab's
 * position; subclasses only choose the kind.
 */
package app.anatomy.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.anatomy.fragments.EntryListFragment;

/**
 * One EntryListFragment of the given kind per tab.
 */
public class ListPagerAdapter extends FragmentStatePagerAdapter {
    private final int tabCount;
    private final int kind;

    public ListPagerAdapter(FragmentManager fragmentManager, int tabCount, int kind) {
        // Only the visible page is resumed; the other pages stay started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.tabCount = tabCount;
        this.kind = kind;
    }

    @Override
    public Fragment getItem(int position) {
        return EntryListFragment.newInstance(kind, position);
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
