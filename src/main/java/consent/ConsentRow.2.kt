package consent

sealed class ConsentRow {
    /**
     * Status keeps the raw setting, while statusText holds its translated label.
     */
    data class DetailedRow(
        val consentId: String,
        val status: String,
        val text: String,
        val statusText: String,
    ) : ConsentRow()

    data class InfoRow(
        val text: String,
    ) : ConsentRow()
}
