/*
 * Supplies ShortsViewModel instances, each built around the TransferBandwidthMeter that the one
 * wrapped provider returns at the moment get() is called.
 */
package app.di.player;

import bandwidth.TransferBandwidthMeter;

import javax.inject.Provider;

public final class ShortsViewModelFactory implements Provider<ShortsViewModel> {
    private final Provider<TransferBandwidthMeter> bandwidthMeterProvider;

    public ShortsViewModelFactory(Provider<TransferBandwidthMeter> provider) {
        this.bandwidthMeterProvider = provider;
    }

    @Override // javax.inject.Provider
    public ShortsViewModel get() {
        return provideShortsViewModel(this.bandwidthMeterProvider.get());
    }

    public static ShortsViewModelFactory create(Provider<TransferBandwidthMeter> provider) {
        return new ShortsViewModelFactory(provider);
    }

    /**
     * Builds a view model from a meter already in hand; get() routes through here.
     */
    public static ShortsViewModel provideShortsViewModel(TransferBandwidthMeter transferBandwidthMeter) {
        return new ShortsViewModel(transferBandwidthMeter);
    }
}
