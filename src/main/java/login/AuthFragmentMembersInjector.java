/*
 * Sets an AuthFragment's viewModelFactory field directly from a static method, with no checks on
 * the value.
 */
package login;

import javax.inject.Provider;

public final class AuthFragmentMembersInjector {
    private Provider<LoginViewModelFactory> viewModelFactoryProvider;

    public static void injectViewModelFactory(AuthFragment authFragment, LoginViewModelFactory loginViewModelFactory) {
        authFragment.viewModelFactory = loginViewModelFactory;
    }
}
