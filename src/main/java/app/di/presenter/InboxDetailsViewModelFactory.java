/*
 * Supplies InboxDetailsViewModel instances from five providers: the Zenvoto helper, the
 * translator, the deep-link manager, the asset labels provider and a StateFlow of the preferred
 * Locale. On each call, get() resolves every provider once and passes the values to
 * newInboxDetailsViewModel. That method forwards them to the view model constructor in the same
 * order. The locale is handed over as a StateFlow, so through that type the view model can read
 * and follow the locale but cannot set it.
 */
package app.di.presenter;

import java.util.Locale;

import javax.inject.Provider;

import app.di3.Translator;

import app.di.providers.DeepLinkManager;

import app.di.translation.AssetLabelsProvider;

import kotlinx.coroutines.flow.StateFlow;

import zenvoto.ZenvotoHelper;

public final class InboxDetailsViewModelFactory implements Provider<InboxDetailsViewModel> {
    private final Provider<AssetLabelsProvider> assetLabelsProvider;
    private final Provider<DeepLinkManager> deepLinkManagerProvider;
    private final Provider<ZenvotoHelper> zenvotoHelperProvider;
    private final Provider<StateFlow<Locale>> preferredLocaleProvider;
    private final Provider<Translator> translatorProvider;

    /**
     * The parameter order differs from the field order. create and newInboxDetailsViewModel keep this same
     * order: Zenvoto helper, translator, deep-link manager, labels, locale flow.
     */
    public InboxDetailsViewModelFactory(Provider<ZenvotoHelper> zenvotoHelperProvider, Provider<Translator> translatorProvider, Provider<DeepLinkManager> deepLinkManagerProvider, Provider<AssetLabelsProvider> assetLabelsProvider, Provider<StateFlow<Locale>> preferredLocaleProvider) {
        this.zenvotoHelperProvider = zenvotoHelperProvider;
        this.translatorProvider = translatorProvider;
        this.deepLinkManagerProvider = deepLinkManagerProvider;
        this.assetLabelsProvider = assetLabelsProvider;
        this.preferredLocaleProvider = preferredLocaleProvider;
    }

    @Override // javax.inject.Provider
    public InboxDetailsViewModel get() {
        // Calling get() twice builds two view models, because no field keeps a result between
        // calls.
        return newInboxDetailsViewModel(this.zenvotoHelperProvider.get(), this.translatorProvider.get(), this.deepLinkManagerProvider.get(), this.assetLabelsProvider.get(), this.preferredLocaleProvider.get());
    }

    public static InboxDetailsViewModelFactory create(Provider<ZenvotoHelper> zenvotoHelperProvider, Provider<Translator> translatorProvider, Provider<DeepLinkManager> deepLinkManagerProvider, Provider<AssetLabelsProvider> assetLabelsProvider, Provider<StateFlow<Locale>> preferredLocaleProvider) {
        return new InboxDetailsViewModelFactory(zenvotoHelperProvider, translatorProvider, deepLinkManagerProvider, assetLabelsProvider, preferredLocaleProvider);
    }

    /**
     * The parameter named stateFlow is the preferred locale flow. It is the last argument both
     * here and in the view model constructor.
     */
    public static InboxDetailsViewModel newInboxDetailsViewModel(ZenvotoHelper zenvotoHelper, Translator translator, DeepLinkManager deepLinkManager, AssetLabelsProvider assetLabelsProvider, StateFlow<Locale> stateFlow) {
        return new InboxDetailsViewModel(zenvotoHelper, translator, deepLinkManager, assetLabelsProvider, stateFlow);
    }
}
