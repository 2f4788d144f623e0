package icons

/** The circled glyphs of the icon font (play, pause); callers map states to their codes. */
object CircledIcons
