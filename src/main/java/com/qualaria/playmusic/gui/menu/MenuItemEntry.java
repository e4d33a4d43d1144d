package com.qualaria.playmusic.gui.menu;

/**
 * A drawer menu row: a title, either a section header or a selectable item.
 */
public class MenuItemEntry {

    private String title;
    private boolean header;

    public MenuItemEntry(String title, boolean header) {
        this.title = title;
        this.header = header;
    }

    public String getTitle() {
        return title;
    }

    public boolean isHeader() {
        return header;
    }
}
