/*
 * Adapts a Kotlin lambda to FragmentResultListener, forwarding each fragment result's request key
 * and bundle to it unchanged.
 */
package app.di.core

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener

internal class FragmentResultCallback(private val onResult: (requestKey: String, bundle: Bundle) -> Unit) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        onResult(requestKey, result)
    }
}
