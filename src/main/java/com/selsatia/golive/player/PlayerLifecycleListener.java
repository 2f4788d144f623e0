/*
 * Stops and restores playback as the app's UI comes and goes, using a counter of visible UI parts.
 * When the count rises from zero to one, it reads the saved channel and progress from
 * VideoPlayerStateStore and plays them. When the count falls back to zero, it records the channel,
 * play state and position, then tears the player down. Both paths return at once while a cast
 * session is connected. The class is a lazily created singleton that keeps the Context of its
 * first caller.
 */
package com.selsatia.golive.player;

import android.content.Context;

import com.selsatia.golive.App;
import com.selsatia.golive.model.Channel;
import com.selsatia.golive.model.Program;
import com.selsatia.golive.model.StandalonePlayerProgramProgress;
import com.selsatia.golive.player.store.VideoPlayerStateStore;
import com.selsatia.golive.utils.Log;

public class PlayerLifecycleListener {
    private static final String TAG = PlayerLifecycleListener.class.getSimpleName();

    /**
     * Play-state codes passed to savePlayerState; only PAUSED and PLAYING lead to a saved progress
     * object.
     */
    private final int PLAYER_STATE_IDLE = 0;
    private final int PLAYER_STATE_PLAYING = 1;
    private final int PLAYER_STATE_PAUSED = 2;

    private Context context;
    /**
     * Increments and decrements must be paired, because only the exact transitions 0 to 1 and 1 to
     * 0 fire the hooks. With two screens up, closing one (2 to 1) does nothing.
     */
    private int uiCounter = 0;

    private static PlayerLifecycleListener instance;

    private PlayerLifecycleListener(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument and reuse the first one.
     */
    public static PlayerLifecycleListener getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerLifecycleListener(context);
        }
        return instance;
    }

    public void incrementUiCounter() {
        Log.d(TAG, "uiCounter=" + ++uiCounter);
        if (uiCounter == 1) {
            onForeground(context);
        }
    }

    public void decrementUiCounter() {
        Log.d(TAG, "uiCounter=" + --uiCounter);
        if (uiCounter == 0) {
            onBackground(context);
        }
    }

    private void onForeground(Context context) {
        Log.d(TAG, "#onForeground() called");
        VideoPlayer player = VideoPlayer.getInstance(context);
        if (player.isCastConnected()) {
            return;
        }

        VideoPlayerStateStore playerStateStore = new VideoPlayerStateStore(context);
        Channel savedChannel = playerStateStore.getChannel();
        StandalonePlayerProgramProgress playbackProgress = playerStateStore.getPlayerProgress();

        if (savedChannel != null) {
            player.play(savedChannel, playbackProgress);
        } else {
            Log.d(TAG, "#onForeground() failed: saved channel is null");
        }
    }

    private void onBackground(Context context) {
        Log.d(TAG, "#onBackground() called");
        VideoPlayer player = VideoPlayer.getInstance(context);
        if (player.isCastConnected()) {
            return;
        }

        // Paused is checked before playing, and anything else counts as idle.
        int playerState = PLAYER_STATE_IDLE;
        if (player.isPaused()) {
            playerState = PLAYER_STATE_PAUSED;
        } else if (player.isPlaying()) {
            playerState = PLAYER_STATE_PLAYING;
        }

        // State is saved before both destroy calls, because savePlayerState reads the channel,
        // program and position from the live player.
        player.clearSurface();

        savePlayerState(context, playerState, player);

        player.destroyPlayer();
        PlayerHolder.destroyPlayer();
    }

    private void savePlayerState(Context context, int playerState, VideoPlayer player) {
        Log.d(TAG, "#savePlayerState() called, playerState = " + playerState);
        VideoPlayerStateStore playerStateStore = new VideoPlayerStateStore(context);
        playerStateStore.saveChannel(player.getChannel());
        StandalonePlayerProgramProgress playbackProgress = prepareProgressObject(playerState, player);
        playerStateStore.savePlayerProgress(playbackProgress);
    }

    private StandalonePlayerProgramProgress prepareProgressObject(int playerState, VideoPlayer player) {
        StandalonePlayerProgramProgress playbackProgress = null;
        Channel playedChannel = player.getChannel();

        if (playedChannel != null) {
            Program playedProgram = player.getProgram();
            // With a channel but no program, the placeholder id invalid_value is stored instead of
            // null.
            String programId = playedProgram != null ? playedProgram.getId() : "invalid_value";

            // In error mode or when idle, nothing is built and null is returned, which
            // savePlayerState still passes to savePlayerProgress.
            if (!player.isInErrorMode() && playerState != PLAYER_STATE_IDLE) {

                long playbackTime;
                // For start-over on a live stream, the time is the absolute time at the minimum
                // position plus the offset from start, e.g. 1,000,000 + 30,000 = 1,030,000.
                // Otherwise it is the player's own progress time.
                if (player.isStartoverInLiveOnExo()) {
                    playbackTime = player.playerWrap.getAbsoluteTimeAtMinPos() + player.playerWrap.getPlayerPositionFromStart();
                } else {
                    playbackTime = player.getProgressTime();
                }

                playbackProgress = new StandalonePlayerProgramProgress(
                        playedChannel.getId(),
                        programId,
                        playbackTime,
                        playerState == PLAYER_STATE_PAUSED,
                        player.getPositionInDvr());
            } else {
                Log.w(TAG, "#prepareProgressObject() failed: player is idle");
            }
        } else {
            Log.e(TAG, "#prepareProgressObject() failed on saving playback progress: channel is null");
        }

        return playbackProgress;
    }

    public void clearPlayerProgress() {
        Log.e(TAG, "#clearPlayerProgress() called");
        // The store uses the application context, while the player uses the context kept by the
        // singleton.
        Context context = App.getContext();
        new VideoPlayerStateStore(context).clearPlayerProgress();
        VideoPlayer.getInstance(this.context).destroyChannel();
    }
}
