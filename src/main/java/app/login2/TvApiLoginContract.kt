/*
 * Starts TvApiLoginActivity with an optional authentication function and two login flags, and
 * reports whether it finished with RESULT_OK.
 */
package app.login2

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.tvapi_login.TvApiLoginActivity

class TvApiLoginContract(
    private val forceLogIn: Boolean = false,
    private val isLoginOnStart: Boolean = false
) : ActivityResultContract<AuthenticationFunction?, Boolean>() {

    override fun createIntent(context: Context, input: AuthenticationFunction?): Intent {
        val intent = Intent(context, TvApiLoginActivity::class.java)

        // The function extra is added only when the input is non-null. Otherwise, the activity
        // receives no such extra.
        input?.run {
            intent.putExtra("key_extra_function", this)
        }

        intent.putExtra("key_extra_force_login", forceLogIn)
        intent.putExtra("key_login_on_start", isLoginOnStart)
        return intent
    }

    /**
     * Any other code, including cancellation, gives false. The returned intent is ignored.
     */
    override fun parseResult(resultCode: Int, intent: Intent?) = resultCode == Activity.RESULT_OK
}
