/*
 * Hands playback of a channel or program back and forth between the local VideoPlayerView and a
 * Cast receiver, and drives the receiver through the current CastSession's RemoteMediaClient.
 * initCastListeners must run first: it stores the CastContext, adopts any existing session and
 * registers the media-status and custom-message callbacks. On connect, the channel, program, start
 * position and paused state are read from the local player, a MediaInfo with JSON custom data is
 * loaded on the receiver, and the local player is destroyed; on disconnect the local player is
 * restarted, at the saved position for catchup and increasing startover. Receiver status updates
 * drive the loading and play/pause UI, end the session on errors, restart a finished catchup event
 * and run a 15-second buffering watchdog. For increasing startover and basic channels, play first
 * resolves the playback date from the manifest in a background task and then loads.
 */
package com.selsatia.golive.cast;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.media.MediaRouter;

import com.selsatia.client.integrationlayer.api.AudioTrack;
import com.selsatia.golive.cast.controls.CastControllerCatchup;
import com.selsatia.golive.data.DataManager;
import com.selsatia.golive.data.Settings;
import com.selsatia.golive.model.BasToken;
import com.selsatia.golive.model.Channel;
import com.selsatia.golive.model.Error;
import com.selsatia.golive.model.LiveMode;
import com.selsatia.golive.model.Pair;
import com.selsatia.golive.model.Program;
import com.selsatia.golive.model.StandalonePlayerProgramProgress;
import com.selsatia.golive.model.StartoverBehavior;
import com.selsatia.golive.player.PlayerHolder;
import com.selsatia.golive.ui.player.VideoPlayerView;
import com.selsatia.golive.utils.Log;
import com.google.android.gms.cast.Cast;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.images.WebImage;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds at most one session and one media client at a time; both are replaced by onConnected,
 * onSessionResumed and initCastListeners. seek, getIdleReason, checkPaused and the track accessors
 * dereference mCastMediaClient directly, so they may only be called once a client has been
 * obtained.
 */
public class CastPlayerWrap {

    private static final String TAG = CastPlayerWrap.class.getName();

    /**
     * Key names of the JSON custom data object that getCustomData builds and that getMediaInfo
     * attaches to every loaded MediaInfo.
     */
    private static final String KEY_CUSTOM_DATA_DATE = "date";
    private static final String KEY_CUSTOM_DATA_SENDER_VERSION = "senderVersion";
    private static final String KEY_CUSTOM_DATA_REFRESH_TOKEN = "refreshToken";
    private static final String KEY_CUSTOM_DATA_USER_IDENTIFIER = "userIdentifier";
    private static final String KEY_CUSTOM_DATA_RECEIVER_NAME = "receiverName";
    private static final String KEY_CUSTOM_DATA_AUDIO_TRACK_INFO = "audioTrack";
    private static final String KEY_CUSTOM_DATA_STREAM_TYPE = "stream_type";
    private static final String KEY_CUSTOM_DATA_LICENSE_URL = "licenseUrl";
    private static final String KEY_CUSTOM_DATA_BAS_URL = "basUrl";
    private static final String KEY_CUSTOM_DATA_CDN_TYPE = "cdn";
    private static final String KEY_CUSTOM_DATA_DRM_CONTENT_ID = "drmContentId";
    private static final String KEY_CUSTOM_DATA_DRM_CONTENT_TYPE = "drmContentType";
    /**
     * Fallback sent in place of the license URL or refresh token when none is stored, so the
     * custom data always carries both keys.
     */
    private static final String DEFAULT_CAST_KEY = "default";
    private static final String CUSTOM_DATA_STREAM_TYPE_LIVE = "live";
    private static final String DEFAULT_RECEIVER_NAME = "Chromecast";
    /**
     * The first argument is a version string and the second an integer code; getMediaInfo fills
     * both.
     */
    private static final String CUSTOM_DATA_SENDER_VERSION_FORMAT = "Widevine/%1$s(%2$d)";

    /**
     * Namespace used both to register the custom-message callback on the session and to filter
     * incoming messages in handleCastCustomMessage.
     */
    private final String CAST_CUSTOM_MESSAGE_CHANNEL = "urn:x-cast:com.google.cast.golive.CastPlayer";

    /**
     * Set by onConnected, onSessionResumed and initCastListeners, and cleared at the end of
     * onDisconnected.
     */
    private CastSession mCastSession;

    /**
     * Obtained from the current session in initRemoteMediaClient; it can stay null when there is
     * no session or the session has no media client.
     */
    private RemoteMediaClient mCastMediaClient;

    /**
     * Created once in the constructor and registered with whichever media client is current, so
     * the same listener instance also has to be unregistered.
     */
    private CastMediaClientListener castMediaClientListener;
    /**
     * Set by togglePlayback and checkPaused; onDisconnected reads it so the local player resumes
     * in the same paused state.
     */
    private boolean isPaused;
    private CastContext mCastContext;
    private Context context;
    private CastManagerInterface castManager;
    private VideoPlayerView videoPlayerView;
    /**
     * Last playback position reported through setProgressTime; -1 means unset and is restored on
     * disconnect. It gives the restore point for the local player and the end-of-stream check in
     * togglePlayback.
     */
    private long progressTime = -1;
    /**
     * Wall-clock time minus playback position, updated by setProgressTime while the receiver plays
     * and by PlayCastTaskIncreasing before loading.
     */
    private long realTimeOffset;
    /**
     * Copy of the autoplay flag of the last load; on the first PLAYING status after LOADING,
     * play() is issued again only when this is true.
     */
    private boolean isAutoPlay = true;

    /**
     * Becomes true on a LOADING status and is cleared on the next PLAYING status, so the extra
     * play() call happens once per load.
     */
    boolean isPlayerLoading = false;

    /**
     * May be null; in that case device-limit messages from the receiver are parsed but not
     * reported.
     */
    private CastDeviceLimitListener castDeviceLimitListener;

    /**
     * Written by PlayCastTaskIncreasing on its worker thread and read from other threads, hence
     * volatile; the reference is replaced as a whole, never mutated. Both values stay -1 until the
     * first successful resolution.
     */
    private volatile Pair<Long, Long> increasingPlaybackDateMills = new Pair<>(-1L, -1L);

    /**
     * True while the receiver reports PLAYING, false after PAUSED or BUFFERING; drmSeek only acts
     * while it is false.
     */
    private AtomicBoolean isPlayingForSeek = new AtomicBoolean(true);

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * this object, which must therefore have one.
     */
    private Handler stateHandler = new Handler();

