/*
 * Renders the player's top bar: a centered title and subtitle, left-side icons, and a right-hand
 * Toolbar whose menu holds cast, bookmark, favorite and quality items. bind stores the
 * PlayerDataModel and derives the titles and item states from the asset's type. bindMenu looks up
 * the menu items, keeps them in fields and reapplies the same states, so updates made before the
 * menu exists take effect once it is bound. Item visibility changes end in updateOverflowActions,
 * which decides which items get action slots. Clicks go to the PlayerCallbacks given to
 * setControlItemsCallback, and the subtitle is re-truncated on each layout pass so it fits beside
 * its age icons.
 */
package app.norvator.tv.norvator.player.ui.controls

import android.content.Context
import android.graphics.Paint
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.ViewCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.PlayerDataModel
import app.norvator.tv.norvator.model.tvapi.DownloadAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortChannel
import app.norvator.tv.norvator.model.tvapi.ShortTrailer
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.player.controls.PlayerCallbacks
import cast2.CastState
import casticon.CastIconHelper
import graphics.TintMode
import app.norvator.tv.norvator.ds.age
import app.norvator.tv.norvator.ds.appendPrefixIcon
import app.norvator.tv.norvator.ds.appendParentalIcons
import app.ui.extensions.summaryLabels
import app.norvator.tv.norvator.ds.titleOrEmpty
import features.AppConfigProvider
import quality.defaultQualityIcon
import quality.qualityIcon
import app.ui.RatingIconMapper
import res.Layouts
import app.di.ViewIds
import app.di3.Translator
import tv.norvator.norvator_components.FontImageView
import tv.norvator.norvator_components.applyTint
import tv.norvator.norvator_components.fontIcon
import theme.ColorRes
import res.DimenRes
import ui.MenuIds
import util.isPictureInPictureSupported
import util.selectionTintColor

/**
 * Extends ConstraintLayout, so the margins set in alignTitleMargins are
 * ConstraintLayout.LayoutParams margins.
 */
class PlayerToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr, defStyleRes) {

    companion object {
        private const val AMOUNT_BORDER_LEFT_PLUS_RIGHT = 2
        /**
         * Cap used by updateOverflowActions: at most this many items get action slots, and one
         * fewer when the overflow menu is also needed.
         */
        private const val MAX_ICONS_COUNT = 3
        /**
         * Appended after a truncated subtitle; its width, trailing space included, is measured
         * with the subtitle's text size.
         */
        private const val DOTS = "… "
    }

    /**
     * Filled by the injection call at the start of init, so it is set before any other method can
     * run.
     */
    lateinit var translator: Translator
    lateinit var flavorConstants: AppConfigProvider

    private val title: TextView
    private val subtitle: TextView
    private val backIcon: FontImageView
    private val pipIcon: FontImageView
    private val leftIcons: LinearLayout
    private val rightToolbar: Toolbar
    /**
     * Nullable because findViewById may find no guideline; in that case the title margins are
     * computed from the side widths in setupLayoutListeners.
     */
    private var guideline: Guideline? = null
    private val castIconHelper = CastIconHelper()
    /**
     * The menu items stay null until bindMenu runs; every update method reaches them through ?.,
     * so calls made earlier leave the menu unchanged.
     */
    private var castItem: MenuItem? = null
    private var bookmarkItem: MenuItem? = null
    private var favItem: MenuItem? = null
    private var qualityItem: MenuItem? = null
    /**
     * Remembers the requested cast visibility so bindMenu can apply it to a newly found cast item.
     */
    private var isCastItemVisible = false
    /**
     * The order cast, bookmark, favorite, quality decides which visible items get action slots
     * first.
     */
    private val overflowItems = mutableListOf<MenuItem?>()
    private var controlItemsCallback: PlayerCallbacks? = null
    private var playerDataModel: PlayerDataModel? = null
    /**
     * Kept so updateSubtitle can remove the previous listener before adding a new one, leaving a
     * single truncation listener on the subtitle.
     */
    private var subtitleLayoutListener: View.OnLayoutChangeListener? = null

