/*
 * Wraps any receiver in Optional, so a null receiver becomes None.
 */
package app.di.core

fun <T> T.optional(): Optional<T> = Optional.of(this)
