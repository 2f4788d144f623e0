package app.di;

import android.app.Application;
import android.content.ContentResolver;

/**
 * Each get() fetches the Application from its provider first, then asks the module. Nothing is
 * cached here.
 */
public final class ContentResolverFactory implements le.a_2<ContentResolver> {
  private final AppModule module;

  private final le.a_2<Application> applicationProvider;

  public ContentResolverFactory(AppModule module, le.a_2<Application> applicationProvider) {
    this.module = module;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ContentResolver get() {
    return provideContentResolver(module, applicationProvider.get());
  }

  public static ContentResolverFactory create(AppModule module,
      le.a_2<Application> applicationProvider) {
    return new ContentResolverFactory(module, applicationProvider);
  }

  /**
   * Static form takes the Application directly, for callers that already hold one.
   */
  public static ContentResolver provideContentResolver(AppModule instance, Application application) {
    return dd.e_2.e(instance.provideContentResolver(application));
  }
}