    /**
     * Stream duration captured after a successful catchup load; checkIsCatchupEventEnded uses it
     * to restart near the end and then zeroes it.
     */
    private long catchupDuration = 0;

    /**
     * Watchdog posted 15 seconds after a BUFFERING status and cancelled by PLAYING, by a new
     * BUFFERING status and by onDisconnected. If the receiver has still not reached PLAYING, it
     * seeks 100 ms forward to nudge playback.
     */
    private Runnable drmSeek = new Runnable() {
        @Override
        public void run() {
            if (!isPlayingForSeek.get()) {
                Log.e(TAG, "playerIdleStateSeeking");
                playerIdleStateSeeking();
            }
        }

        private void playerIdleStateSeeking() {
            long position = getCurrentMediaPosition();
            Log.d(TAG, "current position = " + position);
            // Skips the nudge at position 0 and when there is no client (-1); for example position
            // 60000 leads to seek(60100).
            if (position > 0) {
                seek(position + 100L);
            }
        }
    };

    /**
     * Receives the error code when the receiver's custom message reports that the device limit was
     * exceeded.
     */
    public interface CastDeviceLimitListener {
        void onError(Error.Codes code);
    }

    /**
     * Touches no Cast objects; the session and client only appear after initCastListeners or a
     * session callback.
     */
    public CastPlayerWrap(Context context, CastManagerInterface castManager) {
        this.context = context;
        this.castManager = castManager;
        castMediaClientListener = new CastMediaClientListener(this);
    }

    CastContext getCastContext() {
        return mCastContext;
    }

    /**
     * Get dash url for the channel or, depending on the mode, for the program
     *
     * @return dash url
     */
    @Nullable
    public static String getUrl(@Nullable Channel channel, @Nullable Program program, boolean isStartoverInLive) {

        // A null result makes getMediaInfo return null, so runCast loads nothing.
        if (channel == null) {
            Log.e(TAG, "#getUrl() failed: channel is null");
            return null;
        }

        // A null live mode falls through to the channel URL.
        LiveMode liveMode = channel.getLiveMode();

        if (liveMode != null) {
            // CATCHUP uses the program's own stream only when a program is given; without one it
            // falls back to the channel URL.
            if (liveMode == LiveMode.CATCHUP && program != null) {
                Log.d(TAG, "URL program CATCHUP = " + program.getDashUrl());
                return program.getDashUrl();
            }

            // STARTOVER uses the program URL only for INCREASING behaviour and only when not at
            // the live point; for example STARTOVER INCREASING with isStartoverInLive true returns
            // the channel URL.
            if (liveMode == LiveMode.STARTOVER
                    && !isStartoverInLive) {
                if (channel.getStartoverBehavior() == StartoverBehavior.INCREASING && program != null) {
                    Log.d(TAG, "URL program INCREASING = " + program.getDashUrl());
                    return program.getDashUrl();
                }
            }
        }

        Log.d(TAG, "URL channel = " + channel.getDashUrl());

        return channel.getDashUrl();
    }

    /**
     * Switches a STARTOVER INCREASING channel to CONSTANT behavior
     * when it has no programs or no current program
     */
    @Nullable
    public static Channel updateStartoverBehavior(@Nullable Channel currentChannel) {
        // Mutates the given channel in place and returns the same reference; null comes back as
        // null.
        if (currentChannel != null) {
            if (LiveMode.STARTOVER == currentChannel.getLiveMode()) {
                if (StartoverBehavior.INCREASING == currentChannel.getStartoverBehavior()) {

                    // Demoting to CONSTANT makes getUrl pick the channel URL and makes
                    // startPlayingCastTask load directly, without resolving an increasing playback
                    // date.
                    if (currentChannel.getPrograms().isEmpty() ||
                            currentChannel.getCurrentProgram(System.currentTimeMillis()) == null) {

                        currentChannel.setStartoverBehavior(StartoverBehavior.CONSTANT);
                        Log.d(TAG, "Changing behavior of the current channel to the CONSTANT DVR");
                    }
                }
            }
        }
        return currentChannel;
    }

    /**
     * Null when no media client is bound, which makes onMediaClientStatusUpdated return early.
     */
    private MediaStatus getMediaStatus() {
        return mCastMediaClient == null ? null : mCastMediaClient.getMediaStatus();
    }

    /**
     * The client callback and the message callback are registered before play(), so the load
     * result and status updates of this session reach this object.
     */
    void onConnected(CastSession castSession) {
        mCastSession = castSession;
        initRemoteMediaClient();
        registerCustomMessagesCallback();

        // Without a view the session stays connected, but nothing is loaded on the receiver.
        if (videoPlayerView == null) {
            Log.e(TAG, "#onConnected failed: videoPlayerView is null");
            return;
        }

        Channel channel = videoPlayerView.getChannelFromExo();
        if (channel != null) {

            LiveMode liveMode = channel.getLiveMode();

            Log.d(TAG, "onApplicationConnected: Live mode = " + liveMode.name());

            castManager.setChannel(channel);
            Program programFromExo = videoPlayerView.getProgramFromExo();
            castManager.setProgram(programFromExo);
            // The start point has to be read before destroyPlayer below, because it comes from the
            // local player.
            long startProgress = getStartProgress(channel, videoPlayerView);
            Log.d(TAG, "#onApplicationConnected start point = " + startProgress);

            // The local player's paused state and live-point flag are carried over to the
            // receiver.
            play(channel, programFromExo, startProgress, videoPlayerView.isPaused(), videoPlayerView.isStartoverInLiveFromExo());

            // The local player is released only after the Cast load has been issued, so only one
            // of the two players plays afterwards.
            videoPlayerView.destroyPlayer();
            PlayerHolder.destroyPlayer();

            videoPlayerView.showCastScreen(true);
            videoPlayerView.maybeShowFullscreenControls(false);

        } else {
            Log.e(TAG, "channel is null");
            // A session without a channel to play is ended right away.
            disconnect();
        }
    }

    /**
     * A resumed session rebinds the client and callbacks but loads no media; the receiver keeps
     * whatever it was playing.
     */
    void onSessionResumed(CastSession castSession) {
        mCastSession = castSession;
        initRemoteMediaClient();
        registerCustomMessagesCallback();
    }

