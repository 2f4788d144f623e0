package login;

import le.a_2;

public final class ViewModelFieldInjector {
    private a_2<LoginViewModelFactory> viewModelFactoryProvider;

    /**
     * Replaces the fragment's factory field on every call; null is not rejected.
     */
    public static void injectViewModelFactory(AuthFragment authFragment, LoginViewModelFactory loginViewModelFactory) {
        authFragment.viewModelFactory = loginViewModelFactory;
    }
}
