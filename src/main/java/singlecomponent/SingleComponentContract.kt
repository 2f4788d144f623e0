package singlecomponent

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import androidx.activity.result.contract.ActivityResultContract
import app.norvator.tv.norvator.model.tvapi.DeletableType
import app.norvator.tv.norvator.model.tvapi.components.NavigationComponent
import app.norvator.tv.norvator.model.tvapi.getDeletable
import app.norvator.tv.norvator.model.tvapi.putDeletable
import app.norvator.tv.norvator.tvapi.tv.TVApiSingleComponentActivity

/** What the single-component screen opens: [component], and the deletable type its list edits. */
class SingleComponentRequest(val component: NavigationComponent, val deletableType: DeletableType? = null)

/** How that screen closed: [hasChanges] when its content changed, with the deletable type it edited. */
class SingleComponentResult(val hasChanges: Boolean, val deletableType: DeletableType?)

/** Opens TVApiSingleComponentActivity for a request and reads back whether its content changed. */
class SingleComponentContract : ActivityResultContract<SingleComponentRequest, SingleComponentResult>() {

    override fun createIntent(context: Context, input: SingleComponentRequest): Intent =
        Intent(context, TVApiSingleComponentActivity::class.java).apply {
            putExtra("key_component_extra", input.component as Parcelable)
            input.deletableType?.let { putDeletable(it) }
        }

    override fun parseResult(resultCode: Int, intent: Intent?): SingleComponentResult =
        SingleComponentResult(
            hasChanges = resultCode == Activity.RESULT_OK && intent?.getBooleanExtra("refresh_needed", false) == true,
            deletableType = intent?.getDeletable(),
        )
}
