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
    public InboxDetailsViewModelFactory(Provider<ZenvotoHelper> provider, Provider<Translator> provider2, Provider<DeepLinkManager> provider3, Provider<AssetLabelsProvider> provider4, Provider<StateFlow<Locale>> provider5) {
        this.zenvotoHelperProvider = provider;
        this.translatorProvider = provider2;
        this.deepLinkManagerProvider = provider3;
        this.assetLabelsProvider = provider4;
        this.preferredLocaleProvider = provider5;
    }

    @Override // javax.inject.Provider
    public InboxDetailsViewModel get() {
        // All five providers are resolved on each call and a new InboxDetailsViewModel is built.
        // No instance is kept.
        return newInboxDetailsViewModel(this.zenvotoHelperProvider.get(), this.translatorProvider.get(), this.deepLinkManagerProvider.get(), this.assetLabelsProvider.get(), this.preferredLocaleProvider.get());
    }

    public static InboxDetailsViewModelFactory create(Provider<ZenvotoHelper> provider, Provider<Translator> provider2, Provider<DeepLinkManager> provider3, Provider<AssetLabelsProvider> provider4, Provider<StateFlow<Locale>> provider5) {
        return new InboxDetailsViewModelFactory(provider, provider2, provider3, provider4, provider5);
    }

    /**
     * Builds the view model from values that are already resolved, with arguments in constructor
     * order.
     */
    public static InboxDetailsViewModel newInboxDetailsViewModel(ZenvotoHelper zenvotoHelper, Translator translator, DeepLinkManager deepLinkManager, AssetLabelsProvider assetLabelsProvider, StateFlow<Locale> stateFlow) {
        return new InboxDetailsViewModel(zenvotoHelper, translator, deepLinkManager, assetLabelsProvider, stateFlow);
    }
}
