/*
 * Holds the PIN outcome together with the callback supplied when the PIN screen was launched.
 */
package norvaren

import java.io.Serializable

data class PinResultData(
    val pinResult: PinOutcome,
    val doOnResult: (PinOutcome) -> Unit
) : Serializable
