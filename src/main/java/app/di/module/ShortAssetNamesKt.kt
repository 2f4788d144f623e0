package app.di.module

import app.norvator.tv.norvator.ds.assetOwnerOrChannelTitle
import app.norvator.tv.norvator.ds.ownerOrChannelTitle
import app.norvator.tv.norvator.model.tvapi.PastAsset
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import com.google.gson.Gson

/** The channel's title, or for on-demand content the name of its owner; null when it has neither. */
fun ShortAsset.channelOrOwnerName(): String? = assetOwnerOrChannelTitle() ?: ownerOrChannelTitle()

/** The titles of the asset's genres as a JSON array, e.g. ["Drama","Crime"]; null when it has none. */
fun ShortAsset.toGenresJson(): String? =
    (this as? PastAsset)?.genres?.mapNotNull { it.title }?.takeIf { it.isNotEmpty() }?.let { Gson().toJson(it) }
