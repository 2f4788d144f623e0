/*
 * Contract for a window that starts playback from a channel id.
 */
package com.selsatia.golive.broadcast;

public interface FullScreenLivePlayerWindow {

    void playByChannelId(String channelId);

}
