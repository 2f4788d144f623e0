/*
 * Single sign-on screen that hosts a WebView. onCreate runs injection, builds the layout and
 * creates the WebView with all cookies cleared. It then builds the presenter from the app
 * component, the login view and the URL helper field, and loads the start URL that getLabel
 * returns. handleUrl asks the presenter to classify each URL: blocked ones cancel the screen,
 * allowed ones are left alone, and any other URL is loaded in the WebView.
 */
package app.norvator.tv.norvator.login.login_types.sso

import app.login.view.BaseLoginView
import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.core.widget.ContentLoadingProgressBar
import app.norvator.tv.norvator.ExApplication
import activity.base.BaseActivity
import network.BaseUrlHelper
import app.di3.AppComponent
import app.login.LifecycleAwareHandler
import app.di.ResourceIds
import app.di.ViewIds
import webview.WebViewFactory

class SSOLoginActivity : BaseActivity() {

    private lateinit var webView: WebView
    private lateinit var devicesProgressId: ContentLoadingProgressBar
    private lateinit var presenter: LifecycleAwareHandler
    private var activityActions: BaseLoginView? = null
    private val dp: AppComponent by lazy { ExApplication.appComponent }
    lateinit var baseUrlHelper: BaseUrlHelper

    override fun getEventName(): String = "ssologin_page"

    @LayoutRes
    override fun getLayoutId(): Int = ResourceIds.activity_sso_frame

    override fun onCreate(savedInstanceState: Bundle?) {
        ExApplication.injector.injectSsoLoginActivity(this)
        super.onCreate(savedInstanceState)

        setupActivity(translator.translate("sg.ui.signin.sso"), layoutInflater.inflate(ResourceIds.activity_ssologin, null, false))

        devicesProgressId = findViewById(ViewIds.devices_progress)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        setupWebView()
        initActivityActions()

        // Must come after setupWebView and initActivityActions, or activityActions would still be
        // null here. baseUrlHelper is lateinit, so reading it before it is assigned throws.
        presenter = AppModule(dp, activityActions, observeVisibility(), baseUrlHelper, paringTransaction)
        webView.loadUrl(presenter.getLabel())
    }

    private fun setupWebView() {
        webView = WebViewFactory.create(this, devicesProgressId)
        // Removes every stored cookie without a completion callback, so the sign-in page starts
        // without earlier session cookies.
        CookieManager.getInstance().removeAllCookies(null)

        findViewById<FrameLayout>(ViewIds.web_view_container).apply {
            addView(webView, 0)
        }
    }

    private fun initActivityActions() {
        activityActions = object : BaseLoginView(this) {
            // Both callbacks are empty, so error and progress notifications sent to this view have
            // no visible effect.
            override fun showError() {
            }

            override fun setProgressVisible(isVisible: Boolean) {

            }
        }
    }

    fun handleUrl(url: String): Boolean {
        val allowed = presenter.isAllowed(url)
        val blocked = presenter.isBlocked(url)

        when {
            // A blocked URL wins even when it is also allowed: the result is RESULT_CANCELED and
            // the screen closes. An allowed URL that is not blocked is neither loaded nor closes
            // the screen.
            allowed || blocked -> when {
                blocked -> {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                }
                else -> {
                }
            }
            else -> webView.loadUrl(url)
        }

        // Always true, whichever branch ran.
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
