package com.selsatia.client.integrationlayer.api;

import android.net.Uri;
import android.view.Surface;

import com.google.android.exoplayer2.source.dash.DashMediaSource;

import java.util.List;

/**
 * Video Player API
 */
public interface VideoPlayerManager {
    /**
     * Its value is Long.MIN_VALUE + 1, the same as ExoPlayer's C.TIME_UNSET, so player times can
     * be passed through without conversion. Check for it with == before using a value as a time.
     */
    long TIME_UNSET = -9223372036854775807L;

    /**
     * Sets {@link VideoPlayerEventListener} that will receive events of successful player
     * initialization, playback start and other events.
     * Subscription not required to activate business logic of the player, so returned
     * {@link VideoPlayerEventListener} can be <blockquote>null</blockquote> if there is no need
     * in notification about the player's state.
     */
    void setVideoPlayerEventListener(VideoPlayerEventListener videoPlayerEventListener);

    /**
     * Error listener is called when internal network or exoplayer specific errors
     * are occurred and player can't handle them automatically, for example network errors.
     * @param errorListener that will receive occurred errors notifications
     */
    void setPlaybackErrorListener(PlaybackErrorListener errorListener);

    /**
     * Prepares stream with given url to playback
     * @param mediaUrl - url to video source
     * @param licenseUrl - url that points to drm license server
     * @param userAgent - userAgent parameter for http request from client to drm license server
     */
    void prepareStreamAsync(Uri mediaUrl, String licenseUrl, String userAgent, DashMediaSource mediaSource, byte[] keySetId, boolean offline);

    /**
     * Prepares stream with given url to playback
     * @param uri    - url to video source
     * @param drmUrl - url that points to drm license server
     * @param drmContentId - content id of the drm protected content
     * @param drmType - drm types
     */
    void prepareStreamAsync(Uri uri, Uri drmUrl, String drmContentId, String drmType);

    /**
     * Starts or resumes media playback on prepared or paused player.
     * If method is called before {@link VideoPlayerEventListener#onStreamPrepared(String, String)} callback
     * is called, then it is ignored.
     * Can't be called from observer callbacks as well.
     */
    void startPlayback();

    /**
     * Pauses media playback on prepared or playing player.
     * If method is called before {@link VideoPlayerEventListener#onStreamPrepared(String, String)} callback
     * is called, then it is ignored.
     * Can't be called from observer callbacks as well.
     */
    void pausePlayback();

    /**
     * Releases player with all related resources. After calling this method
     * player moves to RELEASED state.
     */
    void destroyPlayer();

    /**
     * Moves playback to specified position.
     * @param positionMs playback position to move to
     */
    void seekToPositionMs(long positionMs);

    /**
     * Use only for Android versions older than M ({@link Build.VERSION_CODES#M})
     * @return <blockquote>false</blockquote> when it is necessary to call
     * {@link VideoPlayerManager#prepareStreamAsync(Uri, String, String, DashMediaSource, byte[], boolean)}
     * after destroy player for correct next preparation
     */
    boolean canPlayWithoutPrepare();

    /**
     * Sets {@link Surface} to player instance.
     * @param displaySurface surface to display video
     */
    void setSurface(Surface displaySurface);

    /**
     * @return a collection of available audio tracks for current content.
     *         If there is no currenly prepared stream, returns null
     */
    List<AudioTrack> getAudioTrackList();

    /**
     * @return {@link AudioTrack} associated with currenly prepared stream.
     *         The first audio track (at index 0) will be returned by default if there is no audio
     *         selection made at the prior stage. If there is no currenly prepared stream,
     *         returns null
     */
    AudioTrack getSelectedAudioTrack();

    /**
     * Sets the audio track for the currently prepared stream.
     * @param track audio track selected for the currenly prepared stream
     */
    void setSelectedAudioTrack(AudioTrack track);

    /**
     * @return a collection of available subtitle tracks for current content.
     *         If there is no currenly prepared stream, returns null
     */
    List<SubtitleTrack> getSubtitleTrackList();

    /**
     * @return {@link SubtitleTrack} associated with currenly prepared stream.
     *         {@link SubtitleTrack#DISABLED_TRACK} will be returned by default if there are any
     *         subtitle tracks in the current stream and no subtitle selection made at the prior stage.
     *         If there is no currenly prepared stream, or if there are no subtitles, returns null.
     */
    SubtitleTrack getSelectedSubtitleTrack();

    /**
     * Sets the subtitle track for the currently prepared stream.
     * @param track subtitle track selected for the currenly prepared stream
     */
    void setSelectedSubtitleTrack(SubtitleTrack track);

    /**
     * @return whether the {@link Player} is currently playing
     */
    boolean isPlaying();

    /**
     * @return current playback position
     */
    long getCurrentPositionMs();

    /**
     * Defines whether the {@link Player} is currently playing the content from external storage
     * @return <blockquote>true</blockquote> if streaming from external storage
     */
    boolean isOffline();

    /**
     * @return <blockquote>true</blockquote> if the player is currently loading content to its
     *         buffer
     */
    boolean isBuffering();

    /**
     * @return Current Timeline duration
     */
    long getDurationMs();

    /**
     * @return a timestamp indicating the current time according to the length of
     *         the displayed Timeline or {@link #TIME_UNSET} if absolute time is not available
     *
     */
    long getAbsoluteTimeAtMinPos();

    /**
     * @return Media item's Uri that is currently assigned to the player
     * <blockquote>null</blockquote> if no media assigned yet
     */
    Uri getCurrentUri();

    /**
     * Removes {@link Surface} from player instance.
     */
    void clearSurface();

    /**
     * Removes {@link Surface} that was provided by {@link #setSurface(Surface)} from player instance.
     */
    void removeSurface(Surface surface);
}
