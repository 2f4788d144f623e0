/*
 * The three list layouts that steer cell sizing and user input.
 */
package app.di.factory

enum class ListType {
    GRID, LINEAR_PLAYER, LINEAR_LIVE_TV
}
