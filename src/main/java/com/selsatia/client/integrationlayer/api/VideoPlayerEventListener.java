/*
 * Declares no default methods, so an implementer must handle all eleven callbacks. Track lists
 * arrive as SubtitleTrack and AudioTrack lists, and text cues as ExoPlayer Cue objects.
 */
package com.selsatia.client.integrationlayer.api;

import com.google.android.exoplayer2.text.Cue;

import java.util.List;

/**
 * Player state events sent to the client of {@link VideoPlayerManager}.
 */
public interface VideoPlayerEventListener {

    void onReadyToPlay();

    void onPlaybackStarted();

    void onPlaybackPaused();

    void onComplete();

    void onPlayerDestroyed();

    void onBufferingStatusChanged(boolean isBuffering);

    void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelWidthHeightRatio);

    void onBitrateChanged(long bitsPerSecond);

    void onSubtitleListChanged(List<SubtitleTrack> subtitles);

    void onAudioListChanged(List<AudioTrack> audios);

    void onCuesReceived(List<Cue> cues);
}
