package app.norvator.tv.norvator.migration_process

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The move to the partner app that is under way, for the migration screens to follow: null while
 * none is.
 */
class MigrationProcessor(
    flow: MutableStateFlow<MigrationMode?>
) : MutableStateFlow<MigrationMode?> by flow
