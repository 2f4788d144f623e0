package app.norvator.tv.norvator.ds.network.interceptor

import app.http.ErrorMessages
import httpclient.HttpResponse

class UnauthenticatedResponseException : RuntimeException {

    constructor(message: String) : super(message)

    /**
     * Builds the message from the HTTP response, so callers can throw straight from a response.
     */
    constructor(response: HttpResponse) : this(ErrorMessages.exceptionMessage(response))
}
