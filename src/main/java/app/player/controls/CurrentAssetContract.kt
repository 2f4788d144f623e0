/*
 * Defines an activity result contract that launches a caller-built Intent and returns the
 * CurrentAssetInfo carried back in the result.
 */
package app.player.controls

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo

class CurrentAssetContract : ActivityResultContract<Intent, CurrentAssetInfo?>() {
    override fun createIntent(context: Context, input: Intent): Intent = input

    /**
     * resultCode is ignored; a null intent, a missing extra or an extra of another type yields
     * null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): CurrentAssetInfo? {
        return intent
            ?.getSerializableExtra("assetInfo") as? CurrentAssetInfo // Nullable serializable cast
    }

    companion object
}
