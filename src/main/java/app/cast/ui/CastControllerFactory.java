/*
 * Builds CastViewController objects for dependency injection: the eleven providers given at
 * construction are stored unchanged, and each get() call asks every provider for an instance and
 * passes them in a fixed order to newCastController, which calls the controller's constructor.
 * create() is only a static alias for the constructor. newCastController can be called directly
 * when the dependencies are already at hand. Nothing is cached, so each get() yields a new
 * controller; whether its dependencies are shared depends on what each provider returns.
 */
package app.cast.ui;

import app.core.EpgController;
import app.core.MarkersController;
import app.player.ShortEpgWatcher;
import app.bookmark.BookmarkManager;
import app.di3.PinService;
import app.player3.MirrorPlayerProvider;
import cast2.CastViewRepository;
import features.AppConfigProvider;
import javax.inject.Provider;
import settings.SettingsRepository;
import kotlinx.coroutines.CoroutineScope;
import translations.NewTranslationsEvent;

public final class CastControllerFactory implements Provider {
  /**
   * Each provider field is read only in get(), so no provider is called while the factory is being
   * built.
   */
  private final Provider<EpgController> epgControllerProvider;

  private final Provider<MarkersController> markersControllerProvider;

  private final Provider<ShortEpgWatcher> shortEpgWatcherProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<CastViewRepository> castDevicesRepositoryProvider;

  private final Provider<PinService> parentalControlDataAccessProvider;

  private final Provider<BookmarkManager> bookmarkManagerProvider;

  private final Provider<SettingsRepository> settingsManagerProvider;

  private final Provider<AppConfigProvider> flavorConstantsProvider;

  private final Provider<MirrorPlayerProvider> playerProvider;

  private final Provider<NewTranslationsEvent> newTranslationsEventProvider;

  public CastControllerFactory(
      Provider<EpgController> epgControllerProvider,
      Provider<MarkersController> markersControllerProvider,
      Provider<ShortEpgWatcher> shortEpgWatcherProvider,
      Provider<CoroutineScope> scopeProvider,
      Provider<CastViewRepository> castDevicesRepositoryProvider,
      Provider<PinService> parentalControlDataAccessProvider,
      Provider<BookmarkManager> bookmarkManagerProvider,
      Provider<SettingsRepository> settingsManagerProvider,
      Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<MirrorPlayerProvider> playerProvider,
      Provider<NewTranslationsEvent> newTranslationsEventProvider) {
    // No argument is checked here, so a null provider is stored as is and only fails with a
    // NullPointerException once get() calls it.
    this.epgControllerProvider = epgControllerProvider;
    this.markersControllerProvider = markersControllerProvider;
    this.shortEpgWatcherProvider = shortEpgWatcherProvider;
    this.scopeProvider = scopeProvider;
    this.castDevicesRepositoryProvider = castDevicesRepositoryProvider;
    this.parentalControlDataAccessProvider = parentalControlDataAccessProvider;
    this.bookmarkManagerProvider = bookmarkManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.flavorConstantsProvider = flavorConstantsProvider;
    this.playerProvider = playerProvider;
    this.newTranslationsEventProvider = newTranslationsEventProvider;
  }

  public static CastControllerFactory create(
      Provider<EpgController> epgControllerProvider,
      Provider<MarkersController> markersControllerProvider,
      Provider<ShortEpgWatcher> shortEpgWatcherProvider,
      Provider<CoroutineScope> scopeProvider,
      Provider<CastViewRepository> castDevicesRepositoryProvider,
      Provider<PinService> parentalControlDataAccessProvider,
      Provider<BookmarkManager> bookmarkManagerProvider,
      Provider<SettingsRepository> settingsManagerProvider,
      Provider<AppConfigProvider> flavorConstantsProvider,
      Provider<MirrorPlayerProvider> playerProvider,
      Provider<NewTranslationsEvent> newTranslationsEventProvider) {
    // Gives the same result as calling the constructor with the same arguments and adds no checks
    // or caching.
    return new CastControllerFactory(
        epgControllerProvider,
        markersControllerProvider,
        shortEpgWatcherProvider,
        scopeProvider,
        castDevicesRepositoryProvider,
        parentalControlDataAccessProvider,
        bookmarkManagerProvider,
        settingsManagerProvider,
        flavorConstantsProvider,
        playerProvider,
        newTranslationsEventProvider);
  }

  public static CastViewController newCastController(EpgController epgController,
      MarkersController markersController, ShortEpgWatcher shortEpgWatcher, CoroutineScope scope,
      CastViewRepository castDevicesRepository, PinService parentalControlDataAccess,
      BookmarkManager bookmarkManager, SettingsRepository settingsManager,
      AppConfigProvider flavorConstants, MirrorPlayerProvider player,
      NewTranslationsEvent newTranslationsEvent) {
    // A plain constructor call with the arguments in the order received; no provider is involved,
    // so this path works without any providers.
    return new CastViewController(epgController, markersController, shortEpgWatcher, scope, castDevicesRepository, parentalControlDataAccess, bookmarkManager, settingsManager, flavorConstants, player, newTranslationsEvent);
  }

  @Override
  public CastViewController get() {
    // Java evaluates arguments left to right, so the providers are queried in field order, each
    // exactly once per call; if one throws, the later ones are not queried and no controller is
    // made.
    return newCastController(epgControllerProvider.get(), markersControllerProvider.get(), shortEpgWatcherProvider.get(), scopeProvider.get(), castDevicesRepositoryProvider.get(), parentalControlDataAccessProvider.get(), bookmarkManagerProvider.get(), settingsManagerProvider.get(), flavorConstantsProvider.get(), playerProvider.get(), newTranslationsEventProvider.get());
  }
}
