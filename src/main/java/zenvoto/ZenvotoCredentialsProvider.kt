/*
 * Supplies zenvoto credentials for a community string.
 */
package zenvoto

import app.norvator.tv.norvator.model.login.ZenvotoCredentials

interface ZenvotoCredentialsProvider {
    fun getCredentials(community: String): ZenvotoCredentials
}
