/*
 * Wraps the channels array of a response; with no setter or constructor, the field is filled only
 * by reflection, and getChannels returns null otherwise.
 */
package com.selsatia.golive.data.model;

import com.selsatia.golive.model.Channel;

import java.util.ArrayList;

public class ChannelsResponse {
    private ArrayList<Channel> channels;

    public ArrayList<Channel> getChannels() {
        return channels;
    }

}
