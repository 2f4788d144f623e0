/*
 * Supplies MembersEnabledChecker objects on demand: get() takes a value from the stored
 * AppPreferences provider and passes it to newInstance, which builds a new checker on every call.
 */
package app.session;

import app.di.module.AppPreferences;

import javax.inject.Provider;

/**
 * A creational provider for {@link MembersEnabledChecker}.
 */
public final class MembersEnabledFactory implements Provider<MembersEnabledChecker> {
    private final Provider<AppPreferences> prefsProvider;

    public MembersEnabledFactory(Provider<AppPreferences> prefsProvider) {
        this.prefsProvider = prefsProvider;
    }

    public static MembersEnabledFactory create(Provider<AppPreferences> sharedPrefsProvider) {
        return new MembersEnabledFactory(sharedPrefsProvider);
    }

    public static MembersEnabledChecker newInstance(AppPreferences prefsProvider) {
        return new MembersEnabledChecker(prefsProvider);
    }

    @Override
    public MembersEnabledChecker get() {
        // The preferences provider is queried on each call rather than once in the constructor.
        return newInstance(prefsProvider.get());
    }
}
