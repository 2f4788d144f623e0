/*
 * Fills an OfflinePlayerActivity's track selection manager, translator, ExoPlayer and ApiVariants
 * fields through static setters, one per field. Each setter writes its argument directly into a
 * field of the activity, which sits in another package, so those fields must be public. The
 * setters make no checks and need no particular call order.
 */
package zenriza;

import androidx.media3.exoplayer.ExoPlayer;

import app.norvator.tv.norvator.player.ui.offline.OfflinePlayerActivity;

import app.di3.Translator;

import common.ApiVariants;

import javax.inject.Provider;

import app.player.track.TrackSelectionManager;

public final class OfflinePlayerActivityMembersInjector {
  private Provider<TrackSelectionManager> trackControllerProvider;

  private Provider<Translator> translatorProvider;

  private Provider<ExoPlayer> playerProvider;

  private Provider<ApiVariants> debugAdapterProvider;

  /**
   * The field is named trackController though its type is TrackSelectionManager.
   */
  public static void injectTrackController(OfflinePlayerActivity instance,
      TrackSelectionManager trackController) {
    instance.trackController = trackController;
  }

  public static void injectTranslator(OfflinePlayerActivity instance, Translator translator) {
    instance.translator = translator;
  }

  /**
   * Stores the ExoPlayer in the activity's player field.
   */
  public static void injectPlayer(OfflinePlayerActivity instance, ExoPlayer exoPlayer) {
    instance.player = exoPlayer;
  }

  /**
   * Stores an ApiVariants value in the field named debugAdapter, overwriting any earlier value.
   */
  public static void injectDebugAdapter(OfflinePlayerActivity instance, ApiVariants debugAdapter) {
    instance.debugAdapter = debugAdapter;
  }
}
