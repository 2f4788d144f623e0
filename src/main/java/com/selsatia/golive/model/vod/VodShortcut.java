/*
 * Summarises one video for listing, as in Category.getVods(): an id, a title and a list of Cover
 * images. It can be built whole through its constructor, or built empty and then filled field by
 * field through the setters.
 */
package com.selsatia.golive.model.vod;

import java.util.ArrayList;

public class VodShortcut {

    private String id;
    private String title;
    private ArrayList<Cover> covers;

    public VodShortcut() {
    }

    public VodShortcut(String id, String title, ArrayList<Cover> covers) {
        this.id = id;
        this.title = title;
        this.covers = covers;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCovers(ArrayList<Cover> covers) {
        this.covers = covers;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ArrayList<Cover> getCovers() {
        return covers;
    }
}
