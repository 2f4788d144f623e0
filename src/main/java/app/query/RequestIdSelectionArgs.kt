/*
 * Selects rows whose request_id is in the given ids, and returns that same array as the selection
 * arguments.
 */
package app.query

import app.util.db.SqlInClause
import selection.SelectionArgs

class RequestIdSelectionArgs(private val args: Array<String>) : SelectionArgs() {
    override fun getSelection(): String = SqlInClause.buildInClause("request_id", args)

    override fun getSelectionArgs(): Array<String> = args
}
