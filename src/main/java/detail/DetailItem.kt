package detail

/**
 * A row of choices on the details page (e.g. the related rows): its items as key to label, in
 * order, and the key of the selected one.
 */
data class DetailItem(
    val items: List<Pair<String, String>>,
    val selectedKey: String?,
) {
    fun selectedRow(): String? = selectedKey
}
