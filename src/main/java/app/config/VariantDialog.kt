/*
 * Builds a dialog whose two checkboxes act as mutually exclusive toggles for the debug API
 * variant. Checking one box unchecks the other, and unchecking the checked box leaves no variant
 * selected. Each user change is written to preferences and passed to ApiVariants.save. The tag
 * marks checkbox updates made by code so that the change listeners skip them.
 */
package app.config

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.CheckBox
import app.di.R
import app.di.module.AppPreferences
import common.ApiVariants

/**
 * A checkbox whose tag equals this value is being updated by applyVariant, and its listener
 * returns without acting.
 */
private const val TAG = "ignore"

fun createDialog(context: Context, sharedPrefs: AppPreferences): AlertDialog {
    val builder = AlertDialog.Builder(context)
    val inflater = View.inflate(context, R.layout.variant_dialog, null)
    builder.setView(inflater)

    val standard = inflater.findViewById<CheckBox>(R.id.standardCheckbox)
    val advanced = inflater.findViewById<CheckBox>(R.id.advancedCheckbox)

    // Unchecking passes a null variant. Example: with STANDARD saved, unchecking it clears the
    // variant so that neither box is checked.
    standard.setOnCheckedChangeListener { _, checked ->
        if (standard.tag != TAG) {
            applyVariant(sharedPrefs, standard, advanced, if (checked) ApiVariants.Variant.STANDARD else null)
        }
    }

    advanced.setOnCheckedChangeListener { _, checked ->
        if (advanced.tag != TAG) {
            applyVariant(sharedPrefs, standard, advanced, if (checked) ApiVariants.Variant.ADVANCED else null)
        }
    }

    // The stored variant is applied with no preferences, so opening the dialog only mirrors the
    // saved choice and never rewrites the stored variant.
    applyVariant(null, standard, advanced, ApiVariants.Variant.fromOperatorName(sharedPrefs.debugVariant))

    return builder.create()
}

/**
 * Setting isChecked calls the change listeners synchronously, so the tags must be set before the
 * updates and cleared only afterwards. ApiVariants.save runs even when sharedPrefs is null, so it
 * also runs when the dialog opens.
 */
private fun applyVariant(sharedPrefs: AppPreferences?, standard: CheckBox, advanced: CheckBox, variant: ApiVariants.Variant?) {
        // Set tag to ignore to event changed listener
        standard.tag = TAG
        advanced.tag = TAG

        standard.isChecked = variant == ApiVariants.Variant.STANDARD
        advanced.isChecked = variant == ApiVariants.Variant.ADVANCED

        // A null variant stores a null type, which clears the saved debug variant.
        sharedPrefs?.debugVariant = variant?.type
        ApiVariants.save(variant)

        // Remove ignore tag
        standard.tag = ""
        advanced.tag = ""
}
