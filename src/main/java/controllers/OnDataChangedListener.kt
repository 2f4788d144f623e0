package controllers

/** Told each time a controller has new data. */
fun interface OnDataChangedListener<T> {

    fun onDataChanged(data: T)

    operator fun invoke(data: T) = onDataChanged(data)
}
