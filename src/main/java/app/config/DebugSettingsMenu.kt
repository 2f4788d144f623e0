/*
 * Builds and wires a hidden developer menu dialog for the TV app, where each row either opens a
 * follow-up dialog, shows or shares a stored value, or flips a debug preference. The companion's
 * createDialog inflates the layout, calls bindViews on the single private instance to fill the
 * shared view fields, sets row visibility from flavor and session state, then attaches listeners
 * that dismiss the menu before calling the instance's show* helpers. The view fields and the
 * services pulled from the application component are shared companion state, and the instance
 * helpers and clearAllPrefs read them. The returned dialog is tied to the activity lifecycle but
 * not shown; the caller must call show().
 */
package app.config

import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SwitchCompat
import androidx.lifecycle.lifecycleScope

import app.di.ComponentHolder
import app.di.R
import app.di.core.DialogUtils
import app.di.injector.TvBaseActivity
import app.di3.Translator
import app.lifecycle.LifecycleManager
import app.player.source.PlayerInfoHelper
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.tvapi.getData
import app.norvator.tv.norvator.tvapi.TVApiMainActivity
import translations.NewTranslationsUseCase
import com.google.android.material.button.MaterialButton
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.launch

class DebugSettingsMenu private constructor() {

    companion object {

        /**
         * These references always point at the views of the most recently inflated menu, because
         * bindViews overwrites them on every createDialog call; clearAllPrefs updates the switches
         * through them.
         */
        private var env_chooser: TextView? = null
        private var environments: TextView? = null
        private var fcm_token: TextView? = null
        private var firebase_instance_id: TextView? = null
        private var chromecast_id_chooser: TextView? = null
        private var keywords_id: TextView? = null
        private var player_debug_mode: TextView? = null
        private var batch_ll: LinearLayout? = null
        private var batch_installation_ID: TextView? = null
        private var drm_info: TextView? = null
        private var tvapi_endpoint: TextView? = null
        private var tvapi_env: TextView? = null
        private var reset_region: TextView? = null
        private var uat_translations_switch: SwitchCompat? = null
        private var clear_all: MaterialButton? = null
        private var tvapi_debug_switch: SwitchCompat? = null
        private var app_signature_id: TextView? = null

        /**
         * Resolved once, when the companion is first initialised, from the application component;
         * every menu opened later shares these same objects.
         */
        private val translator : Translator = ExApplication.getComponent().translator
        private val newTranslationsUseCase : NewTranslationsUseCase = ExApplication.getComponent().newTranslationsUseCase()
        private val sessionProvisionProvider = ExApplication.getComponent().sessionProvisionProvider()
        private val sessionHandler = ExApplication.getComponent().sessionHandler
        private val sharedPrefs = ExApplication.getComponent().appPreferences
        private val flavorConstants = ExApplication.getComponent().appConfigProvider
        private val logOutUseCase = ExApplication.getComponent().logOutUseCase
        /**
         * Reads the same component property as sessionHandler, so reset-region and the debug
         * switch log in through the same handler.
         */
        private val tvApiSessionHandler = ExApplication.getComponent().sessionHandler

        /**
         * Option codes for showPrefDataDialog; any other value maps to null and ends in the "no
         * data" toast.
         */
        private const val FCM_TOKEN_OPTION = 0
        private const val FIREBASE_INSTANCE_ID_OPTION = 1

        /**
         * Single holder for the private helper methods, since the constructor is private and the
         * companion is the only caller.
         */
        @JvmField val instance: DebugSettingsMenu = DebugSettingsMenu()

        @JvmStatic
        fun createDialog(activity: TvBaseActivity): AlertDialog {
            val builder = AlertDialog.Builder(activity)
            val inflater = LayoutInflater.from(activity)
            val view = inflater.inflate(R.layout.dialog_debug, null, false)

            // Must run before the visibility and listener code below, which reads the fields
            // bindViews assigns.
            instance.bindViews(view)
            builder.setView(view)
            // The dialog is created before any listener so each click lambda can dismiss it first
            // and then open the next screen.
            val dialog = builder.create()

            batch_ll?.visibility = if (flavorConstants.isBatch()) View.VISIBLE else View.GONE

            // The environment chooser is hidden in the SSO flow, so the click check below then
            // skips attaching its listener.
            env_chooser?.visibility = if(flavorConstants.isTvapiSsoFlow()) View.GONE else View.VISIBLE

            // The environments row needs a stored SSO token; with none it stays hidden.
            environments?.visibility = if (sharedPrefs.ssoToken != null) View.VISIBLE else View.GONE
            if (env_chooser?.visibility == View.VISIBLE) {
                env_chooser?.setOnClickListener { view ->
                    dialog.dismiss()
                    instance.showIdxDialog(activity)
                }
            }

            fcm_token?.setOnClickListener { view ->
                dialog.dismiss()
                instance.showPrefDataDialog(activity, FCM_TOKEN_OPTION)
            }

            firebase_instance_id?.setOnClickListener { view ->
                dialog.dismiss()
                instance.showPrefDataDialog(activity, FIREBASE_INSTANCE_ID_OPTION)
            }

            environments?.setOnClickListener { view ->
                dialog.dismiss()
                // Built only for its side effects; the constructed object is not kept.
                EnvironmentDialog(activity, activity.lifecycleScope)
            }

            chromecast_id_chooser?.setOnClickListener { view ->
                dialog.dismiss()
                instance.showChromecastIdDialog(activity)
            }

            keywords_id?.setOnClickListener { view ->
                dialog.dismiss()
                createSettingsDialog(activity, sharedPrefs, translator).show()
            }

            player_debug_mode?.setOnClickListener { view ->
                dialog.dismiss()
                instance.showPlayerDebugDialog(activity)
            }

            batch_installation_ID?.setOnClickListener { view ->
                dialog.dismiss()
                instance.showBatchInstallationId(activity)
            }

            tvapi_endpoint?.setOnClickListener { view ->
                dialog.dismiss()
                instance.showEndpointDialog(activity)
            }

            tvapi_env?.setOnClickListener { view ->
                dialog.dismiss()
                instance.showEnvDialog(activity)
            }

            drm_info?.setOnClickListener { view ->
                dialog.dismiss()
                instance.showDrmInfo(activity)
            }

            // Region reset is offered only when the host is a TVApiMainActivity.
            reset_region?.setVisibility(if (activity is TVApiMainActivity) View.VISIBLE else View.GONE)
            reset_region?.setOnClickListener { view ->
                dialog.dismiss()
                // Nothing changes unless the user confirms; on OK the stored country and region
                // are cleared first, then logout and a fresh login run one after the other inside
                // the activity's coroutine scope.
                DialogUtils.instance.showDialog(
                    activity,
                    title = "",
                    message = "Click 'OK' to reset region information and log out."
                ) {
                    sharedPrefs.selectedCountry = null
                    sharedPrefs.selectedRegion = null
                    activity.lifecycleScope.launch {
                        logOutUseCase.execute()
                        tvApiSessionHandler.login()
                    }
                }
            }

            // The stored state is applied before the listener is attached, so this initial
            // setChecked does not trigger a translations sync.
            uat_translations_switch?.setChecked(sharedPrefs.translationsUATEnabled)
            // Every toggle stores the flag and then resyncs translations for the current language
            // code; the same listener also fires when clearAllPrefs unchecks a checked switch.
            uat_translations_switch?.setOnCheckedChangeListener { _, isChecked ->
                sharedPrefs.translationsUATEnabled = isChecked
                activity.lifecycleScope.launch {
                    newTranslationsUseCase.sync(sharedPrefs.languageCode)
                }
            }

            // Prefs are cleared before dismissing, and the warning only asks for a restart;
            // nothing here restarts the app.
            clear_all?.setOnClickListener { view ->
                instance.clearAllPrefs()
                dialog.dismiss()
                DialogUtils.instance.showWarningDialog(activity, "To apply the reset option, the device needs to be restarted.")
            }

            // As with the translations switch, the state is set before the listener so opening the
            // menu does not log in again.
            tvapi_debug_switch?.setChecked(sharedPrefs.tvapiDebugMode)
            tvapi_debug_switch?.setOnCheckedChangeListener { _, isChecked ->
                sharedPrefs.tvapiDebugMode = isChecked
                activity.lifecycleScope.launch {
                    // Without a session provision nothing is logged in; the new flag just stays
                    // stored.
                    if (sessionProvisionProvider.getProvision() == null)
                        return@launch

                    // A login whose getData() yields null stops here, so the debug label is
                    // refreshed only after a login that returns data.
                    sessionHandler.login().getData() ?: return@launch

                    if (activity is TVApiMainActivity)
                        activity.updateDebugLabel()
                }
            }

            // The signature row is always hidden, whatever the flavor.
            app_signature_id?.visibility = View.GONE

            // Ties the dialog to the activity so it follows its lifecycle; showing it is left to
            // the caller.
            LifecycleManager.bindDialogToActivity(activity, dialog)

            return dialog
        }
    }

