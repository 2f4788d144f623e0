package app.di;

import app.norvator.tv.norvator.migration_process.MigrationProcessor;

public final class ProvideMigrationFactory implements le.a_2 {
    private final AppModule module;

    public ProvideMigrationFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideMigrationFactory create(AppModule module) {
        return new ProvideMigrationFactory(module);
    }

    /**
     * The MigrationProcessor comes from module.provideMigrationManager(), passed through dd.e_2.e.
     * get() asks the module again each time.
     */
    public static MigrationProcessor provideMigration(AppModule module) {
        return dd.e_2.e(module.provideMigrationManager());
    }

    @Override
    public MigrationProcessor get() {
        return provideMigration(module);
    }
}