    init {
        // Injection comes first so that translator and flavorConstants are set before any method
        // reads them.
        ExApplication.appComponent().injectPlayerToolbarView(this)
        inflate(context, Layouts.player_toolbar_layout, this)
        title = findViewById(ViewIds.toolbarTitle)
        subtitle = findViewById(ViewIds.toolbarSubtitle)
        backIcon = findViewById(ViewIds.backIcon)
        pipIcon = findViewById(ViewIds.pipIcon)
        leftIcons = findViewById(ViewIds.leftIcons)
        rightToolbar = findViewById(ViewIds.rightToolbar)
        guideline = findViewById(ViewIds.guideline)
        // Runs only after every view is found, because alignTitleMargins reads leftIcons,
        // rightToolbar, title and subtitle.
        setupLayoutListeners()
        rightToolbar.overflowIcon = fontIcon(context, "e91c")
        // A null icon from the helper falls back to a fixed glyph, so the cast item always gets an
        // icon.
        castIconHelper.setOnIconChangedListener { setCastConnectionIcon(it ?: "e92b") }
    }

    val toolbar: Toolbar get() = rightToolbar

    /**
     * May run before or after bindMenu; item updates here reach the menu only if bindMenu has
     * already stored the items, and bindMenu reads the stored model for its trailer and channel
     * checks.
     */
    fun bind(playerDataModel: PlayerDataModel) {
        this.playerDataModel = playerDataModel
        updateTitles(asset = playerDataModel.asset, episode = playerDataModel.episode)
        // The asset's runtime type sets the flags: a DownloadAsset counts as offline, a
        // ShortChannel shows the favorite item, and a ShortTrailer hides bookmarking.
        updateActionItems(
            hasBookmark = playerDataModel.hasBookmark,
            isOfflineContent = playerDataModel.asset is DownloadAsset,
            shouldShowFavIcon = playerDataModel.asset is ShortChannel,
            isFav = playerDataModel.isFav,
            isTrailer = playerDataModel.asset is ShortTrailer
        )
    }

    private fun updateTitles(asset: ShortAsset, episode: ShortAsset?) {
        title.text = getDisplayTitle(asset, episode)
        updateSubtitle(asset, episode)
    }

    private fun updateActionItems(
        hasBookmark: Boolean,
        isOfflineContent: Boolean,
        shouldShowFavIcon: Boolean,
        isFav: Boolean,
        isTrailer: Boolean
    ) {
        updateBookmarkIcon(hasBookmark, isOfflineContent, isTrailer)
        setQualityIcon(isOfflineContent)
        updateFavState(shouldShowFavIcon, isFav)
    }

    fun updateBookmarkIcon(
        hasBookmark: Boolean,
        isOfflineContent: Boolean,
        isTrailer: Boolean,
    ) {
        // Hidden for offline content and trailers; both the glyph and its selection tint follow
        // hasBookmark.
        bookmarkItem?.apply {
            isVisible = !isOfflineContent && !isTrailer
            icon = fontIcon(
                context,
                if (hasBookmark) "e96c" else "e96b"
            ).also {
                it.applyTint(
                    context.selectionTintColor(hasBookmark),
                    TintMode.SRC_IN
                )
            }
        }
    }

    /**
     * The favorite glyph is set before visibility, so it is current even while the item is hidden;
     * the visibility change then reassigns the action slots.
     */
    private fun updateFavState(shouldShowFavIcon: Boolean, isFav: Boolean) {
        setFavIcon(isFav)
        favItem?.apply {
            isVisible = shouldShowFavIcon
            updateOverflowActions()
        }
    }


    private fun setQualityIcon(isOfflineContent: Boolean) {
        qualityItem?.apply {
            isVisible = !isOfflineContent && false
        }
    }

