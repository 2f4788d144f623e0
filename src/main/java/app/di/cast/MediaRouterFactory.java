/*
 * Supplies a MediaRouter obtained from CastControllerModule for the current Application, with the
 * application resolved from its provider each time get runs.
 */
package app.di.cast;

import android.app.Application;

import androidx.mediarouter.media.MediaRouter;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaRouterFactory implements Provider<MediaRouter> {
  private final CastControllerModule module;

  private final Provider<Application> applicationProvider;

  public MediaRouterFactory(CastControllerModule module,
      Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  public static MediaRouterFactory create(CastControllerModule module,
      Provider<Application> applicationProvider) {
    return new MediaRouterFactory(module, applicationProvider);
  }

  public static MediaRouter provideMediaRouter(CastControllerModule instance,
      Application application) {
    // A null router from the module makes checkNotNullFromProvides throw NullPointerException, so
    // callers of get can rely on a non-null result.
    return Preconditions.checkNotNullFromProvides(instance.provideMediaRouter(application));
  }

  @Override
  public MediaRouter get() {
    return provideMediaRouter(module, applicationProvider.get());
  }
}
