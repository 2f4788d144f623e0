package app.cast.ui;

import app.core.EpgController;
import app.core.MarkersController;
import app.player.ShortEpgWatcher;
import app.bookmark.BookmarkManager;
import app.di3.PinService;
import app.player3.MirrorPlayerProvider;
import cast2.CastViewRepository;
import features.AppConfigProvider;
import le.a_2;
import settings.SettingsRepository;
import ue.k0_2;
import translations.NewTranslationsEvent;

/**
 * Builds CastViewController from eleven injected sources. Every call to get() creates a new
 * controller. Whether the objects inside it are shared depends on what each field's get() returns.
 */
public final class CastControllerFactory implements a_2 {
  private final a_2<EpgController> epgControllerProvider;

  private final a_2<MarkersController> markersControllerProvider;

  private final a_2<ShortEpgWatcher> shortEpgWatcherProvider;

  private final a_2<k0_2> scopeProvider;

  private final a_2<CastViewRepository> castDevicesRepositoryProvider;

  private final a_2<PinService> parentalControlDataAccessProvider;

  private final a_2<BookmarkManager> bookmarkManagerProvider;

  private final a_2<SettingsRepository> settingsManagerProvider;

  private final a_2<AppConfigProvider> flavorConstantsProvider;

  private final a_2<MirrorPlayerProvider> playerProvider;

  private final a_2<NewTranslationsEvent> newTranslationsEventProvider;

  /**
   * Only stores the sources and calls none of them, so nothing is built until get().
   */
  public CastControllerFactory(
      a_2<EpgController> epgControllerProvider,
      a_2<MarkersController> markersControllerProvider,
      a_2<ShortEpgWatcher> shortEpgWatcherProvider,
      a_2<k0_2> scopeProvider,
      a_2<CastViewRepository> castDevicesRepositoryProvider,
      a_2<PinService> parentalControlDataAccessProvider,
      a_2<BookmarkManager> bookmarkManagerProvider,
      a_2<SettingsRepository> settingsManagerProvider,
      a_2<AppConfigProvider> flavorConstantsProvider,
      a_2<MirrorPlayerProvider> playerProvider,
      a_2<NewTranslationsEvent> newTranslationsEventProvider) {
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

  /**
   * Static twin of the constructor with no checks. A null argument is stored as given and fails
   * only when get() dereferences it.
   */
  public static CastControllerFactory create(
      a_2<EpgController> epgControllerProvider,
      a_2<MarkersController> markersControllerProvider,
      a_2<ShortEpgWatcher> shortEpgWatcherProvider,
      a_2<k0_2> scopeProvider,
      a_2<CastViewRepository> castDevicesRepositoryProvider,
      a_2<PinService> parentalControlDataAccessProvider,
      a_2<BookmarkManager> bookmarkManagerProvider,
      a_2<SettingsRepository> settingsManagerProvider,
      a_2<AppConfigProvider> flavorConstantsProvider,
      a_2<MirrorPlayerProvider> playerProvider,
      a_2<NewTranslationsEvent> newTranslationsEventProvider) {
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

  /**
   * Builds a controller from ready instances, bypassing the sources. Arguments are positional and
   * must line up one to one with the CastViewController constructor.
   */
  public static CastViewController newCastController(EpgController epgController,
      MarkersController markersController, ShortEpgWatcher shortEpgWatcher, k0_2 scope,
      CastViewRepository castDevicesRepository, PinService parentalControlDataAccess,
      BookmarkManager bookmarkManager, SettingsRepository settingsManager,
      AppConfigProvider flavorConstants, MirrorPlayerProvider player,
      NewTranslationsEvent newTranslationsEvent) {
    return new CastViewController(epgController, markersController, shortEpgWatcher, scope, castDevicesRepository, parentalControlDataAccess, bookmarkManager, settingsManager, flavorConstants, player, newTranslationsEvent);
  }

  @Override
  public CastViewController get() {
    // Java evaluates these arguments left to right, so each source is asked once per call in
    // parameter order. An exception from any of them stops the build before the controller exists.
    return newCastController(epgControllerProvider.get(), markersControllerProvider.get(), shortEpgWatcherProvider.get(), scopeProvider.get(), castDevicesRepositoryProvider.get(), parentalControlDataAccessProvider.get(), bookmarkManagerProvider.get(), settingsManagerProvider.get(), flavorConstantsProvider.get(), playerProvider.get(), newTranslationsEventProvider.get());
  }
}
