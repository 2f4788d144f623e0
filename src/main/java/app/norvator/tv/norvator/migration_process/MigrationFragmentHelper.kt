/*
 * Each setter writes one Serializable value under its own key into the fragment's arguments. Each
 * getter reads it back and gives null when the value is missing or of another type.
 */
package app.norvator.tv.norvator.migration_process

import android.os.Bundle
import androidx.fragment.app.Fragment

/** Keeps the migration step and mode of the migration screens in their arguments. */
internal object MigrationFragmentHelper {
    private const val KEY_STEP = "migration_step"
    private const val KEY_MODE = "migration_mode"

    fun setMigrationStep(fragment: Fragment, step: MigrationStep) {
        // Keeps any arguments already set, and creates a Bundle only when there are none.
        fragment.arguments = (fragment.arguments ?: Bundle()).apply { putSerializable(KEY_STEP, step) }
    }

    fun getMigrationStep(fragment: Fragment): MigrationStep? =
        fragment.arguments?.getSerializable(KEY_STEP) as? MigrationStep

    fun setMigrationMode(fragment: Fragment, mode: MigrationMode) {
        fragment.arguments = (fragment.arguments ?: Bundle()).apply { putSerializable(KEY_MODE, mode) }
    }

    fun getMigrationMode(fragment: Fragment): MigrationMode? =
        fragment.arguments?.getSerializable(KEY_MODE) as? MigrationMode
}
