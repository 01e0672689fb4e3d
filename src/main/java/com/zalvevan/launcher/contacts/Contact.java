/*
 * A plain mutable holder with no checks. The contacts database helper fills it from a row and
 * writes it back, so a null name or thumbnail is stored as given.
 */
package com.zalvevan.launcher.contacts;

/**
 * One contact as the left page stores it: display name, thumbnail as a Base64 PNG string, lookup
 * URI string and its place in the user's order. Every field starts null (position 0).
 */
public class Contact {

    /**
     * Package-private as well as behind its accessors, so code in this package can also set it
     * directly.
     */
    String name;
    private String thumb;
    private String uri;
    private int position;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
