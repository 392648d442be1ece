/*
 * Write side of a DAO keyed by string ids; each method names its item only by id.
 */
package jetbrains.jetpass.dao.api

/**
 * Writes items of one kind, each found by its id.
 */
interface MutableDAO<I> {
    /**
     * Deletes the item; what referred to it is handed to the successor, when one is given.
     */
    fun delete(id: String, successor: String?)

    fun delete(id: String)

    fun update(id: String, item: I)
}
