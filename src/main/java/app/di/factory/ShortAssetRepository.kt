/*
 * A view model that loads one asset with its details from the TV API service and keeps the top
 * navigation component id. Its other dependencies pass straight to BaseViewModel.
 */
package app.di.factory

import app.stopmarker.TvApiService
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.data
import app.di.module.AppPreferences
import app.di3.PermissionManager
import app.di3.Translator
import app.session.RemovedMemberUseCase
import app.ui.navbar.BaseViewModel

class ShortAssetRepository (
    private val transaction: TvApiService,
    removedMemberUseCase: RemovedMemberUseCase,
    translator: Translator,
    permissionManager: PermissionManager,
    sharedPrefs: AppPreferences
) : BaseViewModel(removedMemberUseCase, translator, permissionManager, sharedPrefs) {

    /** The id of the navigation component the screen shows. */
    var topComponentId: String = ""

    /**
     * Suspends for the detail request and returns its data, which may be null.
     */
    suspend fun getShortAsset(id: String): ShortAsset? {
        return transaction.singleAssetWithDetails(id).data
    }
}
