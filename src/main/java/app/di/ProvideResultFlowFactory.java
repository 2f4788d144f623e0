package app.di;

import v2.PaymentManager;

public final class ProvideResultFlowFactory implements le.a_2 {
    private final AppModule module;

    public ProvideResultFlowFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideResultFlowFactory create(AppModule module) {
        return new ProvideResultFlowFactory(module);
    }

    /**
     * Returns module.provideEventFlow() typed as xe.x_2 of PaymentManager.ContentEvent, passed
     * through dd.e_2.e. get() re-requests it on every call.
     */
    public static xe.x_2<PaymentManager.ContentEvent> provideResultFlow(AppModule module) {
        return dd.e_2.e(module.provideEventFlow());
    }

    @Override
    public xe.x_2<PaymentManager.ContentEvent> get() {
        return provideResultFlow(module);
    }
}
