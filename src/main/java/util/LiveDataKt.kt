package util

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume

/** Sets the value at once on the main thread, posts it from any other thread. */
fun <T> MutableLiveData<T>.setLiveValue(value: T) {
    if (Looper.myLooper() == Looper.getMainLooper()) this.value = value else postValue(value)
}

/** The current value, or the first non-null one set later if there is none yet. */
suspend fun <T> LiveData<T>.awaitValue(): T & Any = withContext(Dispatchers.Main.immediate) {
    value ?: suspendCancellableCoroutine { continuation ->
        val observer = object : Observer<T> {
            override fun onChanged(value: T) {
                if (value == null) return
                removeObserver(this)
                if (continuation.isActive) continuation.resume(value)
            }
        }
        observeForever(observer)
        continuation.invokeOnCancellation {
            Handler(Looper.getMainLooper()).post { removeObserver(observer) }
        }
    }
}
