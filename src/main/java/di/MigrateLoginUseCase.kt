package di

/**
 * Handed to SessionProvisionProvider by its factory; the migration of a login to the partner app
 * itself runs through app/migration (MigrationDeeplinker).
 */
class MigrateLoginUseCase
