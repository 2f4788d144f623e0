/*
 * Drives playback on a cast device and keeps the app's player UI in step with it. A single
 * instance, created on first request while the cast feature is on, holds the current channel and
 * program, the VideoPlayerView and a CastControllerBase chosen from the channel's live mode;
 * remote commands, media state and track lists go through CastPlayerWrap. setChannel resets the
 * program and progress, so playLive assigns the program after calling it, and createNewControls
 * depends on both channel and program being set. Subtitles are not offered over cast, while audio
 * tracks are read from and selected on the remote media.
 */
package com.selsatia.golive.cast;

import android.content.Context;
import android.text.TextUtils;

import androidx.mediarouter.app.MediaRouteButton;
import androidx.mediarouter.media.MediaRouteSelector;

import com.selsatia.client.integrationlayer.api.AudioTrack;
import com.selsatia.client.integrationlayer.api.SubtitleTrack;
import com.selsatia.golive.cast.controls.CastControllerBase;
import com.selsatia.golive.cast.controls.CastControllerBasic;
import com.selsatia.golive.cast.controls.CastControllerCatchup;
import com.selsatia.golive.cast.controls.CastControllerIncreasing;
import com.selsatia.golive.cast.controls.CastControllerNoEpg;
import com.selsatia.golive.data.FeatureConfig;
import com.selsatia.golive.model.Channel;
import com.selsatia.golive.model.LiveMode;
import com.selsatia.golive.model.Program;
import com.selsatia.golive.model.StartoverBehavior;
import com.selsatia.golive.ui.player.VideoPlayerView;
import com.selsatia.golive.utils.Log;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CastManager implements CastManagerInterface {

    public static final String APP_ID = "CAST_APP_ID_PLACEHOLDER";
    private static final String TAG = CastManager.class.getName();
    private static CastManager instance;

    /**
     * Last value given to setPlayerState, 0 until then; this class only stores and returns it.
     */
    private int playerState = 0;
    /**
     * Created once with this manager as its owner; most playback, session and track calls delegate
     * to it.
     */
    private CastPlayerWrap castPlayerWrap;
    private Context context;
    private Channel channel;
    private Program program;
    /**
     * Rebuilt by createNewControls for each channel; null when no channel or live mode was set at
     * that time.
     */
    private CastControllerBase castController;
    private VideoPlayerView videoPlayerView;
    private MediaRouteButton btnCast;

    private boolean isPlaybackStarted;

    private CastManager(Context context) {
        // The context from the first getInstance call is kept for the singleton's whole life and
        // used for every controller and cast button.
        this.context = context;
        castPlayerWrap = new CastPlayerWrap(context, this);
    }

    /**
     * The feature flag is checked on every call, so with cast disabled callers get CastManagerStub
     * even if a real instance exists; synchronized keeps concurrent first calls from creating two
     * instances.
     */
    public static synchronized CastManagerInterface getInstance(Context context) {
        if (!FeatureConfig.isFeatureCastEnabled()) {
            return CastManagerStub.getInstance();
        }
        if (instance == null) {
            instance = new CastManager(context);
        }
        return instance;
    }

    @Override
    public void createNewControls() {
        Log.d(TAG, "#createNewControls()");

        // The previous controller is cleared and dropped before a new one is chosen, so the
        // failure branch below leaves no stale controller.
        if (castController != null) {
            castController.clearControls();
            castController = null;
        }

        if (channel != null && channel.getLiveMode() != null) {
            // CATCHUP gives the catchup controller; STARTOVER gives the increasing controller for
            // INCREASING with a known program, otherwise no-EPG; BASIC gives the basic controller
            // with a program, otherwise no-EPG.
            switch (channel.getLiveMode()) {
                case CATCHUP:
                    castController = new CastControllerCatchup(context, this, videoPlayerView, castPlayerWrap);
                    break;
                case STARTOVER:
                    StartoverBehavior behavior = channel.getStartoverBehavior();
                    // A null startover behavior leaves the controller unset, so the fallback below
                    // applies.
                    if (behavior != null) {
                        switch (behavior) {
                            case INCREASING:
                                if (program != null) {
                                    castController = new CastControllerIncreasing(context, this, videoPlayerView, castPlayerWrap);
                                } else {
                                    castController = new CastControllerNoEpg(context, this, videoPlayerView, castPlayerWrap);
                                }
                                break;
                            case CONSTANT:
                                castController = new CastControllerNoEpg(context, this, videoPlayerView, castPlayerWrap);
                                break;
                        }
                    }
                    break;
                case BASIC:
                    if (program != null) {
                        castController = new CastControllerBasic(context, this, videoPlayerView, castPlayerWrap);
                    } else {
                        castController = new CastControllerNoEpg(context, this, videoPlayerView, castPlayerWrap);
                    }
                    break;
            }
            // Any case left without a controller, such as a null behavior or an unlisted mode,
            // falls back to the basic controller.
            if (castController == null) {
                Log.e(TAG, "createNewControls alert: creating default CastControllerBasic");
                castController = new CastControllerBasic(context, this, videoPlayerView, castPlayerWrap);
            }

            // Views are attached only if a VideoPlayerView is already set; otherwise the
            // controller starts without them.
            initControls();
        } else {
            // With no channel or no live mode the controller stays null after the clear above.
            Log.e(TAG, "#initControls() failed: channel is null");
        }

    }

    @Override
    public void setGlobalCastBtn(MediaRouteButton btnCast) {
        this.btnCast = btnCast;
    }

    @Override
    public void setGlobalCastBtnEnabled(boolean enabled) {
        if (btnCast == null) {
            return;
        }
        // Enabled with a cast context gives the button the merged selector so it can find devices;
        // otherwise the empty selector leaves it nothing to route to.
        if (enabled && castPlayerWrap.getCastContext() != null) {
            btnCast.setRouteSelector(castPlayerWrap.getCastContext().getMergedSelector());
        } else {
            btnCast.setRouteSelector(MediaRouteSelector.EMPTY);
        }
    }

    private void initControls() {
        if (castController != null && videoPlayerView != null) {
            castController.addTimeTextView(videoPlayerView.getPlayerTimeFull());
            castController.addSeekBar(videoPlayerView.getProgressFullscreen());
        }
    }

    @Override
    public void syncControlsState() {
        if (castController != null) {
            castController.syncCastPlayerState();
        }
    }

    @Override
    public void togglePlayback() {
        castPlayerWrap.togglePlayback();
    }

    @Override
    public void stop() {
        castPlayerWrap.stop();
    }

    @Override
    public CastControllerBase getCastController() {
        return castController;
    }

    @Override
    public void setCastController(CastControllerBase castController) {
        this.castController = castController;
    }

    @Override
    public void updateViewPrograms() {
        if (getChannel() == null) {
            Log.e(TAG, "updateViewPrograms failed. Alert! channel is null");
            return;
        }
        if (videoPlayerView == null) {
            Log.e(TAG, "updateViewPrograms failed. Alert! videoPlayerView is null");
            return;
        }
        Program nextProgram = null;
        // The next program is looked up from the current program's start time; with no current
        // program both reach the view as null.
        if (program != null) {
            nextProgram = getChannel().getNextProgram(program.getStart().getTime());
        }
        videoPlayerView.updateProgramsUiInformation(getChannel(), program, nextProgram);
    }

    @Override
    public void playLive(Channel channel) {
        Log.d(TAG, "playLive(channel)");
        // The time is read once so every program lookup below uses the same instant.
        long currentTime = System.currentTimeMillis();

        // setChannel clears the program and sets progress to -1, so the program must be chosen
        // after this call.
        setChannel(channel);
        long progressTime = -1;

        if (channel.getLiveMode() == LiveMode.CATCHUP) {
            // Catchup plays the stored catchup program from position 0 and stops the trickplay
            // timer; other modes keep -1 and take the program airing at currentTime, identically
            // in both remaining branches.
            program = channel.getCatchupProgram();
            if (castController != null) {
                castController.stopTrickplayTimer();
            }
            progressTime = 0;
        } else if (channel.getLiveMode() == LiveMode.STARTOVER && channel.getStartoverBehavior() == StartoverBehavior.INCREASING) {
            program = channel.getCurrentProgram(currentTime);
        } else {
            program = channel.getCurrentProgram(currentTime);
        }

        // The view gets the chosen program before the cast request is sent.
        updateViewPrograms();

        castPlayerWrap.play(channel, program, progressTime, false, true);
    }

    @Override
    public void play(Channel channel, Program program, long progressTime, boolean autoPlay) {
        castPlayerWrap.play(channel, program, progressTime, autoPlay, false);
    }

    @Override
    public boolean setChannel(Channel channel) {
        // Both branches clear the program and reset progress to -1; the result only reports
        // whether a channel is now set.
        if (channel == null) {
            program = null;
            this.channel = null;
            castPlayerWrap.setProgressTime(-1);
            return false;
        } else {
            this.channel = channel;
            program = null;
            castPlayerWrap.setProgressTime(-1);
            return true;
        }
    }

    @Override
    public Channel getChannel() {
        return channel;
    }

    @Override
    public void addCastButton(MediaRouteButton button) {
        CastButtonFactory.setUpMediaRouteButton(context, button);
    }

    @Override
    public String getCastName() {
        return castPlayerWrap.getCastName();
    }

    @Override
    public Program getProgram() {
        return program;
    }

    @Override
    public void setProgram(Program program) {
        this.program = program;
    }

    @Override
    public boolean isCastConnected() {
        return castPlayerWrap.isCastConnected();
    }

    @Override
    public void removeCastListeners(CastSessionManagerListener castSessionManagerListener) {
        castPlayerWrap.removeCastListeners(castSessionManagerListener);
    }

    @Override
    public void setCastListeners(CastContext castContext, CastSessionManagerListener castSessionManagerListener,
                                 CastPlayerWrap.CastDeviceLimitListener castDeviceLimitListener) {
        castPlayerWrap.initCastListeners(castContext, castSessionManagerListener, castDeviceLimitListener);
    }

    @Override
    public boolean isPlayingState() {
        return castPlayerWrap.isRemoteMediaPlaying();
    }

    @Override
    public void disconnect() {
        castPlayerWrap.disconnect();
    }

    @Override
    public int getPlayerState() {
        return playerState;
    }

    @Override
    public void setPlayerState(int state) {
        // The view is notified before the field changes, so reading getPlayerState inside
        // onCastStatusUpdated would still give the previous state.
        if (videoPlayerView != null) {
            videoPlayerView.onCastStatusUpdated();
        }
        playerState = state;
    }

    @Override
    public String getCurrentMediaUrl() {
        return castPlayerWrap.getCurrentMediaUrl();
    }

    @Override
    public String getCurrentDrmContentId() {
        return castPlayerWrap.getCurrentDrmContentId();
    }

    @Override
    public long getDuration() {
        return castPlayerWrap.getMediaDuration();
    }

    @Override
    public void restartControlsTimer() {
        if (castController != null) {
            castController.restartTrickplayTimer();
        }
    }

    @Override
    public VideoPlayerView getVideoPlayerView() {
        return videoPlayerView;
    }

    @Override
    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
        Log.d(TAG, "#setVideoPlayerView(..) called");
        this.videoPlayerView = videoPlayerView;
        // The view is passed to the wrapper and the current controller; loading is hidden only
        // when a controller exists.
        castPlayerWrap.setVideoPlayerView(videoPlayerView);
        if (castController != null) {
            castController.updateVideoPlayerView(videoPlayerView);
            if (videoPlayerView != null) {
                videoPlayerView.showLoading(false);
            }
        } else {
            Log.e(TAG, "#setVideoPlayerView castController = null");
        }
    }

    @Override
    public void setProgress(double progress) {
        if (program == null) {
            Log.e(TAG, "setProgress failed: program is null");
            return;
        }
        // Progress is a fraction of the program duration, truncated to a long: a duration of
        // 3,600,000 with progress 0.25 gives 900,000.
        long progressMilo = (long) (program.getDuration(false) * progress);
        setPositionFromStart(progressMilo);
    }

    @Override
    public void setPositionFromStart(long progressMilo) {
        // Each missing prerequisite is logged and the seek dropped, so nothing is sent without a
        // channel, program, connected device and controller.
        if (channel == null) {
            Log.e(TAG, "setProgress failed: channel is null");
            return;
        }
        if (program == null) {
            Log.e(TAG, "setProgress failed: program is null");
            return;
        }
        if (!castPlayerWrap.isCastConnected()) {
            Log.e(TAG, "setProgress failed: isCastConnected() = false");
            return;
        }
        if (castController == null) {
            Log.e(TAG, "setProgress failed: castController is null");
            return;
        }

        // && binds tighter than ||: catchup channels seek only through a catchup controller,
        // startover channels seek with any controller, and basic channels never seek.
        if (channel.getLiveMode() == LiveMode.CATCHUP && castController instanceof CastControllerCatchup
                || channel.getLiveMode() == LiveMode.STARTOVER) {
            castController.setPositionFromStart(progressMilo);
        }
    }

    @Override
    public boolean isPlaybackStarted() {
        return isPlaybackStarted;
    }

    @Override
    public void setPlaybackStarted(boolean playbackStarted) {
        isPlaybackStarted = playbackStarted;
    }

    /**
     * Subtitles are not offered over cast: the selection is always disabled, the list is empty,
     * and setting or disabling does nothing.
     */
    @Override
    public SubtitleTrack getSelectedSubtitleTrack() {
        return SubtitleTrack.DISABLED_TRACK;
    }

    @Override
    public void setSelectedSubtitleTrack(SubtitleTrack track) {

    }

    @Override
    public List<SubtitleTrack> getSubtitleTracks() {
        return Collections.emptyList();
    }

    @Override
    public void disableSubtitles() {

    }

    @Override
    public boolean isStartoverInLive() {
        return castPlayerWrap.isStartoverInLive();
    }

    @Override
    public AudioTrack getSelectedAudioTrack() {
        // Returns the first audio track, in media order, whose id is among the selected ids;
        // missing track or selection data gives DISABLED_TRACK.
        List<MediaTrack> tracks = castPlayerWrap.getMediaTracks();
        if (tracks == null) {
            return AudioTrack.DISABLED_TRACK;
        }

        long[] selectedTracksIds = castPlayerWrap.getSelectedTracks();
        if (selectedTracksIds == null) {
            return AudioTrack.DISABLED_TRACK;
        }

        for (MediaTrack mediaTrack : tracks) {
            if (mediaTrack.getType() == MediaTrack.TYPE_AUDIO) {
                for (long selectedTrackId : selectedTracksIds) {
                    if (selectedTrackId == mediaTrack.getId()) {
                        return createAudioTrack(mediaTrack);
                    }
                }
            }
        }
        return AudioTrack.DISABLED_TRACK;
    }

    @Override
    public void setSelectedAudioTrack(AudioTrack track) {
        Log.d(TAG, "Audio track is changed: " + track.getLanguageCode());
        // A single-element array is sent, so only this track's index is requested as selected.
        long[] indexes = {track.getTrackIndex()};
        castPlayerWrap.selectAudioTrack(indexes);
    }

    @Override
    public List<AudioTrack> getAudioTracks() {
        List<MediaTrack> tracks = castPlayerWrap.getMediaTracks();
        if (tracks == null) {
            return Collections.emptyList();
        }

        // Keeps only audio tracks, in the wrapper's order; null track data gives an empty list.
        List<AudioTrack> audioTracks = new ArrayList<>();

        for (MediaTrack mediaTrack : tracks) {
            if (mediaTrack.getType() == MediaTrack.TYPE_AUDIO) {
                audioTracks.add(createAudioTrack(mediaTrack));
            }
        }
        return audioTracks;
    }

    private AudioTrack createAudioTrack(MediaTrack mediaTrack) {
        // The long track id is narrowed to int; an empty or null name uses the constructor without
        // a name.
        if (TextUtils.isEmpty(mediaTrack.getName())) {
            return new AudioTrack((int) mediaTrack.getId(), mediaTrack.getLanguage());
        } else {
            return new AudioTrack((int) mediaTrack.getId(), mediaTrack.getLanguage(), mediaTrack.getName());
        }
    }

    /**
     * Does nothing on the cast path.
     */
    @Override
    public void disableAudioTracks() {

    }
}
