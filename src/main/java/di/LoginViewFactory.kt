/*
 * Maps each LoginType to the activity class that starts its sign-in flow, and to the chooser label
 * translated from the type's labelKey.
 */
package di

import android.app.Activity
import app.di3.Translator
import app.norvator.tv.norvator.login.login_types.norvator.DigitLoginActivity
import app.norvator.tv.norvator.login.login_types.norvator.PassLoginActivity
import app.norvator.tv.norvator.login.login_types.sms.activities.SmsLoginMsisdnActivity
import app.norvator.tv.norvator.login.login_types.sso.SSOLoginActivity

/** The screen that starts each login type, and the name the chooser shows for it. */
class LoginViewFactory(private val translator: Translator) {

    /**
     * The when covers every enum entry without an else, so a new LoginType will not compile until
     * it is given an activity here.
     */
    fun activityFor(loginType: LoginType): Class<out Activity> = when (loginType) {
        LoginType.SMS -> SmsLoginMsisdnActivity::class.java
        LoginType.DIGIT_LOGIN -> DigitLoginActivity::class.java
        LoginType.PASS_LOGIN -> PassLoginActivity::class.java
        LoginType.SSO -> SSOLoginActivity::class.java
    }

    fun labelFor(loginType: LoginType): String = translator.translate(loginType.labelKey)
}
