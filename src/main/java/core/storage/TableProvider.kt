/*
 * Declares access to a primary and a secondary SqlDatabase.
 */
package core.storage

import app.db.SqlDatabase

interface TableProvider {

    val primaryTable: SqlDatabase

    val secondaryTable: SqlDatabase

}
