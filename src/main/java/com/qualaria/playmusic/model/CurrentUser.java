/*
 * A mutable holder with a plain getter and setter for each field. Every string field starts empty
 * rather than null, so a getter returns null only after its setter was given null.
 */
package com.qualaria.playmusic.model;

/**
 * One choice of a list dialog (id and name, plus the selected mark), also used for the signed-in
 * user's profile (display name, email, photo URL).
 */
public class CurrentUser {

    private String id = "";
    private String name = "";
    private String displayName = "";
    private String email = "";
    private String photoUrl = "";
    /**
     * Starts false under both constructors.
     */
    private boolean selected;

    public CurrentUser() {
    }

    /**
     * Sets only the id and name; the display name, email and photo URL stay empty, and the
     * selected mark stays false.
     */
    public CurrentUser(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