    /**
     * Get start point for the Cast player based on current mode and the local player
     *
     * @return start point
     */
    private long getStartProgress(@Nullable Channel channel, @NonNull VideoPlayerView videoPlayerView) {
        // BASIC and STARTOVER CONSTANT start at the current wall-clock time, STARTOVER NONE at 0,
        // and STARTOVER INCREASING and CATCHUP at the local player's progress time; a null channel
        // gives 0. For BASIC, runCast later replaces the value with -1 anyway.
        long startPointMills = 0;
        if (channel != null) {
            switch (channel.getLiveMode()) {
                case BASIC:
                    startPointMills = System.currentTimeMillis();
                    break;
                case STARTOVER:
                    switch (channel.getStartoverBehavior()) {
                        case NONE:
                            startPointMills = 0;
                            break;
                        case CONSTANT:
                            startPointMills = System.currentTimeMillis();
                            break;
                        case INCREASING:
                            startPointMills = videoPlayerView.getProgressTime();
                            break;
                        default:
                            Log.e(TAG, "#getStartProgress() failed: channel = null");
                            break;
                    }
                    break;
                case CATCHUP:
                    startPointMills = videoPlayerView.getProgressTime();
                    break;
                default:
                    Log.e(TAG, "#getStartProgress() failed: channel = null");
                    break;
            }
        } else {
            Log.e(TAG, "#getStartProgress() failed: channel = null");
        }
        return startPointMills;
    }

    /**
     * Remove player and update screen
     */
    public void onDisconnected(CastSession session) {
        // Cancelled first so the watchdog cannot seek on a client that is being released.
        stateHandler.removeCallbacks(drmSeek);
        Log.d(TAG, "onDisconnected called");

        // Controller state is dropped here; createNewControls builds a new one after the next
        // successful load.
        if (castManager.getCastController() != null) {
            castManager.getCastController().clearControls();
            castManager.setCastController(null);
        }

        if (videoPlayerView != null) {

            Channel channel = castManager.getChannel();

            // && binds tighter than ||, so this reads CATCHUP or (STARTOVER and INCREASING); only
            // these modes restore a position, all others resume live.
            if (channel != null &&
                    (channel.getLiveMode() == LiveMode.CATCHUP ||
                            channel.getLiveMode() == LiveMode.STARTOVER
                                    && channel.getStartoverBehavior() == StartoverBehavior.INCREASING)) {

                Log.d(TAG, "Trying Restoring position");

                Program program = castManager.getProgram();

                // Without a program there is no id for the progress record, so live playback is
                // used instead.
                if (program == null) {
                    Log.e(TAG, "Can't restore position, program = null. Play live");
                    videoPlayerView.playLive(channel);
                } else {
                    // Last position reported through setProgressTime; it is still -1 if nothing
                    // reported one during this session.
                    long position = progressTime;

                    Log.d(TAG, "Restoring position, position = " + position);
                    boolean paused = isPaused();

                    StandalonePlayerProgramProgress positionInfo = new StandalonePlayerProgramProgress(channel.getId(),
                            program.getId(),
                            position,
                            paused);

                    videoPlayerView.play(channel, positionInfo);
                }
            } else {
                // This branch also runs when no channel is stored, in which case null is passed to
                // playLive.
                videoPlayerView.playLive(channel);
            }

            videoPlayerView.showCastScreen(false);
            videoPlayerView.maybeShowFullscreenControls(true);
            videoPlayerView.setHideControlsDelayedTask();
        } else {
            Log.e(TAG, "onDisconnected partially failed: videoPlayerView is null");
        }

        // Cleared only after the local player has been restarted, because the restore logic above
        // reads these values.
        castManager.setChannel(null);
        castManager.setProgram(null);
        setProgressTime(-1);

        // Unregistering the listener keeps late status updates from the old client from reaching
        // this object.
        removeRemoteMediaClient();
        mCastSession = null;
    }

    /**
     * Receives the status code of the load started in onReady. On success the controls and their
     * timer are recreated; on any other code the whole session is ended.
     */
    private void onMediaLoadResult(int statusCode) {
        Log.d(TAG, "#onMediaLoadResult(), statusCode = " + statusCode);

        if (statusCode == Status.RESULT_SUCCESS.getStatusCode()) {

            castManager.createNewControls();
            castManager.restartControlsTimer();

            if (videoPlayerView != null) {
                videoPlayerView.initUiAfterPrepared(this.castManager.getChannel());
                if (castManager.getChannel() != null && castManager.getChannel().getLiveMode() == LiveMode.CATCHUP) {
                    // Captured right after the load so checkIsCatchupEventEnded can restart near
                    // the end once the receiver reports FINISHED.
                    catchupDuration = getMediaDuration();
                    Log.d(TAG, "onMediaLoadResult; catchupDuration = " + catchupDuration);
                }
            } else {
                Log.e(TAG, "onMediaLoadResult failed: videoPlayerView is null");
            }
        } else {
            disconnect();
        }
    }

    /**
     * Ignored when no controller exists, for example before the first successful load.
     */
    public void onQueueStatusUpdated() {
        if (castManager.getCastController() != null) {
            castManager.getCastController().onQueueStatusUpdated();
        }
    }

