package app.di.core

import androidx.lifecycle.MutableLiveData

/**
 * Wrapper for MutableLiveData to ensure ONLY Non Null Values are being set in the live data.
 * T type is constrained with an Any restriction to deny nullable types [T?]
 */
class NonNullLiveData<T : Any>(value: T) : MutableLiveData<T>(value) {
  /**
   * Throws IllegalArgumentException if a null ever reaches the stored value, for example from a
   * Java caller, instead of returning null.
   */
  public override fun getValue(): T = requireNotNull(super.getValue())
}
