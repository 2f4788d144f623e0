package app.player.controls

import android.view.GestureDetector

/** The base of the player's gesture listeners: every gesture unhandled unless overridden. */
abstract class BaseGestureListener : GestureDetector.SimpleOnGestureListener()
