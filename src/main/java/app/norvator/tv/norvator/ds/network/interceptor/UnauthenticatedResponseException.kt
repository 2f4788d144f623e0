/*
 * Runtime exception that carries either a given message or one built from an OkHttp response by
 * ErrorMessages.exceptionMessage.
 */
package app.norvator.tv.norvator.ds.network.interceptor

import app.http.ErrorMessages
import okhttp3.Response

class UnauthenticatedResponseException : RuntimeException {

    constructor(message: String) : super(message)

    constructor(response: Response) : this(ErrorMessages.exceptionMessage(response))
}
