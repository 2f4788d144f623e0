package app.di.core

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A fragment property kept in the fragment's arguments under [key], so it survives recreation.
 * It reads null while the arguments hold nothing under the key.
 */
fun <T> argument(key: String): ReadWriteProperty<Fragment, T?> = object : ReadWriteProperty<Fragment, T?> {
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T? = thisRef.arguments?.get(key) as T?

    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T?) {
        thisRef.withArguments(bundleOf(key to value))
    }
}

/** Adds [extras] to the fragment's arguments (creating them when there are none). */
fun Fragment.withArguments(extras: Bundle): Fragment = apply {
    arguments = (arguments ?: Bundle()).apply { putAll(extras) }
}

/** A view model of this fragment, built by the app's view model factory. */
internal inline fun <reified VM : ViewModel> Fragment.viewModel(): Lazy<VM> =
    ViewModelLazy(VM::class, { viewModelStore }, ViewModelFactoryProvider)
