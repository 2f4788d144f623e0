package app.norvator.tv.norvator.model.account

import java.io.Serializable

/**
 * One field of the account: its [key] (to change it), translation [label], [value], whether the
 * user may change it and how to show the value ([valueType]: "date", "text" …).
 */
data class AccountField(
    val key: String?,
    val label: String?,
    val value: String?,
    val changeable: Boolean? = false,
    val valueType: String? = null,
) : Serializable

/** The account as the account screen shows it. */
data class AccountBody(
    val name: AccountField? = null,
    val mobile: AccountField? = null,
    val email: AccountField? = null,
    val password: AccountField? = null,
    val smartcard: AccountField? = null,
    val subscriptionStart: AccountField? = null,
    val subscriptionEnd: AccountField? = null,
) : Serializable
