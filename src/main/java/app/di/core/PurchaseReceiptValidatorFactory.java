/*
 * Builds PurchaseReceiptValidator objects from an OkHttpClient, a Gson instance and a
 * ProvisionRepository, each held behind its own Provider. create wraps the three providers in a
 * factory. Each get() pulls one value from every provider and passes them to newInstance, which
 * calls the validator's constructor with the client first, then Gson, then the repository.
 */
package app.di.core;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import app.login.di.ProvisionRepository;
import javax.inject.Provider;

public final class PurchaseReceiptValidatorFactory implements Provider<PurchaseReceiptValidator> {
    private final Provider<Gson> gsonProvider;
    private final Provider<OkHttpClient> okHttpClientProvider;
    private final Provider<ProvisionRepository> provisionRepositoryProvider;

    /**
     * The client provider comes before the Gson provider, the reverse of the field order, and
     * create must keep this order.
     */
    public PurchaseReceiptValidatorFactory(Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider, Provider<ProvisionRepository> provisionRepositoryProvider) {
        this.okHttpClientProvider = okHttpClientProvider;
        this.gsonProvider = gsonProvider;
        this.provisionRepositoryProvider = provisionRepositoryProvider;
    }

    public static PurchaseReceiptValidatorFactory create(Provider<OkHttpClient> okHttpClientProvider, Provider<Gson> gsonProvider, Provider<ProvisionRepository> provisionRepositoryProvider) {
        return new PurchaseReceiptValidatorFactory(okHttpClientProvider, gsonProvider, provisionRepositoryProvider);
    }

    public static PurchaseReceiptValidator newInstance(OkHttpClient okHttpClient, Gson gson, ProvisionRepository provisionRepository) {
        return new PurchaseReceiptValidator(okHttpClient, gson, provisionRepository);
    }

    @Override // javax.inject.Provider
    public PurchaseReceiptValidator get() {
        return newInstance(this.okHttpClientProvider.get(), this.gsonProvider.get(), this.provisionRepositoryProvider.get());
    }
}
