/*
 * Holds one video-on-demand category: its id, its name, the list of VodShortcut entries it shows
 * and a separate count of its videos. It is filled through the full constructor or through
 * setVods.
 */
package com.selsatia.golive.model.vod;

import java.util.ArrayList;

public class Category {

    private String id;
    private String name;
    private ArrayList<VodShortcut> vods;
    /**
     * Kept apart from vods and never derived from it, so it need not match vods.size().
     */
    private int vodCount;

    public Category() {
    }

    public Category(String id, String name, ArrayList<VodShortcut> vods, int vodCount) {
        this.id = id;
        this.name = name;
        this.vods = vods;
        this.vodCount = vodCount;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<VodShortcut> getVods() {
        return vods;
    }

    @SuppressWarnings("UnusedDeclaration")
    public int getVodCount() {
        return vodCount;
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setVods(ArrayList<VodShortcut> vods) {
        this.vods = vods;
    }
}
