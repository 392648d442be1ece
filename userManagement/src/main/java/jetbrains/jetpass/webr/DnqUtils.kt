/*
 * Gives access to the session of the DNQ store held by SpringStoreContainer.
 */
package jetbrains.jetpass.webr

import jetbrains.exodus.database.TransientStoreSession
import jetbrains.jetpass.dnq.SpringStoreContainer

object DnqUtils {
    /**
     * The session of the transaction open on this thread, or null outside a transaction.
     */
    val currentTransientSession: TransientStoreSession? get() = SpringStoreContainer.store.threadSession
}
