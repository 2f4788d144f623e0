package app.di.core

import android.app.Dialog
import kotlinx.coroutines.CancellableContinuation

/**
 * Dismisses the given [T] when continuation is canceled.
 *
 * @param continuation Continuation handle.
 */
fun <T : Dialog> T.dismissOnCancel(continuation: CancellableContinuation<*>) = apply {
    // Cancelling the awaiting coroutine closes the dialog; the dialog is returned for chaining.
    continuation.invokeOnCancellation { dismiss() }
}
