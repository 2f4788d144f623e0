package listitems

/** Binds [item] as a full bind (no payloads). */
fun <T, C> BaseViewHolder<T, C>.bindItem(item: T, callback: C) = bind(item, callback, null)
