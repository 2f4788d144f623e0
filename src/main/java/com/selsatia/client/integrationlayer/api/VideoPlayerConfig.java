/*
 * Carries the settings a player is built with: event and error listeners, an application name and
 * a bitrate cap. Construction also hands the given external logger to Logger. The listeners and
 * the application name can be changed later, while the bitrate cap is fixed at construction.
 */
package com.selsatia.client.integrationlayer.api;

public class VideoPlayerConfig {
    private static final String TAG = VideoPlayerConfig.class.getName();

    public static final String DEFAULT_APPLICATION_NAME = "GoLive Android";

    private VideoPlayerEventListener videoPlayerEventListener;
    private PlaybackErrorListener playerErrorListener;
    /**
     * Stays at the default until withApplicationName is called.
     */
    private String applicationName = DEFAULT_APPLICATION_NAME;
    private final long limitedBitrate;


    public VideoPlayerConfig(VideoPlayerEventListener videoPlayerEventListener, PlaybackErrorListener playerErrorListener, Logger.ExternalLogger externallogger, long limitedBitrate) {
        // Missing listeners are only logged, not rejected, so null listeners are still stored
        // below.
        verifyRequiredArguments(videoPlayerEventListener, playerErrorListener);
        this.videoPlayerEventListener = videoPlayerEventListener;
        this.playerErrorListener = playerErrorListener;
        // The external logger is installed through a static call on Logger rather than stored in
        // this object.
        Logger.setExternalLogger(externallogger);

        this.limitedBitrate = limitedBitrate;
    }

    private void verifyRequiredArguments(VideoPlayerEventListener videoPlayerEventListener, PlaybackErrorListener playerErrorListener) {
        if (videoPlayerEventListener == null) {
            Logger.e(TAG, "VideoPlayerEventListener not specified");
        }

        if (playerErrorListener == null){
            Logger.e(TAG, "playerErrorListener not specified");
        }
    }

    /**
     * Returns configured maximum global bitrate.
     */
    public long getLimitedBitrate() { return limitedBitrate; }

    public VideoPlayerEventListener getVideoPlayerEventListener() {
        return videoPlayerEventListener;
    }

    public void setVideoPlayerEventListener(VideoPlayerEventListener videoPlayerEventListener) {
        this.videoPlayerEventListener = videoPlayerEventListener;
    }

    public String getApplicationName() {
        return applicationName;
    }

    /**
     * @return updated player's configuration
     */
    public VideoPlayerConfig withApplicationName(String applicationName) {
        // Mutates this instance and returns it, so the call can be chained right after the
        // constructor.
        this.applicationName = applicationName;
        return this;
    }

    public PlaybackErrorListener getPlayerErrorListener() {
        return playerErrorListener;
    }

    public void setPlayerErrorListener(PlaybackErrorListener playerErrorListener) {
        this.playerErrorListener = playerErrorListener;
    }
}
