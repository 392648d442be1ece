// Stand-in for the outside entity DSL library: what happens to a link when one of its ends is deleted.
package kotlinx.dnq.link

enum class OnDeletePolicy {
    /** The other end is deleted too. */
    CASCADE,
    /** Only the link is removed. */
    CLEAR
}
