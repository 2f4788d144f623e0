package app.norvator.tv.norvator.model.user

import java.io.Serializable

/** The signed-in user as settings show them: name, a prefix to it, and links to the account pages. */
data class UserModel(
    val name: String?,
    val namePrefix: String? = null,
    val myAccountLink: String? = null,
    val unsubscribeLink: String? = null,
) : Serializable
