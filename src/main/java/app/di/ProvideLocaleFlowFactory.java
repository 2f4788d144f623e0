/*
 * Supplies a MutableStateFlow of Locale. get() fetches AppPreferences from its provider and passes
 * it through the static provideLocaleFlow to the module's provideLocaleState, and a null result is
 * rejected. Whether callers share one flow depends on what the module returns, because this class
 * caches nothing.
 */
package app.di;

import java.util.Locale;

import app.di.module.AppPreferences;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import kotlinx.coroutines.flow.MutableStateFlow;

public final class ProvideLocaleFlowFactory implements Provider {
    private final AppModule module;
    private final Provider<AppPreferences> sharedPrefsProvider;

    public ProvideLocaleFlowFactory(AppModule module, Provider<AppPreferences> sharedPrefsProvider) {
        this.module = module;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static ProvideLocaleFlowFactory create(AppModule module, Provider<AppPreferences> sharedPrefsProvider) {
        return new ProvideLocaleFlowFactory(module, sharedPrefsProvider);
    }

    public static MutableStateFlow<Locale> provideLocaleFlow(AppModule module, AppPreferences appPreferences) {
        return Preconditions.checkNotNullFromProvides(module.provideLocaleState(appPreferences));
    }

    @Override
    public MutableStateFlow<Locale> get() {
        // The preferences are fetched from the provider again on every call.
        return provideLocaleFlow(module, sharedPrefsProvider.get());
    }
}
