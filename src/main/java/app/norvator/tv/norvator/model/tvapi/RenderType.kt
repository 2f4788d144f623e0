/*
 * Enumerates nine render styles; declaration order sets each constant's ordinal.
 */
package app.norvator.tv.norvator.model.tvapi

enum class RenderType {
    Regular,
    HighLight,
    Spotlight,
    Icon,
    Banner,
    TvGuide,
    Ranking,
    Text,
    Trailer
}
