/*
 * Returns the same credentials for every community; the argument is ignored.
 */
package zenvoto

import app.norvator.tv.norvator.model.login.ZenvotoCredentials

class ZenvotoCredentialsProviderImpl(val fieldId: Int, val applicationId: String) : ZenvotoCredentialsProvider {

    override fun getCredentials(community: String) = ZenvotoCredentials(applicationId, fieldId)
}
