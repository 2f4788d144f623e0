/*
 * Maps query parameters, household members and member icons from response models to domain models,
 * field by field.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.Member
import app.norvator.tv.norvator.model.tvapi.MemberIcon
import app.norvator.tv.norvator.model.tvapi.QueryParams
import app.norvator.tv.norvator.model.tvapi.response.MemberIconResponse
import app.norvator.tv.norvator.model.tvapi.response.MemberResponse
import app.norvator.tv.norvator.model.tvapi.response.QueryParamsResponse

/**
 * Copies name, group and sort in that order, without defaults.
 */
object QueryParamsMapper : Mapper<QueryParamsResponse, QueryParams> {
    override fun map(source: QueryParamsResponse): QueryParams = QueryParams(source.name, source.group, source.sort)
}

/**
 * A missing icon id passes through as it is.
 */
object MembersMapper {
    /** A missing name reads as ""; a missing avatar as an empty URL. */
    fun map(source: MemberResponse): Member =
        Member(source.id, source.name.orEmpty(), source.label, source.kids, MemberIcon(source.icon.orEmpty(), source.iconId))

    /**
     * Each element goes through the single-member map, so both overloads give the same result per
     * member.
     */
    fun map(source: List<MemberResponse>): List<Member> = source.map(::map)
}

/**
 * Blank URLs are dropped as well as null ones, and each kept icon keeps its id.
 */
object MemberIconMapper {
    /** Icons without a URL are dropped. */
    fun map(source: List<MemberIconResponse>): List<MemberIcon> =
        source.mapNotNull { icon -> icon.url?.takeIf { it.isNotBlank() }?.let { MemberIcon(it, icon.id) } }
}
