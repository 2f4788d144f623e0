package app.norvator.tv.norvator.model.tvapi

import java.io.Serializable

/** A member (profile) of the account. [label] is a translation key standing for the name. */
data class Member(
    val id: String,
    var name: String,
    val label: String?,
    var kids: Boolean,
    var icon: MemberIcon,
) : Serializable {
    fun clone(): Member = copy(icon = icon.copy())
}

/** An avatar a member can take. */
data class MemberIcon(
    val url: String,
    val id: String? = null,
) : Serializable
