/*
 * Turns a NorvatorError into a TranslationEntry and then into display text through a Translator.
 * Errors without a label show the raw message in debug and a generic key otherwise; labelled
 * errors use the label as the key.
 */
package app.di3

import app.norvator.tv.norvator.model.tvapi.NorvatorError

fun NorvatorError.toErrorMessage(isInDebug: Boolean): TranslationEntry {
    return when (this.label == null) {
        true ->
            // if debug show real error otherwise show generic
            if (isInDebug) {
                TranslationEntry(this.message, false)
            } else {
                TranslationEntry("sg.ui.error.something.wrong", true)
            }

        // label provided, use it as the translation key
        false -> TranslationEntry(this.label!!, false)
    }
}
/**
 * Only the generic fallback entry has useRaw true and goes through translateKey; message and label
 * entries are translated with userCode and labelParams.
 */
fun NorvatorError.toLocalizedMessage(translator: Translator, isInDebug: Boolean): String {
    return with(this.toErrorMessage(isInDebug)) {
        if (useRaw) translator.translateKey(translationKey)
        else translator.translateWithParams(
            translationKey,
            userCode,
            labelParams
        )
    }
}
