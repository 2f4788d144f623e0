/*
 * Lets the user pick a download quality for an asset and reports the choice or a cancel to the
 * caller. showQualityDialog inflates a custom layout into a dialog made by a builder, routes both
 * cancel and the close button to onCancelClick, and gives the embedded DownloadQualityView a
 * listener. That view decides whether the dialog appears at all. The private listener passes a
 * selection on as callback(asset, quality.value()) and closes the dialog on selection and on error
 * alike.
 */
package app.norvator.tv.norvator.tvapi.details.view

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.di.ResourceIds
import app.di.StringIds
import app.di.ViewIds
import app.di3.Translator
import tv.norvator.download_to_go.exoplayer.model.DownloadState
import tv.norvator.norvator_components.FontImageView
import util.getScreenLabel

internal class DownloadQualityDialog(private val dialogContext: Context, private val translator: Translator) : AlertDialog(dialogContext) {

    fun showQualityDialog(
        shortAsset: ShortAsset,
        alwaysShow: Boolean = false,
        callback: (ShortAsset, Int) -> Unit,
        onCancelClick: () -> Unit,
    ) {
        val builder = AlertDialog.Builder(dialogContext, StringIds.dialogTheme)
        val inflater = LayoutInflater.from(builder.context)
        val view = inflater.inflate(ResourceIds.downloadQualityDialog, null, false)
        builder.setView(view)
        val dialog = builder.create()

        dialog.setOnCancelListener {
            onCancelClick()
        }

        view.findViewById<FontImageView>(ViewIds.closeButton).setOnClickListener {
            // dismiss() does not fire the cancel listener set above, so onCancelClick is called
            // explicitly here.
            dialog.dismiss()
            onCancelClick()
        }

        view.findViewById<TextView>(ViewIds.qualityDialogTitle).text = translator.translate("sg.ui.download.quality.title")

        val listener = createListener(dialog, callback)

        val qualityView = view.findViewById<DownloadQualityView>(ViewIds.downloadQualityView)
        val currentSelectedScreenType = dialogContext.getScreenLabel()
        // The dialog is only shown when the quality view reports that a choice is needed
        val qualitiesMapChanged = qualityView.show(currentSelectedScreenType, shortAsset, alwaysShow, listener)
        if (qualitiesMapChanged) {
            dialog.show()
        }
    }

    private fun createListener(
        dialog: AlertDialog,
        onSelection: (ShortAsset, Int) -> Unit,
    ) = DownloadQualityListener(dialog, onSelection)

    private class DownloadQualityListener(
        private val dialog: AlertDialog,
        private val onSelection: (ShortAsset, Int) -> Unit,
    ) : DownloadQualityView.QualityCallback {

        // A null asset skips the selection callback, but the dialog still closes.
        override fun onQualitySelected(shortAsset: ShortAsset?, quality: Filter) {
            shortAsset?.let {
                onSelection(shortAsset, quality.value())
            }
            dialog.dismiss()
        }

        // On error the dialog only closes, and neither the selection callback nor onCancelClick
        // runs.
        override fun onQualityError(shortAsset: ShortAsset?, quality: Filter, state: DownloadState) {
            dialog.dismiss()
        }
    }
}
