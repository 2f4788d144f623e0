package app.di;

import kotlin.Unit;

public final class ProvideUnitFlowFactory implements le.a_2 {
    private final AppModule module;

    public ProvideUnitFlowFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideUnitFlowFactory create(AppModule module) {
        return new ProvideUnitFlowFactory(module);
    }

    /**
     * This flow is taken from module.provideRefreshEvents(). Its Unit values carry no data, only
     * the fact that an event occurred.
     */
    public static xe.x_2<Unit> provideUnitFlow(AppModule module) {
        return dd.e_2.e(module.provideRefreshEvents());
    }

    @Override
    public xe.x_2<Unit> get() {
        return provideUnitFlow(module);
    }
}
