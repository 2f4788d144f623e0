/*
 * Launches MembersActivity with the input string as the intent action and turns its reply into a
 * MemberPickResult.
 */
package app.injection2

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.norvator.tv.norvator.tvapi.members.MembersActivity

class MembersContract : ActivityResultContract<String, MemberPickResult>() {
    companion object {
        const val ID_KEY = "id_key"
    }

    override fun createIntent(context: Context, input: String): Intent {
        return Intent(context, MembersActivity::class.java).setAction(input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): MemberPickResult {
        // Success means RESULT_OK; the id is null when there is no reply intent or no ID_KEY
        // extra.
        return MemberPickResult(resultCode == Activity.RESULT_OK, intent?.getStringExtra(ID_KEY))
    }
}
