// Stand-in for the outside entity store library: only the type name is used (a backup participant).
package jetbrains.exodus.backup

/**
 * Declares no members here, unlike the Xodus interface, which requires getBackupStrategy.
 */
interface Backupable
