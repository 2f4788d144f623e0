/*
 * Contract for cast control returned by CastManager.getInstance, either the real CastManager or
 * CastManagerStub when the cast feature is off, so callers need not check the feature. It extends
 * the subtitle and audio track controllers, putting track selection on the same object as
 * controller creation, playback commands, channel and program state, listener wiring and seeking.
 */
package com.selsatia.golive.cast;

import androidx.mediarouter.app.MediaRouteButton;

import com.selsatia.golive.cast.controls.CastControllerBase;
import com.selsatia.golive.model.Channel;
import com.selsatia.golive.model.Program;
import com.selsatia.golive.player.AudioTracksController;
import com.selsatia.golive.player.SubtitlesController;
import com.selsatia.golive.ui.player.VideoPlayerView;
import com.google.android.gms.cast.framework.CastContext;

public interface CastManagerInterface extends SubtitlesController, AudioTracksController {

    void createNewControls();

    void setGlobalCastBtn(MediaRouteButton btnCast);

    void setGlobalCastBtnEnabled(boolean enabled);

    void syncControlsState();

    void togglePlayback();

    void stop();

    CastControllerBase getCastController();

    void setCastController(CastControllerBase castController);

    void updateViewPrograms();

    /**
     * playLive chooses the program itself from the channel's live mode; play takes program and
     * start position from the caller.
     */
    void playLive(Channel channel);

    void play(Channel channel, Program program, long progressTime, boolean autoPlay);

    /**
     * Returns whether a channel is now set; in CastManager a null argument clears the channel and
     * returns false.
     */
    boolean setChannel(Channel channel);

    Channel getChannel();

    void addCastButton(MediaRouteButton button);

    String getCastName();

    Program getProgram();

    void setProgram(Program program);

    boolean isCastConnected();

    void removeCastListeners(CastSessionManagerListener castSessionManagerListener);

    void setCastListeners(CastContext castContext, CastSessionManagerListener castSessionManagerListener, CastPlayerWrap.CastDeviceLimitListener castDeviceLimitListener);

    boolean isPlayingState();

    void disconnect();

    int getPlayerState();

    void setPlayerState(int state);

    String getCurrentMediaUrl();

    String getCurrentDrmContentId();

    long getDuration();

    void restartControlsTimer();

    VideoPlayerView getVideoPlayerView();

    void setVideoPlayerView(VideoPlayerView videoPlayerView);

    /**
     * progress is a fraction of the current program's duration, while setPositionFromStart takes
     * an absolute offset from the program start.
     */
    void setProgress(double progress);

    void setPositionFromStart(long progressMilo);

    boolean isPlaybackStarted();

    void setPlaybackStarted(boolean started);

    boolean isStartoverInLive();

}
