/*
 * Hands the module's SSL socket factory to JNDI through a thread-local slot, which a static lookup
 * then reads.
 */
package jetbrains.jetpass.auth.module.ldap.dnq.client

import javax.net.SocketFactory
import javax.net.ssl.SSLSocketFactory

/**
 * JNDI takes a socket factory by class name and calls its static getDefault(), so the factory of
 * the module's SSL context is handed over here, per thread, before the context is created.
 */
class LDAPSSLContextFactoryHolder {
    companion object {
        private val factory = ThreadLocal<SocketFactory?>()

        /**
         * Must be called on the thread that then creates the context; null makes the lookup fall
         * back to the JVM default.
         */
        fun set(socketFactory: SocketFactory?) = factory.set(socketFactory)

        @JvmStatic
        fun getDefault(): SocketFactory = factory.get() ?: SSLSocketFactory.getDefault()
    }
}
