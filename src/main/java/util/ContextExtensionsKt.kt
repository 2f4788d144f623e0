/*
 * Provides Android Context helpers for device and orientation checks, theme and resource lookups,
 * loading dialogs tied to a lifecycle, and navigation to the web page, details, single-component
 * and player screens. openAsset is the central router. A past or future programme with an
 * on-demand id is fetched on the IO dispatcher and then fed back into openAsset on Main. A
 * sport-event series goes to launchSingleComponent. A play request ends in playAsset, which casts
 * when a cast session is connected and otherwise starts PlayerActivity. Anything else opens or
 * updates the details screen. showDialog depends on the lifecycleOwner walk so the dialog can
 * close itself on pause, and getScreenLabel supplies the default page id for openAsset.
 */
package util

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.os.Parcelable
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.provider.Settings
import android.util.TypedValue
import android.view.Gravity
import androidx.annotation.ColorRes
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.GenericLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.analytics.TrackableEvent
import app.di.ResourceIds
import app.di.ViewIds
import app.di.core.makeTransitionBundle
import app.di.injector.TvBaseActivity
import app.helpers.CollectionUtils
import app.norvator.tv.norvator.ExApplication
import app.norvator.tv.norvator.model.player.PlayerStartingPoint
import app.norvator.tv.norvator.model.tvapi.CurrentAssetInfo
import app.norvator.tv.norvator.model.tvapi.ShortAsset
import app.norvator.tv.norvator.model.tvapi.ShortEpg
import app.norvator.tv.norvator.model.tvapi.ShortSeriesVod
import app.norvator.tv.norvator.model.tvapi.components.AssetsComponent
import app.norvator.tv.norvator.model.tvapi.components.NavComponent
import app.norvator.tv.norvator.model.tvapi.isFuture
import app.norvator.tv.norvator.model.tvapi.isPast
import app.norvator.tv.norvator.model.tvapi.mapper.AssetsMapper
import app.norvator.tv.norvator.model.tvapi.provision.Provision
import app.norvator.tv.norvator.model.tvapi.provision.auth.AuthenticationFunction
import app.norvator.tv.norvator.player.ui.PlayerActivity
import app.norvator.tv.norvator.tvapi.details.TvApiDetailsActivity
import app.norvator.tv.norvator.tvapi.library.collection.LibraryFilterFragment
import app.norvator.tv.norvator.tvapi.tv.TVApiSingleComponentActivity
import app.norvator.tv.norvator.webpage.WebPageActivity
import app.ui.DateLabelFormatter
import app.ui.navbar.ApiCallWrapper
import features.AppConfigProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import design.Dimens
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * A phone is any device that DateLabelFormatter.isTablet does not report as a tablet, so there is
 * no separate phone check.
 */
fun Context.isPhone(): Boolean = !DateLabelFormatter.isTablet(this)
fun Context.isPhonePortrait(): Boolean = isPhone() && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
fun Context.isTabletLandscape(): Boolean = DateLabelFormatter.isTablet(this) && isLandscape

/**
 * All three checks must pass, and && evaluates them left to right, so the app-op check runs only
 * when the config flag and the hardware feature are both present.
 */
fun Context.isPictureInPictureSupported(flavorConstants: AppConfigProvider): Boolean =
    flavorConstants.isFeaturePip() && packageManager
        .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) && isPictureInPictureAllowed()

/**
 * API 29 and above uses unsafeCheckOpNoThrow, API 26 to 28 uses checkOpNoThrow, and older releases
 * always return false. A null AppOpsManager compares null with MODE_ALLOWED, which gives false.
 */
private fun Context.isPictureInPictureAllowed(): Boolean {
    val appOpsManager = getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager
    return when {
        Build.VERSION.SDK_INT >= 29 -> appOpsManager?.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, android.os.Process.myUid(), packageName) == AppOpsManager.MODE_ALLOWED
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> appOpsManager?.checkOpNoThrow(AppOpsManager.OPSTR_PICTURE_IN_PICTURE, android.os.Process.myUid(), packageName) == AppOpsManager.MODE_ALLOWED
        else -> false
    } ?: false
}

val Context.isLandscape: Boolean get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
/**
 * Only the SUCCESS result counts as available; any other ConnectionResult code gives false.
 */
val Context.isGooglePlayServicesAvailable: Boolean get() = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS

/**
 * A null provision, a missing SimpleSignup function or a null signupUrl each end the chain, and
 * nothing opens. The page keeps history because withoutHistory is passed as false, unlike the
 * openWebPage default.
 */
