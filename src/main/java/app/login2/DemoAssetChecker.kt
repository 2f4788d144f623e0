package app.login2

import app.core.EntitlementsRepository
import app.norvator.tv.norvator.model.entitlements.UserEntitlements
import app.norvator.tv.norvator.model.tvapi.ShortAsset

class DemoAssetChecker(
    private val entitlementsController: EntitlementsRepository
) {

    /**
     * Returns true when the asset can't be played: no entitlements are available,
     * or the user is a demo user not entitled to the asset
     */
    suspend fun isAssetLocked(
        asset: ShortAsset
    ): Boolean {
        // When no entitlements are available, every asset is locked rather than allowed.
        val entitlements: UserEntitlements = entitlementsController.awaitEntitlements() ?: return true

        if (!entitlements.isDemo) {
            // not a demo user, no need to apply additional rights
            return false
        }

        // Demo users may play only the assets they are entitled to.
        return !entitlements.isEntitledToPlay(asset)
    }
}
