/*
 * Wraps one VideoPlayerManager and drives playback of a Channel in four ways: plain live TV,
 * startover with a program-bound (INCREASING) or sliding (CONSTANT) DVR window, and catchup of a
 * single past program. Callers enter through play(Channel, progress), playLive, updateChannel or
 * maybeChangeChannel. Each of these stores a copy of the channel and resolves the current and next
 * program pair, and most end in playNew. playNew builds a mode-specific encoder, then either
 * reuses the player kept in PlayerHolder when its stream matches or creates a new one and prepares
 * it. Player callbacks come back through the event listener: onReadyToPlay starts playback,
 * computes the DVR delay, restores any saved position and creates the matching controls manager.
 * The fields channel, programs, startFromProgress, pauseTime and currentDvrDelay are shared by all
 * these paths and reset by playLive, while a Handler-posted runnable refreshes program info at
 * program boundaries.
 */
package com.selsatia.golive.player;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Pair;
import android.view.Surface;

import com.selsatia.client.integrationlayer.api.AudioTrack;
import com.selsatia.client.integrationlayer.api.PlaybackErrorListener;
import com.selsatia.client.integrationlayer.api.SubtitleTrack;
import com.selsatia.client.integrationlayer.api.VideoPlayerEventListener;
import com.selsatia.client.integrationlayer.api.VideoPlayerManager;
import com.selsatia.golive.App;
import com.selsatia.golive.analytics.PlayerAnalyticsManager;
import com.selsatia.golive.data.DataManager;
import com.selsatia.golive.data.db.vod.offline.DbD2gHelper;
import com.selsatia.golive.data.model.OfflineLicense;
import com.selsatia.golive.data.service.ServiceConstants;
import com.selsatia.golive.dialog.ErrorDialog;
import com.selsatia.golive.model.Channel;
import com.selsatia.golive.model.Error;
import com.selsatia.golive.model.LiveMode;
import com.selsatia.golive.model.Program;
import com.selsatia.golive.model.StandalonePlayerProgramProgress;
import com.selsatia.golive.model.StartoverBehavior;
import com.selsatia.golive.player.controls.BaseControlsManager;
import com.selsatia.golive.player.controls.ControlsManager;
import com.selsatia.golive.player.controls.ControlsManagerCatchup;
import com.selsatia.golive.player.controls.ControlsManagerConstantDvr;
import com.selsatia.golive.player.controls.ControlsManagerIncreasingDvr;
import com.selsatia.golive.player.controls.ControlsManagerLiveTv;
import com.selsatia.golive.player.encoder.SelsatiaBaseEncoder;
import com.selsatia.golive.player.encoder.SelsatiaCatchupEncoder;
import com.selsatia.golive.player.encoder.SelsatiaConstantDvrEncoder;
import com.selsatia.golive.player.encoder.SelsatiaIncreasingDvrEncoder;
import com.selsatia.golive.player.encoder.SelsatiaLiveTvEncoder;
import com.selsatia.golive.ui.player.VideoPlayerView;
import com.selsatia.golive.utils.Log;
import com.selsatia.golive.utils.TimeManager;
import com.google.android.exoplayer2.text.Cue;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A lightweight container for all media player manipulations.
 * Should be initialized in order to use all
 * player instance manipulations.
 */
public class PlayerWrap implements SubtitlesController, AudioTracksController {
    static final private String TAG = PlayerWrap.class.getName();

    private static final long PROGRAM_LIVE_TIME_POINT = 9223372036854775807L;

    /**
     * Created with the default constructor, so it binds to the Looper of the thread that
     * constructs this wrapper, and uiMetadataUpdater runs on that thread; the language throws if
     * that thread has no Looper.
     */
    private final Handler handler = new Handler();
    /**
     * View-side host that receives UI updates, errors and lifecycle notifications, and supplies
     * the Context and the Surface.
     */
    private final VideoPlayer videoPlayer;
    /**
     * Null until onReadyToPlay or restoreSavedPlayer creates one for the current encoder type;
     * releaseControlsManager destroys it and sets it back to null, including when the player
     * reports it was destroyed.
     */
    private ControlsManager controlsManager;

    // Program information:
    private Channel channel;
    /**
     * The active player; playNew also stores it in PlayerHolder, so a later createMediaPlayer call
     * can reuse it if the stream still matches.
     */
    private VideoPlayerManager player;
    /**
     * first is the program treated as current and second the one after it, as returned by
     * getNearbyPrograms or getProgramsPair; catchup sets second to null, and playLive clears the
     * pair before resolving it again.
     */
    private Pair<Program, Program> programs;
    /**
     * Position saved by a caller of play(Channel, progress); it is applied once, only when its
     * channel id matches the current channel, and then cleared.
     */
    private StandalonePlayerProgramProgress standalonePlayerProgramProgress;
    /**
     * Milliseconds subtracted from normalized time in getEventCurrentTime; initDvrDelay makes it
     * non-zero only for INCREASING channels whose program has run longer than the player's DVR
     * window.
     */
    private long currentDvrDelay = 0;
    /**
     * Normalized time of the frame shown when playback paused, or the moment live playback was
     * started; play() compares it with the current time to decide whether a CONSTANT resume point
     * has left the DVR window.
     */
    private long pauseTime;
    /**
     * Long.MAX_VALUE means no start offset, and prepareEncoder then builds encoders without a
     * progress argument; any other value is passed to the encoder as the starting point.
     */
    private long startFromProgress = Long.MAX_VALUE;
    /**
     * Set by play(Channel, progress) and cleared when the player becomes ready or is destroyed;
     * while set, isNeedRestartPlayer treats a player that is still preparing as alive and does not
     * restart it.
     */
    private boolean isRestoringPlaybackPosition;

    /**
     * Routes player failures by kind: generic and network errors share handlePlayerCriticalError
     * with different error codes, and DRM session errors go to handleDrmError.
     */
    private final PlaybackErrorListener playerErrorListener = new PlaybackErrorListener() {
        @Override
        public void onPlayerError(Exception e) {
            handlePlayerCriticalError(e, Error.Codes.PLAYER_ERROR);
        }

        @Override
        public void onNetworkError(Exception e) {
            handlePlayerCriticalError(e, Error.Codes.PLAYER_ERROR_NETWORK);
        }

        @Override
        public void onDrmSessionManagerError(Exception e) {
            handleDrmError(e);
        }
    };