    /**
     * Reads the receiver's current MediaStatus and turns its player state into shared state, UI
     * changes and recovery actions; nothing happens while no client or status is available.
     */
    public void onMediaClientStatusUpdated() {
        // Just in case; check status from remote player
        MediaStatus mediaStatus = getMediaStatus();

        if (mediaStatus == null) {
            Log.e(TAG, "onRemoteMediaPlayerStatusUpdated failed: mediaStatus is null");
            return;
        }

        Log.d("CastMediaClientStatus", "MediaStatus: streamPosition=" + mediaStatus.getStreamPosition());

        Log.d("CastMediaClientStatus", "MediaStatus.CustomData=" + mediaStatus.getCustomData());
        if (mediaStatus.getMediaInfo() != null) {
            Log.d("CastMediaClientStatus", "MediaStatus.startAbsoluteTime=" + mediaStatus.getMediaInfo().getStartAbsoluteTime());
        }
        Log.d("CastMediaClientStatus", "MediaStatus.playerState=" + mediaStatus.getPlayerState());
        Log.d("CastMediaClientStatus", "MediaStatus.idleReason=" + mediaStatus.getIdleReason());

        int playerState = mediaStatus.getPlayerState();
        logState(playerState);

        // The state is also stored on the manager so other components can read it.
        castManager.setPlayerState(playerState);

        if (playerState == MediaStatus.PLAYER_STATE_LOADING) {
            isPlayerLoading = true;
        }

        // BUFFERING shows the spinner and PLAYING or PAUSED hide it; IDLE, LOADING and unknown
        // states leave it unchanged.
        if (playerState == MediaStatus.PLAYER_STATE_BUFFERING && videoPlayerView != null) {
            videoPlayerView.showLoading(true);
        } else if ((playerState == MediaStatus.PLAYER_STATE_PLAYING || playerState == MediaStatus.PLAYER_STATE_PAUSED) && videoPlayerView != null) {
            videoPlayerView.showLoading(false);
        }

        // An IDLE state is checked for an error first; only a FINISHED idle reason in catchup mode
        // triggers a restart.
        if (playerState == MediaStatus.PLAYER_STATE_IDLE) { // ChromeCast player was stopped
            checkIdleError();
            checkIsCatchupEventEnded();
            castManager.setPlaybackStarted(false);
        }

        // Reaching PLAYING cancels any pending watchdog and marks playback as started, which later
        // lets the PAUSED branch update the icon.
        if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {

            castManager.setPlaybackStarted(true);

            isPlayingForSeek.set(true);

            stateHandler.removeCallbacks(drmSeek);

            if (videoPlayerView != null) {
                videoPlayerView.setImageResourcePlaying();
            }

            // The first PLAYING after LOADING issues one more play() when autoplay was requested
            // for the load.
            if (isPlayerLoading) {
                isPlayerLoading = false;
                if (isAutoPlay) {
                    mCastMediaClient.play();
                }
            }
        } else if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {

            // The paused icon is set only after playback has really started; before that, onReady
            // has already chosen the icon from the autoplay flag.
            isPlayingForSeek.set(false);

            if (videoPlayerView != null && castManager.isPlaybackStarted()) {
                videoPlayerView.setImageResourcePaused();
            }
        }

        // Each BUFFERING status restarts the 15 s timer; for example BUFFERING at 0 s and again at
        // 10 s with no PLAYING in between runs drmSeek at 25 s.
        if (playerState == MediaStatus.PLAYER_STATE_BUFFERING) {
            isPlayingForSeek.set(false);
            stateHandler.removeCallbacks(drmSeek);
            stateHandler.postDelayed(drmSeek, 15 * 1000);
        }
    }

    /**
     * Disconnect when the remote player became idle because of an error
     */
    private void checkIdleError() {
        // An idle caused by a receiver error ends the session, which also stops the receiver app.
        Log.d(TAG, "Idle reason = " + getIdleReason());

        if (getIdleReason() == MediaStatus.IDLE_REASON_ERROR) {
            disconnect();
        }
    }

    /**
     * When a catchup stream ends, the controller is told and the same program is loaded paused 2 s
     * before the end; for example a duration of 3600000 ms gives start 3598000. Zeroing
     * catchupDuration stops a repeat until the next successful load captures it again. The cast
     * assumes the CATCHUP controller is a CastControllerCatchup.
     */
    private void checkIsCatchupEventEnded() {
        if (getIdleReason() == MediaStatus.IDLE_REASON_FINISHED &&
                castManager.getChannel() != null && castManager.getChannel().getLiveMode() == LiveMode.CATCHUP) {
            Channel channel = castManager.getChannel();
            if (catchupDuration > 0) {
                CastControllerCatchup castController = (CastControllerCatchup) castManager.getCastController();
                if (castController != null) {
                    castController.onEventEnd();

                    long startPosition = catchupDuration - 2000L;
                    catchupDuration = 0;
                    play(channel, castManager.getProgram(), startPosition, true, false);
                }
            } else {
                Log.e(TAG, "When a catchup event is finishing, duration = " + catchupDuration);
            }
        }
    }

