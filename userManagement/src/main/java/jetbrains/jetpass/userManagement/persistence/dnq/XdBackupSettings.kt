/*
 * Resolves the main app, the entity store and extra backup sources as Spring beans for this file's
 * code.
 */
package jetbrains.jetpass.userManagement.persistence.dnq

import jetbrains.exodus.backup.Backupable
import jetbrains.exodus.entitystore.PersistentEntityStore
import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.jetpass.spring.SpringUtils
import mu.KotlinLogging

// Unnamed, optional Spring beans
private val jetPass: JetPassMainApp by SpringUtils.bean(null, false)
private val persistentEntityStore: PersistentEntityStore by SpringUtils.bean(null, false)
/**
 * Backupable sources besides the entity store, fetched as one list bean.
 */
private val externalBackupables: List<Backupable> by SpringUtils.bean(null, false)
private val logger = KotlinLogging.logger {}
