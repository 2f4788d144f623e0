/*
 * Shows a horizontally scrolling row of tappable uppercase labels built from a DetailItem's
 * key/label pairs, and marks the one whose key equals selectedKey. bind rebuilds the children and
 * stores the callback. Horizontal scrolls are reported through onScrolled with y always 0, and
 * restoreScrollPosition reapplies the x that the callback supplies. The scroll listener is
 * detached during a restore so that the programmatic scroll is not reported back as a user scroll.
 */
package app.norvator.tv.norvator.tvapi.details.view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.di.ResourceIds
import app.di.StringIds
import app.di.ViewIds
import listitems.DiffItem
import detail.DetailItem
import theme.ColorRes2
import app.ui.extensions.ViewUtils

class FloatingRelatedRow @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface RowCallback {
        fun onKeySelected(key: String)
        fun onScrolled(x: Int, y: Int)
        fun onItemsLoaded(itemData: DiffItem<DetailItem>)
        fun getScrollPosition(): Int?
    }

    private val container: LinearLayout
    private val horizontalScrollView: HorizontalScrollView

    private var callback: RowCallback? = null

    init {
        LayoutInflater.from(context).inflate(ResourceIds.floating_related_row, this, true)
        ViewUtils.prepareView(this)

        background = ColorDrawable(ContextCompat.getColor(context, ColorRes2.floating_related_row_background))

        container = findViewById(ViewIds.container)
        horizontalScrollView = findViewById(ViewIds.horizontal_scrollview)

        bindScrollListener()
    }

    private fun bindScrollListener() {
        horizontalScrollView.setOnScrollChangeListener { _, x, _, _, _ ->
            callback?.onScrolled(x, 0)
        }
    }

    /**
     * Each call drops all earlier children and replaces the stored callback. Every item whose key
     * equals selectedKey is marked selected, so duplicate keys can mark more than one.
     */
    fun bind(data: DetailItem, callback: RowCallback) {
        this.callback = callback
        container.removeAllViews()

        val selectedKey = data.selectedKey
        for ((key, label) in data.items) {
            val childView = createItemView(label, key, key == selectedKey, callback)
            container.addView(childView)
        }

        restoreScrollPosition()
    }

    private fun createItemView(
        label: String,
        key: String,
        isSelected: Boolean,
        callback: RowCallback
    ): TextView {
        // The themed context applies the item style's attributes at creation. generateViewId gives
        // each child a distinct id.
        return AppCompatTextView(
            ContextThemeWrapper(context, StringIds.floating_related_item)
        ).apply {
            id = View.generateViewId()
            ViewUtils.applyTextStyle(
                this,
                StringIds.floating_related_item
            )

            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            text = label.uppercase()
            this.isSelected = isSelected

            setOnClickListener {
                callback.onKeySelected(key)
            }
        }
    }

    /**
     * post defers the scroll until the new children are laid out, so the scroll range covers them.
     * A null position leaves the scroll unchanged. The listener is rebound only after the
     * scrollTo, so restoring fires no onScrolled.
     */
    fun restoreScrollPosition() {
        horizontalScrollView.setOnScrollChangeListener(null)
        horizontalScrollView.post {
            callback?.getScrollPosition()?.let {
                horizontalScrollView.scrollTo(it, 0)
            }
            bindScrollListener()
        }
    }
}
