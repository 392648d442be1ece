/*
 * A per-user copy of a dashboard, owned by the dashboard it refers to.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.entitystore.Entity

import kotlinx.dnq.xdParent

/**
 * A dashboard as one user has it.
 */
class XdUserDashboard(entity: Entity) : XdUUIDObject(entity) {
    companion object : XdUUIDObjectNaturalEntityType<XdUserDashboard>("JPUserDashboard")

    /**
     * As a child of XdDashboard's userDashboards, it is deleted together with that dashboard.
     */
    var reference: XdDashboard by xdParent(XdDashboard::userDashboards)
}
