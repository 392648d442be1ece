/*
 * Gives Kotlin properties access to Spring beans. bean captures the full generic type through an
 * anonymous ParameterizedTypeReference, and BeanDelegate resolves it against applicationContext on
 * every read. Nothing is cached, so a property always sees the context that is current, including
 * a replaced or cleared one.
 */
package jetbrains.jetpass.spring

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import org.springframework.context.ApplicationContext
import org.springframework.core.ParameterizedTypeReference
import org.springframework.core.ResolvableType

object SpringUtils {
    /**
     * The running application context; the start sets it once the context is refreshed.
     */
    @Volatile
    var applicationContext: ApplicationContext? = null

    /**
     * A delegate that looks the bean up at each read: by [name] when given, else by type. Null when
     * the bean is absent and not [required].
     */
    inline fun <reified T> bean(name: String? = null, required: Boolean = true): ReadOnlyProperty<Any?, T> =
        BeanDelegate(ResolvableType.forType(object : ParameterizedTypeReference<T>() {}), name, required)

    class BeanDelegate<T>(private val type: ResolvableType, private val name: String?, private val required: Boolean) :
        ReadOnlyProperty<Any?, T> {
        @Suppress("UNCHECKED_CAST")
        override fun getValue(thisRef: Any?, property: KProperty<*>): T {
            val context = applicationContext
            // A lookup by type through getIfAvailable gives null when no bean matches, but it
            // throws when several match and none of them is primary.
            val bean = when {
                // A context that has not been set yet counts as a missing bean.
                context == null -> null
                // containsBean is checked first because getBean by an unknown name throws. toClass
                // drops the generic arguments, so a lookup by name compares only the raw class.
                name != null -> if (context.containsBean(name)) context.getBean(name, type.toClass()) else null
                else -> context.getBeanProvider<Any>(type).getIfAvailable()
            }
            if (bean == null && required) {
                // The message names the bean by its name or, without one, by its type, or it says
                // the application is stopped when no context is set.
                throw IllegalStateException("No bean ${name ?: type} in ${context ?: "a stopped application"}")
            }
            return bean as T
        }
    }
}
