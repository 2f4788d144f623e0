/*
 * Sends an "opened" analytics event when the player switches to new VOD or catchup content, then
 * one "viewed" event once the caller reports the watch threshold reached. startTrackEvent stores
 * the channel, sends the opened event and arms a flag; checkIfEventWatched acts only while that
 * flag is armed. Both share the channel and flag in one lazily created instance, so a viewed event
 * can only follow a startTrackEvent call.
 */
package com.selsatia.golive.analytics;

import com.selsatia.golive.model.Channel;
import com.selsatia.golive.model.LiveMode;

import java.util.Objects;

public class PlayerAnalyticsManager {
    private static PlayerAnalyticsManager instance;

    private Channel channel;
    private boolean isTrackingEvent;

    public static PlayerAnalyticsManager getInstance() {
        if (instance == null) {
            instance = new PlayerAnalyticsManager();
        }
        return instance;
    }

    public void startTrackEvent(Channel newChannel) {
        if (channel != null) {
            // When neither the old nor the new channel has a catchup program, nothing is sent and
            // the stored channel is kept rather than replaced.
            if (newChannel.getCatchupProgram() == null && channel.getCatchupProgram() == null) {
                isTrackingEvent = false;
                return;
            }
            // Reopening the same channel with the same catchup program sends no second opened
            // event, and also disarms tracking so no viewed event follows.
            if (newChannel.equals(channel) && Objects.equals(newChannel.getCatchupProgram(), channel.getCatchupProgram())) {
                isTrackingEvent = false;
                return;
            }
        }

        channel = newChannel;
        // The VOD check wins over the live mode; both tracked branches read id and title from the
        // catchup program, so it must be non-null here.
        if (channel.getId().equals("VOD_CHANNEL_ID")) {
            Firebase.getInstance().sendEvent(Event.VOD_OPENED, new String[]{Param.ID, Param.NAME},
                    new String[]{channel.getCatchupProgram().getId(), channel.getCatchupProgram().getTitle()});
            isTrackingEvent = true;
        } else if (channel.getLiveMode() == LiveMode.CATCHUP) {
            Firebase.getInstance().sendEvent(Event.CATCHUP_OPENED, new String[]{Param.CHANNEL_ID, Param.CHANNEL_NAME, Param.ID, Param.NAME},
                    new String[]{channel.getId(), channel.getName(), channel.getCatchupProgram().getId(), channel.getCatchupProgram().getTitle()});
            isTrackingEvent = true;
        } else {
            isTrackingEvent = false;
        }
    }

    public void checkIfEventWatched(boolean secondsWatchedMoreThanMinute) {
        if (!isTrackingEvent || !secondsWatchedMoreThanMinute || channel == null) {
            return;
        }

        // Cleared before sending, so repeated calls past the threshold send the viewed event only
        // once.
        isTrackingEvent = false;
        if (channel.getId().equals("VOD_CHANNEL_ID")) {
            Firebase.getInstance().sendEvent(Event.VOD_VIEWED, new String[]{Param.ID, Param.NAME},
                    new String[]{channel.getCatchupProgram().getId(), channel.getCatchupProgram().getTitle()});
        } else {
            Firebase.getInstance().sendEvent(Event.CATCHUP_VIEWED, new String[]{Param.CHANNEL_ID, Param.CHANNEL_NAME, Param.ID, Param.NAME},
                    new String[]{channel.getId(), channel.getName(), channel.getCatchupProgram().getId(), channel.getCatchupProgram().getTitle()});
        }
    }
}
