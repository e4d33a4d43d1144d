package com.qualaria.playmusic.model;

/**
 * A keyword from the search history.
 */
public class SearchItem {

    private String text;

    public SearchItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
