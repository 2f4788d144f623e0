/*
 * Holds an immutable translation key together with a useRaw flag.
 */
package app.di3

class TranslationEntry(val translationKey: String, val useRaw: Boolean)
