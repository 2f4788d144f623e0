package app.norvator.tv.norvator.model.tvapi.mapper

/** Maps a response model to a domain model. */
fun interface Mapper<S, T> {
    fun map(source: S): T
}
