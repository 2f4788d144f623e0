/*
 * Builds a developer dialog that shows, sets or clears one of two stored identifiers, chosen by
 * IdType, in app preferences. createDialog reads the current value and the default prefix, then
 * fills the inflated layout with translated texts. It wires the buttons to the two click
 * factories. A positive click goes through saveEnteredValue, which for IDX prepends the prefix and
 * hands off to applyIdentifier. The remove button is added only when a value is stored, and it
 * calls clearValue.
 */
package app.config

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.norvator.tv.norvator.ExApplication
import app.helpers.takeFirst
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import app.lifecycle.LifecycleManager
import app.di.ResourceIds
import app.di.ViewIds

class ConfigIdDialogHelper {

    private var dataSource = ExApplication.dataSource()
    private val sharedPrefs = ExApplication.appComponent().appPreferences
    private val configModel = ExApplication.appComponent().configModel()
    private var translator = ExApplication.appComponent().translator
    private val baseUrlHelper = ExApplication.appComponent().baseUrlHelper()

    enum class IdType {
        IDX, CHROMECAST_ID
    }

    /**
     * Runs in the application-wide scope, so the work outlives the dialog. Only when the
     * identifier differs from the stored channel id does it flag a forced re-login, store the
     * identifier and set the base URL. That URL comes from the first non-null value of sapiFlow.
     * An unchanged value does nothing.
     */
    private fun applyIdentifier(identifier: String) {
        ExApplication.appComponent().applicationScope.launch {
            if (sharedPrefs.getChannelId() != identifier) {
                sharedPrefs.shouldForceReloginAfterIDXChange = true
                sharedPrefs.setUserEmail(identifier)
                baseUrlHelper.setBaseUrl(dataSource.getSapi().sapiFlow.filterNotNull().takeFirst())
            }
        }
    }

    /**
     * Curried so the listener captures the EditText and prefix when the dialog is built, and reads
     * the typed text only when the button is pressed.
     */
    private val onPositiveClick: (IdType, defaultPrefix: String, editText: EditText) -> (DialogInterface, Int) -> Unit =
        { type, defaultPrefix, editText -> { _, _ -> saveEnteredValue(type, defaultPrefix, editText) } }

    private val onRemoveClick: (IdType) -> (DialogInterface, Int) -> Unit =
        { type ->
            { _, _ -> clearValue(type) }
        }

    private fun getValue(type: IdType) = when (type) {
        IdType.IDX -> sharedPrefs.getChannelId()
        IdType.CHROMECAST_ID -> sharedPrefs.getApiKey()
    }

    /**
     * Only IDX uses a prefix. CHROMECAST_ID values are saved exactly as typed.
     */
    private fun getDefaultPrefix(type: IdType) = if (type == IdType.IDX) configModel.getPrefix() else ""

    private fun clearValue(type: IdType) = when (type) {
        IdType.IDX -> sharedPrefs.setUserEmail(null)
        IdType.CHROMECAST_ID -> sharedPrefs.setStreamUrl(null)
    }

    private fun saveEnteredValue(
        type: IdType,
        defaultPrefix: String,
        editText: EditText
    ) = when (type) {
        IdType.IDX -> applyIdentifier("$defaultPrefix${editText.text}")
        IdType.CHROMECAST_ID -> sharedPrefs.setStreamUrl("${editText.text}")
    }

    private fun setHintText(
        editText: EditText,
        type: IdType
    ) {
        editText.hint = when (type) {
            IdType.IDX -> translator.translate("sg.ui.developer.idx.id")
            IdType.CHROMECAST_ID -> translator.translate("sg.ui.developer.cast.id")
        }
    }

    private fun setDescriptionText(
        descriptionTextView:
        TextView, type: IdType
    ) {
        descriptionTextView.text = when (type) {
            IdType.IDX -> translator.translate("sg.ui.developer.idx.conf")
            IdType.CHROMECAST_ID -> translator.translate("sg.ui.developer.cast.conf")
        }
    }

    fun createDialog(activity: Activity, type: IdType): AlertDialog {
        val currentId = getValue(type)
        val defaultPrefix = getDefaultPrefix(type)

        val dialogView =
            LayoutInflater.from(activity).inflate(ResourceIds.dialogConfigId, null, false)

        setDescriptionText(dialogView.findViewById(ViewIds.configTitle), type)

        val editText: EditText = dialogView.findViewById(ViewIds.idInput)
        setHintText(editText, type)

        // When a value is stored it is passed to the translation as an argument; otherwise the
        // same key is translated without one.
        dialogView.findViewById<TextView>(ViewIds.idDescription).text =
            currentId?.let {
                translator.translate("sg.ui.developer.idx.desc", it)
            } ?: translator.translate("sg.ui.developer.idx.desc")

        val builder = AlertDialog.Builder(activity)
            .setView(dialogView)
            .setNegativeButton(translator.translate("sg.ui.action.cancel"), null)
            .setPositiveButton(
                currentId?.let {
                    translator.translate("sg.ui.action.change")
                } ?: translator.translate("sg.ui.action.set"),
                onPositiveClick(type, defaultPrefix, editText)
            )

        // A stored value switches the positive label to change and adds a remove button. The field
        // shows the value without its prefix. For example, prefix "abc-" and stored "abc-123" show
        // "123", and saving adds the prefix back to give "abc-123". replace drops every occurrence
        // of the prefix, not just a leading one.
        currentId?.let {
            editText.setText(currentId.replace(defaultPrefix, ""))

            builder.setNeutralButton(
                translator.translate("sg.ui.developer.idx.remove.id"),
                onRemoveClick(type)
            )
        }
        val alertDialog = builder.create()
        // The dialog is bound to the activity through LifecycleManager but is not shown here.
        LifecycleManager.bindDialogToActivity(activity, alertDialog)

        return alertDialog
    }
}
