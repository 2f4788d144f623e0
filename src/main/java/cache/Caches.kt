package cache

import java.util.concurrent.ConcurrentHashMap

/**
 * Values kept in memory for the life of the process, by key.
 */
object Caches {
    private val values = ConcurrentHashMap<String, Any>()

    fun has(key: String): Boolean = values.containsKey(key)

    fun load(key: String): Any? = values[key]

    fun store(key: String, value: Any) {
        values[key] = value
    }
}
