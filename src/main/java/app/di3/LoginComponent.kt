/*
 * Declares accessors for an AuthInterceptor and a SecretRepository that an implementing component
 * supplies.
 */
package app.di3

import app.http.AuthInterceptor

interface LoginComponent {
    fun getAuthInterceptor(): AuthInterceptor
    fun getSecretRepository(): SecretRepository
}
