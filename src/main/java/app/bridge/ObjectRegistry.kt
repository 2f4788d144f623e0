/*
 * Maps arbitrary objects to random six-digit integer ids without keeping the objects alive. Each
 * entry is a WeakReference tied to a shared ReferenceQueue. Every lookup or registration first
 * drains that queue, so ids of collected objects are dropped and can be reused. The process-wide
 * registry is reached through instance.
 */
package app.bridge

import java.lang.ref.ReferenceQueue
import java.lang.ref.WeakReference
import java.util.HashSet
import java.util.Random

import tv.zenmetor.smartlib.engine.manager.LoggerManager

class ObjectRegistry {

    /**
     * WeakEntry does not override equals, so the set matches entries by identity; ids stay
     * distinct only because register checks them.
     */
    private val entries = HashSet<WeakEntry<*>>()
    private val queue = ReferenceQueue<Any>()

    fun purgeCleared() {
        while (true) {
            val entry = queue.poll() as WeakEntry<*>? ?: break
            // An entry removed by clear can still arrive through the queue later, and this check
            // skips it.
            if (entries.contains(entry)) {
                val id = entry.id
                LoggerManager.a().printVerboseLogs("BpkCoreMemory", "id $id removed")
                entries.remove(entry)
            }
        }
    }

    fun <T> getReferent(id: Int): T? {
        purgeCleared()
        val iterator = entries.iterator()
        do {
            if (!iterator.hasNext()) {
                return null
            }
            val weakEntry = iterator.next() as ObjectRegistry.WeakEntry<T>
            if (weakEntry.id == id) {
                // Returns null both for an unknown id and for an entry whose referent was
                // collected but not yet enqueued.
                return weakEntry.get()
            }
        } while (true)
    }

    fun register(referent: Any): Int {
        val random: Random
        var generateId: Int
        var generateIdAttempt = true

        purgeCleared()

        for (weakEntry in entries) {
            // Identity comparison means two equal but distinct objects receive different ids.
            if (weakEntry.get() === referent) {
                LoggerManager.a().printVerboseLogs("BpkCoreMemory", "id " + weakEntry.id + " already stored")
                return weakEntry.id
            }
        }

        // Six-digit ids, drawn again until none of the stored entries uses them
        random = Random()
        // nextInt(888889) gives 0..888888, so ids span 111111 through 999999 inclusive.
        generateId = random.nextInt(999999 - 111111 + 1) + 111111

        // A clash redraws mid-scan and sets the flag, so the whole set is scanned again until one
        // full pass finds no match.
        while (generateIdAttempt) {
            generateIdAttempt = false
            for (weakEntry2 in entries) {
                if (weakEntry2.id == generateId) {
                    generateId = random.nextInt(999999 - 111111 + 1) + 111111
                    generateIdAttempt = true
                }
            }
        }

        LoggerManager.a().printVerboseLogs("BpkCoreMemory", "id $generateId registered")
        entries.add(WeakEntry(referent, generateId, queue))
        return generateId
    }

    /**
     * Logs each id and then empties the set; the references are not cleared, so their later
     * enqueue is ignored by purgeCleared.
     */
    fun clear() {
        val iterator = entries.iterator()
        while (iterator.hasNext()) {
            val weakEntry = iterator.next()
            val id = weakEntry.id
            LoggerManager.a().printVerboseLogs("BpkCoreMemory", "id $id removed")
        }
        entries.clear()
    }

    class WeakEntry<T>(referent: T, val id: Int, queue: ReferenceQueue<Any>) : WeakReference<T>(referent, queue)

    companion object {
        private val registry = ObjectRegistry()

        @JvmStatic
        val instance: ObjectRegistry
            @Synchronized get() = registry
    }
}
