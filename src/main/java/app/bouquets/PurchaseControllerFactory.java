package app.bouquets;

import app.core.BouquetController;
import app.di.module.AppPreferences;
import app.login.di.ProvisionRepository;
import payment.PaymentManager;

/**
 * Builds a new PackageOfferViewModel on each get(). No instance is cached here, so two calls give
 * two separate view models.
 */
public final class PurchaseControllerFactory implements le.a_2<PackageOfferViewModel> {
    private final le.a_2<BouquetController> bouquetControllerProvider;
    private final le.a_2<AppPreferences> sharedPrefsProvider;
    private final le.a_2<PaymentManager> paymentManagerProvider;
    private final le.a_2<ProvisionRepository> provisionRepositoryProvider;

    public PurchaseControllerFactory(le.a_2<BouquetController> bouquetControllerProvider, le.a_2<AppPreferences> sharedPrefsProvider, le.a_2<PaymentManager> paymentManagerProvider, le.a_2<ProvisionRepository> provisionRepositoryProvider) {
        this.bouquetControllerProvider = bouquetControllerProvider;
        this.sharedPrefsProvider = sharedPrefsProvider;
        this.paymentManagerProvider = paymentManagerProvider;
        this.provisionRepositoryProvider = provisionRepositoryProvider;
    }

    public static PurchaseControllerFactory create(le.a_2<BouquetController> bouquetControllerProvider, le.a_2<AppPreferences> sharedPrefsProvider, le.a_2<PaymentManager> paymentManagerProvider, le.a_2<ProvisionRepository> provisionRepositoryProvider) {
        return new PurchaseControllerFactory(bouquetControllerProvider, sharedPrefsProvider, paymentManagerProvider, provisionRepositoryProvider);
    }

    /**
     * Skips the providers and passes the arguments straight to the constructor in the same order.
     */
    public static PackageOfferViewModel newInstance(BouquetController bouquetController, AppPreferences sharedPrefs, PaymentManager paymentManager, ProvisionRepository provisionRepository) {
        return new PackageOfferViewModel(bouquetController, sharedPrefs, paymentManager, provisionRepository);
    }

    @Override
    public PackageOfferViewModel get() {
        // Java evaluates arguments left to right, so the providers are queried in declared order.
        // If one throws, the later ones are not called and nothing is built.
        return newInstance(bouquetControllerProvider.get(), sharedPrefsProvider.get(), paymentManagerProvider.get(), provisionRepositoryProvider.get());
    }
}
