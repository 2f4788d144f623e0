/*
 * Fills the dependency fields of a PlayerActivity from outside, with one static setter per field.
 * There are thirteen setters, and each assigns its argument directly to the matching activity
 * field with no null or state checks. Each setter touches a different field, so they can run in
 * any order, and calling one again replaces the value written before. PlayerActivity lives in
 * another package, so every field these setters write must be public for the assignments to
 * compile.
 */
package app.player.di2;

import android.media.AudioManager;

import app.player2.BlackoutsManager;
import app.di.module.AppPreferences;
import app.di3.Translator;
import app.player.source.ChangeEpgWatcher;
import app.player.source.CurrentEpgTracker;
import app.player3.MirrorPlayerProvider;
import app.player3.PlayerControl;
import app.norvator.tv.norvator.player.ui.PlayerActivity;
import app.ui.navbar.LogOutEvent;
import cast.CastController;
import cast2.CastMenuPopup;
import common.ApiVariants;
import javax.inject.Provider;

/**
 * All setters are static and work on the PlayerActivity passed in, so no instance of this class is
 * needed to call them.
 */
public final class PlayerActivityInjector {
    private Provider<Translator> translatorProvider;
    private Provider<LogOutEvent> logOutEventProvider;
    private Provider<MirrorPlayerProvider> mirrorPlayerProvider;
    private Provider<CurrentEpgTracker> restartEpgUpdaterProvider;
    private Provider<CastController> mirrorHandlerProvider;
    private Provider<CastMenuPopup> castDialogProvider;
    private Provider<AudioManager> audioManagerProvider;
    private Provider<AppPreferences> sharedPrefsProvider;
    private Provider<ChangeEpgWatcher> changeEpgForChannelWatcherProvider;
    private Provider<BlackoutsManager> blackoutsManagerProvider;
    private Provider<PlayerControl> playerControllerProvider;
    private Provider<PlayerViewModel> playerViewModelProvider;
    private Provider<ApiVariants> debugAdapterProvider;

    public PlayerActivityInjector() {
    }

    /**
     * Stores the AudioManager as given; passing null leaves the activity's field null.
     */
    public static void setAudioManager(PlayerActivity playerActivity, AudioManager audioManager) {
        playerActivity.audioManager = audioManager;
    }

    public static void setBlackoutsManager(PlayerActivity playerActivity, BlackoutsManager blackoutsManager) {
        playerActivity.blackoutsManager = blackoutsManager;
    }

    /**
     * A CastMenuPopup is stored in the activity field named castDialog.
     */
    public static void setCastDialog(PlayerActivity playerActivity, CastMenuPopup castMenuPopup) {
        playerActivity.castDialog = castMenuPopup;
    }

    /**
     * A ChangeEpgWatcher goes into changeEpgForChannelWatcher; the setter name follows the field,
     * not the type.
     */
    public static void setChangeEpgForChannelWatcher(PlayerActivity playerActivity, ChangeEpgWatcher changeEpgWatcher) {
        playerActivity.changeEpgForChannelWatcher = changeEpgWatcher;
    }

    /**
     * An ApiVariants value lands in the activity's debugAdapter field; again the setter is named
     * after the field, not the type.
     */
    public static void setDebugAdapter(PlayerActivity playerActivity, ApiVariants apiVariants) {
        playerActivity.debugAdapter = apiVariants;
    }

    public static void setLogOutEvent(PlayerActivity playerActivity, LogOutEvent logOutEvent) {
        playerActivity.logOutEvent = logOutEvent;
    }

    /**
     * A CastController is stored as the activity's mirrorHandler.
     */
    public static void setMirrorHandler(PlayerActivity playerActivity, CastController castController) {
        playerActivity.mirrorHandler = castController;
    }

    /**
     * Writes the activity's mirrorPlayerProvider field. The setter name drops the Provider suffix,
     * and the value is a MirrorPlayerProvider object, not a javax Provider.
     */
    public static void setMirrorPlayer(PlayerActivity playerActivity, MirrorPlayerProvider mirrorPlayerProvider) {
        playerActivity.mirrorPlayerProvider = mirrorPlayerProvider;
    }

    /**
     * A PlayerControl is stored under the field name playerController.
     */
    public static void setPlayerController(PlayerActivity playerActivity, PlayerControl playerControl) {
        playerActivity.playerController = playerControl;
    }

    /**
     * PlayerViewModel belongs to this package; PlayerViewModelFactory can build the instance
     * passed here.
     */
    public static void setPlayerViewModel(PlayerActivity playerActivity, PlayerViewModel playerViewModel) {
        playerActivity.playerViewModel = playerViewModel;
    }

    /**
     * A CurrentEpgTracker is stored under the field name restartEpgUpdater.
     */
    public static void setRestartEpgUpdater(PlayerActivity playerActivity, CurrentEpgTracker currentEpgTracker) {
        playerActivity.restartEpgUpdater = currentEpgTracker;
    }

    /**
     * An AppPreferences value is stored under the field name sharedPrefs.
     */
    public static void setSharedPrefs(PlayerActivity playerActivity, AppPreferences appPreferences) {
        playerActivity.sharedPrefs = appPreferences;
    }

    public static void setTranslator(PlayerActivity playerActivity, Translator translator) {
        playerActivity.translator = translator;
    }
}
