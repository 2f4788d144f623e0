/*
 * Supplies PackageOfferViewModel instances through javax.inject. get resolves the bouquet
 * controller, preferences, payment manager and provision repository providers and passes the
 * values to newInstance, which calls the view model's constructor. The constructor and create take
 * the providers in that same order. Nothing is cached, so every get builds a new view model.
 */
package app.bouquets;

import app.core.BouquetController;
import app.di.module.AppPreferences;
import app.login.di.ProvisionRepository;
import payment.BasePaymentManager;
import javax.inject.Provider;

public final class PackageOfferViewModelFactory implements Provider<PackageOfferViewModel> {
    private final Provider<BouquetController> bouquetControllerProvider;
    private final Provider<AppPreferences> sharedPrefsProvider;
    private final Provider<BasePaymentManager> paymentManagerProvider;
    private final Provider<ProvisionRepository> provisionRepositoryProvider;

    public PackageOfferViewModelFactory(Provider<BouquetController> bouquetControllerProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<BasePaymentManager> paymentManagerProvider, Provider<ProvisionRepository> provisionRepositoryProvider) {
        this.bouquetControllerProvider = bouquetControllerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.paymentManagerProvider = paymentManagerProvider;
        this.provisionRepositoryProvider = provisionRepositoryProvider;
    }

    public static PackageOfferViewModelFactory create(Provider<BouquetController> bouquetControllerProvider, Provider<AppPreferences> sharedPrefsProvider, Provider<BasePaymentManager> paymentManagerProvider, Provider<ProvisionRepository> provisionRepositoryProvider) {
        return new PackageOfferViewModelFactory(bouquetControllerProvider, sharedPrefsProvider, paymentManagerProvider, provisionRepositoryProvider);
    }

    public static PackageOfferViewModel newInstance(BouquetController bouquetController, AppPreferences sharedPrefs, BasePaymentManager paymentManager, ProvisionRepository provisionRepository) {
        return new PackageOfferViewModel(bouquetController, sharedPrefs, paymentManager, provisionRepository);
    }

    @Override
    public PackageOfferViewModel get() {
        // Each call resolves all four providers once. After that, the view model's lifetime is up
        // to the caller of get, not to this factory.
        return newInstance(bouquetControllerProvider.get(), sharedPrefsProvider.get(), paymentManagerProvider.get(), provisionRepositoryProvider.get());
    }
}
