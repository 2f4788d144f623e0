/*
 * Turns each of the four MigrationSteps into a new MigrationStepFragment and stores the step on it
 * through MigrationFragmentHelper. A null step yields no fragment, so callers skip navigation.
 */
package app.norvator.tv.norvator.migration_process

import androidx.fragment.app.Fragment

internal object MigrationStepFactory {
    fun createFragment(step: MigrationStep?): Fragment? {
        return when (step) {
            MigrationStep.INSTALL,
            MigrationStep.DEMO_INSTALL,
            MigrationStep.AUTHENTICATE,
            MigrationStep.DELETE -> {
                MigrationStepFragment().apply {
                    MigrationFragmentHelper.setMigrationStep(this, step)
                }
            }

            else -> null
        }
    }
}
