/*
 * Builds and shows the app's AlertDialogs, taking every visible text from translation keys through
 * the application translator. Suspending helpers wrap a dialog in suspendCancellableCoroutine and
 * resume the caller from a button, cancel or timeout listener. Plain helpers either take callbacks
 * or return a dialog that is not yet shown, for the caller to show. Most helpers first check that
 * the activity is not destroyed and register the dialog with LifecycleManager before showing it.
 * For a TvBaseActivity, some dialogs are posted to the main looper or dismissed by a lifecycle
 * observation.
 */
package app.di.core

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.isVisible
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.AssetImage
import app.norvator.tv.norvator.model.tvapi.message_queue.response.OsdResponse
import app.norvator.tv.norvator.model.tvapi.urlForViewOrNull
import app.norvator.tv.norvator.player.ui.PlayerActivity
import app.norvator.tv.norvator.webpage.WebPageActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.snackbar.Snackbar
import app.ui.extensions.loadImage
import app.ui.extensions.setButtonText
import app.ui.extensions.setTextOrHide
import app.di.injector.TvBaseActivity
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import app.lifecycle.LifecycleManager
import lifecycle.isActivityDestroyed
import lifecycle.isContextDestroyed
import recording.RecordChoice
import res.R
import util.getBrandColor
import app.di.module.DimenValues
import app.widget.CountdownView
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.system.exitProcess

/**
 * Holds no state of its own. Every dialog is built fresh on each call, and the only step onto the
 * main looper is through showDialogOnMainThread.
 */
object DialogUtils {

    /** The name the callers reach this object by. */
    val instance: DialogUtils get() = this

    /**
     * Three-choice consent data for showConsentDialog: the description plus Allow, Disallow and
     * Configure. Each pairs a translated label with the result that choice resumes with.
     * buildConsentDataFor gives the same first two choices without Configure.
     */
    private fun buildConsentData(): DialogData<ConsentResult> {
        val description = translate("sg.ui.consent.respect_data.desc")
        val allow = translate("sg.ui.action.allow") to ConsentResult.Allow
        val disallow = translate("sg.ui.action.disallow") to ConsentResult.Disallow
        val configure = translate("sg.ui.consent.configure") to ConsentResult.Configure
        return DialogData<ConsentResult>(description, allow, disallow, configure)
    }
    /**
     * Suspends until the choice view resumes it with one of the results in data. The dialog
     * ignores back and outside touches, so the view built by ChoiceDialogs is the only path that
     * finishes the call. A destroyed activity cancels at once, so the caller gets a
     * CancellationException instead of a result.
     */
    suspend fun showConsentDataDialog(
        activity: Activity,
        title: String,
        data: DialogData<ConsentResult>
    ) : ConsentResult {
        return suspendCancellableCoroutine {
            if (activity.isActivityDestroyed()) it.cancel()
            else {
                val dialog = AlertDialog.Builder(activity).create()
                val view = ChoiceDialogs.createDialogView(activity.layoutInflater, dialog, data, it)
                dialog.setView(view)
                dialog.setTitle(title)
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                LifecycleManager.bindDialogToActivity(activity, dialog)
                dialog.show()
            }
        }
    }

    /**
     * Two-button question that gives true for the confirmation button, false for the cancellation
     * button, and null when the dialog is cancelled by back or an outside touch. The wrappers
     * below decide whether null counts as false.
     */
    private suspend fun showConfirmDialog(
        activity: Activity,
        title: String,
        body: String?,
        confirmation: String,
        cancellation: String): Boolean? {
        return suspendCancellableCoroutine<Boolean?> { continuation ->
            if (activity.isActivityDestroyed()) continuation.cancel()
            else {
                val clickListener = DialogInterface.OnClickListener { dialogInterface, i ->
                    dialogInterface.dismiss()
                    // One listener serves both buttons, and the which value tells them apart, so
                    // BUTTON_NEGATIVE gives false. Dismiss runs first, and a dismiss does not fire
                    // the cancel listener, so the continuation is resumed once.
                    continuation.resume(i == DialogInterface.BUTTON_POSITIVE)
                }
                val dialog = AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(body)
                    .setPositiveButton(confirmation, clickListener)
                    .setNegativeButton(cancellation, clickListener)
                    .create()
                LifecycleManager.bindDialogToActivity(activity, dialog)
                dialog.setCanceledOnTouchOutside(true)
                // Cancelling, by back or the outside touch allowed just above, resumes with null.
                // This keeps "no answer" apart from the negative button's false.
                dialog.setOnCancelListener { continuation.resume(null) }
                dialog.show()
            }
        }
    }

