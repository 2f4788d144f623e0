/*
 * Abstract base for login screens that places a subclass layout inside a shared container and
 * switches between that content and a progress bar. onCreate sets up the activity, binds the
 * container and progress bar, inflates the subclass layout into the container, builds the view
 * callbacks and then the presenter that receives them, and only then calls setupViews. The
 * presenter reports progress and errors back through those callbacks, and the brand's login header
 * flag decides whether the user can leave the screen by Up or Back.
 */
package pairing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.core.widget.ContentLoadingProgressBar

import activity.base.BaseActivity

import app.di3.AppComponent
import app.login.view.BaseLoginView
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R

abstract class BaseLoginActivity : BaseActivity() {
    private var content_container: FrameLayout? = null
    private var progress_bar: ContentLoadingProgressBar? = null
    protected lateinit var presenter: LoginPresenter

    private lateinit var activityActions: BaseLoginView

    /**
     * Read once from the application at construction; it is passed to the presenter and its brand
     * flag gates the Up button and Back.
     */
    private var dp: AppComponent = ExApplication.getAppComponent()

    /**
     * Every login screen shares this container layout, and the subclass layout from getContentLayoutId
     * is placed inside content_container.
     */
    private val containerLayoutId = R.layout.m_baseliveacitivy

    override fun getLayoutId() = containerLayoutId

    @LayoutRes
    abstract fun getContentLayoutId(): Int

    abstract fun setupViews()
    abstract fun getScreenTitle(): String
    /**
     * Called after an error makes the content visible again, so a subclass can react to being
     * shown.
     */
    abstract fun onContentReady()

    private fun initActivityActions() {

        // These callbacks are the presenter's only route back into this screen's views.
        activityActions = object : BaseLoginView(this) {
            override fun showError() {
                content_container?.visibility = View.VISIBLE
                progress_bar?.visibility = View.GONE
                onContentReady()
            }

            override fun setProgressVisible(show: Boolean) {
                // Content and progress bar are always opposites: true shows only the bar, false
                // shows only the content.
                content_container?.visibility = if (!show) View.VISIBLE else View.GONE
                progress_bar?.visibility = if (show) View.VISIBLE else View.GONE
            }
        }
    }

    private fun bindViews() {
        content_container = findViewById(R.id.content_container)
        progress_bar = findViewById(R.id.progress_bar)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The inflated view has no parent yet, so setupActivity is given it unattached.
        setupActivity(getScreenTitle(), LayoutInflater.from(this).inflate(R.layout.m_login, null, false))
        // Must precede the next inflate, which uses content_container as its parent; with a null
        // parent the subclass layout would not be attached.
        bindViews()
        LayoutInflater.from(this).inflate(getContentLayoutId(), content_container, true)
        // Must run before the presenter is built, because reading the lateinit activityActions
        // earlier throws UninitializedPropertyAccessException.
        initActivityActions()
        presenter = LoginPresenterImpl(
            dp,
            paringTransaction,
            sharedPrefs,
            activityActions,
            observeVisibility()
        )
        // Runs last so subclass setup can already use presenter and the inflated views.
        setupViews()

        // Up is shown only when the brand's getLoginHeader is true; the same flag decides below
        // whether Back works.
        supportActionBar?.setDisplayHomeAsUpEnabled(dp.brand.getLoginHeader())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the presenter's pending login and pairing requests.
        presenter.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem) =
        if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    override fun onBackPressed() {
        // When the flag is false, Back is swallowed and the screen stays open.
        if (dp.brand.getLoginHeader()) {
            super.onBackPressed()
        }
    }

    /**
     * A null textView is ignored; otherwise any earlier focus listener on it is replaced. Losing
     * focus does not reset the soft input mode.
     */
    fun attachFocusListener(textView: TextView?) {
        textView?.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            // show the keyboard and resize the layout while a field has focus
            if (hasFocus) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
        }
    }
}
