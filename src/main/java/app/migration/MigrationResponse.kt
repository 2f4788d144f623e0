/*
 * Gson fills both fields from the response body; result stays private, and migrationToken is
 * readable but settable only within this class.
 */
package app.migration

import com.google.gson.annotations.SerializedName

/**
 * Returned by [AuthenticationFunction.GetMigrationToken]
 */
class MigrationResponse {

    @SerializedName("result")
    private var result: String? = null

    @SerializedName("migrationToken")
    var migrationToken: String? = null
        private set
}