fun Context.openSignup(provision: Provision?) {
    provision?.let { CollectionUtils.getAuthenticationFunctions(it) }?.get(AuthenticationFunction.SimpleSignup)?.signupUrl?.let {
        openWebPage(
            ExApplication.appComponent().translator.translate("sg.ui.action.signup"),
            it,
            withoutHistory = false
        )
    }
}

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
fun Context.openNotificationSettings() {
    val intent = Intent()
        .apply {
            action = Settings.ACTION_APP_NOTIFICATION_SETTINGS

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // for Android 8 and above
                putExtra(
                    Settings.EXTRA_APP_PACKAGE,
                    packageName
                )
            } else {
                // for Android 5-7
                putExtra("app_package", packageName)
                putExtra("app_uid", applicationInfo.uid)
            }
        }

    startActivity(intent)
}

/**
 * The lookup defaults to 0 when the setting is absent, and only the value 1 counts as enabled.
 */
fun Context.isAutoRotateEnabled(): Boolean {
    return Settings.System.getInt(
        contentResolver,
        Settings.System.ACCELEROMETER_ROTATION, 0
    ) == 1
}

/**
 * Resolves a color resource named brandColor in the app package by name and returns its resource
 * id, not a color value. getIdentifier reports "not found" as 0, which is mapped to null.
 */
fun Context.getBrandColor(): Int? {
    val brandColorId = resources.getIdentifier("brandColor", "color", packageName)
    return if (brandColorId != 0) brandColorId else null
}

/**
 * Builds a non-cancelable loading dialog with a transparent, centered window. When no
 * LifecycleOwner is found through lifecycleOwner, no observer is added and the dialog stays open
 * until the caller dismisses it.
 */
fun Context.showDialog(): AlertDialog {
    val dialog = AlertDialog.Builder(this)
        .setView(ResourceIds.loadingDialog)
        .setCancelable(false)
        .create()

    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    dialog.window?.setGravity(Gravity.CENTER)
    dialog.show()

    bindDialogToLifecycle(dialog, lifecycleOwner)

    return dialog
}

// Dismisses the dialog when the owner pauses and unregisters the observer once the dialog is gone
private fun bindDialogToLifecycle(dialog: AlertDialog, lifecycleOwner: LifecycleOwner?, dismissHandler: (() -> Unit)? = null) {
    // The observer receives every lifecycle event, and dismissOnPause filters them down to
    // ON_PAUSE.
    val observer = GenericLifecycleObserver { source, event -> dismissOnPause(dialog, dismissHandler, source, event) }
    lifecycleOwner?.lifecycle?.addObserver(observer)
    // Removal runs on every dismissal, whether it comes from the pause path or from the caller, so
    // the owner does not keep the observer after the dialog is gone.
    dialog.setOnDismissListener { removeLifecycleObserver(lifecycleOwner, observer, it) }
}

private fun dismissOnPause(dialog: AlertDialog, function: (() -> Unit)?, owner: LifecycleOwner, event: Lifecycle.Event) {
    // The isShowing check skips a dialog that is already closed. The optional handler runs only
    // after a dismissal caused by pause, and showDialog passes none.
    if (event == Lifecycle.Event.ON_PAUSE && dialog.isShowing) {
        dialog.dismiss()
        function?.invoke()
    }
}

private fun removeLifecycleObserver(owner: LifecycleOwner?, observer: GenericLifecycleObserver, di: DialogInterface) {
    owner?.lifecycle?.removeObserver(observer)
}

fun Context.getColorCompat(@ColorRes colorResId: Int): Int {
    return ContextCompat.getColor(this, colorResId)
}

fun Context.openWebPage(title: String, url: String, pageType: String? = null, withoutHistory: Boolean = true) {
    WebPageActivity.start(this, url, title, pageType = pageType, withoutHistory = withoutHistory)
}

/**
 * A non-blank label from the current fragment wins. Otherwise the activity's TrackableEvent name
 * is used, and then an empty string. For example, a blank fragment label in a trackable activity
 * yields the activity's event name.
 */
fun Context.getScreenLabel(): String {
    return (this as? FragmentActivity)?.supportFragmentManager?.getFragmentLabel()
        ?.takeIf { it.isNotBlank() } ?: (this as? TrackableEvent)?.getEventName() ?: ""
}

/**
 * Only the fragment in ViewIds.fragmentContainer is inspected. A null or untracked fragment falls
 * to the else branch, which tests the FragmentManager itself for TrackableEvent.
 */
