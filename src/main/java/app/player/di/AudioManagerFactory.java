/*
 * Supplies an AudioManager by taking the Application from its provider and passing it to
 * AppModule.provideAudioManager through the static provideAudioManager. That method throws a
 * NullPointerException if the module returns null.
 */
package app.player.di;

import android.app.Application;
import android.media.AudioManager;

import static dagger.internal.Preconditions.checkNotNull;
import javax.inject.Provider;

public final class AudioManagerFactory implements Provider<AudioManager> {
    private final AppModule module;
    private final Provider<Application> applicationProvider;

    public AudioManagerFactory(AppModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static AudioManagerFactory newAudioManagerFactory(AppModule module, Provider<Application> applicationProvider) {
        return new AudioManagerFactory(module, applicationProvider);
    }

    public static AudioManager provideAudioManager(AppModule module, Application application) {
        return checkNotNull(module.provideAudioManager(application));
    }

    @Override
    public AudioManager get() {
        // Nothing is cached here: the Application is fetched and the module method is invoked on
        // every call.
        return provideAudioManager(module, applicationProvider.get());
    }
}
