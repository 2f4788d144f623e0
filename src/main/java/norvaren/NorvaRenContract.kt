/*
 * Launches NorvaRenActivity for a PIN change or check and turns its reply into a PinOutcome.
 * createIntent stores the caller's callback in a field, and parseResult pairs the outcome with it.
 * So parseResult must follow the matching createIntent on the same instance.
 */
package norvaren

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import app.norvator.tv.norvator.parentalcontrol.NorvaRenActivity

class NorvaRenContract : ActivityResultContract<PinContractData, PinResultData>() {

    /**
     * Starts as a no-op and is overwritten on each createIntent, so a later launch replaces an
     * earlier callback.
     */
    private var doOnResult: (PinOutcome) -> Unit = {}

    override fun createIntent(context: Context, input: PinContractData): Intent {
        this.doOnResult = input.doOnResult
        return Intent(context, NorvaRenActivity::class.java).apply {
            putExtra("state", input.pinAction)
            putExtra("withoutAnyConditions", input.withoutAnyConditions)
            input.orientation?.let {
                putExtra("orientation", it)
            }
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): PinResultData {
        // For example, RESULT_OK with "action" SUCCESSFUL_VERIFICATION gives that value, while
        // RESULT_CANCELED gives UNSUCCESSFUL whatever the extras hold.
        val pinResult =
            if (resultCode == Activity.RESULT_OK) intent?.getSerializableExtra("action") as? PinOutcome
                ?: PinOutcome.UNSUCCESSFUL else PinOutcome.UNSUCCESSFUL
        return PinResultData(pinResult, doOnResult)
    }

    companion object
}
