/*
 * Connects the Spring-provided transient and persistent stores through one shared model metadata
 * and query engine, then manages the unique-key indexes. initXodusMetaData runs first and raises
 * the shared TransientStoreUtil.postponeUniqueIndexes flag. initUniqueProperties later builds
 * indexes from that metadata and lowers the flag. If building fails, it clears all indexes and
 * rethrows.
 */
package jetbrains.jetpass.userManagement.persistence

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import com.jetbrains.teamsys.dnq.database.TransientStoreUtil
import jetbrains.exodus.database.TransientEntityStore
import jetbrains.exodus.database.TransientStoreSessionListener
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.exodus.query.metadata.ModelMetaDataImpl
import jetbrains.jetpass.spring.SpringUtils
import jetbrains.jetpass.webr.TransientQueryEngine
import jetbrains.jetpass.webr.TransientSortEngine
import kotlinx.dnq.XdModel
import kotlinx.dnq.util.initMetaData
import mu.KotlinLogging

private val transientEntityStore: TransientEntityStoreImpl by SpringUtils.bean()
private val persistentEntityStore: PersistentEntityStoreImpl by SpringUtils.bean()

private val logger = KotlinLogging.logger {}

fun initXodusMetaData() {
    with(TransientStoreUtil) {
        // Raised before metadata setup; only initUniqueProperties lowers it, after the indexes are
        // built.
        postponeUniqueIndexes = true
        val modelMetaData = ModelMetaDataImpl()
        TransientQueryEngine(modelMetaData, persistentEntityStore).apply {
            sortEngine = TransientSortEngine()
            entityStore = transientEntityStore
            // The engine and the store share this modelMetaData, which initUniqueProperties later
            // reads indexes from.
            transientEntityStore.modelMetaData = modelMetaData
            val em = transientEntityStore.eventsMultiplexer
            if (em is TransientStoreSessionListener) {
                transientEntityStore.addListener(em)
            }
            initMetaData(XdModel.hierarchy, transientEntityStore)
        }
    }
}

fun TransientEntityStore.initUniqueProperties() {
    logger.info { "Init indexes for unique properties and composite keys" }
    try {
        // Collects every index of every entity type into a set, so an index shared by types is
        // passed once; null metadata yields an empty set.
        val indexes = modelMetaData
                ?.entitiesMetaData
                ?.asSequence()
                ?.flatMap { it.indexes.asSequence() }
                ?.toSet()
                ?: setOf()
        queryEngine.uniqueKeyIndicesEngine.updateUniqueKeyIndices(indexes)
        // Lowered only after the update succeeds; on failure it stays raised.
        TransientStoreUtil.postponeUniqueIndexes = false
    } catch (e: RuntimeException) {
        removeUniquePropertyIndexes()
        throw e
    }
}

fun TransientEntityStore.removeUniquePropertyIndexes() {
    queryEngine.uniqueKeyIndicesEngine.updateUniqueKeyIndices(setOf())
}
