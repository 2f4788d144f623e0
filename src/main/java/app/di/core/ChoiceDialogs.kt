package app.di.core

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.CancellableContinuation
import resources.R
import kotlin.coroutines.resume

/**
 * Helper for creating choice dialogs.
 */
object ChoiceDialogs {
    /**
     * Handles click on the first choice button.
     *
     * @param continuation Continuation of the dialog.
     * @param dialogData Data for the dialog.
     * @param dialog Dialog instance.
     * @param clickedView Clicked view.
     */
    private fun <T> onFirstClick(
        continuation: CancellableContinuation<T>,
        dialogData: DialogData<T>,
        dialog: Dialog,
        clickedView: View
    ) {
        // Resumes the awaiting coroutine with the option's value; the pair's first element is only
        // the button label.
        continuation.resume(dialogData.firstOption.second)
        dialog.dismiss()
    }

    /**
     * Handles click on the second choice button.
     *
     * @param continuation Continuation of the dialog.
     * @param dialogData Data for the dialog.
     * @param dialog Dialog instance.
     * @param clickedView Clicked view.
     */
    private fun <T> onSecondClick(
        continuation: CancellableContinuation<T>,
        dialogData: DialogData<T>,
        dialog: Dialog,
        clickedView: View
    ) {
        continuation.resume(dialogData.secondOption.second)
        dialog.dismiss()
    }

    /**
     * Handles click on the third choice button.
     *
     * @param continuation Continuation of the dialog.
     * @param thirdPlayerOption Option for the third button.
     * @param dialog Dialog instance.
     * @param clickedView Clicked view.
     */
    private fun <T> onThirdClick(
        continuation: CancellableContinuation<T>,
        thirdPlayerOption: Pair<String, T>,
        dialog: Dialog,
        clickedView: View
    ) {
        continuation.resume(thirdPlayerOption.second)
        dialog.dismiss()
    }

    /**
     * Handles click on the fourth choice button.
     *
     * @param continuation Continuation of the dialog.
     * @param fourthPlayerOption Option for the fourth button.
     * @param dialog Dialog instance.
     * @param clickedView Clicked view.
     */
    private fun <T> onFourthClick(
        continuation: CancellableContinuation<T>,
        fourthPlayerOption: Pair<String, T>,
        dialog: Dialog,
        clickedView: View
    ) {
        continuation.resume(fourthPlayerOption.second)
        dialog.dismiss()
    }

    /**
     * Creates a dialog view with 2-4 choices.
     *
     * @param inflater Layout inflater for inflating the dialog view.
     * @param dialog Dialog instance.
     * @param dialogData Data to be shown in the dialog.
     * @param continuation Continuation of the dialog.
     */
    fun <T> createDialogView(
        inflater: LayoutInflater,
        dialog: Dialog,
        dialogData: DialogData<T>,
        continuation: CancellableContinuation<T>
    ): View = inflater.inflate(R.layout.dialog_player_choice, null, false).apply {
        with(this) {
            findViewById<TextView>(R.id.textViewPlayerChoice).text = dialogData.title
            // The first two buttons are always filled, so every dialog offers at least two
            // choices.
            findViewById<TextView>(R.id.buttonFirstPlayerChoice).apply {
                text = dialogData.firstOption.first
                setOnClickListener {
                    // All listeners share one continuation; the clicked button resumes it and then
                    // closes the dialog.
                    onFirstClick(continuation, dialogData, dialog, it)
                }
            }
            findViewById<TextView>(R.id.buttonSecondPlayerChoice).apply {
                text = dialogData.secondOption.first
                setOnClickListener {
                    onSecondClick(continuation, dialogData, dialog, it)
                }
            }
            // Third and fourth buttons keep the layout's default visibility unless their option is
            // set; each is checked on its own, so a fourth option shows even without a third.
            dialogData.thirdOption?.let { thirdPlayerOption ->
                findViewById<TextView>(R.id.buttonThirdPlayerChoice).apply {
                    visibility = View.VISIBLE
                    text = thirdPlayerOption.first
                    setOnClickListener {
                        onThirdClick(continuation, thirdPlayerOption, dialog, it)
                    }
                }
            }
            dialogData.fourthOption?.let { fourthPlayerOption ->
                findViewById<TextView>(R.id.buttonFourthPlayerChoice).apply {
                    visibility = View.VISIBLE
                    text = fourthPlayerOption.first
                    setOnClickListener {
                        onFourthClick(continuation, fourthPlayerOption, dialog, it)
                    }
                }
            }
        }
    }
}
