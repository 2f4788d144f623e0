package app.helpers

import okhttp3.Response

/**
 * The TV API tells why it answered 401 in the X-Token-Status header: "expired" (log in again and
 * retry), "logged-out" (this device was removed from the account) or "invalid".
 */
const val TOKEN_STATUS_HEADER = "X-Token-Status"

fun Response.isTokenExpired(): Boolean =
    code == 401 && header(TOKEN_STATUS_HEADER).equals("expired", ignoreCase = true)

fun Response.isSessionLoggedOut(): Boolean =
    code == 401 && header(TOKEN_STATUS_HEADER).equals("logged-out", ignoreCase = true)
