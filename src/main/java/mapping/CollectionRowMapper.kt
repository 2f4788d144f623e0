/*
 * Turns collection row responses into CollectionRow models, one output per input and in the same
 * order, with the Translator resolving each label. Nested children are mapped recursively through
 * mapRow. Query parameters, image type, library collection and short assets are delegated to their
 * own mappers.
 */
package mapping

import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.CollectionRow
import app.norvator.tv.norvator.model.tvapi.ProgressViewType
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.mapper.QueryParamsMapper
import app.norvator.tv.norvator.model.tvapi.response.CollectionRowResponse
import app.di3.Translator

object CollectionRowMapper {
    fun mapRows(source: List<CollectionRowResponse>, translator: Translator): List<CollectionRow> {
        return ArrayList<CollectionRow>().apply {
            source.forEach {
                add(mapRow(it, translator))
            }
        }
    }

    /**
     * Missing fields get defaults: a null query becomes an empty string, and a missing access or
     * age becomes 0. Nullable lists such as subrows and assets stay null instead of becoming
     * empty.
     */
    private fun mapRow(response: CollectionRowResponse, translator: Translator): CollectionRow = CollectionRow(
        key = response.key,
        title = response.title,
        owner = response.owner,
        label = translator.translateOrDefault(response.label) { "" },
        query = response.query ?: "",
        queryParams = response.queryParamsResponse?.let(QueryParamsMapper::map),
        imageType = response.imageType?.let(AdapterImageType.Companion::fromString),
        collection = response.collection?.let(LibraryCollectionMapper::map),
        subrows = response.children?.map { mapRow(it, translator) },
        labelParams = response.labelParams,
        age = response.access?.age ?: 0,
        assets = response.assets?.map {
            // The progress view type is parsed from the parent row's showProgressLive, so all
            // assets in one row share it.
            AssetsMapper.mapShortAsset(it, ProgressViewType.parse(showProgressLive = response.showProgressLive), response.showNextBroadcast)
        }
    )
}