    /**
     * Opens a consent dialog on the given [activity] and suspends until the user responds.
     */
    suspend fun showConsentDialog(activity: Activity): ConsentResult {
        return suspendCancellableCoroutine { continuation ->
            if (activity.isActivityDestroyed()) continuation.cancel()
            else{
                val dialog = AlertDialog.Builder(activity)
                    .create()
                // The continuation is handed to the choice view, which is what resumes it. The
                // dialog is not cancelable and no listener in this method resumes.
                val view = ChoiceDialogs.createDialogView(
                    activity.layoutInflater,
                    dialog,
                    buildConsentData(),
                    continuation
                )
                dialog.setView(view)
                dialog.setTitle(translate("sg.ui.consent.respect_data"))
                dialog.setCancelable(false)
                dialog.setCanceledOnTouchOutside(false)
                // Darkens the activity behind far more than the default dim, on a 0-to-1 scale.
                dialog.window?.setDimAmount(0.9f)
                LifecycleManager.bindDialogToActivity(activity, dialog)
                dialog.show()
            }
        }
    }
    /**
     * Non-cancelable message dialog. The empty title is skipped by showDialog, so only the message
     * and OK show, and onOkClick runs only from that button.
     */
    fun showBlockedUserDialog(activity: Activity, onOkClick: Runnable) {
        showDialog(
                activity = activity,
                cancelable = false,
                title = "",
                message = translate("sg.ui.sso.fatal.user_blocked"),
                shouldTranslate = true,
                onOkClick = onOkClick
        )
    }

    /**
     * Cancelable confirmation whose OK button runs onOkClick. Back or an outside touch closes it
     * without calling onOkClick.
     */
    fun showDeleteDownloadDialog(activity: Activity, onOkClick: Runnable) {
        showDialog(
                activity = activity,
                cancelable = true,
                title = translate("sg.ui.download.osd.confirmdelete"),
                message = translate("sg.ui.download.osd.confirmdelete.desc"),
                shouldTranslate = true,
                onOkClick = onOkClick
        )
    }

    /** Asks before the selected items of a list are deleted; [okListener] runs on Delete. */
    fun showConfirmDeleteDialog(activity: Activity, okListener: () -> Unit) =
        showDialog(activity, title = "", message = "sg.ui.message.delete.selected", shouldTranslate = true,
            okTranslationKey = "sg.ui.action.delete", onOkClick = { okListener() })

    /**
     * Custom-layout delete confirmation. The primary button only closes the dialog, and the
     * secondary button runs okListener, then closes. A null title falls back to the generic
     * confirm-delete text.
     */
    fun showDeleteDialog(ctx: Activity, title: String?, okListener: () -> Unit) {
        // Read once and applied to both buttons. A null colour leaves the layout's own text
        // colour.
        val brandColor = ctx.getBrandColor()
        if (ctx.isActivityDestroyed()) return
        val view = ctx.layoutInflater.inflate(R.layout.confirm_dialog_view, null, false)
        val dialog = AlertDialog.Builder(ctx)
            .setView(view)
            .create()
        view.findViewById<TextView>(R.id.asset_dialog_view_title).text =
            title ?: translate("sg.ui.download.osd.confirmdelete")
        view.findViewById<TextView>(R.id.asset_dialog_view_subtitle).text =
            translate("sg.ui.download.osd.confirmdelete.desc")

        view.findViewById<MaterialButton>(R.id.asset_dialog_view_primary_button).apply {
            // Made visible explicitly, so the cancel button shows whatever visibility the layout
            // declares.
            visibility = View.VISIBLE
            text = translate("sg.ui.action.download.cancel")
            if (brandColor != null) setTextColor(ContextCompat.getColor(ctx, brandColor))
            setOnClickListener { dialog.dismiss() }
        }

        view.findViewById<MaterialButton>(R.id.asset_dialog_view_secondary_button).apply {
            text = translate("sg.ui.action.download.delete")
            if (brandColor != null) setTextColor(ContextCompat.getColor(ctx, brandColor))
            setOnClickListener {
                okListener()
                dialog.dismiss()
            }
        }
        dialog.show()
    }

