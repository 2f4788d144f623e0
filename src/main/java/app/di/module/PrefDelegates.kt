/*
 * Supplies property delegates that tie each property of AppPreferences to one key in its
 * SharedPreferences. Simple types go through the private pref helper, which pairs a read lambda
 * run on the preferences with a write lambda run on an editor. Lists go through CustomPreference,
 * which stores them as Gson JSON text. Every get reads thisRef.preferences at that moment, with no
 * cached copy, and every set writes with apply(). That updates the in-memory values at once and
 * writes to disk in the background. SharedPrefsProvider opens such a file by name through the
 * Context.
 */
package app.di.module

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Properties of [AppPreferences] kept in its `preferences` file, each under its own key.
 */
object PrefDelegates {

    /**
     * The default is returned while the key is missing; it is never written to the file.
     */
    fun boolPref(key: String, default: Boolean): ReadWriteProperty<AppPreferences, Boolean> =
        pref(key, { getBoolean(key, default) }, { putBoolean(key, it) })

    fun boolPrefOrFalse(key: String) = boolPref(key, false)

    /**
     * getString is asked for null and the default is applied afterwards, so a missing key reads as
     * default.
     */
    fun stringPref(key: String, default: String): ReadWriteProperty<AppPreferences, String> =
        pref(key, { getString(key, null) ?: default }, { putString(key, it) })

    /** A null value removes the key, so the default is read again. */
    fun stringPref(key: String, default: Nothing?): ReadWriteProperty<AppPreferences, String?> =
        pref(key, { getString(key, default) }, { putString(key, it) })

    fun intPrefWithDefault(key: String, default: Int): ReadWriteProperty<AppPreferences, Int> =
        pref(key, { getInt(key, default) }, { putInt(key, it) })

    /**
     * A missing key reads as 0.
     */
    fun intPref(key: String) = intPrefWithDefault(key, 0)

    fun longPrefWithDefault(key: String, default: Long): ReadWriteProperty<AppPreferences, Long> =
        pref(key, { getLong(key, default) }, { putLong(key, it) })

    /**
     * A missing key reads as 0L.
     */
    fun longPref(key: String) = longPrefWithDefault(key, 0L)

    /** Stored as JSON, like the other lists. */
    fun listPref(key: String): ReadWriteProperty<AppPreferences, List<String>> =
        CustomPreference(key, emptyList(), { Gson().toJson(it) }, { Gson().fromJson(it, object : TypeToken<List<String>>() {}.type) })

    /**
     * The ints go through Gson both ways: for example [3, 7] is stored as the text [3,7] and read
     * back as a List<Int>.
     */
    fun listPrefWithDefault(key: String, default: List<Int>): ReadWriteProperty<AppPreferences, List<Int>> =
        CustomPreference(key, default, { Gson().toJson(it) }, { Gson().fromJson(it, object : TypeToken<List<Int>>() {}.type) })

    private fun <T> pref(
        key: String,
        read: SharedPreferences.() -> T,
        write: SharedPreferences.Editor.(T) -> Unit,
    ) = object : ReadWriteProperty<AppPreferences, T> {
        // The receiver lambda runs against the live preferences on each access, so there is no
        // stale copy to invalidate.
        override fun getValue(thisRef: AppPreferences, property: KProperty<*>): T = thisRef.preferences.read()

        override fun setValue(thisRef: AppPreferences, property: KProperty<*>, value: T) {
            // Each set opens its own editor and applies only this one key.
            thisRef.preferences.edit().apply { write(value) }.apply()
        }
    }
}

/**
 * A value stored as the text [serialize] makes; [default] while the key is missing.
 */
class CustomPreference<T>(
    private val key: String,
    private val default: T,
    private val serialize: (T) -> String,
    private val deserialize: (String) -> T,
) : ReadWriteProperty<AppPreferences, T> {

    /**
     * The default is used when the key is missing or when deserialize gives null.
     */
    override fun getValue(thisRef: AppPreferences, property: KProperty<*>): T =
        thisRef.preferences.getString(key, null)?.let(deserialize) ?: default

    override fun setValue(thisRef: AppPreferences, property: KProperty<*>, value: T) {
        // The value is stored as text only, so getValue needs the matching deserialize to read it
        // back.
        thisRef.preferences.edit().putString(key, serialize(value)).apply()
    }
}

/**
 * Opens the app's preference files by name.
 */
object SharedPrefsProvider {

    /**
     * mode goes straight to getSharedPreferences, for example Context.MODE_PRIVATE.
     */
    fun open(context: Context, fileName: String, mode: Int): SharedPreferences =
        context.getSharedPreferences(fileName, mode)
}
