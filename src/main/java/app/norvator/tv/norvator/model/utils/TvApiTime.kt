package app.norvator.tv.norvator.model.utils

/** Current time in millis, as the TV API schedules are compared with. */
val currentTvApiTime: Long
    get() = System.currentTimeMillis()

/** The list without repeats, or null when nothing is left. */
fun <T> List<T>.distinctOrNull(): List<T>? = distinct().takeIf { it.isNotEmpty() }
