package com.qualaria.playmusic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.qualaria.playmusic.R;
import com.qualaria.playmusic.callback.SearchSource;

/**
 * Base of the search screens: a search box whose submit hands the keyword to searchSource,
 * which shows the matching result screen.
 */
public abstract class SearchBoxScreen extends BaseFragment {
    private EditText keywordEdit;

    /**
     * Builds the arguments with the type code and keeps the search source.
     */
    protected static <T extends SearchBoxScreen> T withSource(T screen, int type, SearchSource source) {
        withArguments(screen, type, null);
        screen.searchSource = source;
        return screen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.screen_search_box, container, false);
        keywordEdit = (EditText) rootView.findViewById(R.id.screenKeywordEdit);
        rootView.findViewById(R.id.screenSearchBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String keyword = keywordEdit.getText().toString().trim();
                if (keyword.length() > 0) {
                    searchSource.startSearch(keyword);
                }
            }
        });
        return rootView;
    }

    /**
     * Shows the given screen in this screen's place (the drawer's search screens, which have no
     * pager to swap them).
     */
    public void replaceWith(BaseFragment screen) {
        getFragmentManager().beginTransaction().replace(getId(), screen).commit();
    }
}
