/*
 * Converts a library collection response into a LibraryCollection by copying the name, mapping
 * params through QueryParamsMapper, and turning each sorting and grouping entry into its
 * label/value model.
 */
package mapping

import app.norvator.tv.norvator.model.tvapi.AdapterImageType
import app.norvator.tv.norvator.model.tvapi.Grouping
import app.norvator.tv.norvator.model.tvapi.LibraryCollection
import app.norvator.tv.norvator.model.tvapi.Sorting
import app.norvator.tv.norvator.model.tvapi.mapper.Mapper
import app.norvator.tv.norvator.model.tvapi.mapper.QueryParamsMapper
import app.norvator.tv.norvator.model.tvapi.response.GroupingResponse
import app.norvator.tv.norvator.model.tvapi.response.LibraryCollectionResponse
import app.norvator.tv.norvator.model.tvapi.response.SortingResponse

object LibraryCollectionMapper : Mapper<LibraryCollectionResponse, LibraryCollection> {
    /**
     * Grouping and sorting entries copy label and value unchanged, and map keeps the list order.
     */
    private fun mapGrouping(groupingResponse: GroupingResponse) = Grouping(
            label = groupingResponse.label,
            value = groupingResponse.value
    )

    private fun mapSorting(sortingResponse: SortingResponse) = Sorting(
            label = sortingResponse.label,
            value = sortingResponse.value
    )

    /**
     * Unlike CollectionRowMapper, a missing image type here falls back to PORTRAIT instead of
     * staying null. Absent params, sorting or grouping stay null instead of becoming empty.
     */
    override fun map(source: LibraryCollectionResponse) = LibraryCollection(
            name = source.name,
            imageType = source.imageType?.let(AdapterImageType.Companion::fromString) ?: AdapterImageType.PORTRAIT,
            params = source.params?.let(QueryParamsMapper::map),
            sorting = source.sorting?.map(::mapSorting),
            grouping = source.grouping?.map(::mapGrouping)
    )
}
