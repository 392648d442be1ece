/*
 * Declares the Spring beans and the order in which they wire up: the persistent store on the data
 * folder, the transient store over it, the events proxy over that, and the built-in constraints on
 * the proxy. Spring resolves each parameter by type, so each store is a single instance shared by
 * everything downstream. Settings are read from the environment that UserManagementApp fills, and
 * a missing setting falls back to the defaults in the companion.
 */
package jetbrains.jetpass.userManagement

import java.io.File

import com.jetbrains.teamsys.dnq.database.TransientEntityStoreImpl
import jetbrains.exodus.entitystore.Entity
import jetbrains.exodus.entitystore.PersistentEntityStoreImpl
import jetbrains.jetpass.pojo.api.settings.SMTPSettingsImpl
import jetbrains.jetpass.userManagement.persistence.BuiltInConstraints
import jetbrains.jetpass.webr.EventsMultiplexerProxy

import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.core.env.Environment

/**
 * The stores on the data folder (setting `data`), the server's links under `baseUrl`, mail through
 * `smtp.host`, `smtp.port` and `smtp.from`, and the constraints on the built-ins.
 */
@Configuration("user-management-beans")
open class UserManagementConfiguration {
    /**
     * The data folder is read the same way UserManagementApp reads it for its new-store check, so
     * both look at one folder.
     */
    @Bean open fun persistentEntityStore(env: Environment) = PersistentEntityStoreImpl(File(env.getProperty("data", DEFAULT_DATA)))

    @Bean open fun transientEntityStore(persistentEntityStore: PersistentEntityStoreImpl) = TransientEntityStoreImpl(persistentEntityStore)

    @Bean open fun urlDAO(env: Environment) = UrlDAOImpl(env.getProperty("baseUrl", DEFAULT_BASE_URL))

    @Bean open fun eventsMultiplexerProxy(transientEntityStore: TransientEntityStoreImpl) = EventsMultiplexerProxy<Entity>(transientEntityStore)

    /**
     * Mail is enabled only when `smtp.host` is set.
     */
    @Bean open fun smtpSettings(env: Environment) = SMTPSettingsImpl().apply {
        host = env.getProperty("smtp.host")
        enabled = host != null
        // A value that is not a number throws here, and the startup fails.
        port = env.getProperty("smtp.port", "25").toInt()
        from = env.getProperty("smtp.from", "noreply@localhost")
    }

    /**
     * Constructing this bean subscribes the delete guards, so they are active before the built-ins
     * are created.
     */
    @Bean open fun builtInConstraints(eventsMultiplexerProxy: EventsMultiplexerProxy<Entity>) = BuiltInConstraints(eventsMultiplexerProxy)

    companion object {
        // A relative path, resolved against the process working directory.
        const val DEFAULT_DATA = "./data"
        const val DEFAULT_BASE_URL = "http://localhost:8080"
    }
}
