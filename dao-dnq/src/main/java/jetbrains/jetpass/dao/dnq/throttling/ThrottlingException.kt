/*
 * Refusal raised by throttling, carrying the captcha public key a client needs and, where
 * relevant, the bucket size and cooldown. Each factory fills only its own fields: a stop-listed
 * address sets neither number, and too many requests sets only cooldownDelay.
 */
package jetbrains.jetpass.dao.dnq.throttling

class ThrottlingException(
    message: String,
    val captchaPublicKey: String?,
    val bucketSize: Int? = null,
    val cooldownDelay: Long? = null
) : RuntimeException(message) {
    companion object {
        fun ipAddressIsStopListed(ip: String, captchaPublicKey: String?) =
            ThrottlingException("IP address $ip is stop-listed", captchaPublicKey)

        fun rateExceeded(username: String, bucketSize: Int, cooldownDelay: Long, captchaPublicKey: String?) =
            ThrottlingException("$bucketSize failed attempts for $username, wait $cooldownDelay ms",
                captchaPublicKey, bucketSize, cooldownDelay)

        fun tooManyRequests(cooldownDelay: Long, captchaPublicKey: String?) =
            ThrottlingException("Too many requests, wait $cooldownDelay ms", captchaPublicKey, cooldownDelay = cooldownDelay)
    }
}
