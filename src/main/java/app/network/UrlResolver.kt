/*
 * Requests a url on the IO dispatcher and returns the data that getResult gives for the call as a
 * Uri. The result is null when the url is rejected or there is no data.
 */
package app.network

import android.net.Uri
import android.webkit.URLUtil
import login.getResult
import app.norvator.tv.norvator.model.tvapi.data
import com.google.gson.Gson
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

class UrlResolver(
    private val okHttpClient: OkHttpClient,
    private val gson: Gson
) {
    // Returns the Uri the server answers with, or null for an invalid url or a failed request
    suspend fun resolveUrl(url: String): Uri? = withContext(Dispatchers.IO) {
        val deferred = CompletableDeferred<Uri?>()

        // URLUtil rejects strings without a recognised scheme prefix, so for example "example.com"
        // returns null before any request is built.
        if (!URLUtil.isValidUrl(url)) {
            return@withContext null
        }

        val request = Request.Builder().get().url(url).build()

        // The deferred is completed synchronously in both branches, so the await below returns
        // immediately.
        okHttpClient.newCall(request)
            .getResult<Uri>(gson)
            .data
            ?.let { deferred.complete(it) } ?: deferred.complete(null)

        deferred.await()
    }

    companion object
}