    /**
     * Logging only; states other than the four named ones are logged by number.
     */
    private void logState(int playerState) {
        if (playerState == MediaStatus.PLAYER_STATE_BUFFERING) {
            Log.d(TAG, "player state = PLAYER_STATE_BUFFERING");
        } else if (playerState == MediaStatus.PLAYER_STATE_IDLE) {
            Log.d(TAG, "player state = PLAYER_STATE_IDLE");
        } else if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
            Log.d(TAG, "player state = PLAYER_STATE_PLAYING");
        } else if (playerState == MediaStatus.PLAYER_STATE_PAUSED) {
            Log.d(TAG, "player state = PLAYER_STATE_PAUSED");
        } else {
            Log.d(TAG, "player state other, state " + playerState);
        }
    }

    /**
     * Must run before any playback call, because it sets mCastContext and the first session and
     * client. The current session may be null when nothing is connected; in that case the client
     * and message callbacks are bound later in onConnected.
     */
    void initCastListeners(@NonNull CastContext castContext,
                           @NonNull CastSessionManagerListener castSessionManagerListener,
                           @Nullable CastDeviceLimitListener castDeviceLimitListener) {
        Log.d(TAG, "#initCastListeners()");
        mCastContext = castContext;
        // We will have trouble with indirect reference in the CastSessionManager if will not set CastPlayerWrap.
        // Will have problems with the channel and program in the disconnect() function
        castSessionManagerListener.setCastPlayerWrap(this);
        mCastContext.getSessionManager().addSessionManagerListener(castSessionManagerListener, CastSession.class);
        mCastSession = mCastContext.getSessionManager().getCurrentCastSession();
        this.castDeviceLimitListener = castDeviceLimitListener;
        initRemoteMediaClient();
        registerCustomMessagesCallback();
    }

    /**
     * Reverses initCastListeners; the message callback is removed only if a session is still
     * stored.
     */
    void removeCastListeners(CastSessionManagerListener castSessionManagerListener) {
        Log.d(TAG, "#removeCastListeners()");
        if (mCastContext != null) {
            mCastContext.getSessionManager().removeSessionManagerListener(castSessionManagerListener, CastSession.class);
            castSessionManagerListener.setCastPlayerWrap(null);
        }
        removeRemoteMediaClient();
        unregisterCustomMessageCallback();
    }

    /**
     * Registers the shared listener on the session's client; a session without a client leaves
     * mCastMediaClient as it was.
     */
    private void initRemoteMediaClient() {
        if (mCastSession != null) {
            mCastMediaClient = mCastSession.getRemoteMediaClient();
            if (mCastMediaClient != null) {
                mCastMediaClient.registerCallback(castMediaClientListener);
            }
        }
    }

    private void removeRemoteMediaClient() {
        if (mCastMediaClient != null) {
            mCastMediaClient.unregisterCallback(castMediaClientListener);
        }
    }

    /**
     * Failures are only logged, so a session can stay connected without device-limit reporting.
     */
    private void registerCustomMessagesCallback() {
        if (mCastSession == null) return;
        try {
            mCastSession.setMessageReceivedCallbacks(CAST_CUSTOM_MESSAGE_CHANNEL, castCustomMessagesReceiverCallback);
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "Can't register cast message callback: " + e.getMessage());
        }
    }

    private void unregisterCustomMessageCallback() {
        if (mCastSession == null) return;
        try {
            mCastSession.removeMessageReceivedCallbacks(CAST_CUSTOM_MESSAGE_CHANNEL);
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "Can't unregister cast message callback: " + e.getMessage());
        }
    }

    /**
     * Passes the namespace and the raw message text on; the sending device is not used.
     */
    private Cast.MessageReceivedCallback castCustomMessagesReceiverCallback = new Cast.MessageReceivedCallback() {
        @Override
        public void onMessageReceived(CastDevice castDevice, String s, String s1) {
            handleCastCustomMessage(s, s1);
        }
    };

    /**
     * Only a JSON object whose "error" object has a "code" equal, ignoring case, to
     * DEVICE_LIMIT_EXCEEDED reaches the listener; for example
     * {"error":{"code":"device_limit_exceeded"}} reports CHROMECAST_DEVICE_LIMIT. Messages on
     * other namespaces, other codes and unparsable text are ignored, and a non-object "error"
     * raises JSONException, which is caught here.
     */
    private void handleCastCustomMessage(String namespace, String s1) {

        if (namespace.equalsIgnoreCase(CAST_CUSTOM_MESSAGE_CHANNEL)) {
            try {
                JSONObject jsonObject = new JSONObject(s1);
                if (jsonObject.has("error")) {
                    if (jsonObject.getJSONObject("error").has("code")) {
                        if (jsonObject.getJSONObject("error").getString("code").equalsIgnoreCase("DEVICE_LIMIT_EXCEEDED")) {
                            if (castDeviceLimitListener != null) {
                                castDeviceLimitListener.onError(Error.Codes.CHROMECAST_DEVICE_LIMIT);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Can't parse Cast custom channel message");
            }
        }
    }

    /**
     * The offset is recomputed only while the receiver plays; for example a current time of
     * 1000000 and progress of 400000 give an offset of 600000. While paused, only progressTime is
     * updated.
     */
    public void setProgressTime(long progressTime) {
        Log.d(TAG, "setting progress time = " + progressTime);
        this.progressTime = progressTime;
        if (isRemoteMediaPlaying()) {
            realTimeOffset = System.currentTimeMillis() - progressTime;
        }
    }

    public void setVideoPlayerView(VideoPlayerView videoPlayerView) {
        this.videoPlayerView = videoPlayerView;
    }

    /**
     * Get real time offset (system time - chunk date)
     */
    public long getRealTimeOffset() {
        return realTimeOffset;
    }

    /**
     * Start/pause Cast player
     */
    void togglePlayback() {
        // No-op without a client.
        if (mCastMediaClient == null) {
            return;
        }
        if (mCastMediaClient.isPlaying()) {
            mCastMediaClient.pause();
            isPaused = true;
        } else {
            // CATCHUP counts as ended when the duration is less than progressTime + 3000; for
            // example duration 3600000 and progress 3598000 give 3600000 < 3601000, so the event
            // is reloaded. A seek-bar position within 3 s of the end restarts at 0. The call below
            // still runs play() on the client after this reload.
            if (castManager.getChannel() != null
                    && castManager.getChannel().getLiveMode() == LiveMode.CATCHUP) {

                // if position equals duration (stopped status)
                if (getMediaDuration() < progressTime + 3000) {
                    long catchupResumePositionMills = 0;
                    if (castManager.getCastController() != null) {
                        catchupResumePositionMills = ((CastControllerCatchup) castManager.getCastController()).getEventProgressBySeekBar();
                        if (catchupResumePositionMills >= getMediaDuration() - 3000) {
                            catchupResumePositionMills = 0; // start from the beginning of the stream
                        }
                    }
                    Log.d(TAG, "restart catchup event with " + catchupResumePositionMills + " position");
                    play(castManager.getChannel(), castManager.getProgram(), catchupResumePositionMills, false, false);
                }
            }

            // BASIC reloads instead of resuming, and runCast forces the live point (-1), so
            // playback continues at live rather than where it was paused.
            if (castManager.getChannel() != null
                    && castManager.getChannel().getLiveMode() == LiveMode.BASIC) {
                play(castManager.getChannel(), castManager.getProgram(), -1, false, false);
            } else {
                mCastMediaClient.play();
            }

            isPaused = false;
        }
    }

    /**
     * No-op without a client; local state and the session are left as they are.
     */
    public void stop() {
        if (mCastMediaClient == null) {
            return;
        }
        mCastMediaClient.stop();
    }

    /**
     * Seek Cast player to position
     *
     * @param position to seek to
     */
    public void seek(long position) {
        // Negative positions are rejected; the position is passed to the client in milliseconds.
        Log.d(TAG, "seek() called with: position = [" + position + "]");
        if (position >= 0) {
            MediaSeekOptions seekOptions = new MediaSeekOptions.Builder().build();
            mCastMediaClient.seek(position);
        } else {
            Log.e(TAG, "seek failed: position < 0");
        }
    }

    /**
     * Same as seek(long), but the caller receives the client's result for the request.
     */
    public void seek(long position, ResultCallback<RemoteMediaClient.MediaChannelResult> callback) {
        Log.d(TAG, "seek() called with: position = [" + position + "]");
        if (position >= 0) {
            mCastMediaClient.seek(position).setResultCallback(callback);
        } else {
            Log.e(TAG, "seek failed: position < 0");
        }
    }

    /**
     * Name of the route currently selected in the media router for this context.
     */
    String getCastName() {
        // if router not initialized (MediaRouter.getInstance(this)) can return null
        return MediaRouter.getInstance(context) == null ? null :
                (MediaRouter.getInstance(context).getSelectedRoute().getName());
    }

    /**
     * Passing true to endCurrentSession also asks the receiver to stop casting; nothing happens
     * before initCastListeners has stored a context.
     */
    void disconnect() {
        if (mCastContext != null) {
            if (mCastContext.getSessionManager() != null) {
                mCastContext.getSessionManager().endCurrentSession(true);
            }
        }
    }

    public boolean isRemoteMediaPlaying() {
        return mCastMediaClient != null && mCastMediaClient.isPlaying();
    }

    /**
     * Get current media duration
     */
    public long getMediaDuration() {
        // -1 without a client, otherwise the duration the client reports for the loaded stream.
        return mCastMediaClient == null ? -1 : mCastMediaClient.getStreamDuration();
    }

    /**
     * Get current media position
     */
    public long getCurrentMediaPosition() {
        // -1 without a client; the value is estimated by the client, not read back from the
        // receiver.
        return mCastMediaClient == null ? -1 : mCastMediaClient.getApproximateStreamPosition();
    }

    /**
     * True for a STARTOVER channel whose loaded media has a "contentUrl" custom-data value equal,
     * ignoring case, to the channel's own DASH URL, meaning the live stream rather than a program
     * stream is on the receiver.
     */
    public boolean isStartoverInLive() {
        return castManager != null
                && castManager.getChannel() != null
                && castManager.getChannel().getLiveMode() == LiveMode.STARTOVER
                && castManager.getChannel().getDashUrl() != null
                && castManager.getCurrentMediaUrl() != null
                && castManager.getChannel().getDashUrl().equalsIgnoreCase(castManager.getCurrentMediaUrl());
    }

    /**
     * Run Cast player media
     *
     * @param startProgressMills position to start the media from
     * @param isPaused           should media be started paused
     * @param isStartoverInLive  whether a startover channel is played at the live point
     */
    public void play(@NonNull Channel channel,
                     @Nullable Program program,
                     long startProgressMills,
                     boolean isPaused,
                     boolean isStartoverInLive) {
        // Takes the playback-date resolution path when startPlayingCastTask's mode checks allow
        // it.
        Log.d(TAG, "CastPlayerWrap play, create progress = " + startProgressMills);
        startPlayingCastTask(channel, program, startProgressMills, isPaused, true, isStartoverInLive);
    }

    public void playWithoutPlaybackCalculation(@NonNull Channel channel,
                                               @NonNull Program program,
                                               long startProgressMills,
                                               boolean isPaused,
                                               boolean isStartoverInLive) {
        // Always loads directly; the given position reaches the receiver unconverted, except that
        // runCast still forces -1 for BASIC or live startover.
        Log.d(TAG, "#playWithoutPlaybackCalculation channel id = " + channel.getId() + ", program id = " + program.getId()
                + ", progress = " + startProgressMills);
        startPlayingCastTask(channel, program, startProgressMills, isPaused, false, isStartoverInLive);
    }

    private void startPlayingCastTask(@NonNull Channel channel,
                                      @Nullable Program program,
                                      long startProgressMills,
                                      boolean isPaused,
                                      boolean isCalculatePlaybackTime,
                                      boolean isStartoverInLive) {
        // Only STARTOVER INCREASING or BASIC channels with a program, and with calculation
        // requested, go through the background task; every other case loads straight away with the
        // given position.
        if (((channel.getLiveMode() == LiveMode.STARTOVER &&
                channel.getStartoverBehavior() == StartoverBehavior.INCREASING) ||
                channel.getLiveMode() == LiveMode.BASIC) && isCalculatePlaybackTime && program != null) {
            new PlayCastTaskIncreasing(channel, program, startProgressMills, isPaused, isStartoverInLive).execute();
        } else {
            runCast(channel, program, startProgressMills, isPaused, isStartoverInLive);
        }
    }

    private void runCast(@NonNull Channel channel, @Nullable Program program, long startProgressMills, boolean isPaused, boolean isStartoverInLive) {
        // The spinner is shown before loading and hidden again by the PLAYING or PAUSED status.
        if (videoPlayerView != null) {
            videoPlayerView.showLoading(true);
        }
        MediaInfo mediaInfo = getMediaInfo(channel, program, isStartoverInLive);
        if (mediaInfo != null) {
            // -1 is the live point; it overrides any position that was passed in or computed.
            if (channel.getLiveMode() == LiveMode.BASIC || isStartoverInLive) {
                startProgressMills = -1; // Seek to live
            }
            // A paused start is turned into an autoplay flag of false for the load.
            onReady(mediaInfo, !isPaused, startProgressMills);
        } else {
            Log.e(TAG, "PlayCastTask failed: mediaInfo is null");
        }
    }

    /**
     * Run Cast player from mediaInfo
     *
     * @param mediaInfo  Cast player media
     * @param autoPlay   should playback start right after loading
     * @param startPoint position to start from, -1 for live
     */
    private void onReady(MediaInfo mediaInfo, final boolean autoPlay, long startPoint) {
        // Records the autoplay flag for the first PLAYING status, loads the media and routes the
        // result to onMediaLoadResult. Any exception, including one from a missing client, is only
        // logged, so no load result and no session end follow.
        try {
            Log.d(TAG, "mCastMediaClient.loadMedia, mediaInfo.contentId = " + mediaInfo.getContentId() + ", startPoint, mills = " + startPoint);
            isAutoPlay = autoPlay;

            // startPoint is passed through unchanged, including -1 for live.
            MediaLoadOptions options = new MediaLoadOptions.Builder().setAutoplay(autoPlay).setPlayPosition(startPoint).build();
            mCastMediaClient.load(mediaInfo, options).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                @Override
                public void onResult(@NonNull RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                    onMediaLoadResult(mediaChannelResult.getStatus().getStatusCode());
                }
            });

            // Reset so the PAUSED branch does not swap icons until the receiver has reached
            // PLAYING for this load.
            castManager.setPlaybackStarted(false);

            if (videoPlayerView != null) {
                if (autoPlay) {
                    videoPlayerView.setImageResourcePlaying();
                } else {
                    videoPlayerView.setImageResourcePaused();
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "exception load view e = ", e);
        }
    }

    /**
     * True only with a stored session that reports itself connected.
     */
    public boolean isCastConnected() {
        return mCastSession != null && mCastSession.isConnected();
    }

    /**
     * Get Cast player media from channel and program
     *
     * @param channel should not be null
     * @param program can be null when mode is BASIC and STARTOVER
     * @return mediaInfo
     */
    @Nullable
    private MediaInfo getMediaInfo(@NonNull Channel channel, @Nullable Program program, boolean isStartoverInLive) {

        // Null callers still get null instead of an exception.
        if (channel == null) {
            Log.e(TAG, "#getMediaInfo(..) failed: channel is null");
            return null;
        }

        // Program title when a program is given, otherwise the channel name.
        MediaMetadata movieMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
        if (program != null) {
            movieMetadata.putString(MediaMetadata.KEY_TITLE, program.getTitle());
        } else {
            movieMetadata.putString(MediaMetadata.KEY_TITLE, channel.getName());
        }

        // The URL choice follows getUrl; a null URL aborts the load.
        String channelUrl = CastPlayerWrap.getUrl(channel, program, isStartoverInLive);

        if (channelUrl == null) {
            Log.e(TAG, "#getMediaInfo(..) failed: url is null");
            return null;
        }

        // Empty or null logo URLs add no image.
        String imageUrl = channel.getLogoImageUrl();
        if (imageUrl != null && !imageUrl.isEmpty()) {
            movieMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
        }

        // Stays null if building the custom data fails; the MediaInfo is still built and loaded
        // without it.
        JSONObject customData = null;
        try {
            Log.d(TAG, "#getMediaInfo()");

            // An empty or null stored license URL is replaced by the default marker.
            String licenseUrl = DataManager.getInstance(context).getLicenseServerUrl();
            if (licenseUrl == null || licenseUrl.isEmpty()) {
                Log.w(TAG, "getCustomData: licenseUrl is null, using default value");
                licenseUrl = DEFAULT_CAST_KEY;
            }

            String refreshToken;

            // Without a saved token, the default marker is sent as the refresh token.
            BasToken basToken = DataManager.getInstance(context).getSavedBasToken();

            if (basToken != null) {
                refreshToken = basToken.refreshToken;
            } else {
                Log.e(TAG, "getCustomData: access token is null, using default value");
                refreshToken = DEFAULT_CAST_KEY;
            }

            // Formatting in UTC renders the zone field as +0000.
            DateFormat iso8601Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.US);
            iso8601Format.setTimeZone(TimeZone.getTimeZone("UTC"));
            String date = iso8601Format.format(System.currentTimeMillis());

            // Built with the fixed US locale so the integer code uses ASCII digits.
            String senderVersion = String.format(Locale.US, CUSTOM_DATA_SENDER_VERSION_FORMAT, "4.57.6588", 6588);

            String userIdentifier = Settings.getInstance(context).getCurrentUserName();

            // The content id and type tell the receiver which DRM content this load belongs to.
            String drmContentId = getDrmContentId(channel, program);

            String drmContentType = getDrmContentType(channel);

            customData = getCustomData(context,
                    channel.getLiveMode(),
                    channel.getCdn(),
                    this.castManager.getCastName(),
                    licenseUrl,
                    refreshToken,
                    date,
                    senderVersion,
                    userIdentifier,
                    drmContentId,
                    drmContentType);

        } catch (JSONException e) {
            Log.e(TAG, "#getMediaInfo.getCustomData() failed:", e);
        }

        // The DASH URL is used as both content id and content URL, with a buffered stream type and
        // the DASH MIME type.
        return new MediaInfo.Builder(channelUrl)
                .setContentUrl(channelUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/dash+xml")
                .setCustomData(customData)
                .setMetadata(movieMetadata)
                .build();
    }

    /**
     * For the channel id equal to that literal, the program id is used; without a program a
     * placeholder id is returned and a NullPointerException is logged instead of thrown.
     */
    private String getDrmContentId(@NonNull Channel channel, @Nullable Program program) {
        if (channel.getId().equals("VOD_CHANNEL_ID")) {
            if (program != null) {
                return program.getId();
            } else {
                Log.logCrashlyticsException(new NullPointerException("Program is null, can't get DRM content ID"));
                return "stub_program_id";
            }
        } else {
            return channel.getId();
        }
    }

    /**
     * Same literal id test as getDrmContentId, so the content type always matches the choice of
     * content id.
     */
    private String getDrmContentType(@NonNull Channel channel) {
        if (channel.getId().equals("VOD_CHANNEL_ID")) {
            return "VOD";
        } else {
            return "LIVE";
        }
    }

    /**
     * Reads "contentUrl" from the loaded media's custom data; returns null without a client, media
     * info or custom data, or when the key is missing or unreadable.
     */
    @Nullable
    String getCurrentMediaUrl() {
        if (mCastMediaClient != null &&
                mCastMediaClient.getMediaInfo() != null
                && mCastMediaClient.getMediaInfo().getCustomData() != null
                && mCastMediaClient.getMediaInfo().getCustomData().has("contentUrl")) {
            try {
                return mCastMediaClient.getMediaInfo().getCustomData().getString("contentUrl");
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Reads back the DRM content id that getCustomData wrote into the loaded media's custom data,
     * with the same null cases as getCurrentMediaUrl.
     */
    public String getCurrentDrmContentId() {
        if (mCastMediaClient != null &&
                mCastMediaClient.getMediaInfo() != null
                && mCastMediaClient.getMediaInfo().getCustomData() != null
                && mCastMediaClient.getMediaInfo().getCustomData().has(KEY_CUSTOM_DATA_DRM_CONTENT_ID)) {
            try {
                return mCastMediaClient.getMediaInfo().getCustomData().getString(KEY_CUSTOM_DATA_DRM_CONTENT_ID);
            } catch (JSONException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Requires a client; it is called from the IDLE handling, which only runs after a status was
     * read from one.
     */
    private int getIdleReason() {
        return mCastMediaClient.getIdleReason();
    }

    public boolean isPaused() {
        return isPaused;
    }

    /**
     * Refreshes the flag from the client; requires a non-null client.
     */
    public void checkPaused() {
        isPaused = mCastMediaClient.isPaused();
    }

    /**
     * Null when the client has no loaded media info.
     */
    public List<MediaTrack> getMediaTracks() {
        if (mCastMediaClient.getMediaInfo() == null) {
            return null;
        }
        return mCastMediaClient.getMediaInfo().getMediaTracks();
    }

    /**
     * Requires a client with a current MediaStatus.
     */
    public long[] getSelectedTracks() {
        return mCastMediaClient.getMediaStatus().getActiveTrackIds();
    }

    /**
     * The given ids replace the whole set of active tracks on the receiver.
     */
    public void selectAudioTrack(long[] tracks) {
        mCastMediaClient.setActiveMediaTracks(tracks);
    }

    /**
     * Builds the JSON text by concatenation; for example "en" gives
     * {"langISO":"","matchISOLangs":["en"],"langName":""}. The result is stored as a string value,
     * not as a nested object.
     */
    private static String buildAudioTrackInfo(final String langCode) {
        return "{\"langISO\":\"\",\"matchISOLangs\":[\"" + langCode + "\"],\"langName\":\"\"}";
    }

    /**
     * @return start date of the Increasing DVR playback (availability start + first chunk offset)
     */
    public long getIncreasingStartTimeMills() {
        // -1 until PlayCastTaskIncreasing has resolved a playback date.
        return increasingPlaybackDateMills.second;
    }

    /**
     * Get custom data for Cast player
     *
     * @param licenseUrl    license server url
     * @param refreshToken  refresh token
     * @param date          date
     * @param senderVersion sender version in the format "Widevine/&lt;version&gt;(&lt;code&gt;)"
     * @return custom data
     */
    static JSONObject getCustomData(@NonNull Context context,
                                    @NonNull LiveMode liveMode,
                                    @Nullable String cdn,
                                    @Nullable String receiverName,
                                    @NonNull String licenseUrl,
                                    @NonNull String refreshToken,
                                    @NonNull String date,
                                    @NonNull String senderVersion,
                                    @Nullable String userIdentifier,
                                    @NonNull String drmContentId,
                                    @NonNull String drmContentType) throws JSONException {

        // With org.json, putting a null userIdentifier removes that key, so the object then lacks
        // it. stream_type is added only for non-CATCHUP modes, cdn only when non-empty, and a null
        // receiver name is replaced by a default name.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put(KEY_CUSTOM_DATA_DATE, date);
        jsonObject.put(KEY_CUSTOM_DATA_SENDER_VERSION, senderVersion);

        jsonObject.put(KEY_CUSTOM_DATA_LICENSE_URL, licenseUrl);

        if (liveMode != LiveMode.CATCHUP) {
            jsonObject.put(KEY_CUSTOM_DATA_STREAM_TYPE, CUSTOM_DATA_STREAM_TYPE_LIVE);
        }

        jsonObject.put(KEY_CUSTOM_DATA_REFRESH_TOKEN, refreshToken);
        jsonObject.put(KEY_CUSTOM_DATA_USER_IDENTIFIER, userIdentifier);

        jsonObject.put(KEY_CUSTOM_DATA_RECEIVER_NAME, receiverName == null ? DEFAULT_RECEIVER_NAME : receiverName);
        // The backend base URL is read from settings on every call.
        jsonObject.put(KEY_CUSTOM_DATA_BAS_URL, Settings.getInstance(context).getBackendBaseUrl());

        jsonObject.put(KEY_CUSTOM_DATA_DRM_CONTENT_ID, drmContentId);
        jsonObject.put(KEY_CUSTOM_DATA_DRM_CONTENT_TYPE, drmContentType);

        if (cdn != null && !cdn.isEmpty()) {
            jsonObject.put(KEY_CUSTOM_DATA_CDN_TYPE, cdn);
        }

        // The audio language comes from settings, with the disabled track's language code as
        // default.
        jsonObject.put(KEY_CUSTOM_DATA_AUDIO_TRACK_INFO,
                buildAudioTrackInfo(Settings.getInstance(context).getAudioTrackLangCode(AudioTrack.DISABLED_TRACK.getLanguageCode())));

        return jsonObject;
    }

    /**
     * Async Task resolving the playback date of an increasing stream before starting the Cast player
     */
    private class PlayCastTaskIncreasing extends AsyncTask<Void, Void, Void> {

        /**
         * Starts as the requested wall-clock position and is turned into an offset from the
         * program start in doInBackground when the resolution succeeds.
         */
        long castPlayerStartProgressMills; // start position for the Cast player, in millis
        private Program program;
        private boolean isPaused;
        protected Channel channel;
        private boolean isStartoverInLive;

        /**
         * The program must be non-null, because doInBackground reads its URL and start time.
         */
        PlayCastTaskIncreasing(Channel channel,
                               @NonNull Program program,
                               long startProgressMills,
                               boolean isPaused,
                               boolean isStartoverInLive) {
            super();
            Log.d(TAG, "PlayCastTaskIncreasing is running, timeOfEventToStart = " + startProgressMills);
            castPlayerStartProgressMills = startProgressMills;
            this.channel = channel;
            this.program = program;
            this.isPaused = isPaused;
            this.isStartoverInLive = isStartoverInLive;
        }

        /**
         * Runs on the main thread, so the spinner can be shown here.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (videoPlayerView != null) {
                videoPlayerView.showLoading(true);
            }
        }

        /**
         * The manifest is the program's for STARTOVER away from the live point, otherwise the
         * channel's, which covers BASIC and live startover. On -1 or IOException it returns before
         * the conversion below, so onPostExecute still loads with the unconverted position.
         */
        @Override
        protected Void doInBackground(Void... voids) {

            try {
                Log.d(TAG, "PlayCastTaskIncreasing#URL=" + program.getDashUrl());

                String manifestUrl = (channel.getLiveMode() == LiveMode.STARTOVER && !isStartoverInLive)
                        ? program.getDashUrl() : channel.getDashUrl();

                increasingPlaybackDateMills = IncreasingStreamHelper.getPlaybackDateMills(manifestUrl, program.getStart());

                if (increasingPlaybackDateMills.first == -1) {
                    Log.e(TAG, "PlayCastTaskIncreasing#doInBackground: increasingPlaybackDateMills == -1");
                    return null;
                }

            } catch (IOException e) {
                Log.e(TAG, "doInBackground failed. ", e);
                return null;
            }

            // The conversion below turns a wall-clock position into program time; for example a
            // program starting at T with a requested position of T+600000 gives 600000.
            Log.d(TAG, "PlayCastTaskIncreasing result: parsedAvailabilityStart = "
                    + increasingPlaybackDateMills.first
                    + " with (parsedAvailabilityStart+firstChunkTimeOffset) = "
                    + increasingPlaybackDateMills.second);

            // Need to convert the real startProgressMills time into the value to run Cast player in Increasing time frames
            castPlayerStartProgressMills = castPlayerStartProgressMills - program.getStart().getTime();

            // The return value is unused; onPostExecute reads the fields instead.
            return null;
        }

        /**
         * Runs on the main thread after the background work, whether or not the resolution
         * succeeded.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // For a converted position of 600000 at current time N, the offset becomes N-600000.
            realTimeOffset = System.currentTimeMillis() - castPlayerStartProgressMills;

            runCast(channel, program, castPlayerStartProgressMills, isPaused, isStartoverInLive);
        }
    }

}
