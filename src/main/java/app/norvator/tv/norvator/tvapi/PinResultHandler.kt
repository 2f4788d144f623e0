/*
 * Wraps a success callback as a PIN outcome handler that runs it only after successful
 * verification.
 */
package app.norvator.tv.norvator.tvapi

import norvaren.PinOutcome

class PinResultHandler(private val onSuccess: () -> Unit) : (PinOutcome) -> Unit {

    override fun invoke(pinOutcome: PinOutcome) = onPinResult(pinOutcome)

    fun onPinResult(pinOutcome: PinOutcome) {
        // Every other outcome is ignored.
        if (pinOutcome == PinOutcome.SUCCESSFUL_VERIFICATION) {
            onSuccess()
        }
    }
}
