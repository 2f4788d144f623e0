/*
 * Binds one package entry in a list. It shows the landscape image, sized to the poster width and
 * dimmed only on landscape tablets, and the package name in the holder's language.
 */
package app.session2

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.norvator.tv.norvator.model.packages.PackageDetailsModel
import app.di.core.ScreenMetrics
import app.ui.extensions.Orientation
import app.ui.extensions.buildOrientedUrl
import app.ui.extensions.inflate
import extensions.setDimAlpha
import helpers.findTextForLang
import app.ui.extensions.loadImage
import listitems.BaseViewHolder
import listitems.DiffItem
import app.di.ResourceIds
import app.di.ViewIds
import util.isTabletLandscape

internal class PackageItemViewHolder(parent: ViewGroup, private val langCode: String) :
    BaseViewHolder<DiffItem<PackageDetailsModel>, Any>(parent.inflate(ResourceIds.packageItem)) {

    companion object
    private val packageImageView = itemView.findViewById<ImageView>(ViewIds.packageImage)
    private val packageTitleView = itemView.findViewById<TextView>(ViewIds.packageTitle)

    /**
     * Computed once when the holder is built, so every later bind reuses the same width when it
     * builds the oriented image URL.
     */
    private val posterWidth = ScreenMetrics.calculatePosterWidth(context)

    /**
     * The selected plan's image URL takes precedence. The package's own image URL is used only
     * when selectedPlan is null or its imageUrl is null.
     */
    override fun bind(itemData: DiffItem<PackageDetailsModel>, callback: Any, payloads: List<Bundle>?) {
        val packageDetails = itemData.data

        (packageDetails.selectedPlan?.imageUrl ?: packageDetails.packageData.imageUrl)
            ?.buildOrientedUrl(Orientation.LANDSCAPE, posterWidth)
                .let {
                    // The let is not null-safe, so it also runs when neither URL exists.
                    // loadImage then receives null and the dim alpha is still set.
                    packageImageView.loadImage(it)
                    // The alpha is 0.5 on a landscape tablet and 0 elsewhere. It is set on every
                    // bind, so a recycled view does not keep the dimming from its previous item.
                    packageImageView.setDimAlpha(if (packageImageView.context.isTabletLandscape()) 0.5f else 0f)
                }

        // If packageName is null or findTextForLang yields null, the text is set to null, which
        // clears the title left by the previous item.
        packageTitleView.text = packageDetails.packageData.packageName?.findTextForLang(langCode)?.text
    }
}