    /**
     * Generic OK dialog. With shouldTranslate, title and message are treated as translation keys;
     * otherwise they are shown as given. The button label is always translated, from
     * okTranslationKey or else the OK key. cancelable governs both back and outside-touch cancel,
     * and cancelling never runs onOkClick.
     */
    fun showDialog(
            activity: Activity,
            cancelable: Boolean = true,
            title: String,
            message: String,
            shouldTranslate: Boolean = false,
            okTranslationKey: String? = null,
            onOkClick: Runnable? = null
    ) {
        if (activity.isActivityDestroyed()) return

        val dialog = AlertDialog.Builder(activity).create()
        // A blank title such as " " is left unset, so no title shows. The message only has to be
        // non-empty, so a whitespace-only message is still set.
        if (title.isNotBlank())
            dialog.setTitle(if (shouldTranslate) getTranslator().translate(title) else title)
        if (message.isNotEmpty())
            dialog.setMessage(if (shouldTranslate) getTranslator().translate(message) else message)
        dialog.setButton(
                AlertDialog.BUTTON_POSITIVE, getTranslator().translate(okTranslationKey ?: "sg.ui.action.ok")
        ) { dlg, _ ->
            onOkClick?.run()
            dlg.dismiss()
        }
        dialog.setCancelable(cancelable)
        dialog.setCanceledOnTouchOutside(cancelable)
        LifecycleManager.bindDialogToActivity(activity, dialog)
        // Shown through a main-looper post, so this call returns before the dialog is visible.
        showDialogOnMainThread(activity, dialog)
    }

    /**
     * Resolves to the value of the OSD choice the user picks. Back, an outside touch or the
     * countdown timing out resumes with a plain Exception instead, so callers have to catch it. A
     * context that is not an Activity reaches isActivityDestroyed as null, and that result decides
     * whether the call is cancelled.
     */
    suspend fun showOsdDialog(
        osdResponse: OsdResponse,
        context: Context
    ): String {
        return suspendCancellableCoroutine {
            if ((context as? Activity).isActivityDestroyed()) it.cancel()
            else {
                val dialog = AlertDialog.Builder(context).setTitle(
                    translate(osdResponse.label)
                ).create()
                dialog.setCanceledOnTouchOutside(true)
                // Every cancel path ends here, including the countdown's timeout set in
                // buildOsdChoices.
                dialog.setOnCancelListener { _ -> it.resumeWithException(Exception()) }
                //build  dialog view
                val view = buildOsdChoices(osdResponse, context, dialog, it)
                dialog.setView(view)
                dialog.show()
            }
        }
    }
    /**
     * Fills a CountdownView with one button per OSD choice, in list order. A timeout of zero or
     * below leaves the countdown unset. A positive timeout lets onTimeout cancel the dialog, which
     * the caller's cancel listener turns into an exception.
     */
    private fun buildOsdChoices(
            osdResponse: OsdResponse,
            context: Context,
            dialog: AlertDialog,
            continuation: CancellableContinuation<String>
    ): CountdownView {
        val container = CountdownView(context)

        container.onTimeout = { dialog.cancel() }
        if (osdResponse.timeout > 0) container.setTimeout(osdResponse.timeout)
        osdResponse.choices.forEachIndexed { _, choice ->
            container.addButton(translate(choice.label)) {
                // Resume comes before dismiss, and dismiss does not fire the cancel listener, so a
                // picked choice is never followed by the exception.
                continuation.resume(choice.value)
                dialog.dismiss()
            }
        }

        return container
    }

    private fun translate(key: String): String = getTranslator().translate(key)
    /**
     * Keeps null as null, so build can hide a view that has no text instead of translating an
     * absent key.
     */
    private fun translateOrNull(key: String?):
            String? = if (key != null) getTranslator().translate(
        key
    ) else null

    /**
     * Null from a cancelled dialog is folded into false, so only the confirm button removes the
     * recording.
     */
    suspend fun showRemoveRecordingDialog(activity: Activity): Boolean =
        showConfirmDialog(
            activity,
            title = translate("sg.ui.message.record.remove_recording_text"),
            body = null,
            confirmation = translate("sg.ui.message.record.remove_recording.btn_choice.confirm"),
            cancellation = translate("sg.ui.message.record.remove_recording.btn_choice.cancel")
        ) ?: false
    /**
     * Asks whether to record one episode or the whole series: the positive button gives SINGLE and
     * the negative gives SERIES. Back, an outside touch or a destroyed activity cancels the
     * coroutine, so the caller sees a CancellationException rather than a third choice.
     */
    suspend fun showRecordSeriesDialog(activity: Activity) : RecordChoice {
        return suspendCancellableCoroutine {
            if (activity.isActivityDestroyed()) it.cancel()
            else {
                val dialog = AlertDialog.Builder(activity).create()
                dialog.setTitle(translate("sg.ui.message.record.series.title"))
                dialog.setMessage(translate("sg.ui.message.record.series.text"))
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                dialog.setOnCancelListener { _ -> it.cancel() }
                dialog.setButton(
                        AlertDialog.BUTTON_POSITIVE, translate("sg.ui.message.record.series.btn_choice.episode")
                ) { d, _ ->
                    d.dismiss()
                    it.resume(RecordChoice.SINGLE)
                }
                dialog.setButton(
                        AlertDialog.BUTTON_NEGATIVE, translate("sg.ui.message.record.series.btn_choice.series")
                ) { d, _ ->
                    d.dismiss()
                    it.resume(RecordChoice.SERIES)
                }

                LifecycleManager.bindDialogToActivity(activity, dialog)
                dialog.show()
            }
        }
    }

