/*
 * Implements LoginComponent by forwarding both getters to the application's app and data
 * components on every call.
 */
package app.di.core

import app.di3.LoginComponent
import app.norvator.tv.norvator.ExApplication

class AppComponentProvider2 : LoginComponent {
    override fun getAuthInterceptor() = ExApplication.getAppComponent().authInterceptor

    override fun getSecretRepository() = ExApplication.getDataComponent().getSecretRepository()
}