    // Shows up to MAX_ICONS_COUNT visible items as actions; with more items one slot is left for the overflow menu.
    private fun updateOverflowActions() {
        val visibleItems = overflowItems.filterNotNull().filter { it.isVisible }
        // Example: four visible items give maxVisible 2, so the first two get
        // SHOW_AS_ACTION_IF_ROOM and the other two go to the overflow menu; with three visible
        // items, all three get IF_ROOM.
        val maxVisible = if (visibleItems.size > MAX_ICONS_COUNT) {
            MAX_ICONS_COUNT - 1
        } else {
            MAX_ICONS_COUNT
        }
        visibleItems.forEachIndexed { index: Int, menuItem: MenuItem ->
            menuItem.setShowAsAction(if (index < maxVisible) MenuItem.SHOW_AS_ACTION_IF_ROOM else MenuItem.SHOW_AS_ACTION_NEVER)
        }
    }

    private fun alignTitleMargins() {
        // Uses the wider side on both sides so the title stays centered: leftIcons 96 px wide and
        // rightToolbar 144 px wide give 144 px margins on the left and on the right.
        val maxViewInLayout = maxOf(leftIcons.width, rightToolbar.width)
        (title.layoutParams as LayoutParams).apply {
            setMargins(maxViewInLayout, 0, maxViewInLayout, 0)
        }.also {
            // Reassigning the params is what makes the view apply the new margins.
            title.layoutParams = it
        }

        (subtitle.layoutParams as LayoutParams).apply {
            setMargins(maxViewInLayout, 0, maxViewInLayout, 0)
        }.let {
            subtitle.layoutParams = it
        }
    }

