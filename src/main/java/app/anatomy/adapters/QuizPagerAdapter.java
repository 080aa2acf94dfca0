package app.anatomy.adapters;

import androidx.fragment.app.FragmentManager;

import app.anatomy.fragments.EntryListFragment;

/**
 * A list page per medical tab (quizzes, dictionary).
 */
public class QuizPagerAdapter extends ListPagerAdapter {
    public QuizPagerAdapter(FragmentManager fragmentManager, int tabCount) {
        super(fragmentManager, tabCount, EntryListFragment.MEDICAL);
    }
}
