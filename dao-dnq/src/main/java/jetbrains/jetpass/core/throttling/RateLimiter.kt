/*
 * Counts failed attempts per key and refuses a key once it has failed bucketSize times, until
 * cooldownDelay ms pass after its last failure. RateLimiter.execute calls FailedKeys.check before
 * the action, unless a captcha is verified, and calls FailedKeys.fail when the action throws, then
 * rethrows the same throwable. Both FailedKeys methods share one map under the instance lock.
 */
package jetbrains.jetpass.core.throttling

import java.util.concurrent.ConcurrentHashMap

class RateExceededException(key: Any?) : RuntimeException("Too many failures for $key")

class MaxSizeExceededException(maxSize: Int) : RuntimeException("More than $maxSize keys are tracked")

/**
 * Failures counted per key; a key is forgotten [cooldownDelay] ms after its last failure, and at most
 * [maxSize] keys are tracked at once.
 */
class FailedKeys<K>(val bucketSize: Int, val cooldownDelay: Long, val maxSize: Int) {
    private class Failures(var count: Int, var lastAt: Long)

    private val failures = HashMap<K, Failures>()

    @Synchronized
    fun check(key: K) {
        val now = System.currentTimeMillis()
        /**
         * Expired keys are dropped only here, so fail alone never frees room in the map.
         */
        failures.values.removeIf { now - it.lastAt >= cooldownDelay }
        val current = failures[key]
        /**
         * With maxSize 2 and keys a and b tracked, checking c throws MaxSizeExceededException,
         * while a and b still pass if under their bucket.
         */
        if (current == null && failures.size >= maxSize) throw MaxSizeExceededException(maxSize)
        if (current != null && current.count >= bucketSize) throw RateExceededException(key)
    }

    @Synchronized
    fun fail(key: K) {
        val current = failures[key]
        if (current != null) {
            current.count++
            current.lastAt = System.currentTimeMillis()
        } else if (failures.size < maxSize) {
            failures[key] = Failures(1, System.currentTimeMillis())
        }
    }
}

class RateLimiter<K>(bucketSize: Int, cooldownDelay: Long, maxSize: Int) {
    /** Addresses that may only pass after a verified captcha. */
    val blockedIPs: MutableSet<String> = ConcurrentHashMap.newKeySet()
    val failedKeys = FailedKeys<K>(bucketSize, cooldownDelay, maxSize)

    class LimiterSession

    /**
     * Runs [action] unless [key] has used up its bucket of failures or the limiter is full; a verified
     * captcha lets it run anyway. An action that throws counts as a failure of [key].
     */
    fun <T> execute(key: K, isCaptchaVerified: Boolean, action: (LimiterSession) -> T): T {
        if (!isCaptchaVerified) failedKeys.check(key)
        try {
            return action(LimiterSession())
        } catch (e: Throwable) {
            failedKeys.fail(key)
            throw e
        }
    }
}
