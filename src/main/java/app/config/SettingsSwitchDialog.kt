/*
 * Builds a dialog with two switches bound to preference flags: the first controls showing the
 * intro, the second controls HD. Each toggle is written at once, so OK only dismisses and there is
 * no undo.
 */
package app.config

import android.app.AlertDialog
import android.content.Context
import android.view.View
import androidx.appcompat.widget.SwitchCompat
import app.di.ResourceIds
import app.di.ViewIds
import app.di3.Translator
import app.di.module.AppPreferences

fun createSettingsDialog(
    context: Context,
    sharedPrefs: AppPreferences,
    translator: Translator
): AlertDialog {
    return AlertDialog.Builder(context).run {
        val view = View.inflate(context, ResourceIds.dialogSettingsSwitches, null)
        val firstSwitch = view.findViewById<SwitchCompat>(ViewIds.firstSwitch)
        val secondSwitch = view.findViewById<SwitchCompat>(ViewIds.secondSwitch)
        setView(view)
        // Checked states are set before the listeners are attached, so loading the stored values
        // does not write them back.
        firstSwitch.isChecked = sharedPrefs.isShowIntro()
        firstSwitch.setOnCheckedChangeListener { _, isChecked ->
            sharedPrefs.setShowIntro(isChecked)
        }
        secondSwitch.isChecked = sharedPrefs.isHdEnabled()
        secondSwitch.setOnCheckedChangeListener { _, isChecked ->
            sharedPrefs.setHdEnabled(isChecked)
        }
        setPositiveButton(translator.translate("sg.ui.action.ok")) { di, _ -> di.dismiss() }
        create()
    }
}
