/*
 * Builds a horizontal row of season chips inside a list item. bind clears the old chips, creates
 * one text view per season with the selected one marked, and forwards clicks by index to the
 * listener. It then scrolls so that the selected chip's right edge is visible, deferring this to a
 * one-shot layout listener when positions are not yet valid. diffFinder produces a payload bundle
 * that holds the new selected index only when it changed.
 */
package details

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.ViewCompat
import app.di.ResourceIds
import app.di.StyleIds
import app.di.ViewIds
import app.di3.Translator
import app.ui.extensions.applyTextStyle
import app.ui.extensions.inflate
import listitems.BaseViewHolder
import listitems.DiffItem
import detailsmodel.SeasonSelectorModel as SeasonSelectorState

class SeasonSelectorViewHolder(parent: ViewGroup, private val translator: Translator) :
    BaseViewHolder<DiffItem<SeasonSelectorState>, SeasonSelectorViewHolder.SeasonClickListener>(
        parent.inflate(ResourceIds.item_season_selector)
    ) {

    interface SeasonClickListener {
        fun onSeasonClick(position: Int)
    }

    companion object {
        private const val KEY_SELECTED_SEASON = "key_selected_season"

        private fun onSeasonClicked(callback: SeasonClickListener, position: Int, view: View) {
            callback.onSeasonClick(position)
        }

        /**
         * Returns an empty bundle when the selection is unchanged; a change from 1 to 3 yields
         * key_selected_season = 3.
         */
        val diffFinder: (SeasonSelectorState, SeasonSelectorState) -> Bundle = { old, new ->
            Bundle().apply {
                if (old.selectedSeason != new.selectedSeason) {
                    putInt(KEY_SELECTED_SEASON, new.selectedSeason)
                }
            }
        }
    }

    /**
     * Read once at construction and used as the visible width when deciding whether to scroll.
     */
    val screenWidth = itemView.context.resources.displayMetrics.widthPixels
    private val seasonItemsLayout = itemView.findViewById<LinearLayout>(ViewIds.season_items_layout)
    private val scrollView = itemView.findViewById<HorizontalScrollView>(ViewIds.seasons_scroll_view)
    /**
     * Nullable lookup, so layouts without this view skip the episode-count text.
     */
    private val episodesInfo = itemView.findViewById<TextView?>(ViewIds.episodes_info)

    private fun createSeasonView(
        season: String,
        isSeasonSelected: Boolean,
        position: Int,
        callback: SeasonClickListener
    ): TextView =
        AppCompatTextView(ContextThemeWrapper(context, StyleIds.SeasonItem)).apply {
            // The id comes from the label's hash, so two seasons with the same label share an id.
            id = season.hashCode()
            applyTextStyle(StyleIds.SeasonItem)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // The translated short prefix is joined directly to the season string, with no
            // separator.
            text = "${translator["sg.ui.season.short"]}${season}"
            isSelected = isSeasonSelected
            // The listener receives the chip's index in the seasons list, not its label.
            setOnClickListener { onSeasonClicked(callback, position, it) }
        }

    private fun removeSeasonViews() {
        seasonItemsLayout?.run {
            // Walks backwards so that removing a child does not shift the indices still to visit;
            // only TextView children are removed.
            for (index in childCount - 1 downTo 0) {
                val view = getChildAt(index)
                if (view is TextView) {
                    removeView(view)
                }
            }
        }
    }

    override fun bind(
        itemData: DiffItem<SeasonSelectorState>,
        callback: SeasonClickListener,
        payloads: List<Bundle>?
    ) {
        // Chips are rebuilt on every bind, so the selected state comes only from the new data.
        removeSeasonViews()
        itemData.data.let { seasonData ->
            val selectedIndex = seasonData.selectedSeason
            seasonData.seasons.forEachIndexed { index, season ->
                val seasonView = createSeasonView(season, index == selectedIndex, index, callback)
                seasonItemsLayout?.addView(seasonView)
            }
            episodesInfo?.run {
                // The count passed is the number of seasons, and the view is hidden right after
                // its text is set.
                text = translator["sg.ui.season.number_episodes", seasonData.seasons.size]
                visibility = View.GONE
            }
        }

        seasonItemsLayout.apply {
            // Child x and width are only meaningful after layout, so the scroll runs immediately
            // only when the row is laid out and no new layout is pending. Adding chips above
            // normally requests a layout, so after a rebuild the deferred branch is typical.
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                val selectedView = getChildAt(itemData.data.selectedSeason)
                // This is the right edge of the chip. For example, x 900 + width 200 = 1100, which
                // is at least a 1080 px screen, so it scrolls to 1100 - 1080 = 20.
                val selectedPosition = selectedView.x.toInt() + selectedView.width
                // When the right edge is still inside the screen width, the scroll position is
                // left as is.
                if (selectedPosition >= screenWidth) {
                    scrollView.scrollTo(selectedPosition - screenWidth, 0)
                }
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Unregisters itself first so the scroll runs once per bind rather than on
                        // every later layout change.
                        view.removeOnLayoutChangeListener(this)
                        // Uses the itemData captured at bind time.
                        val selectedView = getChildAt(itemData.data.selectedSeason)
                        val selectedPosition = selectedView.x.toInt() + selectedView.width
                        if (selectedPosition >= screenWidth) {
                            scrollView.scrollTo(selectedPosition - screenWidth, 0)
                        }
                    }
                })
            }
        }
    }
}
