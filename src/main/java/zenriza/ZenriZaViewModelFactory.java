/*
 * Builds ZenriZaViewModel objects from six dependency providers. The constructor stores the
 * providers, and get() asks each one for an instance, passing the six results to newInstance,
 * which calls the view model constructor. newFactory builds the factory from the same six
 * providers. The stored providers never change after construction, so every get() call goes
 * through the same providers.
 */
package zenriza;

import androidx.media3.datasource.cache.CacheDataSource;

import app.download.DownloadSessionTracker;

import drm.DownloadsUseCase;

import drm.RenewLicenseUseCase;

import javax.inject.Provider;

import app.di.module.AppPreferences;

import app.player.source.StopMarkerController;

/**
 * Each get() returns a new ZenriZaViewModel; nothing is cached between calls.
 */
public final class ZenriZaViewModelFactory implements Provider {
  /**
   * There is one provider for each view model constructor argument. Each is kept as given and read
   * again on every get().
   */
  private final Provider<DownloadsUseCase> fetchDownloadsUseCaseProvider;

  private final Provider<RenewLicenseUseCase> renewLicenseUseCaseProvider;

  private final Provider<CacheDataSource.Factory> readOnlyDataSourceFactoryProvider;

  private final Provider<DownloadSessionTracker> downloadStatsTimerManagerProvider;

  private final Provider<StopMarkerController> stopMarkerControllerProvider;

  private final Provider<AppPreferences> sharedPrefsProvider;

  /**
   * A null provider is stored as is and only surfaces as a NullPointerException on the next get().
   */
  public ZenriZaViewModelFactory(Provider<DownloadsUseCase> fetchDownloadsUseCaseProvider,
      Provider<RenewLicenseUseCase> renewLicenseUseCaseProvider,
      Provider<CacheDataSource.Factory> readOnlyDataSourceFactoryProvider,
      Provider<DownloadSessionTracker> downloadStatsTimerManagerProvider,
      Provider<StopMarkerController> stopMarkerControllerProvider,
      Provider<AppPreferences> sharedPrefsProvider) {
    this.fetchDownloadsUseCaseProvider = fetchDownloadsUseCaseProvider;
    this.renewLicenseUseCaseProvider = renewLicenseUseCaseProvider;
    this.readOnlyDataSourceFactoryProvider = readOnlyDataSourceFactoryProvider;
    this.downloadStatsTimerManagerProvider = downloadStatsTimerManagerProvider;
    this.stopMarkerControllerProvider = stopMarkerControllerProvider;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  @Override
  public ZenriZaViewModel get() {
    // Each provider is asked on every call. Whether it returns a fresh or a shared object depends
    // on that provider's own scope, not on this factory.
    return newInstance(fetchDownloadsUseCaseProvider.get(), renewLicenseUseCaseProvider.get(), readOnlyDataSourceFactoryProvider.get(), downloadStatsTimerManagerProvider.get(), stopMarkerControllerProvider.get(), sharedPrefsProvider.get());
  }

  /**
   * Gives the same result as the constructor, for callers that build the factory through a static
   * method.
   */
  public static ZenriZaViewModelFactory newFactory(
      Provider<DownloadsUseCase> fetchDownloadsUseCaseProvider,
      Provider<RenewLicenseUseCase> renewLicenseUseCaseProvider,
      Provider<CacheDataSource.Factory> readOnlyDataSourceFactoryProvider,
      Provider<DownloadSessionTracker> downloadStatsTimerManagerProvider,
      Provider<StopMarkerController> stopMarkerControllerProvider,
      Provider<AppPreferences> sharedPrefsProvider) {
    return new ZenriZaViewModelFactory(fetchDownloadsUseCaseProvider, renewLicenseUseCaseProvider, readOnlyDataSourceFactoryProvider, downloadStatsTimerManagerProvider, stopMarkerControllerProvider, sharedPrefsProvider);
  }

  /**
   * Constructs the view model from ready instances with no provider lookups. The argument order
   * must match the ZenriZaViewModel constructor: downloads use case, license renewal, data
   * source factory, session tracker, stop-marker controller, preferences.
   */
  public static ZenriZaViewModel newInstance(DownloadsUseCase fetchDownloadsUseCase,
      RenewLicenseUseCase renewLicenseUseCase,
      CacheDataSource.Factory readOnlyDataSourceFactory,
      DownloadSessionTracker downloadStatsTimerManager,
      StopMarkerController stopMarkerController, AppPreferences sharedPrefs) {
    // Any change to the view model's constructor parameters must be made here and in get() as
    // well.
    return new ZenriZaViewModel(fetchDownloadsUseCase, renewLicenseUseCase, readOnlyDataSourceFactory, downloadStatsTimerManager, stopMarkerController, sharedPrefs);
  }
}
