/*
 * Mutable holder for a video's id, its list of output Stream objects and lists of language and
 * subtitle strings, each with a plain getter and setter; any field not set stays null.
 */
package com.selsatia.golive.data.model;

import com.selsatia.golive.model.vod.Stream;

import java.util.ArrayList;

public class VideoInfoResponse {
    private String id;
    /**
     * The lists are kept and returned by reference, so a caller that modifies a returned list
     * changes this object's state.
     */
    private ArrayList<Stream> outputs;
    private ArrayList<String> language;
    private ArrayList<String> subtitle;

    public String getId() {
        return this.id;
    }

    public ArrayList<Stream> getOutputs() {
        return this.outputs;
    }

    public ArrayList<String> getLanguage() {
        return this.language;
    }

    public ArrayList<String> getSubtitle() {
        return this.subtitle;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOutputs(ArrayList<Stream> outputs) {
        this.outputs = outputs;
    }

    public void setLanguage(ArrayList<String> language) {
        this.language = language;
    }

    public void setSubtitle(ArrayList<String> subtitle) {
        this.subtitle = subtitle;
    }
}
