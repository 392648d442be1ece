/*
 * Builders that turn typed text into either a match against stored entities or a list of
 * suggestion options. MatchBuilder collects finder lambdas, and match runs them in order, stopping
 * at the first that returns an entity. SuggestBuilder collects string properties, and suggest
 * reads them from every entity of the type, sorted first if sort is set. The top-level match and
 * suggest functions create a builder, apply the caller's block to configure it, then run it.
 */
package jetbrains.jetpass.dao.dnq.query.value

import jetbrains.gap.filter.query.context.NameOption
import jetbrains.gap.filter.query.context.execute.ValueMatcher
import jetbrains.jetpass.service.api.UrlDAO
import jetbrains.jetpass.spring.SpringUtils
import jetbrains.jetpass.userManagement.persistence.dnq.XdUUIDObject
import kotlinx.dnq.XdEntity
import kotlinx.dnq.XdEntityType
import kotlinx.dnq.query.XdQuery
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlin.reflect.KProperty1

private val urlDAO by SpringUtils.bean<UrlDAO>()

/**
 * Finders tried in the order they are added; the first that finds an entity gives the match.
 */
class MatchBuilder<T : XdEntity>(private val type: XdEntityType<T>, private val value: String) {
    private val finders = mutableListOf<() -> T?>()

    /** Finds the entity whose id is the value. */
    fun byResolve() {
        finders += { type.query(XdUUIDObject::uuid eq value).firstOrNull() }
    }

    fun byProperty(property: KProperty1<T, String?>) {
        finders += { type.query(property eq value).firstOrNull() }
    }

    internal fun match(): ValueMatcher<T> {
        // Finders run lazily, so later ones are never queried once one returns an entity; with no
        // finders the result is unmatched with a null value.
        val found = finders.firstNotNullOfOrNull { it() }
        return ValueMatcher(found != null, found)
    }
}

/**
 * Offers the values of the given properties that start with the typed text, under [group], each with
 * the icon that [getIcon] gives for its entity.
 */
class SuggestBuilder<T : XdEntity>(private val type: XdEntityType<T>, private val text: String) {
    var group: String? = null
    /**
     * Invoked with the entity as both receiver and argument, so the lambda may use either form.
     */
    var getIcon: (T.(T) -> String?)? = null
    var distinct = false
    var sort: ((XdQuery<T>) -> XdQuery<T>)? = null
    private val properties = mutableListOf<KProperty1<T, String?>>()

    fun byProperty(property: KProperty1<T, String?>) {
        properties += property
    }

    internal fun suggest(): List<NameOption> {
        // Every entity of the type is read and filtered in memory; the prefix test ignores case,
        // so the text gam yields Gamma1.
        val entities = sort?.invoke(type.all()) ?: type.all()
        val options = entities.asSequence().flatMap { entity ->
            properties.mapNotNull { it.get(entity) }
                .filter { it.startsWith(text, ignoreCase = true) }
                .map { NameOption(it, group, getIcon?.invoke(entity, entity)) }
        }.toList()
        // distinct keeps the first option per text, so its group and icon come from the earliest
        // entity in sort order.
        return if (distinct) options.distinctBy { it.option } else options
    }
}

/** Shows each user with their avatar. */
fun <T : XdUUIDObject> SuggestBuilder<T>.withUserIcon() {
    getIcon = { urlDAO.getUserAvatarLink(uuid, null, null, null) }
}

fun <T : XdEntity> XdEntityType<T>.match(value: String, init: MatchBuilder<T>.() -> Unit): ValueMatcher<T> =
    MatchBuilder(this, value).apply(init).match()

@JvmName("matchType")
fun <T : XdEntity> match(type: XdEntityType<T>, value: String, init: MatchBuilder<T>.() -> Unit) =
    type.match(value, init)

/** Matches when an entity has the value in [property]; the value matched is that property's. */
fun <T : XdEntity> XdEntityType<T>.match(value: String, property: KProperty1<T, String?>): ValueMatcher<String> {
    // The first entity holding the value wins; the value returned is read back from its property,
    // not taken from the argument.
    val found = query(property eq value).firstOrNull()
    return ValueMatcher(found != null, found?.let { property.get(it) })
}

fun <T : XdEntity> XdEntityType<T>.suggest(text: String, init: SuggestBuilder<T>.() -> Unit): Iterable<NameOption> =
    SuggestBuilder(this, text).apply(init).suggest()

@JvmName("suggestType")
fun <T : XdEntity> suggest(type: XdEntityType<T>, text: String, init: SuggestBuilder<T>.() -> Unit) =
    type.suggest(text, init)