fun FragmentManager.getFragmentLabel(): String {
    val fragmentById =  findFragmentById(ViewIds.fragmentContainer)

    return when (fragmentById) {
        is LibraryFilterFragment -> {
            // LibraryFilterFragment is matched before TrackableEvent, so its filter label wins
            // even if the fragment is trackable. Without a filter component, the navigation
            // component id is used.
            fragmentById.getFilterComponent()?.label ?: fragmentById.navigationComponent.id
        }
        is TrackableEvent -> {
            fragmentById.getEventName()
        }
        else -> {
            (this as? TrackableEvent)?.getEventName() ?: ""
        }
    }
}
/**
 * resolveRefs set to true follows attribute references, and the unit-bearing data is converted to
 * whole pixels with the current display metrics. Null means the theme does not define the
 * attribute.
 */
fun Context.resolveDimensionAttr(res: Int): Int? {
    val typedValue = TypedValue()
    val found = theme.resolveAttribute(res, typedValue, true)
    if (found) {
        return TypedValue.complexToDimensionPixelSize(typedValue.data, resources.displayMetrics)
    }
    return null
}

/**
 * The resolve result is not checked, so an unresolved attribute leaves data at its default of 0
 * and reads as false.
 */
fun Context.resolveBooleanAttr(res: Int): Boolean {
    val typedValue = TypedValue()
    theme.resolveAttribute(res, typedValue, true)
    return typedValue.data != 0
}

/**
 * TypedValue.float reads the data bits as a float, so the resource has to hold a float value.
 */
fun Resources.getFloatResource(resId: Int) : Float{
    val typedValue = TypedValue()
    getValue(resId, typedValue, true)
    return typedValue.float
}

/**
 * Each getter reads and converts the dimension on every access; nothing is cached.
 */
val Context.halfSafeSpaceMargin: Int get() = resources.getDimensionPixelSize(Dimens.halfSafeSpaceMargin)
val Context.safeSpaceMargin: Int get() = resources.getDimensionPixelSize(Dimens.safeSpaceMargin)
val Context.space: Int get() = resources.getDimensionPixelSize(Dimens.space)
val Context.spaceDouble: Int get() = resources.getDimensionPixelSize(Dimens.spaceDouble)
val Context.spaceHalf: Int get() = resources.getDimensionPixelSize(Dimens.spaceHalf)
val Context.spaceQuadruple: Int get() = resources.getDimensionPixelSize(Dimens.spaceQuadruple)

// Walks the ContextWrapper chain until a LifecycleOwner is found
val Context.lifecycleOwner: LifecycleOwner?
    get() {
        var current: Context? = this
        while (current != null) {
            if (current is LifecycleOwner) return current
            // The loop stops at a non-wrapper context or at a wrapper whose base is itself, which
            // prevents an endless loop.
            current = if (current is ContextWrapper && current.baseContext != current) current.baseContext else null
        }
        return null
    }

/**
 * Anything that is not landscape, including an undefined orientation, maps to portrait. playAsset
 * sends this value as the "orientation" extra.
 */
