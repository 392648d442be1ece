/*
 * Runs the data migrations and remembers in the store which ones have been done, as one
 * XdMigration per name. MigrationContainer.run reads the done names once, then walks the list in
 * order and gives each migration its own write transaction. In it the migration runs if needed and
 * its name is recorded if it was not recorded before. Afterwards `ran` and `recorded` report the
 * outcome, which UserManagementApp logs and the tests check.
 */
package jetbrains.jetpass.userManagement.persistence.migration

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.dnq.SpringStoreContainer
import jetbrains.jetpass.dnq.legacyTransactional

import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdNaturalEntityType
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.xdNullableLongProp
import kotlinx.dnq.xdRequiredStringProp

import mu.KotlinLogging

/**
 * Converts the data of an older release once. It is known by [name]; a repair migration runs at every
 * start on existing data.
 */
abstract class Migration {
    /**
     * The name defaults to the class name, so renaming or moving a migration class makes it count
     * as not done.
     */
    var name: String = javaClass.name
    /**
     * A repair migration still runs on every start of an existing store, after its name has been
     * recorded.
     */
    var repairMigration = false

    open fun migrate() {}
}

/**
 * A migration done on this store, by name.
 */
class XdMigration(entity: Entity) : XdEntity(entity) {
    companion object : XdNaturalEntityType<XdMigration>("JPMigration", SpringStoreContainer)

    var name by xdRequiredStringProp()
    var doneAt by xdNullableLongProp()
}

/**
 * Runs the [migrations] in their order, each once, remembering each by name in the store.
 */
class MigrationContainer {
    /**
     * The order of this list is the order of execution.
     */
    var migrations: List<Migration> = emptyList()

    /** Names of the migrations the last [run] ran, and of those it recorded without running. */
    var ran = listOf<String>()
        private set
    var recorded = listOf<String>()
        private set

    /**
     * On a store that held no data before this start ([newStore]) there is nothing to convert: every
     * migration is recorded as done without running.
     */
    fun run(newStore: Boolean) {
        // Names are read once before the loop, so a name recorded during this run is not seen
        // again within it.
        val done = legacyTransactional { XdMigration.all().asSequence().map { it.name }.toSet() }
        val ran = mutableListOf<String>()
        val recorded = mutableListOf<String>()
        for (migration in migrations) {
            // Example: an existing store with names {A} done and migrations [A, B, repair R] skips
            // A, and runs and records B and R. On the next start it skips A and B and runs only R.
            val runIt = !newStore && (migration.repairMigration || migration.name !in done)
            // A migration that will not run and is already recorded needs no transaction at all.
            if (!runIt && migration.name in done) continue
            legacyTransactional(isNew = true) {
                if (runIt) {
                    logger.info { "Running migration ${migration.name}" }
                    migration.migrate()
                }
                // This check keeps a repair migration from getting a second record on later
                // starts.
                if (migration.name !in done) {
                    XdMigration.new { name = migration.name; doneAt = System.currentTimeMillis() }
                }
            }
            (if (runIt) ran else recorded).add(migration.name)
        }
        // These are assigned only after the whole loop, so if a migration throws, the values from
        // the previous run stay.
        this.ran = ran
        this.recorded = recorded
    }
}

private val logger = KotlinLogging.logger {}
