package app.di3;

import app.stopmarker.StopMarkerRepository;
import dagger.internal.Preconditions;
import kotlin.Unit;
import javax.inject.Provider;
import network.WebRequest;
import kotlinx.coroutines.flow.MutableSharedFlow;

/**
 * Builds the StopMarkerRepository with the module's createStopMarkerRepository, given a WebRequest, the
 * markers event flow and the feature level.
 */
public final class StopMarkerRepositoryFactory implements Provider<StopMarkerRepository> {
  private final AppModule module;

  private final Provider<WebRequest> webRequestProvider;

  private final Provider<MutableSharedFlow<Unit>> markersEventProvider;

  private final Provider<Integer> featureLevelProvider;

  public StopMarkerRepositoryFactory(AppModule module, Provider<WebRequest> webRequestProvider,
      Provider<MutableSharedFlow<Unit>> markersEventProvider,
      Provider<Integer> featureLevelProvider) {
    this.module = module;
    this.webRequestProvider = webRequestProvider;
    this.markersEventProvider = markersEventProvider;
    this.featureLevelProvider = featureLevelProvider;
  }

  public static StopMarkerRepositoryFactory create(AppModule module, Provider<WebRequest> webRequestProvider,
      Provider<MutableSharedFlow<Unit>> markersEventProvider,
      Provider<Integer> featureLevelProvider) {
    return new StopMarkerRepositoryFactory(module, webRequestProvider, markersEventProvider, featureLevelProvider);
  }

  public static StopMarkerRepository provideStopMarkerRepository(AppModule instance, WebRequest webRequest,
      MutableSharedFlow<Unit> markersEvent, int featureLevel) {
    return Preconditions.<StopMarkerRepository>checkNotNull(instance.createStopMarkerRepository(webRequest, markersEvent, featureLevel));
  }

  @Override
  public StopMarkerRepository get() {
    // The Integer from featureLevelProvider is unboxed for provideStopMarkerRepository, so a null there throws
    // NullPointerException before the module is called.
    return provideStopMarkerRepository(module, webRequestProvider.get(), markersEventProvider.get(), featureLevelProvider.get());
  }
}
