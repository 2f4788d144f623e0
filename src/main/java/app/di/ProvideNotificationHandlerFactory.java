/*
 * Builds a NotificationController. get() pulls a Translator, a NetworkMonitor, a DeepLinkBuilder
 * and AppPreferences from their providers and passes them, with the AppModule, to the static
 * provideNotificationHandler, which calls the module and null-checks the result. Each get()
 * repeats this whole chain, and nothing is cached here.
 */
package app.di;

import app.di3.Translator;

import app.di.module.AppPreferences;

import app.network.DeepLinkBuilder;

import app.network2.NetworkMonitor;

import events.NotificationController;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class ProvideNotificationHandlerFactory implements Provider {
    private final AppModule module;
    private final Provider<Translator> translatorProvider;
    /**
     * Typed as NetworkMonitor despite the receiver name; it feeds the networkReceiver argument.
     */
    private final Provider<NetworkMonitor> networkReceiverProvider;
    /**
     * Supplies the DeepLinkBuilder that is passed on as notificationDeepLinkHelper.
     */
    private final Provider<DeepLinkBuilder> notificationDeepLinkHelperProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;

    /**
     * Keeps the providers unresolved, so building this factory creates none of the four
     * dependencies.
     */
    public ProvideNotificationHandlerFactory(AppModule module, Provider<Translator> translatorProvider, Provider<NetworkMonitor> networkReceiverProvider, Provider<DeepLinkBuilder> notificationDeepLinkHelperProvider, Provider<AppPreferences> sharedPrefsProvider) {
        this.module = module;
        this.translatorProvider = translatorProvider;
        this.networkReceiverProvider = networkReceiverProvider;
        this.notificationDeepLinkHelperProvider = notificationDeepLinkHelperProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
    }

    public static ProvideNotificationHandlerFactory create(AppModule module, Provider<Translator> translatorProvider, Provider<NetworkMonitor> networkReceiverProvider, Provider<DeepLinkBuilder> notificationDeepLinkHelperProvider, Provider<AppPreferences> sharedPrefsProvider) {
        return new ProvideNotificationHandlerFactory(module, translatorProvider, networkReceiverProvider, notificationDeepLinkHelperProvider, sharedPrefsProvider);
    }

    public static NotificationController provideNotificationHandler(AppModule module, Translator translator, NetworkMonitor networkReceiver, DeepLinkBuilder notificationDeepLinkHelper, AppPreferences appPreferences) {
        // Arguments go in the module method's order: translator, network monitor, deep-link
        // builder, preferences. A null return raises NullPointerException from
        // checkNotNullFromProvides.
        return Preconditions.checkNotNullFromProvides(module.provideNotificationHandler(translator, networkReceiver, notificationDeepLinkHelper, appPreferences));
    }

    @Override
    public NotificationController get() {
        return provideNotificationHandler(module, translatorProvider.get(), networkReceiverProvider.get(), notificationDeepLinkHelperProvider.get(), sharedPrefsProvider.get());
    }
}
