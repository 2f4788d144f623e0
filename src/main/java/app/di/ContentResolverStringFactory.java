package app.di;

import android.content.ContentResolver;

/**
 * Supplies the String that AppModule.readDeviceName returns for the resolver. Nothing is cached,
 * so every get() asks the provider and the module again.
 */
public final class ContentResolverStringFactory implements le.a_2 {
    private final AppModule module;
    private final le.a_2<ContentResolver> contentResolverProvider;

    public ContentResolverStringFactory(AppModule appModule, le.a_2<ContentResolver> provider) {
        this.module = appModule;
        this.contentResolverProvider = provider;
    }

    public static ContentResolverStringFactory create(AppModule appModule, le.a_2<ContentResolver> provider) {
        return new ContentResolverStringFactory(appModule, provider);
    }

    /**
     * This is static, so the value can be built without a factory instance. The module's return
     * value passes through unchanged.
     */
    public static String provideFromResolver(AppModule appModule, ContentResolver contentResolver) {
        return appModule.readDeviceName(contentResolver);
    }

    @Override
    public String get() {
        return provideFromResolver(this.module, this.contentResolverProvider.get());
    }
}
