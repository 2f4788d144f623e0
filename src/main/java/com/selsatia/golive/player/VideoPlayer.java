/*
 * A single shared object that routes every playback command to either a Cast session or the local
 * PlayerWrap, choosing by isCastConnected() each time it is called. It also passes player
 * callbacks on to whatever view is bound. Shared state is the PlayerWrap, the bound view (a stub
 * while none is set), an error flag, a lazily created RetryingManager and a weak link to a
 * channels updater. In the expected order, setView binds a real view before surfaceCreated or
 * initCast hand it to the cast manager. An error in BASIC live mode starts retries, which re-enter
 * play() through onAttempt; a later onPlayerPrepared clears the error flag and the retries.
 */
package com.selsatia.golive.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.mediarouter.app.MediaRouteButton;

import com.selsatia.client.integrationlayer.api.AudioTrack;
import com.selsatia.client.integrationlayer.api.SubtitleTrack;
import com.selsatia.golive.cast.CastManager;
import com.selsatia.golive.cast.CastManagerInterface;
import com.selsatia.golive.cast.CastPlayerWrap;
import com.selsatia.golive.data.Settings;
import com.selsatia.golive.dialog.ErrorDialog;
import com.selsatia.golive.loader.ChannelsInformationUpdateRequester;
import com.selsatia.golive.model.Channel;
import com.selsatia.golive.model.LiveMode;
import com.selsatia.golive.model.OnAttemptConnectionListener;
import com.selsatia.golive.model.Program;
import com.selsatia.golive.model.RetryingManager;
import com.selsatia.golive.model.StandalonePlayerProgramProgress;
import com.selsatia.golive.ui.player.StubVideoPlayerView;
import com.selsatia.golive.ui.player.VideoPlayerView;
import com.selsatia.golive.ui.player.VideoPlayerViewInterface;
import com.selsatia.golive.utils.Log;
import com.selsatia.golive.utils.TimeManager;
import com.google.android.exoplayer2.text.Cue;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements OnAttemptConnectionListener so the RetryingManager it creates can call back into
 * onAttempt. Implements ChannelsInformationUpdateRequester only to forward update requests to a
 * weakly held requester.
 */
public class VideoPlayer implements ChannelsInformationUpdateRequester, OnAttemptConnectionListener {

    private static final String TAG = VideoPlayer.class.getName();

    private final Context context;

    /**
     * Created lazily by the first getInstance call; the Context given then is kept for the life of
     * the process, and later callers get the same object whatever Context they pass.
     */
    private static VideoPlayer instance;

    /**
     * Built with this object so the wrapper's callbacks (prepared, paused, error, tracks) come
     * back to the methods below.
     */
    PlayerWrap playerWrap = new PlayerWrap(this);

    /**
     * Starts as a stub so the many forwarding calls never need a null check; unbindView puts a
     * fresh stub back.
     */
    VideoPlayerViewInterface videoPlayerView = new StubVideoPlayerView();

    /**
     * Set only for errors on channels not in BASIC mode, and cleared on every successful prepare.
     */
    private boolean isInErrorMode;

    /**
     * Null until the first BASIC-mode error. releaseRetryingManager drops it, while
     * stopRetryingManager keeps it for reuse.
     */
    RetryingManager retryingManager;

    private PlayerErrorListener errorListener;

    /**
     * Local copy of the last ratio pushed to the view, so getVideoRatio does not depend on the
     * bound view.
     */
    private float videoRatio;