    /**
     * Posts the show to the main looper and checks the activity again when the post runs, since it
     * can be destroyed between posting and running. In that case the dialog is dropped without
     * being shown.
     */
    fun showDialogOnMainThread(activity: Activity, dialog: Dialog) {
        Handler(Looper.getMainLooper()).post {
            if (activity.isActivityDestroyed()) return@post
            LifecycleManager.bindDialogToActivity(activity, dialog)
            dialog.show()
        }
    }

    /**
     * As in showRemoveRecordingDialog, a cancelled dialog counts as false, so the schedule is
     * kept.
     */
    suspend fun showUnscheduleDialog(activity: Activity): Boolean =
        showConfirmDialog(
            activity,
            title = translate("sg.ui.message.record.series.title"),
            body = translate("sg.ui.message.record.unschedule.text"),
            confirmation = translate("sg.ui.message.record.unschedule.btn_choice.unschedule"),
            cancellation = translate("sg.ui.message.record.unschedule.btn_choice.cancel")
        ) ?: false

    /**
     * Three outcomes: true unschedules only, false unschedules and removes recordings, and null
     * means the user backed out. The confirm button carries the "only" choice and the cancel
     * button carries the removal, so false does not mean "do nothing".
     */
    suspend fun showRemoveSeriesDialog(activity: Activity): Boolean? =
        showConfirmDialog(
            activity,
            title = translate("sg.ui.message.record.series.title"),
            body = translate("sg.ui.message.record.series.unschedule_remove.desc"),
            confirmation = translate("sg.ui.message.record.series.unschedule_only"),
            cancellation = translate("sg.ui.message.record.series.unschedule_remove")
        )

    /**
     * Returns null when the dialog is cancelled, leaving callers to tell that apart from the
     * cancel button's false.
     */
    suspend fun showRemoveRecordingsDialog(activity: Activity): Boolean? =
        showConfirmDialog(
                activity,
                title = translate("sg.ui.message.record.series.title"),
                body = translate("sg.ui.account.npvr.remove_recordings_text"),
                confirmation = translate("sg.ui.action.yes.remove"),
                cancellation = translate("sg.ui.action.cancel")
        )

    /**
     * @param ctx usually an Activity
     */
    fun showRemoveDeviceDialog(
            ctx: Context,
            deviceName: String,
            onOkClicked: DialogInterface.OnClickListener
    ) {
        // A Context that is not an Activity reaches the destroyed check as null.
        if ((ctx as? Activity).isActivityDestroyed()) return
        // The device name is passed to the translator as an argument of the message key. Yes runs
        // onOkClicked, and No cancels the dialog; nothing here listens for that cancel.
        val dialog = AlertDialog.Builder(ctx)
            .setTitle(getTranslator().translate("sg.ui.account.devices.remove_device"))
            .setMessage(getTranslator().translate("sg.ui.account.devices.remove_device_text", deviceName))
            .setPositiveButton(
                    getTranslator().translate("sg.ui.action.yes"),
                    onOkClicked
            )
            .setNegativeButton(getTranslator().translate("sg.ui.action.no")) { d, _ -> d.cancel() }
            .create()
        // TvBaseActivity contexts take the posted path, which also binds the dialog to
        // LifecycleManager. Other contexts show the dialog at once with no binding.
        if (ctx is TvBaseActivity) showDialogOnMainThread(ctx as Activity, dialog)
        else dialog.show()
    }

    fun showPlayServicesError(activity: Activity) {
        if (activity.isActivityDestroyed()) return
        // Builder.show creates and shows in one step, so the dialog is bound to LifecycleManager
        // only after it is already visible.
        val dialog = AlertDialog.Builder(activity)
                .setMessage(translate("sg.ui.error.google_play_services"))
                .setPositiveButton(getTranslator().translate("sg.ui.action.ok"))
                { d, _ -> d.dismiss() }
                .show()
        LifecycleManager.bindDialogToActivity(activity, dialog)
    }

