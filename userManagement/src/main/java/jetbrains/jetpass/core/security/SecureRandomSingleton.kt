/*
 * The SecureRandom is created on first use of the object, and every caller draws from that one
 * generator.
 */
package jetbrains.jetpass.core.security

import java.security.SecureRandom

/**
 * One SecureRandom shared by the whole process.
 */
object SecureRandomSingleton {
    private val random = SecureRandom()

    fun get(): SecureRandom = random
}
