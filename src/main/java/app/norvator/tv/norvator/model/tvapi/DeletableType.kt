package app.norvator.tv.norvator.model.tvapi

import android.content.Intent
import android.os.Bundle

/**
 * The kinds of lists the user can delete items from; [value] is the name the TV API uses in a
 * list's "deletable" field.
 */
enum class DeletableType(val value: String) {
    FAVORITES("favorites"),
    BOOKMARK("bookmarks"),
    RECORDINGS("recordings"),
    REMINDERS("reminders"),
    SCHEDULED_SERIES("scheduledSeries"),
    MARKERS("markers");

    companion object {
        fun parse(value: String?): DeletableType? = values().firstOrNull { it.value.equals(value, ignoreCase = true) }
    }
}

private const val KEY_DELETABLE = "deletable_type"

fun Intent.putDeletable(type: DeletableType): Intent = putExtra(KEY_DELETABLE, type.name)

fun Bundle.putDeletable(type: DeletableType) = putString(KEY_DELETABLE, type.name)

fun Intent.getDeletable(): DeletableType? = getStringExtra(KEY_DELETABLE)?.let { DeletableType.valueOf(it) }

/** A collection query of reminders is deletable as reminders even when its list says nothing. */
fun String.getDeletableTypeForReminder(): DeletableType? =
    DeletableType.REMINDERS.takeIf { contains(it.value, ignoreCase = true) }
