/*
 * Keeps one remote address per thread, so each thread reads only the value it set.
 */
package jetbrains.jetpass.core.webr.async

/** The request served by the current thread. */
object RequestContext {
    private val address = ThreadLocal<String?>()

    var remoteAddr: String?
        get() = address.get()
        set(value) = address.set(value)
}
