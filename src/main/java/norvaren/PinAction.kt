package norvaren

/**
 * Sent to NorvaRenActivity as the "state" extra by NorvaRenContract.
 */
enum class PinAction {
    CHANGE, VERIFY
}
