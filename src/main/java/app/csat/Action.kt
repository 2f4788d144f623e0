/*
 * Defines the three kinds of action a parsed payload can resolve to, each wrapping one string.
 * Equality and hash codes use only that string, so two instances with the same value are equal.
 * toString names the kind along with its value.
 */
package app.csat

sealed class Action {
    class CsatAction(private val pageUrl: String) : Action() {
        fun getPageUrl() = pageUrl

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CsatAction) return false

            if (pageUrl != other.pageUrl) return false

            return true
        }

        override fun hashCode(): Int {
            return pageUrl.hashCode()
        }

        override fun toString(): String {
            return "Csat(pageUrl=$pageUrl)"
        }
    }

    class DeepLinkAction(private val url: String) : Action() {
        fun getUrl() = url

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is DeepLinkAction) return false

            if (url != other.url) return false

            return true
        }

        override fun hashCode(): Int {
            return url.hashCode()
        }

        override fun toString(): String {
            return "DeepLink(url=$url)"
        }
    }

    /**
     * toString labels this kind InAppTrigger rather than using the class name.
     */
    class InAppAction(private val eventName: String) : Action() {
        fun getEventName() = eventName
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is InAppAction) return false

            if (eventName != other.eventName) return false

            return true
        }

        override fun hashCode(): Int {
            return eventName.hashCode()
        }

        override fun toString(): String {
            return "InAppTrigger(eventName=$eventName)"
        }
    }
}
