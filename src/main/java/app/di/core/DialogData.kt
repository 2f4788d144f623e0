package app.di.core

/**
 * A choice dialog: its text and two to four buttons, each a label and the value the dialog
 * returns when it is clicked.
 */
data class DialogData<T>(
    val title: String,
    val firstOption: Pair<String, T>,
    val secondOption: Pair<String, T>,
    val thirdOption: Pair<String, T>? = null,
    val fourthOption: Pair<String, T>? = null
)
