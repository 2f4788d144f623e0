/*
 * Turns one DetailsItem and its ModalCastData into a flat list of typed rows for the cast sheet's
 * RecyclerView. The rows are an image, an optional offer id, a credits section, a genres section
 * and a details section of key-value lines. update runs once from init, fills items and notifies
 * the adapter. Each item's viewType picks the holder that onCreateViewHolder builds, and
 * onBindViewHolder passes the DiffItem to that holder unchanged. Text rows carry either a
 * translation key, which TextViewHolder translates at bind time, or ready-made text. Country and
 * language names use the locale that prefferedLocale holds when update runs.
 */
package app.ui.details

import android.content.Context
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.di.locale.LanguageTables
import app.di.locale.toIso3Language
import app.di.locale.asLocale
import app.norvator.tv.norvator.ds.age
import app.norvator.tv.norvator.ds.appendIcons
import app.norvator.tv.norvator.ds.appendPrefixIcon
import app.norvator.tv.norvator.ds.appendCategoryIcons
import app.di.module.assetImage
import app.norvator.tv.norvator.ds.audioQualityIcons
import app.norvator.tv.norvator.ds.countries
import app.norvator.tv.norvator.ds.languageIcons
import app.norvator.tv.norvator.ds.parentalRatingIcon
import app.norvator.tv.norvator.ds.qualityIcons
import app.helpers.isNotNullAndNotEmpty
import app.norvator.tv.norvator.model.tvapi.AssetLanguage
import app.norvator.tv.norvator.model.tvapi.AssetLanguage.AssetLanguageType
import app.norvator.tv.norvator.model.tvapi.DetailsItem
import app.norvator.tv.norvator.model.tvapi.ModalCastData
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortVod
import app.ui.extensions.applyMargins
import app.ui.extensions.applyTextStyle
import app.ui.extensions.bindText
import app.ui.extensions.formats
import app.ui.extensions.genres
import app.ui.extensions.summaryLabels
import details.getFormattedOfferId
import app.ui.RatingIconMapper
import listitems.BaseViewHolder
import listitems.DiffItem
import ads3.RatingCategories
import res.Styles
import spacing.Margins
import java.util.Locale
import theme.Colors
import design.Dimens
import theme.TextAppearances
import app.di3.Translator
import kotlinx.coroutines.flow.StateFlow