    /**
     * Posted on handler: re-resolves the program pair from the current player time, pushes it to
     * the view and reschedules itself, so the chain keeps running until stopMetadataUpdate removes
     * it.
     */
    private final Runnable uiMetadataUpdater = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "uiMetadataUpdater run");
            initPlayingProgram();
            videoPlayer.updateUiInfo(
                    getChannel(),
                    getProgram(),
                    getProgramSecond()
            );
            // scheduleMetadataUpdate posts again only for STARTOVER channels with CONSTANT
            // behavior, so in any other mode the chain ends after this run.
            scheduleMetadataUpdate();
        }
    };
    //INFO This offset variable used for BASIC programs case
    private long basicChannelCurrentTimeOffset = -1; // in Mills

    /**
     * Fallback delay of 60,000 ms, used when no next program can be found to time the next
     * refresh.
     */
    private static final int DEFAULT_METADATA_UPDATE_MILLS = 60 * 1000; // one minute

    public PlayerWrap(VideoPlayer videoPlayer) {
        this.videoPlayer = videoPlayer;
    }

    /**
     * Takes a normalized absolute time in ms, not a duration; play() later subtracts the current
     * time from it to get the live delay.
     */
    void setPauseTime(long durationDisplayedInProgress) {
        this.pauseTime = durationDisplayedInProgress;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Program getProgram() {
        // Null when no program pair has been resolved yet, for example right after playLive clears
        // it or when the channel has no matching EPG entry.
        return programs != null ? programs.first : null;
    }

    private Program getProgramSecond() {
        return programs != null ? programs.second : null;
    }

    public void surfaceCreated(Surface surface) {
        // Without a player the surface is dropped; preparePlayer and restoreSavedPlayer attach the
        // view's current surface themselves when a player appears.
        if (player != null) {
            player.setSurface(surface);
        }
    }

    public void removeSurface(Surface surface) {
        if (player != null) {
            player.removeSurface(surface);
        }
    }

    public void clearSurface() {
        if (player != null) {
            player.clearSurface();
        }
    }

    /**
     * !!!IMPORTANT!!! Be careful with this method
     *
     * @return the current time in mills at the player point
     */
    private long getPlayerCurrentTime() {
        // Gives the absolute wall-clock time in ms of the frame being played. BASIC adds the
        // player position to the absolute time at its minimum position. INCREASING does the same
        // while the live DASH URL plays; otherwise it adds the position to the program start.
        // CONSTANT returns the current normalized time. Example: INCREASING, not live, program
        // start 20:00:00 and player position 600,000 ms gives 20:10:00.
        if (channel == null || player == null || !player.canPlayWithoutPrepare()) {
            Log.w(TAG, "getPlayerCurrentTime() failed because channel||player is null");
        } else {
            // A BASIC channel with no resolved program does not return here and continues into the
            // startover switch below.
            if(channel.getLiveMode() == LiveMode.BASIC) {
                if (programs == null || programs.first == null) {
                    Log.w(TAG, "getPlayerCurrentTime() failed because programs||programs.first is null");
                } else {
                    long currentTime = getAbsoluteTimeAtMinPos() +
                            getPlayerPositionFromStart();
                    return currentTime;
                }
            }
            switch (channel.getStartoverBehavior()) {
                case INCREASING:
                    if (programs == null || programs.first == null) {
                        Log.w(TAG, "getPlayerCurrentTime() failed because programs||programs.first is null");
                    } else {
                        if(isStartoverInLive()) { // checks if the player plays live channel on the STARTOVER-INCREASING channel
                            return (getAbsoluteTimeAtMinPos() + getPlayerPositionFromStart());
                        }
                        return programs.first.getStart().getTime() + getPlayerPositionFromStart();
                    }
                    break;
                case CONSTANT:
                    // Reports the current normalized time, not the seek position inside the DVR
                    // window.
                    return TimeManager.getInstance().getNormalizedTime();
            }

        }
        // Fallback when the player is not ready or no branch above returned. It uses now minus the
        // DVR delay, and an INCREASING channel is pulled back to the program start once that time
        // passes the program stop. Example: delay 0, stop 21:00, now 21:00:05 gives the program's
        // start time.
        long currentTimeInMsc = getEventCurrentTime();
        if (channel != null) {
            StartoverBehavior startoverBehavior = channel.getStartoverBehavior();
            if (startoverBehavior == StartoverBehavior.INCREASING && programs != null
                    && programs.first != null && currentTimeInMsc > programs.first.getStop().getTime()) {
                currentTimeInMsc = programs.first.getStart().getTime();
            }
        }
        return currentTimeInMsc;
    }


    /**
     * Uses TimeManager's current time as a parameter.
     *
     * @return common time delayed by the dvr depth value;
     */
    public long getEventCurrentTime() {
        // Example: normalized time 12:00:00 with currentDvrDelay 3,600,000 gives 11:00:00; with no
        // INCREASING delay it is simply the normalized time.
        return TimeManager.getInstance().getNormalizedTime() - currentDvrDelay;
    }

    /**
     * The delay is how far the program's past time, as returned by getPastTime, exceeds the
     * player's DVR length. Example: past time 10,800,000 and DVR 7,200,000 give a delay of
     * 3,600,000, so event time runs one hour behind now. A past time within the window leaves the
     * delay at 0.
     */
    private void initDvrDelay() {
        // Reset first, so non-INCREASING channels and cases with no player or no program end with
        // a delay of zero.
        currentDvrDelay = 0;
        if (channel != null && channel.getStartoverBehavior() == StartoverBehavior.INCREASING) {
            long currentTimeInMsc = TimeManager.getInstance().getNormalizedTime();
            if (player != null) {
                if (programs != null && programs.first != null) {
                    long pastTime = programs.first.getPastTime(currentTimeInMsc, false);
                    long playerDvr = getPlayerDvr();
                    currentDvrDelay = (pastTime > playerDvr) ? pastTime - playerDvr : 0;
                    Log.d(TAG, "initDvrDelay (pastTime - playerDvr) = " + (pastTime - playerDvr));
                }
            }
        }
    }

    public long getPositionInDvr() {
        // Offset from the end of the player's window, zero or negative while the position is
        // inside it. Example: position 3,000,000 and duration 3,600,000 give -600,000, ten minutes
        // behind the edge. A player that is not ready also reports 0.
        if (player != null && player.canPlayWithoutPrepare()) {
            return player.getCurrentPositionMs() - player.getDurationMs();
        }
        return 0;
    }

    public long getProgressTime() {
        // Catchup reports the position relative to the start of the stream, starting at 0 when not
        // ready; every other mode reports an absolute wall-clock time from getPlayerCurrentTime.
        long playerPosition = 0;
        if (channel != null && channel.getLiveMode() == LiveMode.CATCHUP) {
            if (player != null && player.canPlayWithoutPrepare()) {
                playerPosition = getPlayerPositionFromStart();
            }
        } else {
            playerPosition = getPlayerCurrentTime();
        }
        return playerPosition;
    }

    public long getPlayerDvr() {
        // The player's duration is treated as the DVR window length; callers such as
        // setPositionFromStart apply Math.abs before using it.
        if (player != null && player.canPlayWithoutPrepare()) {
            return player.getDurationMs();
        }
        // Sentinel returned while the player cannot report a duration; the restore path in
        // play(Channel, progress) checks for the same value before comparing window sizes.
        return -9223372036854775807L; //NOT_PROGRAM_TIME_POINT
    }

    public long getAbsoluteTimeAtMinPos() {
        // Uses the same sentinel as getPlayerDvr when no player exists, so callers that add it to
        // a position get a meaningless time rather than an exception.
        if (player == null) {
            return -9223372036854775807L;
        }
        return player.getAbsoluteTimeAtMinPos();
    }

    public long getPlayerPositionFromStart() {
        // Position in ms from the start of the player's window, or the sentinel while the player
        // is not ready.
        if (player == null || !player.canPlayWithoutPrepare()) {
            return -9223372036854775807L;// NOT_PROGRAM_TIME_POINT
        }
        return player.getCurrentPositionMs();
    }

    //    Player

    private void handlePlayerCriticalError(Exception e, Error.Codes errorType) {
        // The view is told about every error first; the error-listener dialog is raised only for
        // channels whose mode is not BASIC, and the controls manager is told last so it can reset
        // its state.
        videoPlayer.onPlayerError(e);
        if (videoPlayer.getErrorListener() != null && getChannel() != null) {
            if (!getChannel().getLiveMode().equals(LiveMode.BASIC)) {
                videoPlayer.getErrorListener().onPlayerError(errorType, null);
            }
        }
        if (controlsManager != null) {
            controlsManager.onError();
        }
    }

    /**
     * Same order as handlePlayerCriticalError but with the DRM error code, so the listener can
     * show a DRM-specific message.
     */
    private void handleDrmError(Exception e) {
        videoPlayer.onPlayerError(e);

        if (videoPlayer.getErrorListener() != null && getChannel() != null) {
            if (!getChannel().getLiveMode().equals(LiveMode.BASIC)) {
                videoPlayer.getErrorListener().onPlayerError(Error.Codes.PLAYER_ERROR_DRM, null);
            }
        }

        if (controlsManager != null) {
            controlsManager.onError();
        }
    }

    /**
     * A fresh listener is built for each player, including a reused one from PlayerHolder, so its
     * callbacks reach this wrapper's fields.
     */
    private VideoPlayerEventListener createVideoPlayerEventListener() {
        return new VideoPlayerEventListener() {
            @Override
            public void onComplete() {
                Log.d(TAG, "#onComplete");
                // Stream end is handled like an EPG program end: catchup pauses, and other modes
                // move on to the next program.
                PlayerWrap.this.onProgramFinished();
            }

            @Override
            public void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelWidthHeightRatio) {
                Log.d(TAG, "#onVideoSizeChanged");
                // Float division, so for example 1920 by 1080 gives about 1.78.
                videoPlayer.setVideoRatio((float) width / (float) height);
            }

            @Override
            public void onBufferingStatusChanged(boolean isBuffering) {
                Log.d(TAG, "#onBufferingStatusChanged, isBuffering = " + isBuffering);
                videoPlayer.onPlayerBufferingChanged(isBuffering);

                if (controlsManager != null) {
                    controlsManager.onBufferingStatusChanged(isBuffering);
                }
            }

            @Override
            public void onPlaybackStarted() {
                Log.d(TAG, "#onPlaybackStarted");
                videoPlayer.onPlayerStarted();
            }

            @Override
            public void onPlaybackPaused() {
                Log.d(TAG, "#onPlaybackPaused");

                // For CONSTANT DVR this stores the absolute time of the paused frame. Example:
                // paused 120,000 ms behind the live edge gives now minus 120,000. play() later
                // uses this value to check that the point is still inside the window.
                if (channel != null && channel.getStartoverBehavior() == StartoverBehavior.CONSTANT) {
                    setPauseTime(TimeManager.getInstance().getNormalizedTime() + getPositionInDvr());
                }

                videoPlayer.onPlayerPaused();
            }

            @Override
            public void onPlayerDestroyed() {
                Log.d(TAG, "#onPlayerDestroyed");
                // Drops the controls manager so the next ready callback builds a new one, and ends
                // any restore window so later channel changes can restart the player.
                releaseControlsManager();
                isRestoringPlaybackPosition = false;
            }

            @Override
            public void onBitrateChanged(long bitsPerSecond) {
            }

            @Override
            public void onReadyToPlay() {
                Log.d(TAG, "#onReadyToPlay");

                // The loading indicator is hidden before the null guards, so it is cleared even
                // when setup cannot go on.
                videoPlayer.showLoading(false);

                if (player == null) {
                    Log.e(TAG, "#onReadyToPlay() failed: player is null");
                    return;
                }
                if (channel == null) {
                    Log.e(TAG, "#onReadyToPlay() failed: channel is null");
                    return;
                }

                PlayerAnalyticsManager.getInstance().startTrackEvent(channel);
                // Playback starts before the DVR delay is computed, because initDvrDelay needs the
                // player's duration.
                player.startPlayback();

                initDvrDelay();

                // BASIC channels resolve their program from the player's own timeline, which is
                // only available now, so program info is refreshed here rather than in playNew.
                if (channel.getLiveMode() == LiveMode.BASIC) {
                    initPlayingProgram();
                    videoPlayer.updateUiInfo(
                            getChannel(),
                            getProgram(),
                            getProgramSecond()
                    );
                    scheduleMetadataUpdate();
                }

                videoPlayer.initUiAfterPrepared(getChannel());
                // The encoder is built before startFromProgress is reset, so it still carries any
                // start offset that recoverPlaybackPosition needs.
                SelsatiaBaseEncoder encoder = prepareEncoder();

                // Cleared so that later prepareEncoder calls, such as the one in preparePlayer on
                // a re-prepare, build encoders that start at the default position.
                startFromProgress = Long.MAX_VALUE;
                if (PlayerWrap.this.isPlaybackProgressSaved()) {
                    recoverPlaybackPositionAndClearSaved(encoder);
                    isRestoringPlaybackPosition = false;
                }
                // Needs the player position that only becomes valid once the player is ready and
                // any saved position has been restored.
                checkBasicChannelCurrentTimeOffset();

                // An existing manager is kept when the player becomes ready again, for example
                // after a re-prepare.
                if (controlsManager == null) {
                    initControlsManager(encoder);
                }

                if (controlsManager != null) {
                    controlsManager.onReadyToPlay();
                }
                videoPlayer.onPlayerPrepared();
            }

            @Override
            public void onSubtitleListChanged(List<SubtitleTrack> subtitles) {
                videoPlayer.onSubtitleTracksListChanged(subtitles);
            }

            @Override
            public void onAudioListChanged(List<AudioTrack> audios) {
                videoPlayer.onAudioTracksListChanged(audios);
            }

            @Override
            public void onCuesReceived(List<Cue> cues) {
                videoPlayer.setSubtitles(cues);
            }
        };
    }

    /**
     * Stores how far behind the system clock the BASIC playback runs, so play() can resume the
     * same distance behind real time. Example: system time 12:00:30 while the played frame is at
     * 12:00:00 gives 30,000 ms.
     */
    private void checkBasicChannelCurrentTimeOffset() {
        if (channel != null && channel.getLiveMode() == LiveMode.BASIC) {
            basicChannelCurrentTimeOffset = System.currentTimeMillis() - getPlayerCurrentTime();
        }
    }

    private void restoreSavedPlayer(final VideoPlayerManager savedPlayer, final SelsatiaBaseEncoder encoder) {
        // Sets up a player that is already prepared and reused from PlayerHolder, doing here what
        // onReadyToPlay does for a newly prepared player.
        this.player = savedPlayer;
        this.player.setVideoPlayerEventListener(createVideoPlayerEventListener());
        player.setPlaybackErrorListener(playerErrorListener);

        // Any manager from the previous stream is destroyed before a new one is built for this
        // encoder.
        releaseControlsManager();
        initControlsManager(encoder);

        if (controlsManager != null) {
            controlsManager.onReadyToPlay();
        }

        if (videoPlayer.isSurfaceValid()) {
            Log.d(TAG, "#createMediaPlayer(): setSurface called");
            player.setSurface(videoPlayer.getSurface());
        }

        initDvrDelay();

        videoPlayer.initUiAfterPrepared(getChannel());

        // Reset after the encoder was built, in the same way as in onReadyToPlay.
        startFromProgress = Long.MAX_VALUE;

        if (isPlaybackProgressSaved()) {
            recoverPlaybackPositionAndClearSaved(encoder);
        } else {
            // Without saved progress, playback resumes on the reused player; catchup is then sent
            // back to the beginning, fraction 0, of the program.
            play();

            if (standalonePlayerProgramProgress == null) {
                Log.d(TAG, "createMediaPlayer(): set live playback position(or start point for VOD/Catchup)");
                if (encoder instanceof SelsatiaCatchupEncoder) {
                    setProgress(0);
                }
            }
        }

        videoPlayer.showLoading(false);
    }

    /**
     * NEW_NOT_PREPARED tells playNew it must call play() so the new player gets prepared;
     * OLD_READY means restoreSavedPlayer has already set the player up and started it.
     */
    enum PlayerCreationType {
        NEW_NOT_PREPARED,
        OLD_READY
    }

    /**
     * The held player is reused only when an encoder exists and is not live TV, its URL equals the
     * player's current URI, its offline flag matches, and the player is already prepared.
     * Otherwise the held player is destroyed and a new one is created and stored in PlayerHolder.
     */
    private synchronized PlayerCreationType createMediaPlayer() {
        final SelsatiaBaseEncoder encoder = prepareEncoder();

        VideoPlayerManager savedPlayer = PlayerHolder.getPlayer(); // get saved player
        if (savedPlayer != null) {
            Uri playerUri = savedPlayer.getCurrentUri();
            if (encoder == null || encoder instanceof SelsatiaLiveTvEncoder ||
                    !Uri.parse(encoder.getVideoUrl()).equals(playerUri) ||
                    encoder.isOffline() != savedPlayer.isOffline() ||
                    !savedPlayer.canPlayWithoutPrepare()
            ) {
                Log.d(TAG, "#createMediaPlayer(): stopping old player");
                PlayerHolder.destroyPlayer();
                savedPlayer = null;
            } else {// player for the same program
                Log.d(TAG, "#createMediaPlayer(): continue using old player");
            }
        }

        if (savedPlayer != null) {
            restoreSavedPlayer(savedPlayer, encoder);
            Log.d(TAG, "#createMediaPlayer(): OLD_READY");
            return PlayerCreationType.OLD_READY;
        } else {
            Log.d(TAG, "#createMediaPlayer(): new player instance creation(NEW_NOT_PREPARED)");

            Context context = videoPlayer.getContext();

            // The license server URL comes from DataManager and is given to the new player here,
            // together with this wrapper's event and error listeners.
            this.player = PlayerFactory.getPlayerInstance(context, createVideoPlayerEventListener(), playerErrorListener,
                    DataManager.getInstance(context).getLicenseServerUrl());

            PlayerHolder.setPlayer(this.player);
            return PlayerCreationType.NEW_NOT_PREPARED;
        }
    }

    // WRAPPER METHODS:

    @Override
    public List<SubtitleTrack> getSubtitleTracks() {
        if (player == null) {
            Log.e(TAG, "getSubtitleTracks() failed: player is null");
            // Returns an empty list without a player, so callers can iterate safely.
            return Collections.emptyList();
        }
        return player.getSubtitleTrackList();
    }

    @Override
    public SubtitleTrack getSelectedSubtitleTrack() {
        if (player != null) {
            // Without a player the DISABLED_TRACK constant is returned, so callers need no null
            // check.
            return player.getSelectedSubtitleTrack();
        }
        return SubtitleTrack.DISABLED_TRACK;
    }

    @Override
    public void setSelectedSubtitleTrack(SubtitleTrack subtitleTrack) {
        if (player != null) {
            player.setSelectedSubtitleTrack(subtitleTrack);
        }
    }

    @Override
    public void disableSubtitles() {
        if (player != null) {
            // Disabling selects the DISABLED_TRACK constant rather than clearing the selection.
            player.setSelectedSubtitleTrack(SubtitleTrack.DISABLED_TRACK);
        }
    }

    // AUDIO TRACK SELECTION
    @Override
    public List<AudioTrack> getAudioTracks() {
        if (player == null) {
            Log.e(TAG, "getAudioTracks() failed: player is null");
            return Collections.emptyList();
        }
        return player.getAudioTrackList();
    }

    @Override
    public AudioTrack getSelectedAudioTrack() {
        // Without a player the audio DISABLED_TRACK constant is returned, as the subtitle getter
        // does.
        if (player != null) {
            return player.getSelectedAudioTrack();
        }
        return AudioTrack.DISABLED_TRACK;
    }

    @Override
    public void setSelectedAudioTrack(AudioTrack audioTrack) {
        if (player != null) {
            player.setSelectedAudioTrack(audioTrack);
        }
    }

    @Override
    public void disableAudioTracks() {
        if (player != null) {
            player.setSelectedAudioTrack(AudioTrack.DISABLED_TRACK);
        }
    }

    private boolean isPlaybackProgressSaved() {
        // Saved progress counts only when it belongs to the channel now held, compared by channel
        // id.
        boolean isPlaybackProgressSaved =
                standalonePlayerProgramProgress != null &&
                        getChannel() != null &&
                        getChannel().getId().equals(standalonePlayerProgramProgress.getChannelId());
        return isPlaybackProgressSaved;
    }

    private void recoverPlaybackPositionAndClearSaved(SelsatiaBaseEncoder encoder) {
        // Requires standalonePlayerProgramProgress to be non-null, which callers check through
        // isPlaybackProgressSaved; the saved paused or playing state is restored after seeking,
        // and the saved progress is then dropped so it is applied only once.
        Log.d(TAG, "#recoverPlaybackPositionAndClearSaved(): called");
        recoverPlaybackPosition(encoder);

        if (standalonePlayerProgramProgress.isPaused()) {
            videoPlayer.pause();
            videoPlayer.setImageResourcePaused();
        } else {
            play();
        }

        standalonePlayerProgramProgress = null;
    }

    private void recoverPlaybackPosition(SelsatiaBaseEncoder encoder) {
        // Increasing and catchup encoders seek from the start of the stream, while the constant
        // DVR encoder seeks relative to the live edge. Example: a constant offset of -300,000 with
        // a duration of 3,600,000 seeks to 3,300,000. An encoder with no specified progress causes
        // no seek.
        boolean encoderSetup = true;
        if (encoder instanceof SelsatiaIncreasingDvrEncoder
                && ((SelsatiaIncreasingDvrEncoder) encoder).isProgressSpecified()) {
            setPositionFromStart(((SelsatiaIncreasingDvrEncoder) encoder).getStartPlayFromProgress());
        } else if (encoder instanceof SelsatiaCatchupEncoder
                && ((SelsatiaCatchupEncoder) encoder).isProgressSpecified()) {
            setPositionFromStart(((SelsatiaCatchupEncoder) encoder).getStartPlayFromProgress());
        } else if (encoder instanceof SelsatiaConstantDvrEncoder
                && ((SelsatiaConstantDvrEncoder) encoder).isProgressSpecified()) {
            setPositionMillsFromLive(((SelsatiaConstantDvrEncoder) encoder).getStartPlayFromProgress());
        } else {
            encoderSetup = false;
        }

        if (encoderSetup) {
            Log.w(TAG, "#recoverPlaybackPosition(): called, playerEncoder = " + encoder);
        }
    }

    // CONTROLS:
    void initControlsManager() {
        // Builds a manager for the encoder the current state produces; a null encoder leaves the
        // current manager as it is.
        initControlsManager(prepareEncoder());
    }

    public ControlsManager getControlsManager() {
        return controlsManager;
    }

    private void initControlsManager(SelsatiaBaseEncoder encoder) {
        Log.d(TAG, "#initControlsManager() called");
        // When there is no encoder the existing controlsManager is left unchanged rather than
        // cleared.
        if (encoder == null) {
            Log.e(TAG, "initControlsManager(..) failed: playerEncoder is null");
            return;
        }

        controlsManager = getControlsManager(encoder);

        VideoPlayerView videoView = videoPlayer.getView();
        if (controlsManager != null && videoView != null) {
            // The fullscreen seek bar and time view are attached only when the view exists, so a
            // manager can exist without attached widgets.
            controlsManager
                    .addSeekBar(videoView.getProgressFullscreen())
                    .addTimeTextView(videoView.getPlayerTimeFull());
        }
    }

    void releaseControlsManager() {
        Log.d(TAG, "#releaseControlsManager() called");
        // Destroying and clearing the manager lets initControlsManager and onReadyToPlay tell that
        // a new one is needed.
        if (controlsManager != null) {
            controlsManager.destroy();
            controlsManager = null;
        }
    }

    private BaseControlsManager getControlsManager(SelsatiaBaseEncoder encoder) {
        // Maps each encoder class to its controls manager; initControlsManager filters out null
        // first, and any other encoder type throws IllegalArgumentException.
        if (encoder instanceof SelsatiaConstantDvrEncoder) {
            Log.d(TAG, "getControlsManager(): new ControlsManagerConstantDvr(..)");
            return new ControlsManagerConstantDvr(PlayerWrap.this, videoPlayer.getContext());
        } else if (encoder instanceof SelsatiaIncreasingDvrEncoder) {
            Log.d(TAG, "getControlsManager(): new ControlsManagerIncreasingDvr(..)");
            return new ControlsManagerIncreasingDvr(PlayerWrap.this, videoPlayer.getContext(), (SelsatiaIncreasingDvrEncoder) encoder);
        } else if (encoder instanceof SelsatiaCatchupEncoder) {
            Log.d(TAG, "getControlsManager(): new ControlsManagerCatchup(..)");
            return new ControlsManagerCatchup(PlayerWrap.this, videoPlayer.getContext());
        } else if (encoder instanceof SelsatiaLiveTvEncoder) {
            Log.d(TAG, "getControlsManager(): return new ControlsManagerLiveTv(..)");
            return new ControlsManagerLiveTv(PlayerWrap.this, videoPlayer.getContext(), (SelsatiaLiveTvEncoder) encoder);
        } else {
            throw new IllegalArgumentException("#getControlsManager(..) failed: Wrong type of Encoder");
        }
    }

    public void onEpgEventComplete() {
        // Lets the EPG signal a program end and uses the same handling as the player's completion
        // callback.
        onProgramFinished();
    }

    private void onProgramFinished() {
        // Catchup pauses and stays on its program; STARTOVER CONSTANT seeks to fraction 0 and
        // plays on in the same stream; INCREASING and BASIC stop the view, report the finished
        // program id and then fall through to playNextProgram, as does any mode these branches do
        // not handle.
        Log.d(TAG, "#onProgramFinished()");
        if (channel != null) {
            if (channel.getLiveMode() == LiveMode.CATCHUP) {
                videoPlayer.pause();
                videoPlayer.setImageResourcePaused();
                return;
            }

            if (channel.getLiveMode() == LiveMode.STARTOVER) {
                switch (channel.getStartoverBehavior()) {
                    case INCREASING:
                        videoPlayer.showLoading(true);
                        if (programs.first != null) {
                            videoPlayer.sendPlayerComplete(programs.first.getId());
                        }
                        videoPlayer.stopView();
                        break;
                    case CONSTANT:
                        // For CONSTANT DVR, fraction 0 is raised to the 30,000 ms minimum in
                        // setProgress, so playback restarts 30 seconds into the window.
                        setProgress(0);

                        play();
                        return;
                }
            } else if (channel.getLiveMode() == LiveMode.BASIC) {
                videoPlayer.showLoading(true);
                if (programs.first != null) {
                    videoPlayer.sendPlayerComplete(programs.first.getId());
                }
                videoPlayer.stopView();
            }
        } else {
            Log.e(TAG, "onProgramFinished channel = null");
        }
        boolean successLive = playNextProgram();
        Log.d(TAG, "playNextProgram() returned " + successLive);
    }

    /**
     * Plays the next program, or falls back to the constant DVR live stream if there is none.
     *
     * @return {@code true} when the next program was found and is played.
     */
    private boolean playNextProgram() {
        // BASIC finds the pair from the current progress time, other modes from the start of the
        // already known next program, and without one the pair becomes empty. playLive then clears
        // programs and resolves them again, so the pair found here only decides whether a next
        // program exists and whether a channel refresh is requested.
        if (channel != null) {
            if(channel.getLiveMode() == LiveMode.BASIC) {
                Log.d(TAG, "progressTime: " + getProgressTime());
                programs = channel.getNearbyPrograms(getProgressTime());
            } else if (programs != null && programs.second != null) {
                programs = channel.getNearbyPrograms(programs.second.getStart().getTime());
            } else {
                programs = new Pair<>(null, null);
            }

            checkForChannelUpdate();
            if ((programs.first != null)) {
                playLive(channel);
                return true;
            }
        }

        // With no next program, the channel is switched to the sliding window and the user is told
        // that the content is not available before live playback starts again.
        if (channel != null) {
            channel.setStartoverBehavior(StartoverBehavior.CONSTANT);
        }
        showDialogBehaviorChanged();
        playLive(channel);
        return false;
    }

    /**
     * Needs a channel and a player. It skips when the player is buffering, attaches the surface,
     * works out the DRM content id and type, and either hands off to the redirect path or prepares
     * the stream directly, the offline path using the stored keyset id.
     */
    private void preparePlayer() {
        if (channel == null) {
            Log.e(TAG, "Try to #preparePlayer() when channel is null");
            return;
        }

        if (isPlayerNull()) {
            Log.e(TAG, "Try to #preparePlayer() when player is null");
            return;
        }

        // PREPARING PARAMETERS:
        SelsatiaBaseEncoder encoder = prepareEncoder();
        if (encoder != null) {
            if (!isBuffering()) {
                videoPlayer.refreshSurfaceIfNeed();
                if (videoPlayer.isSurfaceValid()) {
                    player.setSurface(videoPlayer.getSurface());
                }
                Uri uri = Uri.parse(encoder.getVideoUrl());

                // programs.first is read only when the channel is the VOD channel, because
                // getDrmContentId uses the program only in that case.
                String contentId = getDrmContentId(channel, programs.first);

                String contentType = getDrmContentType(channel); // LIVE|VOD
                if(!makeRedirectBeforePrepare(encoder.getVideoUrl(), contentId, contentType)) {
                    if (encoder.isOffline()) {
                        // The offline license is looked up by the same content id used for DRM;
                        // when there is no license a null keyset id is passed.
                        OfflineLicense license = DbD2gHelper.getInstance(App.getContext()).getOfflineLicense(contentId);
                        byte[] keysetId = license != null ? license.getOfflineKeySetId() : null;
                        player.prepareStreamAsync(uri, contentId, contentType,
                                App.getInstance().getD2gFactory().getDashMediaSource(contentId, uri), keysetId, encoder.isOffline());
                    } else {
                        player.prepareStreamAsync(uri, contentId, contentType, null, null, false);
                    }
                }
            } else {
                Log.e(TAG, "#preparePlayer() failed: player is already preparing");
            }
        } else {
            Log.e(TAG, "#preparePlayer() failed: prepared encoder is null");
        }
    }

    private boolean makeRedirectBeforePrepare(String uri, String contentId, String contentType) {
        // For channels whose CDN name matches the one written here, ignoring case, the URL is
        // resolved in the background and preparation happens in the callback; returning true tells
        // preparePlayer to skip its direct prepare call.
        if (channel != null && channel.getCdn().equalsIgnoreCase("Zenmetor")) {
            final String initialUrl = uri;
            Log.d(TAG, "URL before redirection: " + uri);
            new Redirection(videoPlayer.getContext(), uri, new RedirectionCallback() {
                @Override
                public void called(String url) {
                    // A failed lookup gives null, and the initial URL is then used as the target.
                    Uri uri = Uri.parse((url == null) ? initialUrl : url);
                    // The wrapper may have been destroyed while the request ran, so the player is
                    // checked again before preparing.
                    if(player != null) {
                        player.prepareStreamAsync(Uri.parse(initialUrl), uri, contentId, contentType);
                    }
                }
            }).execute();
            return true;
        }
        return false;
    }

    interface RedirectionCallback {
        void called(String url);
    }

    /**
     * AsyncTask that sends one request to find the URL the stream finally resolves to, then hands
     * the result to the callback.
     */
    private static class Redirection extends AsyncTask<Void, Void, String> {
        private static final String TAG = Redirection.class.getSimpleName();

        private String url;
        OkHttpClient okHttpClient;
        RedirectionCallback callback;

        public Redirection(Context context, String url, RedirectionCallback callback) {
            this.url = url;
            okHttpClient = ServiceConstants.getOkHttpClient(context);
            this.callback = callback;
        }


        @Override
        protected String doInBackground(Void... params) {
            try {
                Request request = new Request.Builder().url(url).build();
                Call call = okHttpClient.newCall(request);
                Response response = call.execute();

                // The URL of the request that produced the final response; it differs from the
                // initial URL only when the client followed redirects.
                URL finalURL = response.request().url();
                // Only the URL is needed, so the body is closed at once, which frees the
                // connection.
                response.body().close();
                Log.d(TAG, "Redirected URL: " + finalURL.toString());
                return finalURL.toString();
            } catch (IOException e) {
                Log.e(TAG, "Can't get redirected URL, will use initial one!");
                // Null tells the callback to fall back to the initial URL.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // AsyncTask runs onPostExecute on the main thread, so the callback touches the player
            // on the UI thread.
            callback.called(s);
        }
    }


    private String getDrmContentType(Channel channel) {
        // The VOD channel id marks VOD content; every other channel is treated as LIVE for DRM.
        if (channel.getId().equals("VOD_CHANNEL_ID")) {
            return "VOD";
        } else {
            return "LIVE";
        }
    }

    private String getDrmContentId(Channel channel, Program program) {
        // VOD licenses are per program and others per channel; the offline license store uses this
        // same id as its key.
        if (channel.getId().equals("VOD_CHANNEL_ID")) {
            return (program.getId());
        } else {
            return (channel.getId());
        }
    }

    private SelsatiaBaseEncoder prepareEncoder() {
        // Returns null when no encoder can be described, and callers treat null as a failed
        // prepare or reuse.
        if (channel == null) {
            Log.e(TAG, "Try to #prepareEncoder() when channel is null");
            return null;
        }
        Log.d(TAG, "CDN: " + channel.getCdn());

        SelsatiaBaseEncoder params = null;
        // INCREASING without a start offset plays the channel's DASH URL, the same URL
        // isStartoverInLive compares against; with an offset it plays the program's own stream.
        // CONSTANT plays the channel stream, with an offset when one is set.
        if (channel.getLiveMode() == LiveMode.STARTOVER) {
            switch (channel.getStartoverBehavior()) {
                case INCREASING:
                    if (programs == null || programs.first == null) {
                        Log.e(TAG, "Try to #prepareEncoder() when programs is null #1");

                        // try to recover
                        initPlayingProgram();
                        // A missing program also triggers a channel data refresh request before
                        // giving up.
                        checkForChannelUpdate();

                        if (programs == null) {
                            Log.e(TAG, "Try to #prepareEncoder() when programs is null #2");
                            return null;
                        } else if (programs.first == null) {
                            Log.e(TAG, "Try to #prepareEncoder() when programs.first is null");
                            return null;
                        }
                    }
                    if (startFromProgress == Long.MAX_VALUE) {
                        params = new SelsatiaIncreasingDvrEncoder(channel.getDashUrl(), programs.first.getStart(), programs.first.getStop());
                    } else {
                        params = new SelsatiaIncreasingDvrEncoder(PlayerFactory.getStreamUrl(programs.first),
                                programs.first.getStart(), programs.first.getStop(), startFromProgress);
                    }
                    break;
                case CONSTANT:
                    if (startFromProgress != Long.MAX_VALUE) {
                        params = new SelsatiaConstantDvrEncoder(PlayerFactory.getStreamUrl(channel), startFromProgress);
                    } else {
                        params = new SelsatiaConstantDvrEncoder(PlayerFactory.getStreamUrl(channel));
                    }
                    break;
            }
        } else if (channel.getLiveMode() == LiveMode.CATCHUP) {
            // Catchup cannot work without its program, because the stream URL comes from that
            // program.
            if (programs == null || programs.first == null) {
                Log.e(TAG, "Try to #prepareEncoder() when programs.first is null");
                return null;
            }

            if (startFromProgress != Long.MAX_VALUE) {
                params = new SelsatiaCatchupEncoder(PlayerFactory.getStreamUrl(programs.first),
                        channel.isOffline(),
                        startFromProgress);
            } else {
                params = new SelsatiaCatchupEncoder(PlayerFactory.getStreamUrl(programs.first), channel.isOffline());
            }
        } else {
            // Live TV gets the program's start and stop times when a program is known, and only
            // the stream URL otherwise.
            if (programs != null && programs.first != null) {
                params = new SelsatiaLiveTvEncoder(PlayerFactory.getStreamUrl(channel),
                        programs.first.getStart(),
                        programs.first.getStop());
            } else {
                params = new SelsatiaLiveTvEncoder(PlayerFactory.getStreamUrl(channel));
            }
        }
        return params;
    }


    public boolean isStartoverInLive() {
        // True while an INCREASING startover plays the channel's live DASH URL rather than a
        // program stream, compared ignoring case.
        return channel != null &&
                channel.getLiveMode() == LiveMode.STARTOVER &&
                channel.getDashUrl() != null &&
                player.getCurrentUri() != null &&
                channel.getDashUrl().equalsIgnoreCase(player.getCurrentUri().toString());
    }

    public boolean isPaused() {
        // True whenever a player exists but is not playing, which also covers a player that is
        // idle or preparing.
        return player != null && !player.isPlaying();
    }

    public boolean isBuffering() {
        return player != null && player.isBuffering();
    }

    public boolean canPlayWithoutPrepare() {
        return player != null && player.canPlayWithoutPrepare();
    }

    public boolean isPlayerNull() {
        return player == null;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void pause() {
        if (player != null) {
            player.pausePlayback();
        } else {
            Log.e(TAG, "pause() failed: player is null");
        }
    }

    public void destroy() {
        // Detaches this wrapper from the player without destroying it; the instance stays in
        // PlayerHolder for a later createMediaPlayer call. stopDataUpdate must be called
        // separately to cancel the metadata runnable.
        if (player != null) {
            player.setVideoPlayerEventListener(null);
            player.setPlaybackErrorListener(null);
            player.clearSurface();
            releaseControlsManager();
            player = null;
        }
        currentDvrDelay = 0;
    }


    public void stopDataUpdate() {
        stopMetadataUpdate();
    }

    public void play() {
        // An unprepared player is prepared, and its onReadyToPlay later starts it. A prepared
        // player that is paused first gets a mode-specific position fix and then starts.
        Log.d(TAG, "#play");
        if (isPlayerNull()) {
            Log.e(TAG, "Try to #PlaySimple when player is null");
            return;
        }

        if (canPlayWithoutPrepare()) {
            if (!isPlaying()) {
                // Example: DVR 7,200,000 and pauseTime three hours back give a live delay of
                // -10,800,000, which exceeds the window. The dialog is shown and fraction 1 seeks
                // to 7,200,000, which setPositionFromStart lowers to 7,195,000.
                if (channel != null && channel.getStartoverBehavior() == StartoverBehavior.CONSTANT) {
                    long dvr = getPlayerDvr();
                    long liveDelay = pauseTime - TimeManager.getInstance().getNormalizedTime();
                    boolean isSeekExceededLeftLimit = PlayerWrap.this.isNeedSetLivePoint(dvr, liveDelay);
                    if (isSeekExceededLeftLimit) {
                        showDialogSeekExceeded();
                        setProgress(1);
                    }
                } else if (channel != null && channel.getLiveMode() == LiveMode.CATCHUP) {
                    // A catchup that is within 2,000 ms of its end starts over. Example: duration
                    // 3,600,000 and position 3,599,000 reach 3,598,000, so playback seeks to 0.
                    long dvr = Math.abs(getPlayerDvr());
                    long position = getPlayerPositionFromStart();
                    if (position >= dvr - 2000) {
                        videoPlayer.setImageResourcePlaying();
                        setProgress(0);
                    }
                } else if (channel != null && channel.getLiveMode() == LiveMode.BASIC) {
                    // Keeps BASIC playback the same distance behind real time as when it became
                    // ready. Example: offset 30,000, now 12:10:30 and window start 11:00:00 give a
                    // target of 12:10:00, position 4,200,000.
                    if (programs != null && programs.first != null) {
                        setPositionFromStart(System.currentTimeMillis() -
                                basicChannelCurrentTimeOffset -
                                getAbsoluteTimeAtMinPos());
                    }

                }

                player.startPlayback();
            }
        } else {
            // INFO Player is not prepared yet, prepare it first
            preparePlayer();
        }
    }

    private void setPositionFromCurrent(long timeMills) {
        // Relative seek by timeMills from the current position, which may be negative; BASIC
        // channels refuse it, and the target still goes through the clamping in
        // setPositionFromStart.
        if (channel == null || player == null) {
            Log.e(TAG, "setPositionFromCurrent(..) failed because channel = null || player == null");
        } else if (channel.getLiveMode() == LiveMode.BASIC) {
            Log.d(TAG, "setPositionFromCurrent(..) blocked: channel.getLiveMode() = LiveMode.BASIC");
        } else if (player.canPlayWithoutPrepare()) {
            setPositionFromStart(getPlayerPositionFromStart() + timeMills);
        } else {
            Log.e(TAG, "setPositionFromCurrent(..) failed because player can not perform Seek()");
        }
    }

    public void setProgress(double fraction) {
        // The fraction is taken over a different span per mode: BASIC uses the program duration on
        // the absolute timeline, catchup the player duration, INCREASING the program duration from
        // the stream start, and CONSTANT the DVR window with a 30,000 ms floor.
        if (channel == null || player == null || !player.canPlayWithoutPrepare()) {
            Log.e(TAG, "setProgress(..) failed because player can not perform Seek()");
            return;
        }

        if(channel.getLiveMode() == LiveMode.BASIC &&
                programs != null && programs.first != null) {

            double dur = programs.first.getDuration(false);
            long seekMillis = (long) (dur * fraction);

            // Example: program start 20:00, duration 3,600,000 and fraction 0.5 give 20:30; with
            // the window starting at 19:45 the player seeks to 2,700,000.
            setPositionFromStart(seekMillis + programs.first.getStart().getTime() - getAbsoluteTimeAtMinPos());

            return;
        }

        if (channel.getLiveMode() == LiveMode.CATCHUP) {
            double playerDvr = getPlayerDvr();
            setPositionFromStart((long) (playerDvr * fraction));
            return;
        }

        switch (channel.getStartoverBehavior()) {
            case INCREASING:
                if (programs != null && programs.first != null) {
                    double playerDvr = programs.first.getDuration(false);
                    setPositionFromStart((long) (playerDvr * fraction));
                }
                break;
            case CONSTANT:
                double playerDvr = getPlayerDvr();
                long seekTo = (long) (playerDvr * fraction);
                // Example: a fraction of 0 or 0.001 of a 7,200,000 window becomes 30,000.
                if (seekTo < 30000) {
                    seekTo = 30000;
                }
                setPositionFromStart(seekTo);
                break;
        }
    }

    /**
     * liveOffset is zero or negative, counted back from the live edge. Example: duration 3,600,000
     * and offset -60,000 seek to 3,540,000.
     */
    private void setPositionMillsFromLive(long liveOffset) {
        if (player != null && player.canPlayWithoutPrepare()) {
            player.seekToPositionMs(player.getDurationMs() + liveOffset);
        }
    }

    /**
     * Negative values are treated as "0".
     * @param progressTime in Mills
     */
    public void setPositionFromStart(long progressTime) {
        if (player == null) {
            Log.e(TAG, "setPositionFromStart(..) failed: player is null");
        } else if (!player.canPlayWithoutPrepare()) {
            Log.e(TAG, "setPositionFromStart(..) failed: player.canPlayWithoutPrepare() == false");
        } else {
            // Targets at or past the window length are pulled back to 5,000 ms before its end.
            // Example: a DVR of 3,600,000 and a request of 4,000,000 seek to 3,595,000.
            long seekPositionFromStart = progressTime < 0 ? 0 : progressTime;
            long playerDvr = Math.abs(getPlayerDvr());

            if (seekPositionFromStart >= playerDvr) {
                Log.d(TAG, String.format(Locale.US, "setPositionFromStart (seekPositionFromStart = %d), " +
                        "(playerDvr = %d)",seekPositionFromStart / 1000, playerDvr / 1000));
                seekPositionFromStart = playerDvr - 5000;
            }

            player.seekToPositionMs(seekPositionFromStart);
        }
    }

    /**
     * Compares magnitudes, so both the signed DVR value and a negative live offset work; true when
     * the offset reaches further back than the window.
     */
    private boolean isNeedSetLivePoint(final long playerDvr, final long liveOffset) {
        return Math.abs(playerDvr) < Math.abs(liveOffset);
    }

    private void updateStartoverBehavior(Channel channel) {
        // Changes the channel passed in, which callers give as their own copy; an INCREASING
        // channel with no programs, or with no program running now, becomes CONSTANT.
        if (channel != null && channel.getLiveMode() == LiveMode.STARTOVER) {
            if (channel.getStartoverBehavior() == StartoverBehavior.INCREASING) {
                if (channel.getPrograms().isEmpty() || channel.getCurrentProgram(System.currentTimeMillis()) == null) {
                    channel.setStartoverBehavior(StartoverBehavior.CONSTANT);
                    Log.d(TAG, "Changing behavior of the current channel to the CONSTANT DVR");
                }
            }
        }
    }

    private void showDialogSeekExceeded() {
        // The dialog is informational: its OK handler does nothing, and the caller decides what to
        // play.
        if (videoPlayer.getErrorListener() != null) {
            videoPlayer.getErrorListener().onPlayerError(Error.Codes.PLAYER_SEEK_EXCEEDED, new ErrorDialog.OnErrorDialogListener() {
                @Override
                public void onOkClick(Error.Codes errorCode) {
                }
            });
        } else {
            Log.e(TAG, "showDialogSeekExceeded() failed - errorHandler is null");
        }
    }

    private void showDialogBehaviorChanged() {
        // Same informational dialog pattern, using the content-not-available code.
        if (videoPlayer.getErrorListener() != null) {
            videoPlayer.getErrorListener().onPlayerError(Error.Codes.CONTENT_NOT_AVAILABLE, new ErrorDialog.OnErrorDialogListener() {
                @Override
                public void onOkClick(Error.Codes errorCode) {
                }
            });
        } else {
            Log.e(TAG, "showDialogBehaviorChanged() failed - errorHandler is null");
        }
    }

    /**
     * Restores saved progress. A catchup or BASIC channel whose program cannot be found falls
     * through to the startover switch, and every path that does not return ends in playLive.
     */
    public void play(Channel eventChannel, StandalonePlayerProgramProgress inStandalonePlayerProgramProgress) {
        Log.d(TAG, "play(channel, standalonePlayerProgramProgress)");
        // Set before any branch, so a maybeChangeChannel call that arrives during this restore
        // does not restart the player.
        isRestoringPlaybackPosition = true;

        this.channel = Channel.copy(eventChannel);
        if (channel != null && channel.getStartoverBehavior() == StartoverBehavior.INCREASING) {
            programs = channel.getProgramsPair(inStandalonePlayerProgramProgress.getProgramId(), true);
            if (programs == null || programs.first == null) {
                updateStartoverBehavior(channel);
            }
        }

        if (channel != null && inStandalonePlayerProgramProgress != null) {
            if (channel.getLiveMode() == LiveMode.CATCHUP) {
                programs = channel.getProgramsPair(inStandalonePlayerProgramProgress.getProgramId(), true);
                if (programs != null && programs.first != null) {
                    standalonePlayerProgramProgress = inStandalonePlayerProgramProgress;
                    startFromProgress = standalonePlayerProgramProgress.getProgramProgress();
                    playNew();
                    return;
                } else {
                    Log.e(TAG, "play(Channel, StandalonePlayerProgramProgress) failed");
                }
            }
            if (channel.getLiveMode() == LiveMode.BASIC) {
                programs = channel.getProgramsPair(inStandalonePlayerProgramProgress.getProgramId(), true);
                if (programs != null) {
                    standalonePlayerProgramProgress = inStandalonePlayerProgramProgress;
                    playNew();
                    return;
                } else {
                    Log.e(TAG, "play(Channel, StandalonePlayerProgramProgress) failed");
                }
            }
            switch (channel.getStartoverBehavior()) {
                case INCREASING:
                    programs = channel.getProgramsPair(inStandalonePlayerProgramProgress.getProgramId(), true);
                    if (programs != null && programs.first != null) {
                        standalonePlayerProgramProgress = inStandalonePlayerProgramProgress;
                        long currentProgramProgress = standalonePlayerProgramProgress.getProgramProgress();
                        // The offset is set only when the saved time falls within the program;
                        // otherwise MAX_VALUE makes prepareEncoder choose the live DASH URL.
                        startFromProgress = programs.first.isShowInTime(currentProgramProgress) ?
                                programs.first.getPastTime(currentProgramProgress, false) :
                                Long.MAX_VALUE;
                        playNew();
                        return;
                    } else {
                        Log.e(TAG, "play(Channel, StandalonePlayerProgramProgress) failed");
                    }
                    break;
                case CONSTANT:
                    standalonePlayerProgramProgress = inStandalonePlayerProgramProgress;
                    long syncTime = standalonePlayerProgramProgress.getProgramProgress();
                    long currentTime = TimeManager.getInstance().getNormalizedTime();
                    // Example: a saved DVR position of -60,000 taken at 12:00:00 and a current
                    // time of 12:05:00 give -360,000, six minutes behind live; pauseTime becomes
                    // now minus 360,000.
                    startFromProgress = standalonePlayerProgramProgress
                            .getPositionInDvr() + (syncTime - currentTime);
                    setPauseTime(TimeManager.getInstance().getNormalizedTime() + startFromProgress);

                    long playerDvr = PlayerWrap.this.standalonePlayerProgramProgress.getPlayerDvr();
                    // -9223372036854775807L means the DVR depth is unknown
                    boolean isNeedSetTime = playerDvr != -9223372036854775807L &&
                            PlayerWrap.this.isNeedSetLivePoint(playerDvr, startFromProgress);
                    // A point beyond the saved DVR depth shows the dialog and breaks out, so
                    // playback falls back to live.
                    if (isNeedSetTime) {
                        showDialogSeekExceeded();
                    } else {
                        initPlayingProgram();
                        playNew();
                        return;
                    }
                    break;
            }
        } else {
            Log.e(TAG, "play(Channel, StandalonePlayerProgramProgress) failed");
        }
        playLive(channel);
    }

    /**
     * Method to update the once initialised player instance.
     */
    public void updateChannel(Channel eventChannel) {
        // Restarts when the channel is unequal, there is no player, or the player is neither
        // buffering nor prepared; otherwise a changed live mode, or INCREASING becoming available
        // while CONSTANT plays, also forces a restart. Without a restart only program info and the
        // UI are refreshed.
        Log.d(TAG, "#updateChannel(..) called");

        if (eventChannel == null) {
            return;
        }

        boolean needToRestartPlayer = !eventChannel.equals(channel) || isPlayerNull() ||
                !(isBuffering() || canPlayWithoutPrepare());

        if (!needToRestartPlayer) {
            Channel cloneChannel = Channel.copy(eventChannel);
            updateStartoverBehavior(cloneChannel);
            if (channel != null) {
                if (!cloneChannel.getLiveMode().equals(channel.getLiveMode())) {
                    needToRestartPlayer = true;
                    showDialogBehaviorChanged();
                }
                // This check is separate from the live-mode check above, so either condition on
                // its own forces a restart.
                if (cloneChannel.getStartoverBehavior() == StartoverBehavior.INCREASING &&  //!important DONT CHANGE TO ELSE
                        channel.getStartoverBehavior() == StartoverBehavior.CONSTANT) {
                    needToRestartPlayer = true;
                }
            }
        }

        Log.d(TAG, "#updateChannel(), needToRestartPlayer = " + needToRestartPlayer);

        // The stored channel is replaced even when no restart happens, so later calls see the
        // newest EPG data.
        channel = Channel.copy(eventChannel);
        updateStartoverBehavior(channel); // always update behavior

        if (needToRestartPlayer) {
            playLive(channel);
        } else if (!isPlayerNull()) {
            initPlayingProgram();
            videoPlayer.updateUiInfo(
                    getChannel(),
                    getProgram(),
                    getProgramSecond()
            );

            scheduleMetadataUpdate();
        }
    }

    /**
     * Used when the user picks a channel: a restart goes through playLive, and otherwise the
     * current stream stays and the UI, metadata timer and controls are refreshed for the new
     * channel data.
     */
    public void maybeChangeChannel(Channel channel, boolean isBtnStartClicked) {
        Log.d(TAG, "#maybeChangeChannel(..) called");

        boolean needToRestartPlayer = isNeedRestartPlayer(channel, isBtnStartClicked);

        Log.d(TAG, "#maybeChangeChannel(), needToRestartPlayer = " + needToRestartPlayer);

        this.channel = Channel.copy(channel);
        updateStartoverBehavior(this.channel);

        if (needToRestartPlayer) {
            playLive(this.channel);
        } else {
            if (this.channel != null && this.channel.getLiveMode() == LiveMode.CATCHUP) {
                initCatchUpProgram();
            } else {
                initPlayingProgram();
            }
            videoPlayer.updateUiInfo(getChannel(), getProgram(), getProgramSecond());
            videoPlayer.initUiAfterPrepared(getChannel());
            scheduleMetadataUpdate();
            if (controlsManager != null) {
                controlsManager.onReadyToPlay();
            }
        }
    }

    public void maybeChangeChannel(Channel startedChannel) {
        maybeChangeChannel(startedChannel, false);
    }

    private boolean isNeedRestartPlayer(Channel channel, boolean isBtnStartClicked) {
        // Besides updateChannel's checks, this treats a restore in progress as alive, restarts
        // catchup when the program id or offline flag differs, and restarts when start is pressed
        // while the channel's live program is the one already playing.
        boolean needToRestartPlayer = !channel.equals(this.channel) || isPlayerNull() ||
                !(isBuffering() || canPlayWithoutPrepare() || isRestoringPlaybackPosition);

        boolean isNewStreamTypeRequired = channel.getLiveMode() == LiveMode.CATCHUP
                && this.channel != null
                && this.channel.getLiveMode() == LiveMode.CATCHUP;

        if (isNewStreamTypeRequired) {
            needToRestartPlayer |= !channel.getCatchupProgram().getId().equals(this.channel.getCatchupProgram().getId()) ||
                    channel.isOffline() != this.channel.isOffline();
        }

        if (isBtnStartClicked && channel.equals(this.channel) && channel.getCurrentProgram(System.currentTimeMillis()) != null &&
                programs.first != null) {
            boolean needRestart = channel.getCurrentProgram(System.currentTimeMillis()).getId().equals(programs.first.getId());
            needToRestartPlayer |= needRestart;
        }


        if (!needToRestartPlayer) {
            Channel cloneChannel = Channel.copy(channel);
            updateStartoverBehavior(cloneChannel);
            if (this.channel != null) {
                if (!cloneChannel.getLiveMode().equals(this.channel.getLiveMode())) {
                    // No dialog when leaving catchup, since moving from a past program back to
                    // live is expected.
                    if (this.channel.getLiveMode() != LiveMode.CATCHUP) {
                        showDialogBehaviorChanged();
                    }
                    needToRestartPlayer = true;
                }
                if (cloneChannel.getStartoverBehavior() == StartoverBehavior.INCREASING &&  //!important DONT CHANGE TO ELSE
                        this.channel.getStartoverBehavior() == StartoverBehavior.CONSTANT) {
                    showDialogBehaviorChanged();
                    needToRestartPlayer = true;
                }
            }
        }
        return needToRestartPlayer;
    }

    public void playLive(Channel eventChannel) {
        Log.d(TAG, "playLive(channel)");
        // Resets all per-playback state; setting pauseTime to now makes play() see a live delay of
        // zero.
        this.channel = Channel.copy(eventChannel);
        startFromProgress = Long.MAX_VALUE;
        standalonePlayerProgramProgress = null;
        programs = null;
        currentDvrDelay = 0;
        setPauseTime(TimeManager.getInstance().getNormalizedTime());

        if (channel != null && channel.getStartoverBehavior() != StartoverBehavior.INCREASING) {
            // Catchup takes the channel's catchup program with no next program; other modes
            // resolve the pair from the player's timeline, where the cleared programs and DVR
            // delay make INCREASING fall back to the current normalized time.
            if (channel.getLiveMode() == LiveMode.CATCHUP) {
                initCatchUpProgram();
            } else {
                initPlayingProgram();
                checkForChannelUpdate();
            }
        } else {
            initPlayingProgram();
            checkForChannelUpdate();
            // Demotes INCREASING to CONSTANT when no program was resolvable, before the encoder is
            // chosen.
            updateStartoverBehavior(channel);
        }

        if (channel != null) {
            playNew();
        } else {
            Log.e(TAG, "#playLive(..) failed: channel is null");
        }
    }

    private void playNew() {
        Log.d(TAG, "#playNew()");

        if (!isPlayerNull()) {
            // Tells the view a new stream begins only when a previous player exists.
            videoPlayer.onPlayNew();
        } else {
            Log.d(TAG, "#playNew() player is [null]");
        }

        videoPlayer.updateUiInfo(getChannel(),
                getProgram(),
                getProgramSecond());

        scheduleMetadataUpdate();
        PlayerCreationType creation = createMediaPlayer();
        // A reused player was already set up in restoreSavedPlayer; only a new one needs play(),
        // which prepares it.
        if (creation == PlayerCreationType.NEW_NOT_PREPARED) {
            play();
        }
    }

    public void skipForward() {
        // Only managers that implement DPadSeekable support stepping; for others these key actions
        // do nothing.
        if (controlsManager instanceof ControlsManager.DPadSeekable) {
            ((ControlsManager.DPadSeekable) controlsManager).rewindForward();
        }
    }

    public void skipBack() {
        if (controlsManager instanceof ControlsManager.DPadSeekable) {
            ((ControlsManager.DPadSeekable) controlsManager).rewindBack();
        }
    }

    public void resetFastRewind() {
        if (controlsManager instanceof ControlsManager.DPadSeekable) {
            ((ControlsManager.DPadSeekable) controlsManager).resetFastRewind();
        }
    }

    private void checkForChannelUpdate() {
        // A refresh is skipped only when both the current and the next program are known and
        // DataManager still holds unexpired channels.
        if (channel != null && programs != null && programs.first != null && programs.second != null
                && DataManager.getInstance(videoPlayer.getContext()).containUnexpiredChannels()) {
            return;
        }
        videoPlayer.requestChannelsUpdate(true);
        Log.d(TAG, "#checkForChannelUpdate: request for channels update");
    }

    private void initCatchUpProgram() {
        if (channel != null && channel.getPrograms() != null) {
            // The catchup pair holds only the catchup program, with null as the next program.
            programs = new Pair<>(channel.getCatchupProgram(), null);
        }
    }

    private void initPlayingProgram() {
        // The pair is looked up around getPlayerCurrentTime, so it depends on the player position
        // and the DVR delay at the moment of the call.
        if (channel != null) {
            long currentTime = getPlayerCurrentTime();
            programs = channel.getNearbyPrograms(currentTime);
        }
    }

    private void scheduleMetadataUpdate() {
        // Always cancels first, so at most one update is pending; updates are scheduled only for
        // STARTOVER with CONSTANT behavior.
        stopMetadataUpdate();

        if (channel == null) {
            Log.e(TAG, "#scheduleMetadataUpdate() failed: channels is null");
            return;
        }

        if (channel.getLiveMode() == LiveMode.STARTOVER && channel.getStartoverBehavior() == StartoverBehavior.CONSTANT) {
            if (programs != null && programs.first != null) { // check if current Program end in past return right update time
                // Example: stop 21:00:00 and now 20:59:50 give 11,000 ms, firing just after the
                // program ends.
                long updateDelay = programs.first.getStop().getTime() -  // current left time to send new epg request
                        TimeManager.getInstance().getNormalizedTime() + 1000; // + 1000ms to be sure that program stop has passed
                if (updateDelay > 0) { // 'current left time to send new epg request' can be negative
                    Log.d(TAG, "scheduleMetadataUpdate(), updateDelay#1 = " + updateDelay);
                    handler.postDelayed(uiMetadataUpdater, updateDelay); // means that program info should change now
                    return;
                }
            }

            // The current program has ended or is unknown, so the next program's start plus 1,000
            // ms is used; a delay that is not positive makes the Handler run the update as soon as
            // it can.
            Program nextProgram = channel.getNextProgram(getPlayerCurrentTime());
            if (nextProgram != null) {
                long updateDelay = nextProgram.getStart().getTime() -
                        TimeManager.getInstance().getNormalizedTime() + 1000;

                Log.d(TAG, "scheduleMetadataUpdate(), updateDelay#2 = " + updateDelay);
                handler.postDelayed(uiMetadataUpdater, updateDelay);
            } else {
                Log.d(TAG, "scheduleMetadataUpdate(), DEFAULT_METADATA_UPDATE_MILLS = " +
                        DEFAULT_METADATA_UPDATE_MILLS);
                handler.postDelayed(uiMetadataUpdater, DEFAULT_METADATA_UPDATE_MILLS);
            }
        }
    }

    private void stopMetadataUpdate() {
        Log.d(TAG, "stopMetadataUpdate");
        // Removes only the pending metadata runnable; other posts on the handler are left in
        // place.
        handler.removeCallbacks(uiMetadataUpdater);
    }

}
