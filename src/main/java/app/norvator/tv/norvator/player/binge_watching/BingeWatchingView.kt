/*
 * Shows the next asset offered during binge watching. setData picks a large image and, in a
 * coroutine bound to this view, builds a title, a subtitle and a description line; bindAsset then
 * fills the text views, resizes the poster and loads it. Dependencies are injected in init right
 * after inflation, so they are set before any public method runs. setRemainingSeconds updates the
 * countdown text on its own. Two setters route clicks: the whole view for cancel and the play
 * button for playing.
 */
package app.norvator.tv.norvator.player.binge_watching

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible

import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AssetImageSize
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.EpisodeAsset
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.di.core.AssetDataCollector
import res.DimenRes
import app.ui.extensions.durationLabel
import app.ui.extensions.episodeLabel
import app.ui.extensions.formatDateTimeLabel
import app.ui.extensions.loadImage
import app.ui.extensions.showOverlay
import app.helpers.bindScopeToView
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import app.di.ResourceIds
import app.di.ViewIds
import app.di3.Translator
import app.di.module.DimenValues
import java.util.Locale
import javax.inject.Inject

class BingeWatchingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {

    /**
     * Used for the past-asset time and duration labels, episode and genre labels, and the
     * countdown text.
     */
    @Inject
    lateinit var translator: Translator

    /**
     * Only its current value is read, when formatting a past asset's start time.
     */
    @Inject
    lateinit var preferredLocale: StateFlow<Locale>

    @Inject
    lateinit var assetDataCollector: AssetDataCollector

    private val title: TextView
    private val subtitle: TextView
    private val secondarySubtitle: TextView
    private val counter: TextView
    private val poster: ImageView
    private val playButton: View
    private val ownerIcon: ImageView

    init {
        // Inflating first creates the child views that the findViewById calls below look up.
        inflate(context, ResourceIds.layout_binge_watching, this)
        ExApplication.component().injectBingeWatchingView(this)
        title = findViewById(ViewIds.episode_title)
        subtitle = findViewById(ViewIds.episode_subtitle)
        secondarySubtitle = findViewById(ViewIds.episode_secondary_subtitle)
        counter = findViewById(ViewIds.binge_watching_counter)
        poster = findViewById(ViewIds.episode_poster)
        playButton = findViewById(ViewIds.episode_play_button)
        ownerIcon = findViewById(ViewIds.owner_icon)
    }

    fun setData(asset: ShortAsset) {
        val images = asset.images
        // The requested type is that of the first image in the list, or null when the list is
        // empty.
        val image = images.getImageAndPickQuality(asset.images.firstOrNull()?.type, AssetImageSize.LARGE)
        // Building the description suspends, so the work runs in a scope tied to this view rather
        // than on the caller.
        bindScopeToView().launch {
            // An episode shows its series title on top and its own title beneath; any other asset
            // shows its own title on both lines.
            val title = (asset as? EpisodeAsset)?.seriesTitle ?: asset.title
            val subtitle = asset.title
            val secondarySubtitle = buildAssetDescription(asset)
            val url = image.urlForViewOrNull(poster)
            // A missing image counts as landscape.
            val isPortrait = image?.type == AssetImageType.PORTRAIT
            bindAsset(asset, title, subtitle, secondarySubtitle, url, isPortrait)
        }
    }

    /**
     * A past asset gives its start time followed by its duration in parentheses. A ShortVod gives
     * its year, then either its episode label or its first genre, then its duration. For example,
     * a 2019 film whose first genre translates to Drama reads "2019, Drama" followed by the
     * duration in parentheses. Any other asset gives an empty string, which bindAsset hides.
     */
    private suspend fun buildAssetDescription(asset: ShortAsset): String {
        val descriptionBuilder = StringBuilder()

        if (asset is PastAsset) {
            val headline = formatDateTimeLabel(
                asset.startTime, translator, preferredLocale.value
            ) + " (" + asset.durationLabel(translator) + ")"
            descriptionBuilder.append(headline)
        } else if (asset is ShortVod) {
            descriptionBuilder.append("${asset.year}, ")
            if (asset.hasSeries) {
                descriptionBuilder.append(asset.episodeLabel(translator))
            } else {
                val genre = asset.genres?.getOrNull(0)
                if (genre != null) {
                    descriptionBuilder.append(translator.translateWith(genre.label) { genre.label })
                }
            }
            descriptionBuilder.append(" (" + asset.durationLabel(translator) + ")")
        }

        return descriptionBuilder.toString()
    }

    private fun bindAsset(
        asset: ShortAsset,
        title: String,
        subtitle: String,
        secondarySubtitle: String,
        url: String?,
        isPortrait: Boolean
    ) {
        this.title.setText(title)
        this.subtitle.setText(subtitle)
        // Blank text sets the view to GONE, so an empty line takes no space.
        this.subtitle.isVisible = !subtitle.isBlank()
        this.secondarySubtitle.setText(secondarySubtitle)
        this.secondarySubtitle.isVisible = !secondarySubtitle.isBlank()
        updatePosterLayout(isPortrait)
        this.poster.loadImage(url)
        this.ownerIcon.showOverlay(this.assetDataCollector, asset)
    }

    // Portrait posters get a fixed width, landscape ones a fixed height; the ratio fills the other side.
    private fun updatePosterLayout(isPortrait: Boolean) {
        val size = context.resources.getDimensionPixelSize(DimenRes.poster_size)
        val layoutParams = poster.getLayoutParams() as ConstraintLayout.LayoutParams
        // In a ConstraintLayout, a size of 0 means match constraints, so dimensionRatio computes
        // that side from the fixed one.
        layoutParams.width = (if (isPortrait) size else 0)
        layoutParams.height = (if (isPortrait) 0 else size)
        // Portrait posters take their ratio from bannerRes and landscape posters from logoRes. The
        // float is passed to dimensionRatio as a string.
        layoutParams.dimensionRatio = ResourcesCompat.getFloat(
            context.resources,
            (if (isPortrait) DimenValues.bannerRes else DimenValues.logoRes)
        ).toString()
        this.poster.setLayoutParams(layoutParams)
    }

    /**
     * A null clears the counter at once. A number is passed to the translated countdown label
     * inside a view-bound coroutine.
     */
    fun setRemainingSeconds(seconds: Int?) {
        if (seconds != null) {
            bindScopeToView().launch {
                val countdownLabel = translator.translate(
                    "sg.ui.player.binge.label",
                    seconds
                )
                counter.setText(countdownLabel)
            }
        } else {
            counter.setText("")
        }
    }

    /**
     * The listener goes on the whole view, but the play button has its own listener, so taps on
     * the button go there instead.
     */
    fun setCancelOnClickListener(listener: OnClickListener) {
        setOnClickListener(listener)
    }

    fun setPosterOnClickListener(listener: OnClickListener) {
        playButton.setOnClickListener(listener)
    }
}
