package jetbrains.jetpass.userManagement.persistence.event

/**
 * The event handler type XdDefaultRole names.
 */
interface JPDefaultRoleEventHandler
