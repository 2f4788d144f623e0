package utils

/** Analytics parameters from name-value pairs; pairs without a value are left out. */
fun paramsOf(vararg params: Pair<String, Any?>): Map<String, String> =
    params.mapNotNull { (name, value) -> value?.let { name to it.toString() } }.toMap()
