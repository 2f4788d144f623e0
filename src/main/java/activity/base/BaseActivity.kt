/*
 * Provides a shared activity base that inflates a common layout with a toolbar and a content
 * container, then attaches a subclass's view to that container. Subclasses call setupActivity or
 * setupActivityContent, which set the content view and install the toolbar as the support action
 * bar. If neither is called, onPostCreate tries to set up the toolbar later. Dependencies are
 * injected in onCreate, and the recreate stamp read there is handed back to ExApplication on each
 * resume.
 */
package activity.base

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import app.R
import app.analytics.TrackableEvent
import features.AppConfigProvider
import app.norvator.tv.norvator.ExApplication
import app.stopmarker.LoginRepository
import app.ui.ViewModelActivity
import com.google.android.material.appbar.AppBarLayout
import design.R as DesignR
import graphics.TintMode
import javax.inject.Inject
import tv.norvator.norvator_components.tintDrawable

abstract class BaseActivity : ViewModelActivity(), TrackableEvent {
    private var appBarLayout: AppBarLayout? = null
    private var toolbar: Toolbar? = null
    private var contentLayout: ViewGroup? = null
    /**
     * Captured once in onCreate and never refreshed, so every resume passes the value from when
     * this instance was created.
     */
    private var mRecreateStamp: Int = 0

    @Inject
    lateinit var paringTransaction: LoginRepository

    @Inject
    lateinit var flavorConstants: AppConfigProvider

    /**
     * Subclasses overriding this must keep the baseToolbar and content_layout ids; otherwise the
     * lookups return null, and toolbar setup or view attachment is silently skipped.
     */
    @LayoutRes
    protected open fun getLayoutId(): Int {
        return R.layout.activity_base
    }

    protected fun initActionBar(icon: Drawable? = null) {
        toolbar = findViewById(R.id.baseToolbar)
        // Without a baseToolbar view nothing is configured and toolbar stays null, so onPostCreate
        // will try again.
        toolbar?.let { toolbar ->

            toolbar.visibility = View.VISIBLE
            toolbar.setBackgroundColor(ContextCompat.getColor(this, DesignR.color.colorToolbar))

            // A caller-supplied icon replaces the default back arrow; either way it is tinted
            // white with SRC_IN, matching the title colour set below.
            val navIcon = icon ?: ContextCompat.getDrawable(this, DesignR.drawable.sg_ic_back_arrow)
            val iconColor = ContextCompat.getColor(this, DesignR.color.white)
            navIcon?.let {
                tintDrawable(it, iconColor, TintMode.SRC_IN)

                toolbar.navigationIcon = it
            }

            toolbar.setTitleTextColor(iconColor)

            setSupportActionBar(toolbar)

            supportActionBar?.let { actionBar ->
                actionBar.setDisplayHomeAsUpEnabled(true)
                actionBar.setDisplayShowHomeEnabled(false)
                actionBar.elevation = 0f
            }

            appBarLayout = findViewById(R.id.appBarLayout)
        }
    }

    @JvmOverloads
    protected fun setupActivity(title: String? = null, activityView: View? = null) {
        setupActivityContent(title, showLogo = false, activityView = activityView)
    }

    protected fun setupActivityContent(title: String?, showLogo: Boolean, activityView: View?) {
        // The layout must be inflated before any findViewById below; a null title leaves the
        // current activity title untouched.
        setContentView(getLayoutId())

        if (title != null) {
            setTitle(title)
        }

        initActionBar()

        // In logo mode the title text is hidden and the toolbar's first child, if it has any, is
        // made visible.
        if (showLogo) {
            supportActionBar?.apply {
                setDisplayShowTitleEnabled(false)
            }

            toolbar = findViewById(R.id.baseToolbar)
            toolbar?.let {
                if (it.childCount > 0) {
                    it.getChildAt(0).visibility = View.VISIBLE
                }
            }
        }

        contentLayout = findViewById(R.id.content_layout)

        // The view is attached only when content_layout exists; otherwise it is dropped without
        // error.
        activityView?.let {
            contentLayout?.apply {
                addView(activityView)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A request code of 1 invalidates the application cache before the normal result handling
        // runs.
        if (requestCode == 1) {
            ExApplication.invalidateCache(false)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection follows super.onCreate, so the lateinit fields above throw if read earlier.
        ExApplication.getAppComponent().injectToolbarActivity(this)
        mRecreateStamp = ExApplication.getMRecreateStamp()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            super.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (toolbar == null) {
            initActionBar()
        }
    }

    override fun onResume() {
        super.onResume()
        ExApplication.handleRestartIfNeeded(this, mRecreateStamp)
    }

    fun getContentLayout(): ViewGroup? = contentLayout

}
