/*
 * Supplies a ContentResolver that an AppModule builds from an Application. Each get() first asks
 * the injected Application provider for its value, then passes it to the static
 * provideContentResolver. That method asks the module for the resolver and throws
 * NullPointerException if the module returns null.
 */
package app.di;

import android.app.Application;
import android.content.ContentResolver;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ContentResolverFactory implements Provider<ContentResolver> {
  private final AppModule module;

  private final Provider<Application> applicationProvider;

  public ContentResolverFactory(AppModule module, Provider<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ContentResolver get() {
    return provideContentResolver(module, applicationProvider.get());
  }

  public static ContentResolverFactory create(AppModule module,
      Provider<Application> applicationProvider) {
    return new ContentResolverFactory(module, applicationProvider);
  }

  public static ContentResolver provideContentResolver(AppModule instance, Application application) {
    return Preconditions.checkNotNullFromProvides(instance.provideContentResolver(application));
  }
}
