package com.qualaria.playmusic.model;

/**
 * A "more apps" entry. Type 0 means the value is a search keyword, any other type an URL.
 */
public class AppItem {

    private String name;
    private String value;
    private int type;

    public AppItem(String name, String value, int type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }
}
