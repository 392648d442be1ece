/*
 * A signed-up user: groups, ban state, sign-in details and profile. When a user is flushed, a
 * change in its ban state writes an XdEvent naming the root service as author. The profile is made
 * on demand through the internal profiles collection.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.userManagement.persistence.dnq.event.XdEvent

import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.util.hasChanges
import kotlinx.dnq.xdBooleanProp
import kotlinx.dnq.xdChildren0_N
import kotlinx.dnq.xdLink0_N
import kotlinx.dnq.xdStringProp

class XdUser(entity: Entity) : XdBaseUser(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdUser>("JPUser")

    /**
     * A plain link to many groups, with no parent ownership.
     */
    val groups by xdLink0_N(XdBaseUserGroup)
    var banned by xdBooleanProp()
    var banReason by xdStringProp()
    val details by xdChildren0_N(XdBaseUserDetails::user)
    /**
     * This is internal so that callers outside the module use `profile`, which keeps it to one
     * profile.
     */
    internal val profiles by xdChildren0_N(XdProfile::user)

    /**
     * The user's one profile, created when first asked for.
     */
    val profile: XdProfile get() = profiles.firstOrNull() ?: XdProfile.new { user = this@XdUser }

    override fun beforeFlush() {
        super.beforeFlush()
        // Every change of the ban is kept as an event; the root service is its author, since nothing
        // else acts here. A new user counts only when created banned.
        if (if (isNew) banned else hasChanges(XdUser::banned) || hasChanges(XdUser::banReason)) {
            XdEvent.new {
                user = this@XdUser.uuid
                banReason = this@XdUser.banReason
                startedAt = System.currentTimeMillis()
                // XdRoots.rootService throws when the root service is missing, so flushing a ban
                // change needs the built-ins to exist.
                authorUUID = XdRoots.rootService.uuid
            }
        }
    }
}
