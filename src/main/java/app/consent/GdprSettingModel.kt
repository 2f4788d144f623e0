/*
 * Immutable snapshot of one consent setting as the consent screen displays it.
 */
package app.consent

data class GdprSettingModel(
        val id:String,
        val name: String,
        val isAllowed: Boolean,
        val description: String,
        val optIn: Boolean,
        val optOutConfirmLabel: String?
)
