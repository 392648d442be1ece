/*
 * Runs a RateLimiter with a bucket of 2, a cooldown of 1000 ms and room for two keys through the
 * throttled wrapper, using real user lookups in the store as the action. It walks the limiter
 * through refusal by rate, refusal by a full key table, expiry after the cooldown, and a blocked
 * address.
 */
package jetbrains.jetpass.dao.dnq.throttling

import java.io.File
import jetbrains.jetpass.core.throttling.RateLimiter
import jetbrains.jetpass.core.webr.async.RequestContext
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.userManagement.UserManagementApp
import jetbrains.jetpass.userManagement.persistence.dnq.XdUser
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class ThrottlingTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `failed logins past the bucket are refused until the cooldown or a captcha`() = UserManagementApp.start("--data=$dir").use {
        legacyTransactional { listOf("alice", "bob").forEach { name -> XdUser.new { initUUID(); login = name } } }
        val limiter = RateLimiter<String>(2, 1000, 2)
        fun login(name: String, captcha: Boolean = false) = limiter.throttled(name, "pk", captcha) {
            legacyTransactional { XdUser.query(XdUser::login eq name).firstOrNull()?.login ?: throw NoSuchElementException(name) }
        }

        assertEquals("alice", login("alice"))
        // Two failed lookups for eve use up her bucket of 2, so the third attempt is refused
        // before the action runs.
        repeat(2) { assertThrows<NoSuchElementException> { login("eve") } }
        val exceeded = assertThrows<ThrottlingException> { login("eve") }
        assertEquals(listOf(2, 1000L, "pk"), listOf(exceeded.bucketSize, exceeded.cooldownDelay, exceeded.captchaPublicKey))
        // A captcha skips the check, so the lookup runs and fails again, which still counts
        // against eve.
        assertThrows<NoSuchElementException> { login("eve", captcha = true) }
        // Two keys are tracked (eve, mallory): a third is refused.
        assertThrows<NoSuchElementException> { login("mallory") }
        val full = assertThrows<ThrottlingException> { login("bob") }
        assertEquals(listOf(null, 1000L, "pk"), listOf(full.bucketSize, full.cooldownDelay, full.captchaPublicKey))

        Thread.sleep(1100)
        // After the cooldown, both tracked keys are dropped on the next check, so bob now fits and
        // eve reaches the lookup again.
        assertEquals("bob", login("bob"))
        assertThrows<NoSuchElementException> { login("eve") }

        limiter.blockedIPs += "192.0.2.7"
        RequestContext.remoteAddr = "192.0.2.7"
        try {
            val stopListed = assertThrows<ThrottlingException> { login("alice") }
            assertTrue("192.0.2.7" in stopListed.message!! && stopListed.captchaPublicKey == "pk")
            assertEquals("alice", login("alice", captcha = true))
        } finally {
            // Cleared so that a later test on this thread does not inherit the blocked address.
            RequestContext.remoteAddr = null
        }
    }
}
