/*
 * Shows the migration intro screen and, when Next is pressed, opens the matching migration step.
 * Image, title, description and button texts come from the view model's preferences and
 * translator. Whether Skip is shown depends on the mode read through MigrationFragmentHelper and
 * on the installed-package check made when the view is created. On Next, the package check is run
 * again and combined with the view model's stored email and token state to choose a MigrationStep.
 * The step's fragment replaces this one in fragmentContainer and goes on the back stack, so Back
 * returns here.
 */
package app.norvator.tv.norvator.migration_process

import app.analytics.TrackableEvent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import app.norvator.tv.norvator.model.tvapi.now
import com.google.android.material.button.MaterialButton
import app.ui.extensions.loadImage
import app.helpers.isPackageInstalled
import kotlinx.coroutines.launch
import app.di.AttrIds
import app.di.ResourceIds
import app.di.ViewIds
import app.di.core.ViewModelFactoryProvider

internal class MigrationFragment : Fragment(ResourceIds.fragmentMigration), TrackableEvent {
    private val viewModel: MigrationViewModel by viewModels {
        ViewModelFactoryProvider.factory
    }

    private var migrationButton: MaterialButton? = null

    override fun onResume() {
        super.onResume()
        // Runs every time the screen becomes visible, so the stored token expiry is overwritten
        // with the current time on each resume.
        viewModel.sharedPrefs.setTokenExpiry(now)
    }

    override fun getEventName(): String =
        "migration_screen"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This value is taken only once, when the view is created, and only drives the Skip
        // button.
        val isAppInstalled = isPackageInstalled(requireContext())

        val step = MigrationFragmentHelper.getMigrationMode(this@MigrationFragment)

        view.findViewById<AppCompatImageView?>(ViewIds.migrationImage)?.let {
            // The image loads only when an EPG source is stored. The work runs in lifecycleScope,
            // so it stops with the fragment's lifecycle.
            viewModel.sharedPrefs.getEpgSource()?.let { value ->
                lifecycleScope.launch {
                    it.loadImage(viewModel.translator.resolveImageUrl(value))
                }
            }
        }

        view.findViewById<TextView?>(ViewIds.migrationTitle)?.run {
            text = viewModel.translator.translate("sg.ui.migrate.title")
        }

        view.findViewById<TextView?>(ViewIds.migrationDescription)?.run {
            text = viewModel.translator.translate("sg.ui.migrate.desc")
        }

        view.findViewById<TextView?>(ViewIds.migrationSkip)?.run {
            // Skipping is only offered when migration isn't forced and the app isn't installed yet
            visibility = if (step != MigrationMode.FORCED && isAppInstalled.not()) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            // Keeps the enabled state in step with visibility, so the hidden Skip view cannot
            // trigger goBack.
            isEnabled = visibility == View.VISIBLE
            text = viewModel.translator.translate("sg.ui.migrate.action.skip")

            setOnClickListener {
                goBack(it)
            }
        }

        // run returns this, so the field holds the button, or null if the layout has no such id.
        migrationButton = view.findViewById<MaterialButton?>(ViewIds.migrationNext)?.run {
            text = viewModel.translator.translate("sg.ui.action.next")

            setOnClickListener {
                onNextClicked(it)
            }
            this
        }
    }

    private fun goBack(view: View) {
        activity?.onBackPressed()
    }

    private fun onNextClicked(view: View) {
        // The check runs again at click time, so an install finished while this screen was open
        // changes the chosen step.
        val isAppInstalled = isPackageInstalled(requireContext())
        val nextStep = selectNextStep(isAppInstalled)
        navigateToStep(nextStep)
    }

    // Chooses the next step from the stored migration state and whether the app is installed
    private fun selectNextStep(isAppInstalled: Boolean): MigrationStep {
        // Migration is needed only when email is not verified and a non-blank SSO token exists.
        // For example, unverified with token "abc" on an installed device gives AUTHENTICATE. A
        // verified user or a blank token gives DELETE if installed, otherwise DEMO_INSTALL.
        val needsMigration = !viewModel.isMigrationDone && viewModel.hasSavedDeeplink

        return when {
            needsMigration && isAppInstalled -> MigrationStep.AUTHENTICATE
            needsMigration && !isAppInstalled -> MigrationStep.INSTALL
            !needsMigration && isAppInstalled -> MigrationStep.DELETE
            else -> MigrationStep.DEMO_INSTALL
        }
    }

    private fun navigateToStep(nextStep: MigrationStep) {
        // If the factory returns null, no transaction is made and the screen stays as it is.
        val fragment = MigrationStepFactory.createFragment(nextStep) ?: return
        val fragmentManager = parentFragmentManager
        fragmentManager.beginTransaction().apply {
            // The enter and exit animations come from AttrIds, while pop uses the platform
            // slide-in-left and slide-out-right animations.
            setCustomAnimations(
                AttrIds.enterAnimation, AttrIds.exitAnimation,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right
            )
            replace(ViewIds.fragmentContainer, fragment)
            // The commit is skipped when the manager is already destroyed, because committing then
            // throws IllegalStateException.
            addToBackStack(null)
        }.also { transaction ->
            if (!fragmentManager.isDestroyed) transaction.commit()
        }
    }
}
