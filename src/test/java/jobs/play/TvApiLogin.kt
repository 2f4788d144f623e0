package jobs.play

import android.content.Context
import android.net.Uri
import androidx.media3.exoplayer.offline.DownloadRequest
import app.norvator.tv.norvator.model.tvapi.SuccessResult
import com.google.gson.Gson
import downloads.StoredDownload
import offline.createDownloadRequest
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.deeplink.AuthenticationApi
import app.norvator.tv.norvator.model.tvapi.provision.auth.SSOTokenStrategy
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.tvapi.TvApiServer

/** Points the app at the local TV API server (before the component reads its endpoint) and signs an account in (through the sign-in [function]). */
fun signIn(login: String, password: String, function: String = "login"): TvApiServer {
    val server = TvApiServer.start(0)
    RuntimeEnvironment.getApplication().getSharedPreferences("kSharedPref", Context.MODE_PRIVATE).edit()
        .putString("kCustomerId", server.tvapiUrl()).commit()
    val body = JsonObject().apply {
        add("credentials", JsonObject().apply { addProperty("login", login); addProperty("password", password) })
    }
    val form = OkHttpClient().newCall(Request.Builder().url(server.tvapiUrl() + "auth/$function")
        .post(body.toString().toRequestBody("application/json".toMediaType())).build()).execute()
        .use { JsonParser.parseString(it.body!!.string()).asJsonObject }
    val component = ExApplication.appComponent()
    component.appPreferences.saveAuthentication(AuthenticationApi.TVAPI)
    runBlocking { component.sessionManager.login(SSOTokenStrategy.SSOToken(form.get("ssoToken").asString)) }
    return server
}

/** Runs the main looper until [value] gives something (the network works on its own threads), at most 10 s. */
fun <T> waitFor(value: () -> T?): T {
    repeat(100) {
        ShadowLooper.idleMainLooper()
        value()?.let { return it }
        Thread.sleep(100)
    }
    return value() ?: throw AssertionError("nothing within 10 s")
}

/** Puts the server's asset [id] in the download index, as a finished download request would (with the offline licence [keySetId]). */
fun storeDownload(server: TvApiServer, id: String, keySetId: ByteArray? = null) {
    val component = ExApplication.appComponent()
    val asset = runBlocking { component.assetApi().singleAsset(id) } as SuccessResult
    val data = Gson().toJson(StoredDownload(createDownloadRequest(null, asset.data))).toByteArray()
    component.offlineDownloadManager.downloadManager.addDownload(
        DownloadRequest.Builder(id, Uri.parse(server.baseUrl() + "media/$id/index.m3u8")).setData(data).setKeySetId(keySetId).build())
}
