/*
 * Shows a fixed list of LanguageItem rows in a RecyclerView, each row holding a flag image and a
 * language name, and reports the tapped row's language code through ItemClickListener. Each view
 * holder sets its click handler once, when it is created. It remembers the code of the item it was
 * last bound to, so a recycled row reports the language it currently shows.
 */
package app.language.picker

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.norvator.tv.norvator.model.tvapi.lang.LanguageItem
import app.ui.extensions.inflate
import app.ui.extensions.loadImage
import app.ui.extensions.setTextColorRes
import theme.ColorRes

class LanguageAdapter(private val items: List<LanguageItem>, private val clickListener: ItemClickListener): RecyclerView.Adapter<LanguageAdapter.LanguageVH>() {

    init {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: LanguageVH, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageVH {
        return LanguageVH(parent.inflate(R.layout.item_language), clickListener)
    }

    /**
     * A fun interface, so callers such as LanguageDialogFragment can pass a lambda in place of an
     * object.
     */
    fun interface ItemClickListener {
        fun onSelected(langCode: String)
    }

    class LanguageVH(itemView: View, listener: ItemClickListener): RecyclerView.ViewHolder(itemView) {
        private val flagIcon: ImageView = itemView.findViewById(R.id.flag)
        private val title: TextView = itemView.findViewById(R.id.title)
        /**
         * Overwritten on every bind. The click handler set in init reads this field, not the item,
         * so it follows the holder through recycling.
         */
        private var langCode: String = ""
        /**
         * Resolved once per holder from the row's context and reused on each bind, so repeated
         * binds do not look it up again.
         */
        private val textColor = ContextCompat.getColorStateList(itemView.context, R.color.langCarousel_color)

        private fun onItemClicked(listener: ItemClickListener, holder: LanguageVH, v: View) {
            listener.onSelected(holder.langCode)
        }

        /**
         * Registered once per holder. Binding only updates langCode, so no new listener is created
         * when a row is re-bound.
         */
        init {
            itemView.setOnClickListener {
                onItemClicked(listener, this, it)
            }
        }

        fun bind(item: LanguageItem) {
            langCode = item.code

            title.text = item.name
            // The selected state drives the matching state of the color state list applied below,
            // so the chosen language shows its selected text color.
            title.isSelected = item.isChosen
            val mColorRes = if(item.isChosen) ColorRes.chosenText else ColorRes.defaultText
            title.setTextColorRes(mColorRes)
            title.setTextColor(textColor)

            flagIcon.loadImage(item.countryFlagUrl)
        }

    }
}
