package app.di.core

import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Current asset flow.
 */
class CurrentAssetFlow(
    flow: MutableSharedFlow<CurrentAssetInfo>
) : MutableSharedFlow<CurrentAssetInfo> by flow
