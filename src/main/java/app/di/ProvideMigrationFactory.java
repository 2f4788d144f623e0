/*
 * Supplies a MigrationProcessor from the module's provideMigrationManager, with the AppModule as
 * its only input.
 */
package app.di;

import app.norvator.tv.norvator.migration_process.MigrationProcessor;
import dagger.internal.Preconditions;
import javax.inject.Provider;

/**
 * Holds no state beyond the module reference. A null from the module makes
 * checkNotNullFromProvides throw NullPointerException.
 */
public final class ProvideMigrationFactory implements Provider {
    private final AppModule module;

    public ProvideMigrationFactory(AppModule module) {
        this.module = module;
    }

    public static ProvideMigrationFactory create(AppModule module) {
        return new ProvideMigrationFactory(module);
    }

    /**
     * The MigrationProcessor comes from module.provideMigrationManager(), passed through Preconditions.checkNotNullFromProvides.
     * get() asks the module again each time.
     */
    public static MigrationProcessor provideMigration(AppModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideMigrationManager());
    }

    @Override
    public MigrationProcessor get() {
        return provideMigration(module);
    }
}
