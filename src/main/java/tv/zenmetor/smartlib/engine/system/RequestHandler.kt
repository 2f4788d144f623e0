/*
 * Exposes HTTP GET and POST to a QuickJS script. createJSObject builds a JS object whose get and
 * post properties call this class's methods of the same name through reflection. Each call turns
 * the JS header object into a string map and builds an OkHttp call via createGetRequest or
 * createPostRequest. It then runs that call synchronously in a task's execute and passes the
 * RequestResult, converted to a JS object, to the script's callback. OkHttp clients are cached per
 * timeout and share one companion connection pool, and an interceptor on each client stamps the
 * current mUserAgent onto every request it sends.
 */
package tv.zenmetor.smartlib.engine.system

import android.content.Context
import com.hippo.quickjs.android.JSFunction
import com.hippo.quickjs.android.JSObject
import com.hippo.quickjs.android.JSValue
import com.hippo.quickjs.android.Method
import java.util.Locale
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.ConnectionPool
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import tv.zenmetor.motorjs.JSContext
import tv.zenmetor.motorjs.QuickJSUtils
import tv.zenmetor.smartlib.SmartLib
import tv.zenmetor.smartlib.engine.executor.CoreWorker
import tv.zenmetor.smartlib.engine.manager.LoggerManager

/**
 * Each instance is tied to one JSContext, and the JS functions made by createJSObject are created
 * with this instance as their receiver, so the client cache and user agent state are per handler.
 */
class RequestHandler(context: Context, mJSContext: JSContext) {
    private val mJSContext: JSContext = mJSContext

    /**
     * Keyed by timeout in milliseconds, so each distinct value builds its own client once and
     * reuses it afterwards; timeouts of 5000 and 5001 give two clients.
     */
    private val mClientCache: HashMap<Int, OkHttpClient> = HashMap()

    /**
     * The initial value is never sent as is, because request creation calls getClient, which
     * overwrites it unless setUserAgent was called.
     */
    private var mUserAgent = System.getProperty("http.agent") + " OkHttp/4.9.3"

    /**
     * Once true, getClient stops overwriting mUserAgent; nothing in this class sets it back to
     * false.
     */
    private var mUserAgentSet = false

    /**
     * The getMethod lookups must match the Kotlin signatures exactly, including the primitive int
     * timeout. If one fails, NoSuchMethodException is printed and the object is returned with only
     * the properties set before the failure.
     */
    fun createJSObject(): JSObject {
        val jsRequestHandler = mJSContext.createJSObject()
        try {
            // The JS function is declared to return nothing; the script receives the result only
            // through its callback argument.
            jsRequestHandler.setProperty(
                "get", mJSContext.createJSFunction(
                    this, Method.create(
                        Void::class.java,
                        RequestHandler::class.java.getMethod(
                            "get",
                            String::class.java,
                            JSValue::class.java,
                            Int::class.javaPrimitiveType,
                            JSValue::class.java
                        )
                    )
                )
            )
            jsRequestHandler.setProperty(
                "post", mJSContext.createJSFunction(
                    this, Method.create(
                        Void::class.java,
                        RequestHandler::class.java.getMethod(
                            "post",
                            String::class.java,
                            JSValue::class.java,
                            String::class.java,
                            Int::class.javaPrimitiveType,
                            JSValue::class.java
                        )
                    )
                )
            )
        } catch (ee: NoSuchMethodException) {
            ee.printStackTrace()
        }
        return jsRequestHandler
    }

    fun get(url: String, jsRequestHeaders: JSValue, timeout: Int, callback: JSValue) {
        // Only entries that toMap yields as String are kept, so header values it converts to any
        // other type are dropped without error.
        val jsObject = jsRequestHeaders.cast<JSObject>(JSObject::class.java)
        val map = QuickJSUtils.toMap(mJSContext, jsObject)
        val headers: HashMap<String, String> = HashMap<String, String>()
        map.keys.forEach {
            val value = map[it]
            if (value is String) {
                headers[it] = value
            }
        }
        val getTask = createGetRequest(url, headers, timeout)
        // Blocks the calling thread until the response is fully read. Failures never throw here:
        // they produce a result with statusCode 0 and an empty body.
        val jsResult = getTask.execute().toJSObject(mJSContext)
        // The callback runs on this same thread after the request finishes, with null as its
        // receiver and the result object (body, headers, statusCode, message) as its only
        // argument.
        callback.cast<JSFunction>(JSFunction::class.java).invoke(null, jsResult)
    }

