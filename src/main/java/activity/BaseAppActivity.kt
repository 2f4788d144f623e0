package activity

import androidx.appcompat.app.AppCompatActivity

/** The root of the app's activities: an AppCompat activity (fragments, action bar, themes). */
abstract class BaseAppActivity : AppCompatActivity()
