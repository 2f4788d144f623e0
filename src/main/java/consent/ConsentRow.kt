/*
 * Row models for the consent list: detailed rows keyed by consent id with a status and status
 * text, and text-only info rows.
 */
package consent

sealed class ConsentRow {

    data class DetailedRow(
            val consentId: String,
            val settingId: String? = null,
            val text: String,
            val status: String,
            val statusText: String
    ) : ConsentRow()

    data class InfoRow(
        val text: String,
    ) : ConsentRow()
}