    fun post(
        url: String,
        jsRequestHeaders: JSValue,
        body: String,
        timeout: Int,
        callback: JSValue,
    ) {
        // Header handling matches get; body is passed on unchanged to become the request body.
        val jsObject = jsRequestHeaders.cast<JSObject>(JSObject::class.java)
        val map = QuickJSUtils.toMap(mJSContext, jsObject)
        val headers: HashMap<String, String> = HashMap<String, String>()
        map.keys.forEach {
            val value = map[it]
            if (value is String) {
                headers[it] = value
            }
        }
        val postTask = createPostRequest(url, headers, body, timeout)
        val jsResult = postTask.execute().toJSObject(mJSContext)
        callback.cast<JSFunction>(JSFunction::class.java).invoke(null, jsResult)
    }

    // Refreshes the user agent, then returns the client cached for this timeout
    fun getClient(timeout: Int): OkHttpClient {
        // Without the http.agent property the string starts with a space; with "Dalvik/2.1.0" it
        // becomes "Dalvik/2.1.0 SmartLib/" followed by the library version.
        val adUserAgent: String =
            (if ((System.getProperty("http.agent") != null)) (System.getProperty("http.agent") + " ") else " ") + "SmartLib/" + SmartLib.getInstance().version
        // Rewritten on every getClient call until setUserAgent is called. Cached interceptors read
        // this field at send time, so they pick up the new value.
        if (!mUserAgentSet) mUserAgent = "$adUserAgent OkHttp/4.9.3"
        // The timeout is applied separately to connecting, writing and reading, so one request can
        // take longer than timeout in total; in OkHttp a value of 0 means no limit.
        return mClientCache.getOrPut(timeout) {
            OkHttpClient().newBuilder()
                .connectTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
                .writeTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
                .readTimeout(timeout.toLong(), TimeUnit.MILLISECONDS)
                .connectionPool(connectionPool)
                .addInterceptor { chain: Interceptor.Chain ->
                    val request: Request = chain.request().newBuilder()
                        .header("User-Agent", mUserAgent).build()
                    chain.proceed(request)
                }
                .build()
        }
    }

    /**
     * Because interceptors read the field at send time, calls already created but not yet executed
     * also go out with this agent.
     */
    fun setUserAgent(userAgent: String) {
        mUserAgent = userAgent
        mUserAgentSet = true
    }

    fun createGetRequest(
        url: String,
        requestHeaders: Map<String, String>,
        timeout: Int,
    ): GetTask {
        // url() throws IllegalArgumentException for a string that is not an http or https URL;
        // nothing here catches it, so it leaves get or post and the JS call.
        var getRequest = Request.Builder().url(url)

        // Headers.Builder.add throws on names or values containing characters not allowed in HTTP
        // headers, again before any task exists.
        val headers = Headers.Builder()
        requestHeaders.forEach {
            headers.add(it.key, it.value)
        }
        getRequest = getRequest.headers(headers.build())

        val request: Request = getRequest.build()
        // Calling getClient here is what refreshes the default user agent, once for every request
        // built.
        return GetTask(getClient(timeout).newCall(request))
    }

    fun createPostRequest(
        url: String,
        requestHeaders: Map<String, String>,
        body: String,
        timeout: Int,
    ): PostTask {
        var postRequest =
            Request.Builder().url(url)
                .post(
                    body.toRequestBody("text".toMediaTypeOrNull())
                )

        val headers = Headers.Builder()
        requestHeaders.forEach {
            headers.add(it.key, it.value)
        }
        postRequest = postRequest.headers(headers.build())

        val request: Request = postRequest.build()
        return PostTask(getClient(timeout).newCall(request))
    }

    /**
     * cancel may come from another thread while execute is blocked; the aborted call then takes
     * execute's catch path and yields statusCode 0.
     */
    class GetTask(private val call: Call) : CoreWorker.WorkerTask {
        override fun cancel() {
            try {
                call.cancel()
            } catch (ee: Exception) {
                ee.printStackTrace()
            }
        }

