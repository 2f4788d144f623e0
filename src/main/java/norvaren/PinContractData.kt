package norvaren

/**
 * NorvaRenContract keeps doOnResult and returns it unchanged in PinResultData.
 */
data class PinContractData(
    val pinAction: PinAction,
    val orientation: Int? = null,
    val withoutAnyConditions: Boolean = false,
    val doOnResult: (PinOutcome) -> Unit
)
