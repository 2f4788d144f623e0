/*
 * Supplies a MediaRouteSelector that CastControllerModule builds from AppPreferences, resolving
 * the preferences from their provider on every get. The static provideMediaRouteSelector holds the
 * actual logic and can be called directly with a preferences object.
 */
package app.di.cast;

import androidx.mediarouter.media.MediaRouteSelector;

import app.di.module.AppPreferences;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class MediaRouteSelectorFactory implements Provider<MediaRouteSelector> {
  private final CastControllerModule module;

  private final Provider<AppPreferences> sharedPrefsProvider;

  public MediaRouteSelectorFactory(CastControllerModule module,
      Provider<AppPreferences> sharedPrefsProvider) {
    this.module = module;
    this.sharedPrefsProvider = sharedPrefsProvider;
  }

  public static MediaRouteSelectorFactory create(CastControllerModule module,
      Provider<AppPreferences> sharedPrefsProvider) {
    return new MediaRouteSelectorFactory(module, sharedPrefsProvider);
  }

  public static MediaRouteSelector provideMediaRouteSelector(CastControllerModule instance,
      AppPreferences sharedPrefs) {
    // checkNotNullFromProvides throws NullPointerException if createRouteSelector returns null, so
    // a null selector never leaves this method.
    return Preconditions.checkNotNullFromProvides(instance.createRouteSelector(sharedPrefs));
  }

  @Override
  public MediaRouteSelector get() {
    return provideMediaRouteSelector(module, sharedPrefsProvider.get());
  }
}