        /**
         * Never throws for network or read errors; every outcome becomes a RequestResult, with
         * body "" and code 0 unless a response was fully read.
         */
        fun execute(): RequestResult {
            var responseBody: ResponseBody? = null
            var response: Response? = null
            var responseText: String? = ""
            var responseHeaders: HashMap<String, String?> = HashMap<String, String?>()
            var responseCode = 0
            var responseMessage = ""
            try {
                response = call.execute()
                // Names are lowercased and only the first value of each is kept, so "Set-Cookie"
                // arriving twice appears once under "set-cookie".
                response.headers.names().forEach {
                    val header = response.headers(it)
                    responseHeaders[it.lowercase(Locale.getDefault())] = header[0]
                }
                responseCode = response.code
                responseMessage = response.message
                responseBody = response.body
                if (responseBody != null) responseText = responseBody.string()
            } catch (ee: Exception) {
                // The code is reset even if it was already set, so a failure while reading the
                // body reports 0 while keeping the collected headers and message.
                responseCode = 0
                ee.message?.let {
                    LoggerManager.getInstance()
                        .printErrorLogs("BpkRequestHandler", it)
                }
                ee.printStackTrace()
            }
            // Both closes run whether or not the request failed, and each has its own guard, so a
            // failing close cannot replace the result being returned.
            try {
                responseBody?.close()
            } catch (ee: java.lang.Exception) {
                ee.printStackTrace()
            }
            try {
                response?.close()
            } catch (ee: java.lang.Exception) {
                ee.printStackTrace()
            }
            return RequestResult(responseText, responseHeaders, responseCode, responseMessage)
        }
    }

    /**
     * Same execution, error and cleanup behavior as GetTask, applied to a POST call.
     */
    class PostTask(private val call: Call) : CoreWorker.WorkerTask {
        override fun cancel() {
            try {
                call.cancel()
            } catch (ee: Exception) {
                ee.printStackTrace()
            }
        }

        fun execute(): RequestResult {
            var responseBody: ResponseBody? = null
            var response: Response? = null
            var responseText: String? = ""
            var responseHeaders: HashMap<String, String?> = HashMap<String, String?>()
            var responseCode = 0
            var responseMessage = ""
            try {
                response = call.execute()
                response.headers.names().forEach {
                    val header = response.headers(it)
                    responseHeaders[it.lowercase(Locale.getDefault())] = header[0]
                }
                responseCode = response.code
                responseMessage = response.message
                responseBody = response.body
                if (responseBody != null) responseText = responseBody.string()
            } catch (ee: Exception) {
                responseCode = 0
                ee.message?.let {
                    LoggerManager.getInstance()
                        .printErrorLogs("BpkRequestHandler", it)
                }
                ee.printStackTrace()
            }
            try {
                responseBody?.close()
            } catch (ee: java.lang.Exception) {
                ee.printStackTrace()
            }
            try {
                response?.close()
            } catch (ee: java.lang.Exception) {
                ee.printStackTrace()
            }
            return RequestResult(
                responseText,
                responseHeaders,
                responseCode,
                responseMessage
            )
        }
    }

    /**
     * Holds one finished request's outcome until it is converted for the script; the tasks here
     * pass a non-null body and headers map.
     */
    class RequestResult(
        private val mBody: String?,
        private val mHeaders: Map<String, String?>?,
        private val mStatusCode: Int,
        private val mMessage: String,
    ) : CoreWorker.WorkerResult {
        override fun toJSObject(context: JSContext): JSObject {
            val result: JSObject = context.createJSObject()
            val headers: JSObject = context.createJSObject()
            // A null header map still yields an empty headers object, so scripts can read
            // result.headers without a null check.
            mHeaders?.forEach {
                headers.setProperty(it.key, context.createJSString(it.value))
            }
            // The body goes through QuickJSUtils.toJS rather than createJSString, unlike the
            // header values and message.
            result.setProperty("body", QuickJSUtils.toJS(context, mBody))
            result.setProperty("headers", headers)
            // 0 means no HTTP status was received, or the body could not be read.
            result.setProperty("statusCode", context.createJSNumber(mStatusCode))
            result.setProperty("message", context.createJSString(mMessage))
            return result
        }

        override fun toString(): String {
            return "RequestResult{" +
                    "mBody='" + mBody + '\'' +
                    ", mHeaders=" + mHeaders +
                    ", mStatusCode=" + mStatusCode +
                    ", mMessage='" + mMessage + '\'' +
                    '}'
        }
    }

    companion object {
        /**
         * Shared by every client of every RequestHandler, keeping at most 15 idle connections,
         * each for up to 5 minutes.
         */
        private val connectionPool: ConnectionPool

        init {
            connectionPool = ConnectionPool(15, 5, TimeUnit.MINUTES)
        }
    }
}
