package app.di.module

import app.norvator.tv.norvator.ds.assetOwnerOrChannelTitle
import app.norvator.tv.norvator.ds.ownerOrChannelTitle
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/** The channel's title, or for on-demand content the name of its owner; null when it has neither. */
fun ShortAsset.channelOrOwnerName(): String? = assetOwnerOrChannelTitle() ?: ownerOrChannelTitle()