    public static VideoPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new VideoPlayer(context);
        }
        return instance;
    }

    private VideoPlayer(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    CastManagerInterface getCastManager() {
        return CastManager.getInstance(getContext());
    }

    TimeManager getTimeManager() {
        return TimeManager.getInstance();
    }

    public void onPlayerBufferingChanged(boolean isBuffering) {
        videoPlayerView.onPlayerBufferingChanged(isBuffering);
    }

    /**
     * After a successful prepare, playback is paused unless the view is the live page or
     * fullscreen. Error mode, pending retries and the error dialog counter are then reset, so the
     * next failure is handled as a first one.
     */
    public void onPlayerPrepared() {
        videoPlayerView.onPlayerPrepared();
        if (!videoPlayerView.isInLivePage() && !videoPlayerView.isFullScreen()) {
            // instance is this same object, since the constructor is only reached through
            // getInstance.
            instance.pause();
        }
        setIsInErrorMode(false);
        releaseRetryingManager();
        Settings.getInstance(getContext()).clearErrorMessageDialogCounter();
    }

    public void onPlayerPaused() {
        videoPlayerView.onPlayerPaused();
    }

    public void onPlayerStarted() {
        videoPlayerView.setImageResourcePlaying();
    }

    public void onPlayNew() {
        videoPlayerView.setHideControlsDelayedTask();
    }

    public void updateUiInfo(Channel channelToPlay, Program programCurrent, Program programNext) {
        videoPlayerView.updateProgramsUiInformation(channelToPlay, programCurrent, programNext);
    }

    public void showLoading(boolean isLoading) {
        videoPlayerView.showLoading(isLoading);
    }

    public void setImageResourcePlaying() {
        videoPlayerView.setImageResourcePlaying();
    }

    public void setImageResourcePaused() {
        videoPlayerView.setImageResourcePaused();
    }

    public void setGlobalCastBtn(MediaRouteButton castButton) {
        getCastManager().setGlobalCastBtn(castButton);
        getCastManager().addCastButton(castButton);
    }

    public void setGlobalCastBtnEnabled(boolean isVisible) {
        getCastManager().setGlobalCastBtnEnabled(isVisible);
    }

    /**
     * Returns null while only the stub is bound, for example after unbindView.
     */
    public VideoPlayerView getView() {
        return videoPlayerView instanceof VideoPlayerView ?
                ((VideoPlayerView) videoPlayerView) : null;
    }

    /**
     * Passing null unbinds rather than storing null, which keeps the field non-null at all times.
     */
    public void setView(VideoPlayerView videoPlayerView) {
        if (videoPlayerView == null) {
            unbindView();
            return;
        }

        this.videoPlayerView = videoPlayerView;
    }

    /**
     * A BASIC-mode channel schedules a retry and keeps the loading indicator on; any other mode
     * just raises the error flag. With no channel, nothing but a log happens, and the player menu
     * is refreshed in every case.
     */
    public void onPlayerError(Exception exception) {
        Log.w(TAG, "onPlayerError(): " +
                        (exception == null ? "Exception is null" : exception.getMessage()));
        showLoading(false);

        if (getChannel() != null) {
            if (getChannel().getLiveMode().equals(LiveMode.BASIC)){
                activateRetryingMode();
                showLoading(true);
            } else {
                setIsInErrorMode(true);
            }
        } else {
            Log.e(TAG, "#onPlayerError(e) failed: channel is null");
        }

        videoPlayerView.updatePlayerMenu();
    }

    public PlayerErrorListener getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(PlayerErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setSubtitles(List<Cue> cues) {
        videoPlayerView.setSubtitles(cues);
    }

    public Surface getSurface() {
        return videoPlayerView.getSurface();
    }

    public boolean isSurfaceValid() {
        return videoPlayerView.isSurfaceValid();
    }

    public boolean isInErrorMode() {
        return isInErrorMode;
    }

    public void setIsInErrorMode(boolean inErrorMode) {
        isInErrorMode = inErrorMode;
    }

    public void setVideoRatio(float videoRatio) {
        videoPlayerView.setVideoRatio(videoRatio);
        this.videoRatio = videoRatio;
    }

    public float getVideoRatio() {
        return videoRatio;
    }

    /**
     * Ignores Cast entirely, unlike isPlaying. Buffering counts as playing, so a stream that is
     * stalled but still loading reports true.
     */
    public boolean isLocalPlayerPlaying() {
        return playerWrap.isPlaying() || playerWrap.isBuffering();
    }

    /**
     * With Cast connected, the answer comes from the receiver state; the local player is not
     * consulted.
     */
    public boolean isPlaying() {
        if (isCastConnected()) {
            return getCastManager().isPlayingState();
        } else {
            return playerWrap.isPlaying() || playerWrap.isBuffering();
        }
    }

    public boolean isBuffering() {
        return playerWrap.isBuffering();
    }

    /**
     * Returns early, without syncing controls, when the bound view supplies no cast button.
     */
    public void initCast() {
        CastManagerInterface castManager = getCastManager();
        MediaRouteButton mMediaRouteButton = videoPlayerView.getCastPlayerButton();
        if (mMediaRouteButton == null) {
            return;
        }
        castManager.addCastButton(mMediaRouteButton);
        initCastControlsState();
    }

    /**
     * The cast manager accepts only a real VideoPlayerView. If the stub is bound, nothing is
     * synced and an exception is logged instead.
     */
    void initCastControlsState() {
        CastManagerInterface castManager = getCastManager();
        if (videoPlayerView instanceof VideoPlayerView) {
            castManager.setVideoPlayerView((VideoPlayerView) videoPlayerView);
            castManager.syncControlsState();
        } else {
            Log.logCrashlyticsException(
                    new IllegalStateException("VideoPlayer.initCastControlsState() failed: check the code"));
        }
    }

    public boolean isCastConnected() {
        return getCastManager().isCastConnected();
    }

    public String getCastName() {
        return getCastManager().getCastName();
    }

    /**
     * Under Cast, time comes from TimeManager's normalized clock, because there is no local
     * playback position to read.
     */
    public long getEventCurrentTime() {
        if (isCastConnected()) {
            return getTimeManager().getNormalizedTime();
        } else {
            return playerWrap.getEventCurrentTime();
        }
    }

    public long getPositionInDvr() {
        return playerWrap.getPositionInDvr();
    }

    public long getProgressTime() {
        return playerWrap.getProgressTime();
    }

    public void onSubtitleTracksListChanged(List<SubtitleTrack> tracksInfoList) {
        videoPlayerView.onSubtitleTracksListChanged(tracksInfoList);
    }

    public void onAudioTracksListChanged(List<AudioTrack> audioTracks) {
        videoPlayerView.onAudioTracksListChanged(audioTracks);
    }

    public void sendPlayerComplete(String message) {
        videoPlayerView.sendPlayerComplete(message);
    }

    /**
     * Uses getChannel, so under Cast this checks the receiver's channel rather than the local one.
     */
    public boolean isCatchupPlaying() {
        return getChannel() != null && getChannel().getLiveMode() == LiveMode.CATCHUP;
    }

    public Channel getChannel() {
        if (isCastConnected()) {
            return getCastManager().getChannel();
        } else {
            return playerWrap.getChannel();
        }
    }

    public String getCastDrmContentId() {
        return getCastManager().getCurrentDrmContentId();
    }

    public void destroyChannel() {
        playerWrap.setChannel(null);
    }

    public Program getProgram() {
        if (isCastConnected()) {
            return getCastManager().getProgram();
        } else {
            return playerWrap.getProgram();
        }
    }

    /**
     * Always reads the local player, even while Cast is connected; the same holds for
     * getProgramFromExo.
     */
    public Channel getChannelFromExo() {
        return playerWrap.getChannel();
    }

    public Program getProgramFromExo() {
        return playerWrap.getProgram();
    }

    /**
     * Cast controls are resynced here because a created surface means a view is bound.
     */
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d(TAG, "surfaceCreated(..) called");
        playerWrap.surfaceCreated(surfaceHolder.getSurface());

        initCastControlsState();
    }

    public void removeSurface(Surface surface) {
        playerWrap.removeSurface(surface);
    }

    public void refreshSurfaceIfNeed() {
        videoPlayerView.refreshSurfaceIfNeed();
    }

    public void clearSurface() {
        playerWrap.clearSurface();
    }

    /**
     * Retries replay the current channel with no progress. In the local branch play() therefore
     * takes the playLive path and restarts at live.
     */
    @Override
    public void onAttempt() {
        play(getChannel(), null);
    }

    /**
     * Clears the manager and forgets it, so the next error starts a new retry sequence.
     */
    public void releaseRetryingManager() {
        if (retryingManager != null) {
            retryingManager.clear();
            retryingManager = null;
        }
    }

    /**
     * Only cancels pending callbacks. The manager object stays, so a following
     * activateRetryingMode reuses it.
     */
    public void stopRetryingManager() {
        if (retryingManager != null) {
            retryingManager.removeCallbacks();
        }
    }

    /**
     * Each call asks the same manager for its next attempt, so consecutive errors share one retry
     * sequence until release.
     */
    public void activateRetryingMode() {
        Log.d(TAG, "#activateRetryingMode()");
        if (retryingManager == null) {
            retryingManager = createRetryingManager();
        }
        retryingManager.notifyNext();
    }

    /**
     * Package-visible factory, so the manager creation can be replaced without touching
     * activateRetryingMode.
     */
    RetryingManager createRetryingManager() {
        return new RetryingManager(this);
    }

    public void initUiAfterPrepared(Channel channelToPlay) {
        videoPlayerView.initUiAfterPrepared(channelToPlay);
    }

    public boolean isPaused() {
        return playerWrap.isPaused();
    }

    public boolean canLocalPlayWithoutPrepare() {
        return playerWrap.canPlayWithoutPrepare();
    }

    /**
     * Weak, so this long-lived object does not keep the requester alive.
     */
    private WeakReference<ChannelsInformationUpdateRequester> channelsUpdaterReference;

    public void setChannelsUpdater(ChannelsInformationUpdateRequester channelsUpdaterReference) {
        this.channelsUpdaterReference = new WeakReference<>(channelsUpdaterReference);
    }

    /**
     * Silently drops the request when no updater was set or it has been garbage collected.
     */
    @Override
    public void requestChannelsUpdate(boolean forceUpdate) {
        if (channelsUpdaterReference != null) {
            ChannelsInformationUpdateRequester updateRequester = channelsUpdaterReference.get();
            if (updateRequester != null) {
                updateRequester.requestChannelsUpdate(forceUpdate);
            }
        }
    }

    public void updateChannel(Channel channel) {
        playerWrap.updateChannel(channel);
    }

    /**
     * On Cast, startover is always forced to true, whatever isForceStartoverBehavior says.
     * Locally, the flag is passed through to PlayerWrap.
     */
    public void maybeChangeChannel(Channel channel, boolean isForceStartoverBehavior) {
        setGlobalCastBtnEnabled(true);
        if (isCastConnected()) {
            videoPlayerView.showCastScreen(true);
            playCast(getCastManager(), channel, true);
        } else {
            videoPlayerView.showCastScreen(false);
            playerWrap.maybeChangeChannel(channel, isForceStartoverBehavior);
        }
    }

    /**
     * Release comes before init, so the wrapper never holds two controls managers.
     */
    public void refreshControlsManager() {
        playerWrap.releaseControlsManager();
        playerWrap.initControlsManager();
    }

    public void startPlayLocal() {
        playerWrap.play();
    }

    /**
     * Saved progress is used only when it names this same channel. For example, a channel with id
     * "A" and progress for "B", a null progress or a null channel id all fall back to playLive.
     * The channel may be null only when playerProgress is null, because the null check
     * short-circuits first.
     */
    public void play(Channel channel, StandalonePlayerProgramProgress playerProgress) {
        setGlobalCastBtnEnabled(true);
        if (isCastConnected()) {
            videoPlayerView.showCastScreen(true);
            playCast(getCastManager(), channel, false);
        } else {
            videoPlayerView.showCastScreen(false);
            if (playerProgress == null || channel.getId() == null || !channel.getId().equals(playerProgress.getChannelId())) {
                Log.d(TAG, "#play(channel, playerProgress) call simplified with playLive(..): playerProgress is unsuitable");
                playerWrap.playLive(channel);
            } else {
                playerWrap.play(channel, playerProgress);
            }
        }
    }

    /**
     * Always plays on Cast, whether or not a session is connected. Both arguments must be
     * non-null, and the program is looked up on the channel by the progress program id.
     */
    public void playCast(Channel channel, StandalonePlayerProgramProgress playerProgress) {
        setGlobalCastBtnEnabled(true);
        videoPlayerView.showCastScreen(true);

        Program program = channel.getProgram(playerProgress.getProgramId());
        getCastManager().play(channel, program, playerProgress.getProgramProgress(), playerProgress.isPaused());
    }

    /**
     * Does nothing but log when updateStartoverBehavior returns null. If the receiver already has
     * the same channel, and either the chosen program is null or equal to the playing one, it only
     * refreshes the UI; otherwise it starts live playback on the receiver.
     */
    void playCast(CastManagerInterface castManager, Channel channel, boolean isForceStartoverBehavior) {
        Channel channelToPlay = CastPlayerWrap.updateStartoverBehavior(channel);

        if (channelToPlay != null) {
            // Catchup channels use their selected catchup program; any other mode uses the program
            // airing at the current wall-clock time.
            Program program = channelToPlay.getLiveMode() == LiveMode.CATCHUP ?
                    channelToPlay.getCatchupProgram() :
                    channelToPlay.getCurrentProgram(System.currentTimeMillis());

            String urlToPlay = CastPlayerWrap.getUrl(channelToPlay, program, isForceStartoverBehavior);
            String currentMediaUrl = castManager.getCurrentMediaUrl();

            Channel alreadyPlayingChannel = castManager.getChannel();
            Program alreadyPlayingProgram = castManager.getProgram();

            Log.d(TAG, "#playCast():" + "\n" +
                    "urlToPlay=" + urlToPlay + "\n" +
                    "currentMediaUrl=" + currentMediaUrl);

            if (channelToPlay.equals(alreadyPlayingChannel) &&
                    (program == null || program.equals(alreadyPlayingProgram))) {
                Log.e(TAG, "Cast.play(progress) has been rejected");
                castManager.updateViewPrograms();
                initUiAfterPrepared(channelToPlay);
            } else {
                castManager.playLive(channelToPlay);
            }
        } else {
            Log.e(TAG, "Cast.play(progress) failed: channel is null and has been rejected");
        }
    }

    /**
     * Synchronized so two quick taps cannot both read the same playing state. On Cast, control
     * auto-hide is arranged only when playback is about to start, before toggling. Locally,
     * resuming shows the controls that match the screen mode.
     */
    public synchronized void togglePlayState() {
        if (isCastConnected()) {
            if (!getCastManager().isPlayingState()) {
                if (videoPlayerView.getScreenMode() == VideoPlayerViewInterface.ScreenMode.FULLSCREEN) {
                    videoPlayerView.checkDescriptionAndHideFullscreenControls();
                } else if (videoPlayerView.getScreenMode() == VideoPlayerViewInterface.ScreenMode.LIGHT) {
                    videoPlayerView.setHideControlsDelayedTask();
                }
            }
            getCastManager().togglePlayback();
        } else if (!playerWrap.isPlayerNull()) {
            if (playerWrap.isPlaying()) {
                pause();
            } else {
                playerWrap.play();
                if (videoPlayerView.getScreenMode() == VideoPlayerViewInterface.ScreenMode.FULLSCREEN) {
                    videoPlayerView.showFullscreenControls(true, null);
                } else if (videoPlayerView.getScreenMode() == VideoPlayerViewInterface.ScreenMode.LIGHT) {
                    videoPlayerView.showLightControls();
                }
            }
        } else {
            Log.e(TAG, "togglePlayState() failed: player is null");
        }
    }

    /**
     * Under Cast the receiver's duration is returned; locally the value comes from
     * PlayerWrap.getPlayerDvr.
     */
    public long getDuration() {
        if (isCastConnected()) {
            return getCastManager().getDuration();
        } else {
            return playerWrap.getPlayerDvr();
        }
    }

    /**
     * Updates the view too, unlike stopPlayer, which pauses only the wrapper.
     */
    public void pause() {
        playerWrap.pause();
        videoPlayerView.pauseView();
    }

    public void stopView() {
        videoPlayerView.stopView();
    }

    /**
     * Data updates and pending retries are stopped first, so a retry cannot restart playback right
     * after the pause. The player itself is kept; destroyPlayer goes further and destroys it.
     */
    public void stopPlayer() {
        playerWrap.stopDataUpdate();
        stopRetryingManager();
        playerWrap.pause();
    }

    /**
     * Clears the receiver's channel as well, so getChannel under Cast returns null afterwards.
     */
    public void stopCast() {
        if (getCastManager().isCastConnected()) {
            getCastManager().stop();
            getCastManager().setChannel(null);
        }
    }

    public void destroyPlayer() {
        stopPlayer();
        playerWrap.destroy();
    }

    /**
     * The stub is bound first. With Cast, the cast manager drops its view; otherwise the local
     * surface and controls manager are released.
     */
    public void unbindView() {
        videoPlayerView = new StubVideoPlayerView();

        if (isCastConnected()) {
            getCastManager().setVideoPlayerView(null);
        } else {
            playerWrap.clearSurface();
            playerWrap.releaseControlsManager();
        }
    }

    public void skipForward() {
        playerWrap.skipForward();
    }

    public void skipBack() {
        playerWrap.skipBack();
    }

    public void resetFastRewind() {
        playerWrap.resetFastRewind();
    }

    /**
     * Routed by connection state; the range of progress is defined by the receiving side, not
     * here.
     */
    public void setProgress(double progress) {
        if (isCastConnected()) {
            getCastManager().setProgress(progress);
        } else {
            playerWrap.setProgress(progress);
        }
    }

    public boolean isStartoverInLiveOnCast() {
        return getCastManager().isStartoverInLive();
    }

    public boolean isStartoverInLiveOnExo() {
        return playerWrap.isStartoverInLive();
    }

    public void setPositionFromStart(long timeInSeconds) {
        if (isCastConnected()) {
            getCastManager().setPositionFromStart(timeInSeconds);
        } else {
            playerWrap.setPositionFromStart(timeInSeconds);
        }
    }

    /**
     * Chosen at each call from the current connection, so a cached result can point at the wrong
     * side after Cast connects or disconnects. The same holds for getAudioTracksController.
     */
    public SubtitlesController getSubtitlesController() {
        if (isCastConnected()) {
            return getCastManager();
        } else {
            return playerWrap;
        }
    }

    public AudioTracksController getAudioTracksController() {
        if (isCastConnected()) {
            return getCastManager();
        } else {
            return playerWrap;
        }
    }

    /**
     * Callback for reporting an error code together with a dialog listener; this class only stores
     * it and returns it.
     */
    public interface PlayerErrorListener {
        void onPlayerError(com.selsatia.golive.model.Error.Codes codes, ErrorDialog.OnErrorDialogListener listener);
    }

}
