/*
 * Turns the generic error body of an API response into a NorvatorError. It fills defaults for the
 * three fields the domain model needs non-null and copies the rest as they are.
 */
package app.norvator.tv.norvator.model.tvapi.mapper

import app.norvator.tv.norvator.model.tvapi.NorvatorError
import app.norvator.tv.norvator.model.tvapi.message_queue.query.ErrorLevel
import app.norvator.tv.norvator.model.tvapi.response.GenericErrorResponse

/**
 * A missing logOut flag reads as false, so such an error asks for no logout.
 */
object ErrorMapper : Mapper<GenericErrorResponse, NorvatorError> {
    /** A missing message reads as ""; a missing level as ERROR. */
    override fun map(source: GenericErrorResponse): NorvatorError = NorvatorError(
        message = source.message ?: "",
        label = source.label,
        userCode = source.userCode,
        labelParams = source.labelParams,
        statusCode = source.statusCode,
        backoff = source.backoff,
        ssoToken = source.ssoToken,
        logOut = source.logOut ?: false,
        solution = source.solution,
        errorLevel = source.errorLevel ?: ErrorLevel.ERROR,
    )
}
