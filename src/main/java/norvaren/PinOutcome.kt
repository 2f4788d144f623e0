/*
 * Results a PIN flow can report; NorvaRenContract falls back to UNSUCCESSFUL.
 */
package norvaren

enum class PinOutcome {
    SUCCESSFUL_CHANGE,
    SUCCESSFUL_VERIFICATION,
    UNSUCCESSFUL
}
