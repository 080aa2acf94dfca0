/*
 * Builds a plain ListView of titles for one tab and opens the matching screen on a tap. Titles
 * come from one of three sources: a string array for the quiz list, the lines of a raw text file
 * for the dictionary, or a range of the shared entry cache, which the first system or region list
 * fills from the database. The tapped row index, plus the tab for body lists, goes to the started
 * activity.
 */
package app.anatomy.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.meldarix.anatomy.R;
import com.meldarix.anatomy.activities.AnatoActivity;
import com.meldarix.anatomy.activities.AnatoPositionActivity;
import com.meldarix.anatomy.activities.DetailMedicalWord;
import com.meldarix.anatomy.activities.MediQuiz;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import app.anatomy.core.data.ContentLoader;
import app.anatomy.core.data.EntryCache;
import app.anatomy.scores.AdSettings;

/**
 * The list on one tab: a body system's or region's entries, opening the image pages on the
 * tapped one, or on the medical screen the quizzes (tab 0) and the dictionary's terms (tab 1).
 */
public class EntryListFragment extends Fragment {
    public static final int SYSTEMS = 0;
    public static final int POSITIONS = 1;
    public static final int MEDICAL = 2;

    /**
     * Kind and tab live in the arguments because the framework recreates fragments with the empty
     * constructor and restores only the arguments.
     */
    public static EntryListFragment newInstance(int kind, int tab) {
        Bundle args = new Bundle();
        args.putInt("kind", kind);
        args.putInt("tab", tab);
        EntryListFragment fragment = new EntryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int kind = getArguments().getInt("kind");
        final int tab = getArguments().getInt("tab");
        ArrayList<String> titles = new ArrayList<>();
        if (kind == MEDICAL && tab == 0) {
            for (String title : getResources().getStringArray(R.array.test_array)) {
                titles.add(title);
            }
        } else if (kind == MEDICAL) {
            readLines(R.raw.title, titles);
        } else {
            // Loads once for every list; an empty cache counts as not loaded and is read again.
            if (EntryCache.entries == null || EntryCache.entries.size() <= 0) {
                ContentLoader contentLoader = new ContentLoader(getActivity());
                contentLoader.create();
                contentLoader.open();
                EntryCache.entries = contentLoader.getEntries();
                contentLoader.close();
            }
            // Systems read the twelve page ranges, regions the eight region ranges; system tab 1,
            // for example, lists entries 70 to 139.
            int[] range = kind == SYSTEMS ? AdSettings.getPageRange(tab) : AdSettings.getRange(tab);
            for (int i = range[0]; i < range[1]; i++) {
                // AnatoPositionActivity leaves these entries out of regions 2 and 7, so the list
                // index stays the page index there.
                if (kind == POSITIONS && ((tab == 2 && i >= 1101 && i <= 1113) || (tab == 7 && i >= 1505 && i <= 1526))) {
                    // Region 2 thus shows 79 minus 13, or 66 rows, and region 7 shows 122 minus
                    // 22, or 100.
                    continue;
                }
                titles.add(EntryCache.entries.get(i).title);
            }
        }
        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, titles));
        // The index is the row within this tab's filtered list, not an index into the cache.
        listView.setOnItemClickListener((parent, view, index, id) -> {
            Intent intent;
            if (kind == SYSTEMS || kind == POSITIONS) {
                intent = new Intent(getActivity(), kind == SYSTEMS ? AnatoActivity.class : AnatoPositionActivity.class);
                intent.putExtra("current_mode", tab);
                intent.putExtra("anato_position", index);
            } else if (tab == 0) {
                intent = new Intent(getActivity(), MediQuiz.class);
                intent.putExtra("id_position_quiz", index);
            } else {
                intent = new Intent(getActivity(), DetailMedicalWord.class);
                intent.putExtra("medical_word_position", index);
            }
            startActivity(intent);
            // Set right after startActivity so this slide animation replaces the default
            // transition.
            getActivity().overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
        });
        return listView;
    }

    private void readLines(int resId, ArrayList<String> lines) {
        // Lines read before an IOException stay in the list; the error is only logged.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getResources().openRawResource(resId)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
