/*
 * Yields the device name as a String by passing the content resolver from its provider to
 * AppModule.readDeviceName.
 */
package app.di;

import android.content.ContentResolver;
import javax.inject.Provider;

public final class DeviceNameFactory implements Provider {
    private final AppModule module;
    private final Provider<ContentResolver> contentResolverProvider;

    public DeviceNameFactory(AppModule appModule, Provider<ContentResolver> provider) {
        this.module = appModule;
        this.contentResolverProvider = provider;
    }

    public static DeviceNameFactory create(AppModule appModule, Provider<ContentResolver> provider) {
        return new DeviceNameFactory(appModule, provider);
    }

    /**
     * Unlike the other module-backed factories here, the result is returned without a null check,
     * so a null name from readDeviceName reaches the caller.
     */
    public static String provideDeviceName(AppModule appModule, ContentResolver contentResolver) {
        return appModule.readDeviceName(contentResolver);
    }

    @Override
    public String get() {
        return provideDeviceName(this.module, this.contentResolverProvider.get());
    }
}
