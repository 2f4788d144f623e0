/*
 * Gives a message queue client its lifecycles, request factory and service.
 */
package app.messagequeue

import lifecycle.ManualLifecycle

interface DataProvider {
    val urlLifecycle: ManualLifecycle
    val tokenLifecycle: ManualLifecycle

    val urlRequestFactory: UserAgentRequestFactory

    val service: MessageQueueApi
}
