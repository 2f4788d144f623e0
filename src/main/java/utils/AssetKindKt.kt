package utils

import app.norvator.tv.norvator.model.tvapi.AssetType
import app.norvator.tv.norvator.model.tvapi.ShortAsset

/** The asset is a recording (a single one or a series of recordings). */
fun ShortAsset.isRecording(): Boolean = type == AssetType.PVR || type == AssetType.PVR_SERIES
