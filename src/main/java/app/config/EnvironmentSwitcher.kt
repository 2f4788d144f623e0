package app.config

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import app.di.core.DialogUtils
import app.lifecycle.LifecycleManager
import app.norvator.tv.norvator.ExApplication
import app.ui.navbar.SessionHandler2
import kotlinx.coroutines.launch

class EnvironmentSwitcher {
    /**
     * Selects which option list, stored preference and reset action the dialog uses.
     */
    enum class SwitchTarget { ENDPOINT, ENV }

    private val sharedPrefs = ExApplication.appComponent.appPreferences
    private var translator = ExApplication.appComponent.translator
    private var flavorConstants = ExApplication.appComponent.appConfigProvider

    private val tvApiSessionHandler: SessionHandler2

    init {
        val appComponent = ExApplication.appComponent
        tvApiSessionHandler = appComponent.sessionHandler()
    }

    private fun applySelection(activity: Activity, type: SwitchTarget) {
        when(type) {
            SwitchTarget.ENDPOINT -> resetEndpoint(activity)
            SwitchTarget.ENV -> resetEnvironment()
        }
    }

    private fun resetEndpoint(activity: Activity) {
        // The reset runs asynchronously, so the warning dialog appears without waiting for it to
        // finish.
        ExApplication.appComponent.applicationScope.launch {
            tvApiSessionHandler.logOut(true)
        }
        DialogUtils.showWarningDialog(activity, "The app will be closed. To reset/edit TVAPI environment use the developer options again or reinstall the app")
    }

    private fun resetEnvironment() {
        ExApplication.appComponent.applicationScope.launch {
            // Both calls run in order inside one coroutine, so the logout starts only after the
            // token is expired.
            tvApiSessionHandler.expireToken()
            tvApiSessionHandler.logOut()
        }
    }

    private fun currentIndex(type: SwitchTarget): Int = when (type) {
        // A stored value missing from the list gives -1 and no item is preselected; no stored
        // value selects the first entry.
        SwitchTarget.ENDPOINT -> sharedPrefs.customerId?.let { flavorConstants.getAlternativeTvapiEndpoints().indexOf(it) } ?: 0
        SwitchTarget.ENV -> sharedPrefs.platform?.let { flavorConstants.getEnvs().indexOf(it) } ?: 0
    }

    private fun optionsFor(type: SwitchTarget): List<String> = when (type) {
        SwitchTarget.ENDPOINT -> flavorConstants.getAlternativeTvapiEndpoints()
        SwitchTarget.ENV -> flavorConstants.getEnvs()
    }

    /**
     * A tap writes the preference at once; the reset only runs when Save is pressed.
     */
    private fun choiceListener(type: SwitchTarget): DialogInterface.OnClickListener =
        DialogInterface.OnClickListener { _, index ->
            saveChoice(index, type)
        }

    private fun saveChoice(index: Int, type: SwitchTarget) {
        when (type) {
            // The first entry is stored as null, meaning the default endpoint; every other entry
            // is stored as shown.
            SwitchTarget.ENDPOINT -> sharedPrefs.customerId = if (index == 0) null else flavorConstants.getAlternativeTvapiEndpoints()[index]
            SwitchTarget.ENV -> sharedPrefs.platform = flavorConstants.getEnvs()[index]
        }
    }

    private fun titleFor(type: SwitchTarget): String = when (type) {
        SwitchTarget.ENDPOINT -> "Choose TVAPI endpoint:"
        SwitchTarget.ENV -> "Choose environment:"
    }

    fun createDialog(activity: Activity, type: SwitchTarget): AlertDialog {
        val title = titleFor(type)
        val checkedIndex = currentIndex(type)
        // Blank entries only get a display label, and positions are kept, so a tapped index still
        // maps to the same list entry in saveChoice.
        val items = optionsFor(type).map { s -> if (s.isNullOrBlank()) "Default (empty - production)" else s }.toTypedArray()
        val positiveButtonText = translator.translate("sg.ui.action.save")

        val dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setSingleChoiceItems(items, checkedIndex, choiceListener(type))
            .setPositiveButton(positiveButtonText) { dialog, _ ->
                applySelection(activity, type)
                dialog.dismiss()
            }
            .create()
        LifecycleManager.bindDialogToActivity(activity, dialog)
        return dialog
    }
}
