package core

import app.di.core.Optional

/** Some for a value, None for null. */
fun <T> T?.toMaybe(): Optional<T> = Optional.of(this)
