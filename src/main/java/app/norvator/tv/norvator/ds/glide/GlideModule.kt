/*
 * Sets Glide up to fetch GlideUrl images through a custom OkHttp client instead of its default
 * loader. The client retries on connection failure, has two-second connect, read and write
 * timeouts, and adds a User-Agent header through an interceptor. It shares cookies with the
 * process-wide CookieHandler.
 */
package app.norvator.tv.norvator.ds.glide

import android.content.Context
import android.os.Build

import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader

import config.AppConfig

import app.http.UserAgentInterceptor

import okhttp3.JavaNetCookieJar
import okhttp3.OkHttpClient

import java.io.InputStream
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.util.concurrent.TimeUnit

import com.bumptech.glide.load.model.GlideUrl

import com.bumptech.glide.module.AppGlideModule

class GlideModule: AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        // An accept-all CookieManager is installed as the default only when no handler exists, so
        // an existing default stays in place. The client's cookie jar below wraps whichever
        // default is then set.
        if (CookieHandler.getDefault() == null) {
            java.net.CookieHandler.setDefault(CookieManager(null, CookiePolicy.ACCEPT_ALL))
        }
        // The header value is built from the Android release and AppConfig device info, then
        // handed to UserAgentInterceptor.
        val setting = "Android/${Build.VERSION.RELEASE} SgApp/11.3.1 (${AppConfig().deviceInfo()})"
        val client = OkHttpClient.Builder()
            .retryOnConnectionFailure(true)
            .connectTimeout(2, TimeUnit.SECONDS)
                .readTimeout(2, TimeUnit.SECONDS)
                .writeTimeout(2, TimeUnit.SECONDS)
                .addInterceptor(UserAgentInterceptor(setting))
                .cookieJar(JavaNetCookieJar(CookieHandler.getDefault()))
                .build()
        // Image loads for GlideUrl go through this client.
        registry.replace(GlideUrl::class.java, InputStream::class.java, OkHttpUrlLoader.Factory(client))
    }
}
