package app.di.core

import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Current asset flow; null tells that no asset is current any more (the picture-in-picture player closed).
 */
class CurrentAssetFlow(
    flow: MutableSharedFlow<CurrentAssetInfo?>
) : MutableSharedFlow<CurrentAssetInfo?> by flow
