/*
 * Opens the core SQLite database at schema version 5 and builds or upgrades it by replaying
 * ordered migration scripts.
 */
package core.storage

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import app.db.MigrationScripts
import triggers.TriggerType

open class DatabaseHelper(
    context: Context,
    triggerMap: Map<TriggerType, List<Runnable>>,
) : BaseDatabaseHelper(context, "ZenvotoCore.db", 5, triggerMap) {

    companion object

    override fun onCreate(db: SQLiteDatabase) {
        onUpgrade(db, 0, 5)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Script list i moves version i to i+1, so upgrading from 3 to 5 runs lists 3 and 4.
        for (i in oldVersion until newVersion) {
            MigrationScripts.scripts[i].forEach {
                db.execSQL(it)
            }
        }
    }

}
