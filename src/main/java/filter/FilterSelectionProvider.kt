package filter

/**
 * Named by the application component; nothing reads it yet, so it has no members.
 */
class FilterSelectionProvider
