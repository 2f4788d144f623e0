/*
 * A settings row view inflates its layout and fills it from XML attributes. Each public setter
 * then changes a single child view's content or visibility. Several setters write the same child's
 * visibility, so the last call wins: the chevron setters do this, and so do the summary icon's
 * drawable and URL setters.
 */
package app.norvator.tv.norvator.tvapi.settings.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.di.ResourceIds
import app.di.StyleableIds
import app.di.ViewIds
import app.ui.extensions.loadImage
import app.ui.extensions.setTextOrGone
import tv.norvator.norvator_components.fontDrawable

class  SettingsItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    private val icon: AppCompatImageView
    private val title: TextView
    private val label: TextView
    private val subtitle: TextView
    private val summary: TextView
    private val summaryIcon: ImageView
    private val chevron: ImageView
    private val badgeSummary: TextView
    private val divider: View
    private val switch: SwitchCompat

    init {
        // The child lookups below only work after the layout is inflated into this view, so the
        // inflate call must come first.
        inflate(context, ResourceIds.viewSettingsItem, this)
        icon = findViewById(ViewIds.icon)
        title = findViewById(ViewIds.title)
        label = findViewById(ViewIds.label)
        subtitle = findViewById(ViewIds.subtitle)
        summary = findViewById(ViewIds.summary)
        summaryIcon = findViewById(ViewIds.summaryIcon)
        chevron = findViewById(ViewIds.chevron)
        badgeSummary = findViewById(ViewIds.badgeSummary)
        divider = findViewById(ViewIds.divider)
        switch = findViewById(ViewIds.switchView)
        // Attributes are read only when the view is created from XML; a view built from code keeps
        // the layout's defaults until the setters are called.
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, StyleableIds.SettingsItemView).also {
                val iconCode = it.getString(StyleableIds.SettingsItemView_iconCode)
                setIconCode(iconCode)
                // Shown whenever an icon code is set, even if it is blank
                icon.visibility = if (iconCode != null) View.VISIBLE else View.GONE
                setTitle(it.getString(StyleableIds.SettingsItemView_title))
                // A null color leaves the label's background tint as the layout defines it.
                setLabel(it.getString(StyleableIds.SettingsItemView_label), null)
                setSubtitle(it.getString(StyleableIds.SettingsItemView_subtitle))
                setSummary(it.getString(StyleableIds.SettingsItemView_summary))
                setSummaryAsBadge(it.getString(StyleableIds.SettingsItemView_summaryAsBadge))
                // Defaults when the attribute is absent: the chevron and divider are shown and the
                // switch is hidden.
                setChevronVisible(it.getBoolean(StyleableIds.SettingsItemView_chevronVisible, true))
                setDividerVisible(it.getBoolean(StyleableIds.SettingsItemView_dividerVisible, true))
                setSwitchVisible(it.getBoolean(StyleableIds.SettingsItemView_switchVisible, false))
            }.recycle()
        }
    }

    /**
     * This is the inverse of setChevronVisible, and both write the same visibility. For example,
     * calling setChevronVisible(true) and then setChevronHidden(true) leaves the chevron GONE.
     */
    fun setChevronHidden(shouldHide : Boolean) {
        chevron.visibility = if (!shouldHide) View.VISIBLE else View.GONE
    }

    fun setLabel(text : CharSequence?, color : Int?) {
        label.setTextOrGone(text)
        if (color != null) {
            // ColorStateList.valueOf applies the one color to every state. A later call with a
            // null color keeps this tint.
            label.backgroundTintList = ColorStateList.valueOf(color)
        }
    }

    fun setChevronDrawable(drawable: Drawable?) {
        // A null drawable hides the chevron even if setChevronVisible(true) was called earlier.
        chevron.visibility = if (drawable != null) View.VISIBLE else View.GONE
        chevron.setImageDrawable(drawable)
    }

    fun setChevronVisible(isVisible: Boolean) {
        chevron.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setDividerVisible(isVisible: Boolean) {
        divider.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setIconCode(iconCode: String?) {
        // A null or blank code skips the font lookup, so the icon ends up GONE with no image.
        val drawable = if (iconCode.isNullOrBlank()) null else {
            context.fontDrawable(iconCode)
        }
        icon.visibility = if (drawable != null) View.VISIBLE else View.GONE
        icon.setImageDrawable(drawable)
    }

    fun setOnCheckedChangeListener(listener: CompoundButton.OnCheckedChangeListener) {
        // This replaces any earlier listener on the switch.
        switch.setOnCheckedChangeListener(listener)
    }

    fun setSubtitle(text: CharSequence?) {
        subtitle.setTextOrGone(text)
        // The layout is requested again because showing or hiding the subtitle can change the
        // row's height.
        requestLayout()
    }

    fun setSummary(text: CharSequence?) {
        summary.setTextOrGone(text)
    }

    fun setSummaryAsBadge(text: CharSequence?) {
        badgeSummary.setTextOrGone(text)
    }

    fun setSummaryIconDrawable(drawable: Drawable?) {
        summaryIcon.visibility = if (drawable != null) View.VISIBLE else View.GONE
        summaryIcon.setImageDrawable(drawable)
    }

    fun setSummaryIconUrl(url: String?) {
        // Visibility depends only on the URL being non-blank, not on whether the load succeeds.
        // loadImage is still called when the URL is null or blank.
        summaryIcon.visibility = if (!url.isNullOrBlank()) View.VISIBLE else View.GONE
        summaryIcon.loadImage(url)
    }

    fun setSwitchState(state: Boolean) {
        // CompoundButton calls the checked-change listener when this changes the state. Setting
        // the same state again does not call it.
        switch.isChecked = state
    }

    fun setSwitchVisible(isVisible: Boolean) {
        switch.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setTitle(text: CharSequence?) {
        title.setTextOrGone(text)
        // As with the subtitle, the title's visibility can change the row's layout, so the layout
        // is requested again.
        requestLayout()
    }
}
