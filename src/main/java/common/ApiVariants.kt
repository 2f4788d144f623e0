package common

import android.util.Log
import java.util.ArrayDeque

/**
 * The debug overlay's feed: players log errors and events here, and the overlay reads [lines].
 * The companion holds the API variant picked in the developer settings.
 */
class ApiVariants {

    private val buffer = ArrayDeque<String>()

    /** The logged lines, oldest first (at most [MAX_LINES]). */
    val lines: List<String>
        get() = synchronized(buffer) { buffer.toList() }

    fun log(message: String?) {
        val line = message ?: return
        Log.d(TAG, line)
        synchronized(buffer) {
            buffer.addLast(line)
            while (buffer.size > MAX_LINES) buffer.removeFirst()
        }
    }

    fun reset() = synchronized(buffer) { buffer.clear() }

    enum class Variant(val type: String) {
        STANDARD("standard"),
        ADVANCED("advanced");

        companion object {
            /** The variant whose type is [operatorName] (any case), null for any other name. */
            fun fromOperatorName(operatorName: String?): Variant? =
                values().firstOrNull { it.type.equals(operatorName, ignoreCase = true) }
        }
    }

    companion object {
        private const val TAG = "ApiVariants"
        private const val MAX_LINES = 200

        /** The variant chosen in the developer settings; null when none is. */
        @Volatile
        var selected: Variant? = null
            private set

        fun save(variant: Variant?) {
            selected = variant
        }
    }
}
