package app.di.player;

import bandwidth.TransferBandwidthMeter;

import javax.inject.Provider;

public final class BandwidthMeterFactory implements Provider<ShortsViewModel> {
    private final Provider<TransferBandwidthMeter> bandwidthMeterProvider;

    public BandwidthMeterFactory(Provider<TransferBandwidthMeter> provider) {
        this.bandwidthMeterProvider = provider;
    }

    @Override // javax.inject.Provider
    public ShortsViewModel get() {
        // A new ShortsViewModel is built on every call around the meter the provider returns at
        // that moment.
        return provideBandwidthMeter(this.bandwidthMeterProvider.get());
    }

    public static BandwidthMeterFactory create(Provider<TransferBandwidthMeter> provider) {
        return new BandwidthMeterFactory(provider);
    }

    /**
     * Static form that wraps an already resolved TransferBandwidthMeter in a new ShortsViewModel.
     */
    public static ShortsViewModel provideBandwidthMeter(TransferBandwidthMeter transferBandwidthMeter) {
        return new ShortsViewModel(transferBandwidthMeter);
    }
}
