package app.norvator.tv.norvator.tvapi

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import app.di3.Translator
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.R
import com.google.android.material.tabs.TabLayout
import tv.norvator.norvator_components.FontImageView
import javax.inject.Inject

/**
 * The toolbar of the TV API screens: a navigation icon (icon font glyph), the title, action
 * buttons, a progress indicator and, below, the tabs of the screen (its top components or its
 * filters).
 */
class TopComponentToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attrs, defStyleAttr) {

    @Inject
    lateinit var translator: Translator

    private val navigationIcon: FontImageView
    val titleView: TextView?
    private val actions: LinearLayout
    private val progress: ProgressBar
    private val tabs: TabLayout
    private var tabListener: TabLayout.OnTabSelectedListener? = null

    init {
        orientation = VERTICAL
        inflate(context, R.layout.top_component_toolbar, this)
        navigationIcon = findViewById(R.id.toolbar_navigation_icon)
        titleView = findViewById(R.id.toolbar_title)
        actions = findViewById(R.id.toolbar_actions)
        progress = findViewById(R.id.toolbar_progress)
        tabs = findViewById(R.id.toolbar_tabs)
        if (!isInEditMode) ExApplication.getInjector().injectTopComponentToolbar(this)
    }

    var title: CharSequence?
        @JvmName("readTitle") get() = titleView?.text
        @JvmName("writeTitle") set(value) = setTitle(value)

    fun setTitle(text: CharSequence?) {
        titleView?.text = text
    }

    /** Shows the glyph [code] as navigation icon; [onClick] runs when it is clicked. */
    fun setNavigationIcon(code: String, onClick: (View) -> Unit) {
        navigationIcon.setIcon(code)
        navigationIcon.setOnClickListener(onClick)
        navigationIcon.isVisible = true
    }

    fun hideNavigationIcon() {
        navigationIcon.setOnClickListener(null)
        navigationIcon.isVisible = false
    }

    fun setLeftIcon(code: String, onClick: (View) -> Unit) = setNavigationIcon(code, onClick)

    fun setBackAction(char: String = BACK_ICON, onClickCallback: (View) -> Unit) = setNavigationIcon(char, onClickCallback)

    fun setupBackButton(onBackClicked: (View) -> Unit) = setNavigationIcon(BACK_ICON, onBackClicked)

    fun setupNavigation(onBackAction: (View) -> Unit) = setNavigationIcon(BACK_ICON, onBackAction)

    fun showBackBtn(backListener: (View) -> Unit) = setNavigationIcon(BACK_ICON, backListener)

    fun setNavigation(onBackClick: () -> Unit) = setNavigationIcon(BACK_ICON) { onBackClick() }

    /** Adds a text action, [labelKey] being its translation key; returns the action's view. */
    fun addActionButton(labelKey: String, onClick: () -> Unit): View {
        val button = TextView(context).apply {
            text = translator.translate(labelKey)
            setPadding(resources.getDimensionPixelSize(R.dimen.toolbar_action_padding), 0, 0, 0)
            setOnClickListener { if (isEnabled) onClick() }
        }
        actions.addView(button)
        actions.isVisible = true
        return button
    }

    /** Removes the actions. */
    fun hideMenu() {
        actions.removeAllViews()
        actions.isVisible = false
    }

    /** Shows the tabs [titles], [selected] being the current one; [onSelected] gets the chosen index. */
    fun setTabs(titles: List<String>, selected: Int, onSelected: (Int) -> Unit) {
        tabListener?.let { tabs.removeOnTabSelectedListener(it) }
        tabs.removeAllTabs()
        titles.forEach { tabs.addTab(tabs.newTab().setText(it), false) }
        tabs.getTabAt(selected)?.select()
        tabs.isVisible = titles.size > 1
        tabListener = object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = onSelected(tab.position)
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        }.also { tabs.addOnTabSelectedListener(it) }
    }

    /** Shows the screen's actions and tabs again and ends the progress. */
    fun showContent() {
        progress.isVisible = false
        actions.isVisible = actions.childCount > 0
        tabs.isVisible = tabs.tabCount > 1
    }

    /** Hides the actions and tabs while the screen has nothing to show or reloads. */
    fun hideContent() {
        actions.isVisible = false
        tabs.isVisible = false
    }

    fun setProgressVisible(visible: Boolean) {
        progress.isVisible = visible
    }

    companion object {
        private const val BACK_ICON = "e953"
    }
}
