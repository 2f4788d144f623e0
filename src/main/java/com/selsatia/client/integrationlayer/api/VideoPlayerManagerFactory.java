package com.selsatia.client.integrationlayer.api;

import android.content.Context;

import com.selsatia.client.integrationlayer.internal.VideoPlayerManagerImpl;

public class VideoPlayerManagerFactory {
    /**
     * Creates preconfigured instance of {@link VideoPlayerManager}.
     *
     * @param videoPlayerConfig  configuration of video player, defines video player callbacks, application name.
     * @param drmConfig          DRM configuration of the player.
     * @param context            a context that will be used to retrieve base DRM callback parameters
     *                           (application name)
     * @return                   preconfigured {@link VideoPlayerManager} instance.
     */
    public static VideoPlayerManager create(VideoPlayerConfig videoPlayerConfig, DrmConfig drmConfig, Context context) {
        // Each call builds a new VideoPlayerManagerImpl and nothing is cached. The caller owns the
        // instance and releases it with destroyPlayer.
        return new VideoPlayerManagerImpl(videoPlayerConfig, drmConfig, context);
    }
}