    private fun setupLayoutListeners() {
        // Margins are computed only when there is no guideline to position the title.
        if (guideline == null) {
            leftIcons.apply {
                // If the view already has a valid size, its width can be read now; otherwise a
                // one-shot listener waits for the first layout and then removes itself, so this
                // side triggers one margin pass.
                if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                    alignTitleMargins()
                } else {
                    addOnLayoutChangeListener(object : OnLayoutChangeListener {

                        override fun onLayoutChange(
                            v: View, left: Int, top: Int, right: Int, bottom: Int,
                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                        ) {
                            v.removeOnLayoutChangeListener(this)
                            alignTitleMargins()
                        }
                    })
                }
            }

            rightToolbar.apply {
                if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                    alignTitleMargins()

                } else {
                    addOnLayoutChangeListener(object : OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View, left: Int, top: Int, right: Int, bottom: Int,
                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                        ) {
                            v.removeOnLayoutChangeListener(this)
                            alignTitleMargins()
                        }
                    })
                }
            }
        }
    }

    private fun updateSubtitle(asset: ShortAsset, episode: ShortAsset?) {
        val textViewSize = subtitle.textSize
        val subtitleText = StringBuilder().also {
            episode?.let { episode ->
                when (episode) {
                    is ShortVod, is DownloadAsset -> {
                        // Video and download episodes show titleOrEmpty followed by the title;
                        // other episodes, and assets without an episode, show their summary
                        // labels. Two trailing spaces separate the text from the icons.
                        it.append(episode.titleOrEmpty() + " " + episode.title + "  ")
                    }

                    else -> {
                        it.append("${episode.summaryLabels(translator)}  ")
                    }
                }
            } ?: run { it.append("${asset.summaryLabels(translator)}  ") }
        }.toString()
        val iconSize = resources.getDimension(DimenRes.ratingIconSize).toInt()

        val ageIcon: SpannableStringBuilder?
        if (RatingIconMapper.isRatingIconsTextType) {
            ageIcon = context.appendPrefixIcon(
                (episode ?: asset).age(),
                iconSize = iconSize
            )
        } else {
            val ratingCategories = episode?.ratingCategories ?: asset.ratingCategories
            ageIcon = context.appendParentalIcons(
                ratingCategories,
                (episode ?: asset).age(),
                iconSize = iconSize,
                textColorRes = ColorRes.defaultIconColor
            )
        }

        subtitle.apply {
            val builder = SpannableStringBuilder(subtitleText)
            // With no age icon, the subtitle is the plain text.
            TextUtils.concat(builder, ageIcon ?: "").also { text = it }
            subtitleLayoutListener?.let { removeOnLayoutChangeListener(it) }
            // The listener captures this call's text and icons, so each later layout truncates
            // from the full text rather than from an already shortened one.
            subtitleLayoutListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                truncateSubtitle(this, subtitleText, ageIcon, iconSize, textViewSize)
            }.also { addOnLayoutChangeListener(it) }
        }

    }

    private fun setCastConnectionIcon(iconValue: String) {
        castItem?.apply {
            icon = fontIcon(context, iconValue)
        }
    }

    private fun getDisplayTitle(asset: ShortAsset, episode: ShortAsset?): String? {
        return when {
            // For a ShortVod episode the title stays the parent asset's title; otherwise it is the
            // episode's title, falling back to the asset's when there is no episode or the episode
            // has no title.
            episode is ShortVod -> asset.title
            else -> episode?.title ?: asset.title
        }
    }

    // Shortens the text until it fits together with the dots and the age icons.
    private fun truncateSubtitle(
        textView: TextView, subtitleText: String,
        ageIcon: SpannableStringBuilder?, iconSize: Int, textViewSize: Float
    ) {
        // Reserves two icon widths per icon character; for example, iconSize 20 and an ageIcon of
        // 3 characters reserve 20 × 6 = 120 px.
        val ageIconsSize = iconSize.times((ageIcon?.length ?: 0).times(2))

        fun calculateTextWidth(text: String): Int {
            return Paint().apply { textSize = textViewSize }.measureText(text).toInt()
        }

        val dotsWidth = calculateTextWidth(DOTS)

        // Measures the current text, icon characters included, plus the reserved widths; when that
        // already fits, the text is left unchanged.
        if (textView.width < calculateTextWidth(textView.text.toString()) + ageIconsSize + dotsWidth) {

            var displayedText = subtitleText
            // This starts from the subtitle text without the icon characters. displayedText
            // starts as the full subtitleText, so if no prefix fits, the full text is shown with
            // the dots and icons.
            var truncatedText = subtitleText
            // Drops one trailing character per pass and stops at the first prefix that fits; a
            // zero width or an empty prefix also ends the loop, so it always terminates.
            while (true) {
                if (textView.width >= calculateTextWidth(truncatedText) + ageIconsSize + dotsWidth) {
                    displayedText = truncatedText
                    break
                }
                if (textView.width <= 0 || truncatedText.isEmpty()) break
                truncatedText = truncatedText.substring(0, truncatedText.length - 1)
            }

            // The result is the kept text, then the dots, then the age icons, if there are any.
            val finalText = SpannableStringBuilder().apply {
                append(displayedText)
                append(DOTS)
                ageIcon?.let { append(it) }
            }

            textView.text = finalText
        }
    }

    private fun setBackIconListener(controlItemsCallback: PlayerCallbacks) {
        backIcon.setOnClickListener { controlItemsCallback.onNextEpisode() }
    }

    private fun setPIPIconListener(controlItemsCallback: PlayerCallbacks) {
        // Picture-in-picture exists from API 26, so older devices always hide the icon; newer ones
        // show it only when isPictureInPictureSupported accepts the device and configuration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            pipIcon.setOnClickListener { controlItemsCallback.onRewind() }
            pipIcon.visibility =
                if (context.isPictureInPictureSupported(flavorConstants)) VISIBLE else GONE
        } else
            pipIcon.visibility = GONE
    }

    private fun setupListeners(controlItemsCallback: PlayerCallbacks) {
        setBackIconListener(controlItemsCallback)
        setPIPIconListener(controlItemsCallback)
    }

    fun bindMenu(menu: Menu, isOfflineContent: Boolean, hasBookmark: Boolean, isFav: Boolean): Boolean {
        // MenuBuilder hides the icons of overflow items by default; enabling them keeps the icons
        // visible after updateOverflowActions moves items into the overflow menu.
        if (menu is MenuBuilder) menu.setOptionalIconsVisible(true)
        menu.findItem(MenuIds.actionCast)
            .apply { icon = fontIcon(context, "e912") }
            .also { castItem = it }
        menu.findItem(MenuIds.actionBookmark)
            .apply {
                icon = fontIcon(context, "e96b")
                title = translator.translate("sg.ui.action.bookmark")
            }
            .also { bookmarkItem = it }

        menu.findItem(MenuIds.actionFavorite)
            .apply {
                icon = fontIcon(context, "e916")
                title = translator.translate("sg.ui.channels.favorite")
            }
            .also { favItem = it }

        menu.findItem(MenuIds.actionQuality)
            .apply {
                icon = defaultQualityIcon(context)
                title = translator.translate("sg.ui.player.videoquality")
            }
            .also { qualityItem = it }


        // Clearing first keeps the list to the four items of the current menu when bindMenu runs
        // again.
        overflowItems.clear()
        overflowItems.addAll(listOf(castItem, bookmarkItem, favItem, qualityItem))

        // Applies any cast visibility that was requested before the menu existed.
        setCastItemVisible(isCastItemVisible)

        updateBookmarkIcon(hasBookmark, isOfflineContent, playerDataModel?.asset is ShortTrailer)
        updateFavState(playerDataModel?.asset is ShortChannel, isFav)
        setQualityIcon(isOfflineContent)
        updateOverflowActions()

        return true
    }

    fun onMenuItemSelected(item: MenuItem): Boolean {
        return when {
            // Each handled id returns true even when no callback is set; the quality item and any
            // other id return false.
            item.itemId == MenuIds.actionCast -> controlItemsCallback?.onCastClick().let { true }
            item.itemId == MenuIds.actionBookmark -> controlItemsCallback?.onPlayerTap().let { true }
            item.itemId == MenuIds.actionFavorite -> controlItemsCallback?.onFavouriteClick().let { true }
            else -> false
        }
    }

    /**
     * Also wires the back and picture-in-picture clicks, so those icons do nothing until this is
     * called.
     */
    fun setControlItemsCallback(controlItemsCallback: PlayerCallbacks) {
        this.controlItemsCallback = controlItemsCallback
        setupListeners(controlItemsCallback)

    }

    fun setCastIcon(castState: CastState) {
        // The helper reports the new glyph through the listener set in init, which updates the
        // cast item.
        castIconHelper.onCastStateChanged(castState)
    }

    fun setCastItemVisible(shouldShow: Boolean) {
        isCastItemVisible = shouldShow
        castItem?.apply {
            isVisible = shouldShow
            updateOverflowActions()
        }
    }

    fun setFavIcon(isFav: Boolean) {
        favItem?.apply {
            val icon = fontIcon(context, if (isFav) "e917" else "e916")
            icon.applyTint(
                context.selectionTintColor(isFav),
                TintMode.SRC_IN
            )
            this.icon = icon
        }

    }


    /**
     * Only the icon changes; the quality item's visibility is left to setQualityIcon.
     */
    fun updateQualityIcon(level: Int, size: Int) {
        qualityItem?.apply {
            val qualityIcon = qualityIcon(context, level, size)
            icon = qualityIcon
        }
    }

    fun setAdContainerVisible(isAdContainerVisible: Boolean) {
        // Setting isVisible to false removes the toolbar from layout (GONE), while the title and
        // subtitle turn INVISIBLE and keep their space.
        rightToolbar.isVisible = !isAdContainerVisible
        title.isInvisible = isAdContainerVisible
        subtitle.isInvisible = isAdContainerVisible
    }
}