    /**
     * Shows a dialog that asks for a developer password and calls
     * [onPositiveClick] when the entered password matches.
     */
    fun showDeviceEditDialog(context: Activity,  onPositiveClick: () -> Unit) {
        // Inflated with a null parent, so the dialog, not a parent view, decides the layout's
        // size.
        val view = context.layoutInflater.inflate(R.layout.device_edit_dialog, null, false)
        val password = view.findViewById<EditText>(R.id.edit_dev_password)

        val dialog = AlertDialog.Builder(context)
            .setView(view)
            .setPositiveButton(getTranslator().translate("sg.ui.action.ok")) { dialog, _ ->
                val enteredPassword = password.text.toString()

                // Only an exact, case-sensitive match runs onPositiveClick. For any other input no
                // callback runs, though the click still closes the dialog, as AlertDialog builder
                // buttons do.
                if (enteredPassword == "<dev-password>") {
                    dialog.dismiss()
                    onPositiveClick()
                }
            }
            .setNegativeButton(getTranslator().translate("sg.ui.action.cancel")) { dialog, _ ->
                dialog.cancel()
            }
            .create()

        dialog.show()
    }

    /**
     * Not cancelable, so back and outside touches do nothing, and only the neutral OK button
     * closes the dialog; no callback runs.
     */
    fun showCellularDownloadDialog(dialogContext: Context) {
        val alertBuilder = AlertDialog.Builder(dialogContext)
        alertBuilder.setTitle(getTranslator().translate("sg.ui.download.cellular.osd"))
        alertBuilder.setMessage(getTranslator().translate("sg.ui.download.cellular.osd.desc"))
        alertBuilder.setNeutralButton(getTranslator().translate("sg.ui.action.ok")) { dlg, _ -> dlg.dismiss() }
        alertBuilder.setCancelable(false)
        alertBuilder.create()
        alertBuilder.show()
    }

    /**
     * Not cancelable. The Retry button only dismisses, and buttonCallback runs from the dismiss
     * listener. It therefore also runs when the lifecycle observation dismisses the dialog, not
     * only on a click.
     */
    fun showRetryDialog(activity: Activity, message: String, buttonCallback: () -> Unit) {
        if (activity.isActivityDestroyed()) return
        val onClickListener = DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }
        val alert = AlertDialog.Builder(activity)
            .setMessage(getTranslator().translate(message))
            .setPositiveButton(getTranslator().translate("sg.ui.action.retry"), onClickListener)
            .setCancelable(false)
            .setOnCancelListener { retryDialog -> retryDialog.dismiss() }
            .create()
        alert.setCanceledOnTouchOutside(false)
        // For a TvBaseActivity, a lifecycle observation dismisses the dialog. Other activities get
        // no subscription and null here.
        val lifeDisposable = if (activity is TvBaseActivity)
            activity.observeLifecycle(5)
                ?.subscribe { alert.dismiss() }
        else null

