/*
 * Extension helpers for activities, contexts and lifecycle owners that handle system-bar flags,
 * finishing, scene-transition options, container lookup, the soft keyboard, login-screen checks,
 * LiveData observation and opening caption settings. makeTransitionBundle is built on
 * makeTransitionOptions. Keyboard visibility is polled through isKeyboardVisible, and each
 * registration creates a new layout listener. Callers must keep that listener and pass the same
 * instance to unregisterKeyboardVisibilityListener to remove it.
 */
package app.di.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import app.di.ViewIds
import app.norvator.tv.norvator.login.LoginActivity
import app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginMsisdnActivity
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity
import app.ui.extensions.ViewUtils
import pairing.BaseLoginActivity
import res.BoolRes

// 1. System bars visibility
fun Activity.showSystemBars() {
    // Setting systemUiVisibility to 0 clears every UI flag, not only the two that hideSystemBars
    // sets.
    window.decorView.systemUiVisibility = 0
    window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
}

fun Activity.hideSystemBars() {
    // This replaces all visibility flags with two layout flags, so content is laid out as if the
    // navigation bar were hidden, with stable insets.
    window.decorView.systemUiVisibility =
        (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
}

// 2. Activity finish with transition or without
fun Activity.finishCompat() {
    // On Q and later, finishAfterTransition plays a return scene transition if one is set; earlier
    // versions finish at once.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        finishAfterTransition()
    } else {
        finish()
    }
}

fun Activity.finishWithOk() {
    // The result is set before finish so the launching screen sees RESULT_OK.
    setResult(Activity.RESULT_OK)
    finish()
}


// 3. Activity transition bundle
@JvmOverloads
fun Activity.makeTransitionOptions(castViewId: Int = ViewIds.castButton): ActivityOptionsCompat? {

    // Transitions apply when the resource flag is true, or on R and later whatever the flag says.
    // For example, a false flag on API 29 yields null.
    return if (resources.getBoolean(BoolRes.enableTransitions) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // Returns null if the layout has no view with castViewId; otherwise that view becomes the
        // shared element, paired with its transition name.
        findViewById<View>(castViewId)?.let { castButton ->
            ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                Pair(castButton, ViewUtils.transitionName(castButton))
            )
        }
    } else null

}

/**
 * When the options are null the bundle is null as well, which startActivity treats as no options.
 */
@JvmOverloads
fun Activity.makeTransitionBundle(castViewId: Int = ViewIds.castButton): Bundle? =
    makeTransitionOptions(castViewId)?.toBundle()

/**
 * The three container ids are tried in order, and the first view found wins; the result is null
 * when none exists.
 */
fun Activity.findMainContainer(): View? =
    findViewById(ViewIds.mainContainer)
        ?: findViewById(ViewIds.secondaryContainer)
        ?: findViewById(ViewIds.fallbackContainer)


// 4. Keyboard helpers
fun Activity.hideKeyboard(view: View) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Context.showKeyboard(view: View) {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
        ?.showSoftInput(view, 0)
}

fun Activity.isLoginScreen(): Boolean {
    // The is checks also match subclasses of any of the four login classes.
    return this is LoginActivity ||
            this is SSOLoginActivity ||
            this is SmsLoginMsisdnActivity ||
            this is BaseLoginActivity
}


// 5. LiveData observe shortcut
fun <T> LifecycleOwner.observeNonNull(liveData: LiveData<T>, onChange: (T) -> Unit) {
    // Values are forwarded as delivered, with no null filtering here, and the observation is bound
    // to this owner's lifecycle.
    liveData.observe(this) { value ->
        onChange(value)
    }
}

fun Activity.openCaptionSettings() {
    try {
        // Any exception, such as no activity handling this settings action, is caught and printed,
        // so the call never throws.
        val intent = Intent("android.settings.CAPTIONING_SETTINGS")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun Activity.isKeyboardVisible(): Boolean {
    try {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

        // A hidden InputMethodManager method is looked up by reflection. A missing method, blocked
        // access or a null manager all land in the catch and give false.
        val method = InputMethodManager::class.java.getMethod("getInputMethodWindowVisibleHeight")

        val visibleHeight = method.invoke(imm) as? Int

        // Only a positive Int height counts as visible; 0 or a non-Int result gives false.
        return visibleHeight != null && visibleHeight > 0

    } catch (e: Exception) {

    }
    return false
}

fun Activity.registerKeyboardVisibilityListener(
    callback: (Boolean) -> Unit
): ViewTreeObserver.OnGlobalLayoutListener {

    val listener = ViewTreeObserver.OnGlobalLayoutListener {
        // This runs on every global layout pass, so the callback can fire many times with the same
        // value.
        callback(isKeyboardVisible())
    }

    window.decorView.rootView?.viewTreeObserver?.addOnGlobalLayoutListener(listener)

    return listener
}

fun Activity.unregisterKeyboardVisibilityListener(
    listener: ViewTreeObserver.OnGlobalLayoutListener
) {
    // Removal only works with the exact instance returned by registerKeyboardVisibilityListener; a
    // new lambda removes nothing.
    window.decorView.rootView?.viewTreeObserver?.removeOnGlobalLayoutListener(listener)
}
