package app.norvator.tv.norvator.migration_process

/** The steps of the move to the partner app (see MigrationFragment.nextStep). */
enum class MigrationStep {
    INSTALL,
    DEMO_INSTALL,
    AUTHENTICATE,
    DELETE,
}

/** Whether the user must migrate (FORCED) or may go on in this app (OPTIONAL). */
enum class MigrationMode {
    FORCED,
    OPTIONAL,
}
