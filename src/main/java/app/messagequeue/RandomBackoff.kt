package app.messagequeue

import kotlin.random.Random
import com.tinder.scarlet.retry.BackoffStrategy

/**
 * A backoff implementation that returns a random time between 10sec and 2min.
 */
object RandomBackoff : BackoffStrategy {

    private const val MIN_TIME = 10_000L
    private const val MAX_TIME = 120_000L

    /**
     * retryCount is ignored. nextLong excludes MAX_TIME, so each delay is between 10000 and 119999
     * ms.
     */
    override fun backoffDurationMillisAt(
        retryCount: Int
    ): Long = Random.nextLong(MIN_TIME, MAX_TIME)
}
