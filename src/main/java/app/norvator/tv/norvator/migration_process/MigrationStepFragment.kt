package app.norvator.tv.norvator.migration_process

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch
import app.di.ResourceIds
import app.di.ViewIds
import app.di.core.ViewModelFactoryProvider

/**
 * One step of the move to the partner app (the step MigrationStepFactory put in the arguments):
 * its texts, and an action that opens the partner app, or its store page when it is not installed.
 */
internal class MigrationStepFragment : Fragment(ResourceIds.fragmentMigrationStep) {
    private val viewModel: MigrationViewModel by viewModels {
        ViewModelFactoryProvider.factory
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val step = MigrationFragmentHelper.getMigrationStep(this) ?: return
        // e.g. sg.ui.migrate.demo_install.title
        val keys = "sg.ui.migrate.${step.name.lowercase()}"

        view.findViewById<TextView?>(ViewIds.migrationStepTitle)?.text =
            viewModel.translator.translate("$keys.title")
        view.findViewById<TextView?>(ViewIds.migrationStepDescription)?.text =
            viewModel.translator.translate("$keys.desc")

        view.findViewById<MaterialButton?>(ViewIds.migrationStepAction)?.run {
            text = viewModel.translator.translate("$keys.action")
            setOnClickListener {
                lifecycleScope.launch { viewModel.triggerMigrationDeeplink(requireContext()) }
            }
        }
    }
}
