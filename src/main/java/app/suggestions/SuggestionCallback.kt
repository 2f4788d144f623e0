/*
 * Receives taps on one suggestion, with its playlist parameter, and on view-all.
 */
package app.suggestions

import app.norvator.tv.norvator.model.tvapi.ShortAsset

interface SuggestionCallback {
    fun onSuggestionClicked(asset: ShortAsset, playlistParam: String?)
    fun onViewAllClicked()
}
