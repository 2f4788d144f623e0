package http2

import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okio.BufferedSource

/**
 * Receives the frames of a stream: data, request headers, response headers and stream errors.
 */
interface FrameListener {

  /**
   * Called when `byteCount` bytes of data for `streamId` can be read from `source`.
   *
   * @param last true if no further data follows on this stream.
   */
  fun onData(
    streamId: Int,
    source: BufferedSource,
    byteCount: Int,
    last: Boolean
  ): Boolean

  fun onRequestHeaders(
    streamId: Int,
    requestHeaders: List<Header>
  ): Boolean

  /**
   * @param last true if no further frames follow on this stream.
   */
  fun onResponseHeaders(
    streamId: Int,
    responseHeaders: List<Header>,
    last: Boolean
  ): Boolean

  fun onStreamError(
    streamId: Int,
    errorCode: ErrorCode
  )

  companion object {
    /** Accepts every frame and discards the data. */
    @JvmField val defaultListener: FrameListener = NoOpFrameListener()

    // Header callbacks always return true and stream errors are ignored.
    private class NoOpFrameListener : FrameListener {

      override fun onData(
        streamId: Int,
        source: BufferedSource,
        byteCount: Int,
        last: Boolean
      ): Boolean {
        // The data is skipped, not read, so nothing from it is kept.
        source.skip(byteCount.toLong())
        return true
      }

      override fun onStreamError(
        streamId: Int,
        errorCode: ErrorCode
      ) {
      }

      override fun onRequestHeaders(
        streamId: Int,
        requestHeaders: List<Header>
      ): Boolean {
        return true
      }

      override fun onResponseHeaders(
        streamId: Int,
        responseHeaders: List<Header>,
        last: Boolean
      ): Boolean {
        return true
      }
    }
  }
}
