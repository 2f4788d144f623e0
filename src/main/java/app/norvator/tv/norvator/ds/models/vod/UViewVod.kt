/*
 * Formats integer prices for display. The number format is chosen by branding key, and a price of
 * zero or less gets a translated free label instead.
 */
package app.norvator.tv.norvator.ds.models.vod

import android.content.Context
import app.di.DimenIds
import app.di3.Translator
import java.text.NumberFormat
import java.util.Locale

object UViewVod {

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getCurrencyFormat(branding: String, price: Int): String {
        // "vstv" prints the raw value in the vi-VN locale with no decimals. "oro" divides by 100
        // and keeps at least two decimals, so 1250 gives "12.50" in an English locale. Any other
        // key divides by 100 with the default fraction digits, so 1250 gives "12.5".
        return when (branding) {
            "vstv" -> {
                val numberFormat = NumberFormat.getNumberInstance(Locale("vi", "VN"))
                numberFormat.maximumFractionDigits = 0
                numberFormat.format(price)
            }
            "oro" -> {
                val numberFormat = NumberFormat.getNumberInstance(Locale.getDefault())
                numberFormat.minimumFractionDigits = 2
                numberFormat.format(price / 100.0)
            }
            else -> {
                val numberFormat = NumberFormat.getNumberInstance(Locale.getDefault())
                numberFormat.format(price / 100.0)
            }
        }
    }

    @JvmStatic
    fun getPriceString(ctx: Context, price: Int, branding: String, translator: Translator) : String {
        // Zero and negative prices both count as free; positive prices are placed into the
        // DimenIds.priceFormat string.
        return if (price > 0) {
            ctx.getString(DimenIds.priceFormat, getCurrencyFormat(branding, price))
        } else {
            translator.translate("sg.ui.assetlabel.free")
        }
    }
}