        alert.setOnDismissListener {
            buttonCallback()
            // Disposed on dismiss, so the subscription does not outlive the dialog.
            lifeDisposable?.dispose()
        }
        alert.show()
    }

    /**
     * Two-choice consent data for a description key chosen by the caller: Allow and Disallow only.
     */
    fun buildConsentDataFor(descriptionKey: String): DialogData<ConsentResult> {
        val description = translate(descriptionKey)
        val allow = translate("sg.ui.action.allow") to ConsentResult.Allow
        val disallow = translate("sg.ui.action.disallow") to ConsentResult.Disallow
        return DialogData<ConsentResult>(description, allow, disallow)
    }
    /**
     * Consent-disabled reminder whose enable and cancel buttons map onto Allow and Disallow.
     */
    fun buildConsentDisabledData(): DialogData<ConsentResult> =
        DialogData<ConsentResult>(
            translate("sg.ui.error.reminder.consent_disabled"),
            translate("sg.ui.error.reminder.consent_disabled.enable") to ConsentResult.Allow,
            translate("sg.ui.error.reminder.consent_disabled.cancel") to ConsentResult.Disallow
        )

    /**
     * Returns a non-cancelable dialog with no buttons, not yet shown, or null for a destroyed
     * activity. It can close only through the caller's dismiss or, for a TvBaseActivity, the
     * lifecycle observation.
     */
    fun createMessageDialog(activity: Activity, message: String): AlertDialog? {
        if (activity.isActivityDestroyed()) return null
        val alert =
            AlertDialog.Builder(activity)
                .setMessage(getTranslator().translate(message))
                .setCancelable(false)
                .setOnCancelListener { dialog -> dialog.dismiss() }
                .create()
        alert.setCanceledOnTouchOutside(false)
        val lifeDisposable =
            if (activity is TvBaseActivity)
                activity.observeLifecycle(5)
                    ?.subscribe { alert.dismiss() }
            else null

        // Stops the lifecycle subscription once the dialog is gone, whichever path closed it.
        alert.setOnDismissListener {
            lifeDisposable?.dispose()
        }
        return alert
    }

    /**
     * Message dialog with OK and an optional neutral button. onOk runs on OK and also when the
     * dialog is cancelled by back or an outside touch, so closing counts as acceptance.
     * secondButtonCallback runs only from the neutral button. The message is shown as given, while
     * secondButtonKey is translated.
     */
    fun showMessageDialog(
        activity: Activity,
        message: String?,
        title: String? = null,
        secondButtonKey: String? = null,
        secondButtonCallback: () -> Unit = {},
        onOk: () -> Unit = {}
    ) {
        if (activity.isActivityDestroyed()) return
        val onPositiveClick = DialogInterface.OnClickListener { dialog, _ ->
            onOk()
            dialog.dismiss()
        }
        val onNeutralClick = DialogInterface.OnClickListener { dialog, _ ->
            secondButtonCallback()
            dialog.dismiss()
        }
        val alert = AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(translate("sg.ui.action.ok"), onPositiveClick)
            .create()

        // Over the player, the dialog window is made non-focusable, so key input focus stays with
        // the window below it.
        if (activity is PlayerActivity)
            alert.window?.setFlags(FLAG_NOT_FOCUSABLE, FLAG_NOT_FOCUSABLE)

        if (title != null)
            alert.setTitle(title)

        // The neutral button exists only when a key is given; with null the dialog has OK alone.
        if (secondButtonKey != null)
            alert.setButton(AlertDialog.BUTTON_NEUTRAL, translate(secondButtonKey), onNeutralClick)

        LifecycleManager.bindDialogToActivity(activity, alert)

        alert.setCanceledOnTouchOutside(true)
        alert.setOnCancelListener { onOk(); alert.dismiss() }
        alert.show()
    }

    /**
     * Returns null for a destroyed context. Otherwise it returns a dialog, not yet shown, whose OK
     * button cancels rather than dismisses, which fires any cancel listener the caller adds.
     */
    fun createRentingNotAllowedDialog(context: Context): AlertDialog? =
        if (context.isContextDestroyed()) null
        else
            AlertDialog.Builder(context)
                    .setMessage(getTranslator().translate("sg.ui.vod.renting.not_allowed"))
                    .setPositiveButton(getTranslator().translate("sg.ui.action.ok")) { dlg, _ -> dlg.cancel() }
                    .create()

    /**
     * translationY is negated, so a positive value lifts the snackbar: 48f becomes -48, moving it
     * 48 pixels up.
     */
    fun showSnackbar(view: View, message: String, translationY: Float = 0f) {
        Snackbar.make(
                view,
                message,
                Snackbar.LENGTH_LONG).run {
            getView().translationY = -translationY
            show()
        }
    }

    /**
     * Returns a dialog that is not yet shown, or null for a destroyed activity. okListener gets
     * the positive click, and the neutral Cancel only dismisses.
     */
    fun createRemoveSeriesDialog(ctx: Activity, okListener: DialogInterface.OnClickListener): AlertDialog? {
        if (ctx.isActivityDestroyed()) return null
        return AlertDialog.Builder(ctx)
            .setMessage(translate("sg.ui.message.record.remove_series_recordings"))
            .setTitle(translate("sg.ui.message.record.series.title"))
            .setPositiveButton(translate("sg.ui.action.yes.remove"), okListener)
            .setNeutralButton(translate("sg.ui.action.cancel")) { dialog, _ -> dialog.dismiss() }
            .create()
    }

    /**
     * Shown at once and returned so the caller can close it. doOnDismiss runs on OK and on cancel,
     * but not when the caller dismisses the returned dialog, since no dismiss listener is set.
     */
    fun showDismissibleDialog(activity: Activity, message: String, doOnDismiss: () -> Unit): AlertDialog {
        val onClickListener = DialogInterface.OnClickListener { dialog, _ -> doOnDismiss(); dialog.dismiss() }
        return AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(translate("sg.ui.action.ok"), onClickListener)
                .setOnCancelListener { something: DialogInterface -> doOnDismiss(); something.dismiss() }
                .create().apply { show() }
    }

    /**
     * Looks the translator up from the application component on every call rather than keeping it.
     */
    fun getTranslator() =
            ExApplication.appComponent().translator

    /**
     * Retry and cancel both run buttonCallback, so backing out also retries. The dialog is shown
     * at once and returned.
     */
    fun showNetworkErrorDialog(activity: Activity, buttonCallback: () -> Unit): AlertDialog {
        val onClickListener = DialogInterface.OnClickListener { dialog, _ ->
            buttonCallback()
            dialog.dismiss()
        }
        return AlertDialog.Builder(activity)
                .setTitle(translate("sg.ui.error.network.title"))
                .setMessage(getTranslator().translate("sg.ui.interactive_services_unreachable"))
                .setPositiveButton(translate("sg.ui.action.retry"), onClickListener)
                .setOnCancelListener { something: DialogInterface ->  buttonCallback(); something.dismiss() }
                .create().apply { show() }
    }



    /**
     * Asset card dialog with an optional title, subtitle, two buttons and image, all texts treated
     * as translation keys. The legacy theme with a fixed-width image is used only when isLandscape
     * is set and the image has a URL for the view. Otherwise the default theme and the layout's
     * image size apply.
     */
    fun showAssetDialog(
        ctx: Activity,
        title: String?,
        subtitle: String?,
        primaryButton: String?,
        secondaryButton: String?,
        assetImage: AssetImage?,
        isLandscape: Boolean,
        primaryButtonListener: () -> Unit,
        closeListener: () -> Unit,
    ) {
        if (ctx.isActivityDestroyed()) return
        val view = ctx.layoutInflater.inflate(R.layout.asset_dialog_view, null, false)
        // Resolved against the inflated view. A null result means no image and rules out the
        // landscape path.
        val imgUrl = assetImage?.urlForViewOrNull(view)

        if (isLandscape && imgUrl != null) {
            // The image gets 42.5% of the screen width: on a 1920-pixel-wide display, (1920 *
            // 0.425).toInt() gives 816.
            val width = (ctx.resources.displayMetrics.widthPixels * 0.425).toInt()

            AlertDialog.Builder(ctx, R.style.Theme_App_Dialog_Legacy)
                .setView(view)
                .create().run {
                    build(view, width, imgUrl, this, title, subtitle, primaryButton, secondaryButton, primaryButtonListener, closeListener)
                }
        } else {
            AlertDialog.Builder(ctx)
                .setView(view)
                .create().run {
                    build(view, null, imgUrl, this, title, subtitle, primaryButton, secondaryButton, primaryButtonListener, closeListener)
                }
        }
    }

    /**
     * Fills the inflated asset view and shows the dialog. Each text and button gets a translated
     * text or null. The primary button runs primaryButtonListener, while the secondary button and
     * back run closeListener. Both buttons dismiss after their callback, and outside touches are
     * ignored.
     */
    private fun build(
        view: View,
        width: Int?,
        imgUrl: String?,
        builder: AlertDialog,
        title: String?,
        subtitle: String?,
        primaryButton: String?,
        secondaryButton: String?,
        primaryButtonListener: () -> Unit,
        closeListener: () -> Unit
    ){
        view.findViewById<TextView>(R.id.asset_dialog_view_title).setTextOrHide(translateOrNull(title))
        view.findViewById<TextView>(R.id.asset_dialog_view_subtitle).setTextOrHide(translateOrNull(subtitle))

        view.findViewById<MaterialButton>(R.id.asset_dialog_view_primary_button).apply {
            setButtonText(translateOrNull(primaryButton))
            // isVisible is the button's own visibility as setButtonText left it, so the spacer
            // appears and disappears with its button.
            view.findViewById<View>(R.id.asset_dialog_view_primary_button_spacer).visibility = if (isVisible) View.VISIBLE else View.GONE
            setOnClickListener {
                primaryButtonListener()
                builder.dismiss()
            }
        }

        view.findViewById<MaterialButton>(R.id.asset_dialog_view_secondary_button).apply {
            setButtonText(translateOrNull(secondaryButton))
            view.findViewById<View>(R.id.asset_dialog_view_secondary_button_spacer).visibility = if (isVisible) View.VISIBLE else View.GONE
            setOnClickListener {
                closeListener()
                builder.dismiss()
            }
        }
        view.findViewById<AppCompatImageView>(R.id.asset_dialog_view_image).apply {
            //update image size depending on device
            if(width != null) {
                // With a width given, a height of 0 lets the ConstraintLayout derive the height
                // from dimensionRatio. The ratio is read as a float from DimenValues.logoRes and
                // applied in its string form.
                val currentLayoutParams = layoutParams as ConstraintLayout.LayoutParams
                currentLayoutParams.width = width
                currentLayoutParams.height = 0
                currentLayoutParams.dimensionRatio = ResourcesCompat.getFloat(context.resources, DimenValues.logoRes).toString()
                // Reassigning layoutParams makes the view take the changed values.
                layoutParams = currentLayoutParams
            }
            loadImage(imgUrl)
            // A null URL hides the image view whatever width was set.
            visibility = if(imgUrl == null) View.GONE else View.VISIBLE
        }

        builder.setCancelable(true)
        // Back runs closeListener, the same callback as the secondary button. A button's dismiss
        // does not fire this cancel listener, so each way of closing runs one callback.
        builder.setOnCancelListener { closeListener() }
        builder.setCanceledOnTouchOutside(false)
        builder.show()

    }
    /**
     * Opens an email polling dialog with two buttons (skip and continue).
     * @param activity Activity to use to show the dialog
     */
    fun showEmailPollingDialog(activity: Activity, pollUrl: String) {
            // Neither back nor an outside touch closes this dialog. Continue dismisses, then opens
            // pollUrl in WebPageActivity; Skip only dismisses.
            if (activity.isActivityDestroyed()) return
            var alert = AlertDialog.Builder(activity)
                .create()
            alert.setTitle(getTranslator().translate("sg.ui.emailpolling"))
            alert.setCancelable(false)
            alert.setCanceledOnTouchOutside(false)
            val view = activity.layoutInflater.inflate(R.layout.email_polling_dialog, null, false)

            view.findViewById<TextView>(R.id.textMessage).also {
                it.text = getTranslator().translate("sg.ui.emailpolling.desc")
            }
            view.findViewById<TextView>(R.id.buttonYes).also {
                it.text = getTranslator().translate("sg.ui.action.continue")
                it.setOnClickListener {
                    alert.dismiss()
                    WebPageActivity.open(activity, pollUrl)
                }
            }
            view.findViewById<TextView>(R.id.buttonNo).also {
                it.text = getTranslator().translate("sg.ui.action.skip")
                it.setOnClickListener {
                    alert.dismiss()
                }
            }

            alert.setView(view)
        // The view is set before showing, so the posted show for a TvBaseActivity displays the
        // full layout.
        if (activity is TvBaseActivity) showDialogOnMainThread(activity, alert)
        else alert.show()
    }


    /**
     * Shows a warning dialog whose OK button closes the app.
     */
    fun showWarningDialog(activity: Activity, message: String) {

        // The title is a fixed string, not a translation key. OK dismisses, then ends the whole
        // process with status 0. The dialog is not cancelable, so OK is the only way out.
        val alert = AlertDialog.Builder(activity)
            .setTitle("Warning")
            .setMessage(message)
            .setPositiveButton(getTranslator().translate("sg.ui.action.ok")) { dialog, _ ->
                dialog.dismiss()
                exitProcess(0)
            }
            .setCancelable(false)
            .create()

        alert.show()
    }

    /** Shows that a download's licence has expired; renewing needs a connection, so the button only closes it. */
    fun showExpiredDialog(activity: Activity, message: String, buttonText: String) {
        // Checks through ActivityStates directly instead of the isActivityDestroyed extension used
        // elsewhere.
        if (app.lifecycle.ActivityStates.isActivityDestroyed(activity)) return
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(buttonText) { d, _ -> d.dismiss() }
            .show()
    }

    /** Creates (unshown) the dialog telling that downloads can't be acted on while the connection does not allow it. */
    fun showDownloadUnavailableDialog(context: Context): AlertDialog =
        AlertDialog.Builder(context)
            .setMessage(translate("sg.ui.download.connectivity_waiting"))
            .setPositiveButton(translate("sg.ui.action.ok")) { d, _ -> d.dismiss() }
            .create()

    /**
     * Creates a device storage full dialog.
     *
     * @param context Context to use
     * @param onPositiveClick Action to execute when user clicks OK
     */
    fun createStorageFullDialog(context: Context, onPositiveClick: () -> Unit = {}): AlertDialog {
        // Returned without being shown. Only outside-touch cancel is turned off, so back still
        // cancels, and cancelling skips onPositiveClick.
        val dialog = AlertDialog.Builder(context)
                .setTitle(translate("sg.ui.download.storage_full"))
                .setMessage(translate("sg.ui.download.storage_full.desc"))
                .setPositiveButton(getTranslator().translate("sg.ui.action.ok")) { d, _ ->
                    onPositiveClick()
                    d.dismiss()
                }
                .create()

        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    /**
     * Resolves to true only for Yes. No cancels the dialog, and the cancel listener turns that,
     * back and outside touches into false. A destroyed context gives false at once instead of
     * cancelling the coroutine.
     */
    suspend fun showLogoutDialog(context: Context): Boolean {
        return suspendCancellableCoroutine { continuation ->
            if (context.isContextDestroyed()) continuation.resume(false)
            else {
                val dialog = AlertDialog.Builder(context)
                    .setTitle(translate("sg.ui.action.logout"))
                    .setMessage(translate("sg.ui.logout.question.desc"))
                    .setPositiveButton(translate("sg.ui.action.yes")) { _, _ -> continuation.resume(true) }
                    .setNegativeButton(translate("sg.ui.action.no")) { d, _ -> d.cancel() }
                    .setOnCancelListener { continuation.resume(false) }
                    .show()
                // If the waiting coroutine is cancelled, the dialog is dismissed so it does not
                // stay on screen after the caller stops waiting.
                continuation.invokeOnCancellation { dialog.dismiss() }
            }
        }
    }
}
