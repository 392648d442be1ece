/*
 * Runs an action for one username through a rate limiter. Stop-listed remote addresses are refused
 * unless a captcha was verified. The limiter's rate and size exceptions are turned into
 * ThrottlingException values that carry the captcha public key.
 */
package jetbrains.jetpass.dao.dnq.throttling

import jetbrains.jetpass.core.throttling.MaxSizeExceededException
import jetbrains.jetpass.core.throttling.RateExceededException
import jetbrains.jetpass.core.throttling.RateLimiter
import jetbrains.jetpass.core.webr.async.RequestContext

fun <T> RateLimiter<String>.throttled(
    username: String,
    captchaPublicKey: String?,
    isCaptchaVerified: Boolean,
    action: (RateLimiter.LimiterSession) -> T
): T {
    // A stop-listed address may only pass after a verified captcha
    RequestContext.remoteAddr?.let {
        // A null remote address in the request context skips this check entirely.
        if (blockedIPs.contains(it) && !isCaptchaVerified)
            throw ThrottlingException.ipAddressIsStopListed(it, captchaPublicKey)
    }
    return try {
        execute(username, isCaptchaVerified, action)
    } catch (e: RateExceededException) {
        // Both cases read their reported limits from failedKeys, and only the rate case names the
        // user.
        throw ThrottlingException.rateExceeded(username, failedKeys.bucketSize, failedKeys.cooldownDelay, captchaPublicKey)
    } catch (e: MaxSizeExceededException) {
        throw ThrottlingException.tooManyRequests(failedKeys.cooldownDelay, captchaPublicKey)
    }
}