    /**
     * If batchInstallationId is null, the fallback text is what gets displayed and also what Copy
     * puts on the clipboard.
     */
    private fun showBatchInstallationId(activity: TvBaseActivity) {
        val installationId = ComponentHolder.getInstance().batchInstallationId ?: "Batch not supported"
        DialogUtils.instance.showMessageDialog(activity, installationId, "Batch Installation ID", "Copy", {
            // The safe cast leaves clipboard null when the service is missing, and then nothing is
            // copied.
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clip = ClipData.newPlainText("Installation ID", installationId)
            clipboard?.setPrimaryClip(clip)
        }, {

        })
    }

    /**
     * Only the first reported DRM system is described; with an empty list the method returns
     * without any dialog or message.
     */
    private fun showDrmInfo(activity: TvBaseActivity) {
        val helper = PlayerInfoHelper
        val systemInfo = helper.drmSystems.firstOrNull() ?: return
        // Missing security level, system id or HDCP values are shown as "Unknown" rather than
        // "null".
        val drmText = "System: ${systemInfo.drmScheme} \n" +
                        "Security level: ${systemInfo.securityLevel ?: "Unknown"} \n" +
                        "System ID: ${systemInfo.systemId ?: "Unknown"} \n" +
                        "HDCP level: ${helper.hdcpLevel ?: "Unknown"} \n"+
                        "Max HDCP level: ${helper.maxHdcpLevel ?: "Unknown"} \n"
        // The confirm button is relabelled Share and sends the same text through a plain
        // ACTION_SEND intent.
        DialogUtils.instance.showDialog(activity, true, activity.getString(R.string.info_title) , drmText, okTranslationKey = activity.getString(R.string.share)) {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, drmText)
            intent.type = "text/plain"
            activity.startActivity(intent)
        }
    }

    /**
     * Endpoint and environment dialogs share one switcher type and differ only in the SwitchTarget
     * passed in; each call builds a new switcher.
     */
    private fun showEndpointDialog(activity: TvBaseActivity) {
        val switcher = EnvironmentSwitcher()
        val dialog = switcher.createDialog(activity, EnvironmentSwitcher.SwitchTarget.ENDPOINT)
        LifecycleManager.bindDialogToActivity(activity, dialog)
        dialog.show()
    }
    private fun showEnvDialog(activity: TvBaseActivity) {
        val switcher = EnvironmentSwitcher()
        val dialog = switcher.createDialog(activity, EnvironmentSwitcher.SwitchTarget.ENV)
        LifecycleManager.bindDialogToActivity(activity, dialog)
        dialog.show()
    }

    /**
     * Assigns into the companion fields; the endpoint and env rows come from the endpoint_id and
     * stage_id layout ids.
     */
    private fun bindViews(view: View) {
        batch_ll = view.findViewById(R.id.batch_ll)
        env_chooser = view.findViewById(R.id.env_chooser)
        environments = view.findViewById(R.id.environments)
        fcm_token = view.findViewById(R.id.fcm_token)
        firebase_instance_id = view.findViewById(R.id.firebase_instance_id)
        chromecast_id_chooser = view.findViewById(R.id.chromecast_id_chooser)
        keywords_id = view.findViewById(R.id.keywords_id)
        player_debug_mode = view.findViewById(R.id.player_debug_mode)
        drm_info = view.findViewById(R.id.drm_info)
        batch_installation_ID = view.findViewById(R.id.batch_installation_id)
        tvapi_endpoint = view.findViewById(R.id.endpoint_id)
        tvapi_env = view.findViewById(R.id.stage_id)
        reset_region = view.findViewById(R.id.reset_region)
        uat_translations_switch = view.findViewById(R.id.uat_translations_switch)
        clear_all = view.findViewById(R.id.clear_all)
        tvapi_debug_switch = view.findViewById(R.id.tvapi_debug_switch)
        app_signature_id = view.findViewById(R.id.app_signature_id)
    }

    /**
     * Chromecast and IDX dialogs use the same helper and differ only in the IdType passed in.
     */
    private fun showChromecastIdDialog(activity: TvBaseActivity) {
        val helper = ConfigIdDialogHelper()
        val dialog = helper.createDialog(activity, ConfigIdDialogHelper.IdType.CHROMECAST_ID)
        LifecycleManager.bindDialogToActivity(activity, dialog)
        dialog.show()
    }

    private fun showIdxDialog(activity: TvBaseActivity) {
        val helper = ConfigIdDialogHelper()
        val dialog = helper.createDialog(activity, ConfigIdDialogHelper.IdType.IDX)
        LifecycleManager.bindDialogToActivity(activity, dialog)
        dialog.show()
    }

    /**
     * Maps the option code to a stored Firebase value, for example FCM_TOKEN_OPTION (0) reads
     * firebaseToken.
     */
    private fun showPrefDataDialog(activity: TvBaseActivity, option: Int) {
        val data = when (option) {
            FCM_TOKEN_OPTION -> {
                sharedPrefs.firebaseToken
            }
            FIREBASE_INSTANCE_ID_OPTION -> {
                sharedPrefs.firebaseInstanceId
            }
            else -> null
        }



        // A missing value, or an unknown option code, shows a short toast instead of an empty
        // dialog.
        if (data == null) {

            Toast.makeText(activity, "There is no data available to show", Toast.LENGTH_SHORT).show()
            return
        }
        // The confirm action shares the displayed value through a plain-text ACTION_SEND intent.
        DialogUtils.instance.showDialog(activity, true, activity.getString(R.string.debug_info_title), data) {
            val intent = Intent()
            intent.action = Intent.ACTION_SEND
            intent.putExtra(Intent.EXTRA_TEXT, data)
            intent.type = "text/plain"
            activity.startActivity(intent)
        }
    }

    private fun showPlayerDebugDialog(activity: TvBaseActivity) {
        // Calls the two-argument createDialog overload, not the companion's one-argument version;
        // a null result means nothing is bound or shown.
        val dialog = createDialog(activity, sharedPrefs)
                dialog?.let { LifecycleManager.bindDialogToActivity(activity, it) }
        dialog?.show()
    }

    //clearpref option
    private fun clearAllPrefs() {
        sharedPrefs.tvapiDebugMode = false
        sharedPrefs.ssoToken = null
        sharedPrefs.platform = flavorConstants.getEnvs()[0]
        sharedPrefs.customerId = null
        sharedPrefs.setStreamUrl(null)
        sharedPrefs.setShowIntro(false)
        sharedPrefs.setHdEnabled(false)
        sharedPrefs.tvapiDebugMode = false
        sharedPrefs.translationsUATEnabled = false
        sharedPrefs.selectedCountry = null
        sharedPrefs.selectedRegion = null

        // Keeps the visible switches in step with the reset values; a switch that actually changes
        // fires its listener from createDialog.
        if (uat_translations_switch != null) uat_translations_switch?.setChecked(sharedPrefs.translationsUATEnabled)
        if (tvapi_debug_switch != null) tvapi_debug_switch?.setChecked(sharedPrefs.tvapiDebugMode)
        if (tvapi_debug_switch != null) tvapi_debug_switch?.setChecked(sharedPrefs.tvapiDebugMode)
    }
}
