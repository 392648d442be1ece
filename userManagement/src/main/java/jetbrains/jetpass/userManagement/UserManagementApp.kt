/*
 * Starts the user-management server by building a Spring context in which `--name=value` arguments
 * come before every other property source. It then runs fixed steps in order: register the entity
 * metadata and unique properties, run the migrations, create the missing built-ins and log a
 * summary. The context is published through SpringUtils for entity code, and this object is
 * registered as the JetPassMainApp bean. If any step throws, the context is closed before the
 * exception leaves the constructor, so a caller gets either a running app that it must close or
 * nothing.
 */
package jetbrains.jetpass.userManagement

import java.io.File

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.service.api.JetPassMainApp
import jetbrains.jetpass.spring.SpringUtils
import jetbrains.jetpass.userManagement.persistence.dnq.*
import jetbrains.jetpass.userManagement.persistence.dnq.event.XdEvent
import jetbrains.jetpass.userManagement.persistence.dnq.oauth.XdKey
import jetbrains.jetpass.userManagement.persistence.initUniqueProperties
import jetbrains.jetpass.userManagement.persistence.initXodusMetaData
import jetbrains.jetpass.userManagement.persistence.migration.MigrationBeans
import jetbrains.jetpass.userManagement.persistence.migration.MigrationContainer
import jetbrains.jetpass.userManagement.persistence.migration.XdMigration

import mu.KLogging

import org.springframework.context.annotation.AnnotationConfigApplicationContext
import org.springframework.core.env.SimpleCommandLinePropertySource

/**
 * The program: opens the store on the data folder, brings its data up to date, and makes sure the
 * built-ins and signing keys exist. Settings come as `--name=value` arguments or system properties.
 */
class UserManagementApp private constructor(args: Array<out String>) : JetPassMainApp, AutoCloseable {
    val context = AnnotationConfigApplicationContext()

    init {
        // addFirst makes arguments win over system properties and the other environment sources,
        // so `--data=/x` beats a `data` property.
        context.environment.propertySources.addFirst(SimpleCommandLinePropertySource(*args))
        val dataDir = File(context.environment.getProperty("data", UserManagementConfiguration.DEFAULT_DATA))
        // This is read before refresh() builds the stores on the folder, so it describes the
        // folder as it was before this start. A folder that does not exist makes File.list()
        // return null, which counts as new just like an empty folder.
        val newStore = dataDir.list().isNullOrEmpty()
        // This is registered before refresh so that beans asking for JetPassMainApp are wired to
        // this instance.
        context.beanFactory.registerSingleton("jetPassMainApp", this)
        context.register(MigrationBeans::class.java, UserManagementConfiguration::class.java)
        try {
            context.refresh()
            SpringUtils.applicationContext = context
            // Loading the companions makes the types known to the metadata, XdKey's keys included.
            logger.debug { "Entity types: ${ENTITY_TYPES.map { it.entityType }}" }
            // Metadata and unique properties must be in place before the migrations touch
            // entities.
            initXodusMetaData()
            context.getBean(TransientEntityStoreImpl::class.java).initUniqueProperties()
            val migrations = context.getBean(MigrationContainer::class.java).apply { run(newStore) }
            // On a new store this gives all four class names; on a store that already holds them
            // it gives an empty list.
            val created = legacyTransactional(isNew = true) { XdRoots.createMissing().map { it.javaClass.simpleName } }
            legacyTransactional {
                logger.info {
                    "Data folder ${dataDir.absolutePath} (${if (newStore) "new" else "existing"}): ran migrations ${migrations.ran}, " +
                            "recorded ${migrations.recorded.size} without running; built-ins created: $created; " +
                            "key versions: RSA ${XdKey.rsaKey.version}, DSA ${XdKey.dsaKey.version}"
                }
            }
        } catch (e: Exception) {
            // close() also clears SpringUtils, so a failed start leaves no half-built context
            // published.
            close()
            throw e
        }
    }

    /**
     * Closes the Spring context, and with it the stores.
     */
    override fun close() {
        // The identity check keeps the context of a later app published when an earlier app is
        // closed after it.
        if (SpringUtils.applicationContext === context) SpringUtils.applicationContext = null
        context.close()
    }

    companion object : KLogging() {
        private val ENTITY_TYPES = listOf(XdUUIDObject, XdAuthorityHolder, XdBaseUser, XdUser, XdGuestUser,
                XdBaseUserGroup, XdUserGroup, XdAllUsersGroup, XdOrganization, XdProject, XdGlobalProject, XdResource,
                XdService, XdRootService, XdPermission, XdBaseRole, XdRole, XdDefaultRole, XdFile, XdDashboard,
                XdUserDashboard, XdDashboardPermission, XdDashboardImport, XdAuthModule, XdBaseUserDetails, XdProfile,
                XdContact, XdEmailContact, XdEvent, XdKey, XdMigration)

        fun start(vararg args: String) = UserManagementApp(args)

        @JvmStatic
        fun main(args: Array<String>) {
            val app = start(*args)
            Runtime.getRuntime().addShutdownHook(Thread(app::close))
            // Joining its own thread blocks main forever, so the process ends only from outside,
            // and the shutdown hook then closes the app.
            Thread.currentThread().join()
        }
    }
}
