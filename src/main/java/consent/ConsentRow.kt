package consent

/**
 * A row is either a detailed consent entry or plain informational text.
 */
sealed class ConsentRow {

    data class DetailedRow(
            val consentId: String,
            val settingId: String? = null,
            val text: String,
            val status: String
    ) : ConsentRow()

    data class Info(val text: String) : ConsentRow()
}
