/*
 * Empty open ViewModel for subclasses to extend; it adds no behaviour.
 */
package app.ui

import androidx.lifecycle.ViewModel

open class StoreViewModel : ViewModel()
