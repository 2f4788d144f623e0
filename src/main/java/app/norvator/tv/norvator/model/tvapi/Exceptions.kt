package app.norvator.tv.norvator.model.tvapi

/** An HTTP call failed and its error body could not be read as a TV API error. */
class HttpCallFailureException(cause: Throwable) : Exception(cause.message, cause)

/** The request timed out. */
class NoNetworkException(cause: Throwable) : Exception(cause.message, cause)

/** The host could not be resolved. */
class ServerUnreachableException(cause: Throwable) : Exception(cause.message, cause)

/** A response body, or a part of it, could not be parsed. */
class JsonParsingException(cause: Throwable? = null) : Exception(cause?.message, cause)
