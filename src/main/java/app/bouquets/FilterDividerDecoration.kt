/*
 * Adapter that binds each asset of a fixed list to a plain ImageView and loads its picture with
 * Glide. The views are built in code at full width and wrapped height, and the item count is the
 * size of the list.
 */
package app.bouquets

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.norvator.tv.norvator.model.tvapi.AssetImageType
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.getImageAndPickQuality
import com.bumptech.glide.Glide

/**
 * The grid of one package offer tab: the logo of each channel in the package, or its icon.
 */
class FilterDividerDecoration(private val assets: List<ShortAsset>) : RecyclerView.Adapter<FilterDividerDecoration.LogoViewHolder>() {

    class LogoViewHolder(val logo: ImageView) : RecyclerView.ViewHolder(logo)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogoViewHolder {
        val logo = ImageView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // With adjustViewBounds and a WRAP_CONTENT height, the view takes the image's aspect
            // ratio at full width.
            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_CENTER
        }
        return LogoViewHolder(logo)
    }

    override fun onBindViewHolder(holder: LogoViewHolder, position: Int) {
        val asset = assets[position]
        // Prefers the channel-logo image and falls back to the icon; a null result passes a null
        // URL to Glide.
        val image = asset.images.getImageAndPickQuality(AssetImageType.CHANNEL_LOGO, secondPreferredType = AssetImageType.ICON)
        // The asset title serves as the accessibility label for the logo.
        holder.logo.contentDescription = asset.title
        Glide.with(holder.logo).load(image?.url).into(holder.logo)
    }

    override fun getItemCount(): Int = assets.size
}
