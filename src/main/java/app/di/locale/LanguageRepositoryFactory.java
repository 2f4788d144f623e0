/*
 * Supplies LanguageRepository instances wired to the app preferences, the settings repository, a
 * coroutine scope and a MutableStateFlow of Locale. create wraps the four providers. get()
 * resolves them and calls newInstance, which forwards them unchanged to the repository
 * constructor. Because the locale arrives as a MutableStateFlow, the repository receives a flow it
 * can write the app locale to.
 */
package app.di.locale;

import app.di.module.AppPreferences;

import java.util.Locale;

import javax.inject.Provider;
import settings.SettingsRepository;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class LanguageRepositoryFactory implements Provider<LanguageRepository> {
    private final Provider<CoroutineScope> coroutineScopeProvider;
    private final Provider<MutableStateFlow<Locale>> mutableAppLocaleProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<SettingsRepository> settingsManagerProvider;

    /**
     * The parameter order is preferences, settings, scope, then the MutableStateFlow<Locale>. It differs from
     * the field order, and create, newInstance and get() must all follow it.
     */
    public LanguageRepositoryFactory(Provider<AppPreferences> sharedPrefsProvider, Provider<SettingsRepository> settingsManagerProvider, Provider<CoroutineScope> coroutineScopeProvider, Provider<MutableStateFlow<Locale>> mutableAppLocaleProvider) {
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.settingsManagerProvider = settingsManagerProvider;
        this.coroutineScopeProvider = coroutineScopeProvider;
        this.mutableAppLocaleProvider = mutableAppLocaleProvider;
    }

    public static LanguageRepositoryFactory create(Provider<AppPreferences> sharedPrefsProvider, Provider<SettingsRepository> settingsManagerProvider, Provider<CoroutineScope> coroutineScopeProvider, Provider<MutableStateFlow<Locale>> mutableAppLocaleProvider) {
        return new LanguageRepositoryFactory(sharedPrefsProvider, settingsManagerProvider, coroutineScopeProvider, mutableAppLocaleProvider);
    }

    /**
     * Builds a repository from values already in hand, without going through any provider.
     */
    public static LanguageRepository newInstance(AppPreferences sharedPrefs, SettingsRepository settingsManager, CoroutineScope coroutineScope, MutableStateFlow<Locale> mutableAppLocale) {
        return new LanguageRepository(sharedPrefs, settingsManager, coroutineScope, mutableAppLocale);
    }

    @Override // javax.inject.Provider
    public LanguageRepository get() {
        // Each call pulls a value from every provider and constructs a new repository. Java
        // evaluates the arguments left to right, so the four get() calls run in parameter order,
        // and a provider that throws stops the later ones from being asked.
        return newInstance(this.sharedPrefsProvider.get(), this.settingsManagerProvider.get(), this.coroutineScopeProvider.get(), this.mutableAppLocaleProvider.get());
    }
}
