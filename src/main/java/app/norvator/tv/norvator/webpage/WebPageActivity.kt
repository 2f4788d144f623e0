package app.norvator.tv.norvator.webpage

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import activity.base.BaseActivity
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R

/**
 * The in-app browser: terms, FAQ, licences, CSAT questionnaires, inbox and web deep links. Links
 * inside the page open in the same view; back goes back in the page history first.
 */
class WebPageActivity : BaseActivity() {

    private var webView: WebView? = null
    private var progress: ProgressBar? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ExApplication.getInjector().injectWebPageActivity(this)

        val url = intent.getStringExtra(EXTRA_URL)
        if (url.isNullOrBlank()) {
            finish()
            return
        }

        val content = layoutInflater.inflate(R.layout.activity_web_page, null)
        setupActivity(intent.getStringExtra(EXTRA_TITLE) ?: "", content)
        progress = content.findViewById(R.id.web_page_progress)
        webView = content.findViewById<WebView>(R.id.web_page_view).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean = false

                override fun onPageFinished(view: WebView, url: String?) {
                    this@WebPageActivity.progress?.visibility = View.GONE
                    // Without a given title, the page's own title is shown.
                    if (intent.getStringExtra(EXTRA_TITLE).isNullOrBlank()) this@WebPageActivity.title = view.title
                }
            }
            if (savedInstanceState == null || restoreState(savedInstanceState) == null) loadUrl(url)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        webView?.saveState(outState)
    }

    @Deprecated("Kept for the page history of the web view")
    override fun onBackPressed() {
        val view = webView
        if (view != null && view.canGoBack()) view.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        webView?.destroy()
        webView = null
        super.onDestroy()
    }

    override fun getEventName(): String = intent.getStringExtra(EXTRA_PAGE_TYPE) ?: "web_page"

    companion object {
        private const val EXTRA_URL = "url"
        private const val EXTRA_TITLE = "title"
        private const val EXTRA_PAGE_TYPE = "page_type"

        /**
         * Opens [url] titled [title]; [pageType] names the page for analytics. With
         * [withoutHistory] the page leaves the task once the user moves on.
         */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, url: String, title: String? = null, pageType: String? = null, withoutHistory: Boolean = true) {
            val intent = Intent(context, WebPageActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
                .putExtra(EXTRA_PAGE_TYPE, pageType)
            if (withoutHistory) intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startWebPage(context: Context, url: String) = start(context, url)

        @JvmStatic
        fun openWebPage(context: Context, url: String) = start(context, url)

        @JvmStatic
        fun open(context: Context, url: String) = start(context, url)
    }
}
