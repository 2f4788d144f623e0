/*
 * Collection helpers that treat null as empty or absent, including a map builder and a nullable
 * append.
 */
package app.helpers

fun <T> List<T>?.containsSafe(element: T): Boolean = this?.contains(element) ?: false

fun <T> Collection<T>?.isNotNullAndNotEmpty(): Boolean {
    return !(this == null || isEmpty())
}

@Suppress("UNCHECKED_CAST")
fun <K, V> pairsToMap(vararg pairs: Pair<K?, V?>): Map<K, V> {
    val result = HashMap<K, V>(pairs.size)

      pairs.forEach { pair: Pair<K?, V?> ->
        val first = pair.first
        val second = pair.second
        // Pairs with either side null are skipped; a later duplicate key overwrites an earlier
        // one.
        if (first != null && second != null) {
            result[first] = pair.second as V
        }
    }
    return result
}

fun <T> List<T>.plusElement(element: T?) = element?.let { plus(it) } ?: this
