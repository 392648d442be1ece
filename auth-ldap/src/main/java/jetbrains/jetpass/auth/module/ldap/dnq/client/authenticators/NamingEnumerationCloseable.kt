/*
 * Makes a naming enumeration Closeable, so Kotlin use blocks close search results after reading
 * them.
 */
package jetbrains.jetpass.auth.module.ldap.dnq.client.authenticators

import java.io.Closeable
import javax.naming.NamingEnumeration

class NamingEnumerationCloseable<T>(private val enumeration: NamingEnumeration<T>) :
    NamingEnumeration<T> by enumeration, Closeable {
    override fun close() = enumeration.close()
}