val Context.orientation: Int
    get() {
        return if (isLandscape) {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

val Context.statusBarHeight: Int
    get() {
        var result = 0
        // The lookup is by name in the platform "android" package. An id of 0 means "not found"
        // and leaves the height at 0.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

/**
 * The font comes from the resource id that the attribute resolves to.
 */
fun Context.getAttrFont(fontAttr: Int): Typeface? {
    val typedValue = TypedValue()
    theme?.resolveAttribute(fontAttr, typedValue, true)
    return ResourcesCompat.getFont(this, typedValue.resourceId)
}

/**
 * The series is wrapped in an AssetsComponent inside a NavComponent, with the label falling back
 * to the title. The Parcelable cast selects that putExtra overload. The transition bundle exists
 * only when this context is an Activity.
 */
fun Context.launchSingleComponent(shortAsset: ShortSeriesVod) {
    Intent(this, TVApiSingleComponentActivity::class.java).apply {
        val assetComponent = AssetsComponent(shortAsset)
        val label = shortAsset.label ?: shortAsset.title
        val component = NavComponent(
            shortAsset.id,
            shortAsset.title,
            label,
            null,
            component = assetComponent
        )
        putExtra("key_component_extra", component as Parcelable)
    }.also {
        startActivity(it, (this as? Activity)?.makeTransitionBundle())
    }
}

/**
 * The pageId default is computed from getScreenLabel at call time. For a play request, a
 * TvBaseActivity handles playback itself, and any other context goes through the playAsset
 * extension.
 */
fun Context.openAsset(
        shortAsset: ShortAsset,
        playAsset: Boolean,
        playlist: String? = null,
        pageId: String? = getScreenLabel(),
        feedPos: Int? = null,
        assetPos: Int? = null,
        feedID: String? = null,
        isRestart: Boolean = false,
        addBookmark: Boolean = false,
) {
    // Past or future programmes with an on-demand version open that asset instead
    if (shortAsset is ShortEpg && (shortAsset.isPast || shortAsset.isFuture) && shortAsset.onDemandId != null) {
        // The on-demand asset is fetched off the main thread, and openAsset is called again on
        // Main with the same arguments. A null response returns without opening anything.
        shortAsset.onDemandId?.let { onDemandId ->
            CoroutineScope(Dispatchers.IO).launch {
                ApiCallWrapper.safeApiCall {
                    val response = ExApplication.appComponent().assetRepository.getShortAsset(onDemandId)
                    val mapShortAsset = response
                    withContext(Dispatchers.Main) {
                        openAsset(
                            mapShortAsset ?: return@withContext,
                            playAsset,
                            playlist = playlist,
                            pageId = pageId,
                            feedPos = feedPos,
                            assetPos = assetPos,
                            feedID = feedID,
                            isRestart = isRestart,
                            addBookmark = addBookmark,
                        )
                    }
                }
            }
        }
    } else if (shortAsset is ShortSeriesVod && shortAsset.sportEvent) {
        // A sport-event series goes to this path whatever the value of playAsset.
        launchSingleComponent(shortAsset)
    } else if (playAsset) {
        (this as? TvBaseActivity)?.playAsset(shortAsset, playlist, PlayerStartingPoint.AUTOSTART, restart = isRestart, preview = addBookmark)
            ?: playAsset(shortAsset, playlist, PlayerStartingPoint.AUTOSTART, isRestart = isRestart, addBookmark = addBookmark)
    } else {
        val assetInfo = CurrentAssetInfo(shortAsset, playAsset, playlist)
        // A null position becomes an empty string in the extras.
        val feedPosition: String = feedPos?.toString() ?: ""
        val assetPosition: String = assetPos?.toString() ?: ""
        // When this context is already a TvApiDetailsActivity, it shows the new asset in place.
        // Otherwise a new details activity starts with the same data as extras.
        val bundle = (this as? Activity)?.makeTransitionBundle()

        (this as? TvApiDetailsActivity)?.apply {
            showAsset(assetInfo,addBookmark = addBookmark)
            setFeedInfo(pageId, feedPosition, assetPosition, feedID)
        } ?: startActivity(
            Intent(this, TvApiDetailsActivity::class.java)
                .putExtra("key_short_asset", assetInfo)
                .putExtra("key_page_id", pageId)
                .putExtra("key_feed_id", feedID)
                .putExtra("key_feed_pos", feedPosition)
                .putExtra("key_asset_pos", assetPosition)
                .putExtra("key_add_bookmark", addBookmark),
            bundle
        )
    }
}

/**
 * Unlike openAsset, only the asset id and page id are passed, and the id goes under its own extra
 * key.
 */
fun Context.openAssetDetails(
    assetID :String,
    pageId: String?,
) {

    val bundle = (this as? Activity)?.makeTransitionBundle()

    startActivity(
        Intent(this, TvApiDetailsActivity::class.java)
            .putExtra("key_short_asset_id", assetID)
            .putExtra("key_page_id", pageId),
        bundle
    )
}

/**
 * A present, connected cast state sends playback to PlaybackLauncher, which does not receive
 * isRestart or addBookmark. Otherwise PlayerActivity starts with all the parameters as extras.
 */
fun Context.playAsset(shortAsset: ShortAsset, playlist: String? = null, startingPoint: PlayerStartingPoint, isRestart: Boolean = false, addBookmark: Boolean = false) {
    ExApplication.appComponent().castViewRepository.castState.value?.takeIf { it.isConnected() }?.let {
        PlaybackLauncher.play(
            shortAsset,
            playlistParam = playlist,
            startingPoint = startingPoint
        )
    } ?: startActivity(Intent(this, PlayerActivity::class.java).apply {
        putExtra("emptyAsset", shortAsset)
        putExtra("playlistParam", playlist)
        // The current orientation is captured when the player is launched.
        putExtra("orientation", orientation)
        putExtra("starting_point", startingPoint)
        putExtra("is_restart", isRestart)
        putExtra("add_bookmark", addBookmark)
    })
}