class DetailsAdapter(
    private val translator: Translator,
    private val detailsItem: DetailsItem,
    private val castData: ModalCastData,
    private val viewContext: Context,
    private val prefferedLocale: StateFlow<Locale>
) : RecyclerView.Adapter<BaseViewHolder<*, *>>() {

    /**
     * Shorthand for the translation keys below; it translates whatever string it is called on.
     */
    private fun String.translate() = translator.translate(this)

    /**
     * Adds a "country : A, B" line only when at least one country has a display name; an empty
     * mapped list turns into null through ifEmpty, so no line is added.
     */
    private fun ArrayList<CharSequence>.addCountries(asset: ShortAsset) {
        val countries = asset.countries()?.mapNotNull {
            it.getDisplayCountry(prefferedLocale.value)
        }?.ifEmpty { null }
        if (countries != null) {
            add("sg.ui.country".translate() + " : " + countries.joinToString(SEPARATOR))
        }
    }

    /**
     * Collects audio and subtitle names into separate lists and adds up to two lines, one for each
     * non-empty list. Languages of any other type, or whose name resolves to null, are skipped:
     * return@forEach only moves on to the next language.
     */
    private fun ArrayList<CharSequence>.addLanguages(asset: ShortVod) {
        val audioLanguages = mutableListOf<String>()
        val subtitles = mutableListOf<String>()

        asset.languages?.forEach {
            when (it.type) {
                AssetLanguageType.AUDIO -> audioLanguages.add(it.languageName() ?: return@forEach)
                AssetLanguageType.SUBTITLE -> subtitles.add(it.languageName() ?: return@forEach)
                else -> Unit
            }
        }

        if (audioLanguages.isNotEmpty()) {
            add("sg.ui.details.languages".translate() + " : " + audioLanguages.joinToString(SEPARATOR))
        }

        if (subtitles.isNotEmpty()) {
            add("sg.ui.details.subtitles".translate() + " : " + subtitles.joinToString(SEPARATOR))
        }
    }

    /**
     * Rows in display order, cleared and rebuilt by update.
     */
    private val items: ArrayList<DiffItem<Any>> = arrayListOf()

    /**
     * True when this language is of audio type and any of its tracks is marked original;
     * languageName then tags the name with the short "original" label.
     */
    private fun AssetLanguage.hasOriginalAudioTrack(): Boolean {
        return tracks.any { this.type == AssetLanguageType.AUDIO && it.original == true }
    }

    /**
     * Builds the details lines in a fixed order: video quality, then audio quality and
     * accessibility for VOD only, countries for VOD or EPG, age rating, rating categories and, for
     * VOD, audio and subtitle languages. Video quality and age always come from the main
     * shortAsset, the rest from the episode when there is one. Every candidate goes through
     * nonBlankToList, so null or blank text adds no line.
     */
    private fun buildInfoLines(detailsItem: DetailsItem): List<CharSequence> {
        // Unlike update, this prefers the episode whenever one exists, whatever
        // shouldShowEpisodeInfo says.
        val assetToDisplayInfo = detailsItem.episode ?: detailsItem.shortAsset
        return arrayListOf<CharSequence>().apply {
            (detailsItem.shortAsset.qualityIcons())?.let {
                addAll(
                    viewContext.appendIcons(
                        it,
                        "sg.ui.details.videoquality".translate() + " : ",
                        textColorRes = Colors.detailsText
                    ).nonBlankToList()
                )
            }

            val isVodInfo = assetToDisplayInfo is ShortVod
            if (isVodInfo) {
                (assetToDisplayInfo as? ShortVod)?.languages?.let { languages ->
                    audioQualityIcons(languages)?.let {
                        addAll(
                            buildIconText(
                                it,
                                "sg.ui.details.audioquality".translate() + " : ",
                                Colors.detailsText
                            ).nonBlankToList()
                        )
                    }
                    languageIcons(languages)?.let {
                        addAll(
                            buildIconText(
                                it,
                                "sg.ui.details.accessibility".translate() + " : ",
                                Colors.detailsText
                            ).nonBlankToList()
                        )
                    }
                }
            }

            // An EPG asset gets the countries line but none of the VOD-only quality, accessibility
            // or language lines.
            if (isVodInfo || assetToDisplayInfo is ShortEpg) {
                addCountries(assetToDisplayInfo)
            }
            // Only ages that have a parental rating icon are shown
            detailsItem.shortAsset.age().takeIf {
                parentalRatingIcon(it) != null
            }?.let {
                addAll(
                    viewContext.appendPrefixIcon(
                        it,
                        "sg.ui.pg.age_rating".translate() + " : ",
                        viewContext.resources.getDimensionPixelSize(Dimens.iconSize)
                    ).nonBlankToList()
                )
            }
            // Null categories add nothing, and buildRatingText returns null for an empty list.
            assetToDisplayInfo.ratingCategories?.let {
                addAll(buildRatingText(it).nonBlankToList())
            }

            if (assetToDisplayInfo is ShortVod) {
                addLanguages(assetToDisplayInfo)
            }
        }
    }

    /**
     * Turns possibly null or blank text into a list of zero or one element, so callers can addAll
     * without null checks.
     */
    private fun CharSequence?.nonBlankToList(): List<CharSequence> {
        val nonBlankResult = this?.takeIf {
            it.isBlank().not()
        }
        return nonBlankResult?.let { listOf(it) } ?: emptyList()
    }

    // View types: 1 credits, 2 header, 3 small field, 4 large field, 5 field, 6 genres
    private fun update() {
        // The episode is used only when the button model asks for episode info and an episode
        // exists; otherwise the main asset supplies the image and genres.
        val assetToDisplayInfo: ShortAsset =
            if (detailsItem.buttonModel?.shouldShowEpisodeInfo == true) {
                detailsItem.episode ?: detailsItem.shortAsset
            } else {
                detailsItem.shortAsset
            }
        items.clear()
        // The image row always comes first, even when every other section is empty.
        items.add(
            DiffItem<Any>(
                4,
                assetImage(assetToDisplayInfo, viewContext)
            )
        )
        detailsItem.getFormattedOfferId()?.let {
            items.add(
                DiffItem<Any>(
                    5,
                    it
                )
            )
        }
        // The credits header is added only when credits exist, and each role then adds exactly one
        // row after it.
        if (castData.credits.isNotNullAndNotEmpty()) {
            items.add(DiffItem<Any>(2, "sg.ui.credits.title"))
            castData.credits.forEach {
                // No maxItems is passed, so every name of each role is listed; clickable roles list their names as links.
                items.add(if (it.isClickable) DiffItem<Any>(1, it) else DiffItem<Any>(3, formatRoleCredits(translator, it)))
            }
        }
        // The section appears when either genres or formats exist. Non-empty genres give one row
        // of type 6; otherwise the summary labels become a text row, so formats with no genres
        // still produce a row.
        if (assetToDisplayInfo.genres.isNotNullAndNotEmpty() || assetToDisplayInfo.formats.isNotNullAndNotEmpty()) {
            items.add(DiffItem<Any>(2, "sg.ui.details.genres"))
            // Genres are links (GenresViewHolder) that open the Library on the genre
            assetToDisplayInfo.genres?.takeIf { it.isNotEmpty() }?.let { items.add(DiffItem<Any>(6, it)) }
                ?: items.add(DiffItem<Any>(3, assetToDisplayInfo.summaryLabels(translator)))
        }
        // The details header is added only when at least one info line was built, so an empty
        // section leaves no header behind.
        buildInfoLines(detailsItem).let { keyValues ->
            if (keyValues.isNotEmpty()) {
                items.add(DiffItem<Any>(2, "sg.ui.details.title"))
            }
            keyValues.forEach {
                items.add(DiffItem<Any>(5, it))
            }
        }
        // A full refresh is enough because update is private and runs only from init, before any
        // view is bound.
        notifyDataSetChanged()
    }

    /**
     * Thin wrapper over appendIcons that supplies the adapter's context; a null result is turned
     * into no line by nonBlankToList.
     */
    private fun buildIconText(
        iconCodes: List<String>,
        prefix: String,
        @ColorRes textColorRes: Int
    ): SpannableStringBuilder? = viewContext.appendIcons(iconCodes, prefix, textColorRes = textColorRes)

    /**
     * Gives the display name of this language, or null. When hasOriginalAudioTrack is true it
     * appends the translated short label, so a name X becomes "X (label)".
     */
    private fun AssetLanguage.languageName(): String? {
        // Resolves the language code to a locale and names it in the preferred locale
        fun getDisplayLanguage(): String? {
            val code = isoCode.orEmpty()
            // The code is converted with toIso3Language when that gives a value, then replaced
            // through LanguageTables.languageCodes when the table has an entry; otherwise it
            // passes through unchanged.
            val isoCode = code.toIso3Language() ?: code
            val nonIso3Code = LanguageTables.languageCodes[isoCode] ?: isoCode
            // The name is rendered in the locale that prefferedLocale holds at this moment.
            return (nonIso3Code!!.asLocale().getDisplayLanguage(prefferedLocale.value))
        }
        return getDisplayLanguage()?.let {
            if (hasOriginalAudioTrack()) {
                "$it (${"sg.ui.audio.original.short".translate()})"
            } else {
                it
            }
        }
    }

    /**
     * Returns null for an empty list. In text mode the result is "label : A, B" with each known
     * category's translated label; when no category is known, the return from inside ifEmpty
     * leaves buildString and the whole method returns null.
     */
    private fun buildRatingText(ratingCategories: List<String>): CharSequence? {
        if (ratingCategories.isEmpty()) {
            return null
        }
        // In text mode, categories unknown to RatingCategories are dropped. In icon mode, the raw
        // category codes go to appendCategoryIcons.
        return if (RatingIconMapper.isRatingIconsTextType) {
            buildString {
                append("sg.ui.categories.label".translate() + " : ")
                val contentRatingCategories = ratingCategories.mapNotNull {
                    RatingCategories.findRatingCategory(it)
                }.ifEmpty { return null }

                contentRatingCategories.forEachIndexed { index, item ->
                    if (index != 0) append(SEPARATOR)
                    append(item.label.translate())
                }
            }
        } else {
            viewContext.appendCategoryIcons(
                ratingCategories,
                viewContext.resources.getDimensionPixelSize(Dimens.iconSize),
                prefix = "sg.ui.categories.label".translate() + " : ",
                textColorRes = Colors.detailsText
            )
        }
    }

    /**
     * Builds a full-width, start-aligned TextView for one text row. The bottom margin is always
     * applied; the top margin is applied only when marginTopId is given and is 0 otherwise.
     */
    private fun createTextView(
        parent: ViewGroup,
        style: Int,
        marginBottomId: Int,
        @ColorRes textColorRes: Int = Colors.headerText,
        marginTopId: Int? = null
    ) = AppCompatTextView(parent.context).apply {
        layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        gravity = Gravity.START
        setTextColor(ContextCompat.getColor(parent.context, textColorRes))
        val marginBottom = parent.context.resources.getDimensionPixelSize(marginBottomId)

        val marginTop = if (marginTopId != null) {
            parent.context.resources.getDimensionPixelSize(marginTopId)
        } else 0

        applyMargins(bottom = marginBottom, top = marginTop)
        applyTextStyle(style)
        // The color is set again after applyTextStyle, so textColorRes stays in effect even if the
        // style sets its own color.
        setTextColor(ContextCompat.getColor(parent.context, textColorRes))
    }

    /**
     * All text types share TextViewHolder and differ only in style, margins and color; headers
     * also get a top margin to set sections apart. Any other viewType throws, so update may only
     * emit the types handled here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<*, *> {
        return when (viewType) {
            2 ->
                TextViewHolder(
                    createTextView(
                        parent,
                        TextAppearances.header,
                        Margins.sectionBottom,
                        marginTopId = Margins.sectionTop
                    ),
                    translator
                )
            5 ->
                TextViewHolder(
                    createTextView(
                        parent,
                        Styles.fieldRegular,
                        Margins.fieldBottom,
                        Colors.detailsText
                    ),
                    translator
                )
            3 ->
                TextViewHolder(
                    createTextView(
                        parent,
                        Styles.fieldSmall,
                        Margins.fieldBottom,
                        Colors.smallText
                    ),
                    translator
                )
            4 ->
                TextViewHolder(
                    createTextView(
                        parent,
                        Styles.fieldLarge,
                        Margins.sectionBottom,
                        Colors.largeText
                    ),
                    translator
                )
            // Both link-style holders get the cast data's onDemandComponentID along with the
            // parent.
            6 -> GenresViewHolder(
                parent,
                translator,
                castData.onDemandComponentID
            )
            1 -> CreditsViewHolder(
                parent,
                castData.onDemandComponentID
            )
            else -> throw IllegalArgumentException("Received unsupported viewType: $viewType")
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].viewType

    override fun onBindViewHolder(holder: BaseViewHolder<*, *>, position: Int) {
        // At runtime the cast checks only the raw BaseViewHolder type, so every holder receives
        // its DiffItem as it is, and the holder's own bind decides how to read the data.
        @Suppress("UNCHECKED_CAST")
        (holder as? BaseViewHolder<DiffItem<Any>, Unit>)?.bind(items[position], Unit)
    }

    /**
     * Must stay below the items declaration: initializers run in source order, and update needs
     * items to exist already.
     */
    init {
        update()
    }

    companion object {
        /**
         * Joins countries, languages and text rating categories within one line.
         */
        private const val SEPARATOR = ", "
    }

    /**
     * Binds one text row. String data is treated as a translation key and translated; any other
     * CharSequence, such as styled text with icons, is shown as it is.
     */
    class TextViewHolder(itemView: View, private val translator: Translator) :
        BaseViewHolder<DiffItem<out CharSequence?>, Any>(itemView) {
        override fun bind(
            itemData: DiffItem<out CharSequence?>,
            callback: Any,
            payloads: List<Bundle>?
        ) {
            val view = itemView as TextView
            val text = itemData.data

            view.bindText(
                when (text) {
                    is String -> translator.translate(text)
                    else -> text
                }
            )
        }

        companion object
    }
}
