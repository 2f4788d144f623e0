package app.di;

public final class ProvideStringFlowFactory implements le.a_2 {
    private final AppModule module;

    public ProvideStringFlowFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideStringFlowFactory create(AppModule module) {
        return new ProvideStringFlowFactory(module);
    }

    /**
     * The flow is module.provideEmptyStringState() passed through dd.e_2.e. Each get() requests it
     * from the module afresh.
     */
    public static xe.y_2<String> provideStringFlow(AppModule module) {
        return dd.e_2.e(module.provideEmptyStringState());
    }

    @Override
    public xe.y_2<String> get() {
        return provideStringFlow(module);
    }
}
