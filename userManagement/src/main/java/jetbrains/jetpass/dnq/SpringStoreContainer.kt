/*
 * Ties the entity types to the running Spring application. The store is a bean delegate that is
 * looked up on every read. legacyTransactional either joins the transaction of that store already
 * open on this thread or opens a new one.
 */
package jetbrains.jetpass.dnq

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.jetpass.spring.SpringUtils
import kotlinx.dnq.store.container.StoreContainer

/**
 * The delegate is required, so any read before the application context is set throws
 * IllegalStateException and never yields null.
 */
private val transientEntityStore: TransientEntityStoreImpl by SpringUtils.bean()

/**
 * The store container of the entity types: the transient store bean of the running application.
 */
object SpringStoreContainer : StoreContainer {
    override val store: TransientEntityStore get() = transientEntityStore
}

/**
 * Runs [block] in the transaction open on this thread, or in a new one when there is none or
 * [isNew] is set; a new transaction commits on its own when the block ends, and drops its changes
 * when the block throws.
 */
fun <T> legacyTransactional(isNew: Boolean = false, block: () -> T): T {
    val store = SpringStoreContainer.store
    // A nested call without isNew runs inside the outer transaction, so its changes commit or roll
    // back together with the outer ones.
    return if (!isNew && store.threadSession != null) block() else store.transactional { block() }
}
