/*
 * Authenticates a user against an LDAP directory through JNDI and turns the matching directory
 * entry into an LdapUserDetailsImpl, while keeping the stored credentials and the user's ban state
 * in step with the directory. authenticate binds with the principal that a subclass supplies,
 * searches for the user, and hands the first result to processSearchResults. processSearchResults
 * checks the password through the subclass's authenticateUser, runs the account status checks, and
 * maps the attributes. A failed lookup or failed status check marks the stored credentials,
 * removes the user from mapped groups and may ban the user; a success clears the status and may
 * unban. Every directory call runs inside withNamingExceptionHandling, so NamingExceptions reach
 * callers as LdapAuthenticationException.
 */
package jetbrains.jetpass.auth.module.ldap.dnq.client.authenticators

import java.io.Closeable
import java.util.ArrayDeque
import java.util.Calendar
import java.util.Collections
import java.util.Hashtable
import java.util.TimeZone

import javax.naming.AuthenticationException
import javax.naming.Context
import javax.naming.NamingEnumeration
import javax.naming.NamingException
import javax.naming.PartialResultException
import javax.naming.directory.Attributes
import javax.naming.directory.DirContext
import javax.naming.directory.InitialDirContext
import javax.naming.directory.InvalidSearchFilterException
import javax.naming.directory.SearchControls
import javax.naming.directory.SearchResult

import jetbrains.jetpass.auth.module.ldap.api.user.details.LdapUserDetailsImpl
import jetbrains.jetpass.auth.module.ldap.dnq.client.AD_ACCOUNT_DISABLED
import jetbrains.jetpass.auth.module.ldap.dnq.client.AD_ACCOUNT_EXPIRED
import jetbrains.jetpass.auth.module.ldap.dnq.client.AD_ACCOUNT_LOCKED_OUT
import jetbrains.jetpass.auth.module.ldap.dnq.client.LDAPSSLContextFactoryHolder
import jetbrains.jetpass.auth.module.ldap.dnq.client.LDAP_NO_SUCH_OBJECT
import jetbrains.jetpass.auth.module.ldap.dnq.client.LdapAuthenticationException
import jetbrains.jetpass.auth.module.ldap.dnq.client.LdapClientImpl
import jetbrains.jetpass.auth.module.ldap.dnq.xd.XdLdapAuthModule
import jetbrains.jetpass.auth.module.ldap.dnq.xd.XdLdapUserDetails
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.pojo.api.authority.profile.EmailContactImpl
import jetbrains.jetpass.pojo.api.authority.profile.JabberContactImpl
import jetbrains.jetpass.userManagement.persistence.dnq.XdBaseUserDetails
import jetbrains.jetpass.userManagement.persistence.dnq.XdRoots
import jetbrains.jetpass.userManagement.persistence.dnq.XdUser
import jetbrains.jetpass.userManagement.persistence.dnq.event.XdEvent

import kotlinx.dnq.query.and
import kotlinx.dnq.query.asSequence
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.mapDistinct
import kotlinx.dnq.query.query
import kotlinx.dnq.query.removeAll
import kotlinx.dnq.query.toList

import mu.KotlinLogging

import org.joda.time.DateTime

/**
 * Subclasses supply the bind principal, the password check, the start-of-login log line and the
 * group listing. When useOldUserIdScheme is true, the user id is the typed username instead of the
 * value of the configured id attribute.
 */
abstract class LdapAuthenticator(val authSetting: XdLdapAuthModule, private val useOldUserIdScheme: Boolean) {
    companion object {
        /**
         * The logger is named after LdapClientImpl, so this class logs under that category.
         */
        val logger = KotlinLogging.logger(LdapClientImpl::class.java.name)
        /**
         * Every occurrence in the configured filter is replaced by the escaped username. For
         * example, "(sAMAccountName=%u)" with the username a*b becomes "(sAMAccountName=a\2ab)".
         */
        const val USERNAME_PLACEHOLDER = "%u"

        /**
         * Read in UTC, as local time in 1601 may be local mean time. Calendar.set(year, month, date)
         * leaves the time of day unchanged, so both readings share it and the difference is whole
         * days: 11644473600000 ms from 1601-01-01 to 1970-01-01.
         */
        private fun getEpochDiff(): Long {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))

            calendar[1601, Calendar.JANUARY] = 1

            val startDateNT = calendar.timeInMillis

            ///  1601 January 1 to 1970 January 1
            calendar[1970, Calendar.JANUARY] = 1

            // get the timeInMillis of January 1 1970,
            // which is also known as epoch time.
            val startDateUNIX = calendar.timeInMillis

            return startDateUNIX - startDateNT
        }

        /**
         * The offset is computed once, on first use, and logged at that point. Adding it to Unix
         * milliseconds gives milliseconds since 1601; multiplying by 10000 then gives the
         * 100-nanosecond ticks that the directory time attributes are compared against.
         */
        val epochDiffMillis: Long by lazy {
            val difference = getEpochDiff()
            logger.debug { "Difference between NT and UNIX epochs is $difference ms" }
            difference
        }

        /**
         * Joins all values of the attribute with ", ". For example, the values John and Smith give
         * "John, Smith". It returns null for a null or empty name, a missing attribute, or an
         * attribute with no readable values.
         */
        private fun Attributes.getConcatenatedValue(attributeName: String?): String? {
            if (attributeName.isNullOrEmpty()) {
                return null
            }

            val attr = this[attributeName] ?: return null
            val attributeValues = attr.all

            if (!attributeValues.hasMoreSafe()) {
                return null
            }

            return attributeValues.asSequence().joinToString(", ")
        }
        /**
         * Returns only the first value and logs a warning when there are more. The null cases are
         * the same as in getConcatenatedValue.
         */
        private fun Attributes.getSingleValue(attributeName: String?): String? {
            if (attributeName.isNullOrEmpty()) {
                return null
            }

            val attr = this[attributeName] ?: return null
            val attributeValues = attr.all

            if (!attributeValues.hasMoreSafe()) {
                return null
            }

            // A value that is not a String, such as a binary one, is read as null.
            val elementToAdd = attributeValues.next() as? String
            if (attributeValues.hasMoreSafe()) {
                logger.warn { "Attribute $attributeName has more than one value, only the first one is used" }
            }
            return elementToAdd
        }

        /**
         * Collects all values of the attribute. The cast does not check the elements, so a
         * non-String value only fails when a caller reads it as a String.
         */
        private fun Attributes.getListValue(attributeName: String?): List<String>? {
            if (attributeName.isNullOrEmpty()) {
                return null
            }

            val attr = this[attributeName] ?: return null
            val attributeValues = attr.all

            if (!attributeValues.hasMoreSafe()) {
                return null
            }

            @Suppress("UNCHECKED_CAST")
            return Collections.list(attributeValues) as List<String>
        }

        /**
         * Treats a failure while reading the next result as the end of the results, so callers
         * simply stop iterating. PartialResultException is caught first because it is a
         * NamingException too; it is logged without a stack trace, and every other NamingException
         * is logged with one.
         */
        private fun NamingEnumeration<*>.hasMoreSafe() : Boolean {
            return try {
                hasMore()
            } catch (ex: PartialResultException) {
                logger.warn("Error while fetching more results from LDAP: " + ex.message)
                false
            } catch (ex: NamingException) {
                logger.warn(ex) { "Error while fetching more results from LDAP: ${ex.message}" }
                false
            }
        }

        /**
         * Checks that the parentheses balance and wraps a bare filter in one pair. For example,
         * "uid=bob" becomes "(uid=bob)", while "(uid=bob" and "uid=bob)" throw. The exception is a
         * NamingException, so searchUserByUsername converts it like any other directory error.
         */
        internal fun fixLdapFilter(filter: String): String {
            val parenthesisStack = ArrayDeque<Char>()
            for (letter in filter) {
                if (letter == '(') {
                    parenthesisStack.push(letter)
                } else if (letter == ')') {
                    val last = parenthesisStack.peek()
                    if (last == null) {
                        // an unmatched closing parenthesis keeps the stack non-empty
                        parenthesisStack.push(letter)
                    } else if (last == '(') {
                        parenthesisStack.pop()
                    }
                }
            }

            if (parenthesisStack.isNotEmpty()) {
                throw InvalidSearchFilterException("parenthesis mismatch")
            }

            // Only the first character is checked, so "(a=1)(b=2)" is returned unchanged.
            if (!filter.startsWith('(')) {
                return "($filter)"
            }
            return filter
        }

        // Escapes characters with a special meaning in LDAP search filters
        private fun escapeLdapFilterValue(value: String): String {
            // Each special character becomes a backslash and two hex digits. For example, "a*b"
            // becomes "a\2ab", so a username cannot add wildcards or filter terms.
            val escaped = StringBuilder()
            for (char in value) {
                when (char) {
                    '\\' -> escaped.append("\\5c")
                    '*' -> escaped.append("\\2a")
                    '(' -> escaped.append("\\28")
                    ')' -> escaped.append("\\29")
                    '\u0000' -> escaped.append("\\00")
                    else -> escaped.append(char)
                }
            }
            return escaped.toString()
        }

        /**
         * These are the ban reasons this class sets itself. banUser only overwrites a ban that
         * carries one of them, and unBanUser only lifts such a ban.
         */
        private fun getBanReasons(): Set<String> {
            return setOf(
                LDAP_NO_SUCH_OBJECT.banReason,
                AD_ACCOUNT_DISABLED.banReason,
                AD_ACCOUNT_EXPIRED.banReason,
                AD_ACCOUNT_LOCKED_OUT.banReason,
            )
        }

        /**
         * These are the failure statuses this class writes on credentials. Credentials carrying
         * any of them do not count as active when deciding whether to ban or unban.
         */
        private fun getStatuses(): Set<String> {
            return setOf(
                LDAP_NO_SUCH_OBJECT.status,
                AD_ACCOUNT_DISABLED.status,
                AD_ACCOUNT_EXPIRED.status,
                AD_ACCOUNT_LOCKED_OUT.status,
            )
        }
    }

    fun authenticate(usernameWithDomain: String, password: String) : LdapUserDetailsImpl? {
        try {
            val username = usernameWithDomain.substringAfter("\\")
            logAuthenticationStart(username)

            val bindCredentials = getBindCredentials(username, password)
            // The base bindUser either returns a context or throws, so null can only come from an
            // overriding bindUser.
            val bindContext = bindUser(bindCredentials, username) ?: return null

            return bindContext.use {
                // isSynchronization is left false here, so domainObjAttr is null and
                // isAccountActive accepts the account without any status checks.
                val (domainObjAttr, searchResults) = searchForUserAndDomainAttributes(bindContext, username)
                val (userFilter, userSearchResult) = searchResults

                userSearchResult.use { processSearchResults(username, password, userFilter, it, domainObjAttr) }
            }
        } catch (ex: LdapAuthenticationException) {
            throw LdapAuthenticationException.convertExceptionCode(ex)
        }
    }

    /**
     * Records a directory failure against the stored credentials of this auth module. If the
     * module is set to ignore account status, or no credentials exist for the username, nothing
     * changes. Any exception is logged and swallowed, so the authentication result itself is
     * unaffected.
     */
    protected fun processInvalidCredentials(username: String, status: String, banReason: String) {
        if (legacyTransactional { authSetting.userStatusIgnored }) {
            logger.trace {
                "Auth module ${authSetting.name} (${authSetting.xdId}) was set to ignore LDAP account status, skipped processing"
            }
            return
        }

        try {
            logger.trace { "Processing invalid credentials of user $username, ban reason: $banReason" }
            findCredentials(username)?.let { credentials ->
                legacyTransactional(isNew = true) {
                    val user = credentials.user
                    // The status must be written before banUser runs: banUser counts credentials
                    // without a failure status, and this write removes these credentials from that
                    // count.
                    updateCredentials(credentials, status, user)
                    removeFromMappedGroups(user)
                    banUser(user, banReason)
                }
            }
        } catch (ex: Exception) {
            logger.warn(ex) { "Failed to process invalid credentials of user $username" }
        }
    }

    /**
     * Mirror of processInvalidCredentials for an account that passed all checks; it has the same
     * skip rule and the same exception handling.
     */
    private fun activateCredentials(username: String) {
        if (legacyTransactional { authSetting.userStatusIgnored }) {
            logger.trace {
                "Auth module ${authSetting.name} (${authSetting.xdId}) was set to ignore LDAP account status, skipped user activating"
            }
            return
        }

        try {
            logger.trace { "Activating credentials of user $username" }
            findCredentials(username)?.let { credentials ->
                legacyTransactional(isNew = true) {
                    // The directory accepts the account again, so its failure status is cleared
                    // before unBanUser counts active credentials.
                    credentials.userStatus = null
                    unBanUser(credentials.user)
                }
            }
        } catch (ex: Exception) {
            logger.warn(ex) { "Failed to activate credentials of user $username" }
        }
    }

    private fun findCredentials(username: String) : XdLdapUserDetails? {
        // Matches on both username and auth module. If several credentials match, only the first
        // is used.
        val credentials = XdLdapUserDetails.query((XdLdapUserDetails::username eq username) and (XdLdapUserDetails::authModule eq authSetting)).firstOrNull()
        if (credentials == null) {
            logger.trace { "No credentials of user $username found in auth module ${authSetting.name}" }
        }
        return credentials
    }

    private fun removeCredentials(credentials: XdLdapUserDetails, user: XdUser) {

        credentials.delete()
        logger.info { "Removed credentials ${credentials.username} of user ${user.login}" }
    }

    private fun updateCredentials(credentials: XdLdapUserDetails, status: String, user: XdUser) {
        credentials.userStatus = status
        logger.info { "Set status $status to credentials ${credentials.username} of user ${user.login}" }
    }

    /**
     * Removes the user from every group that this module's mappings point to, each group once.
     * Groups the user joined by other means remain.
     */
    private fun removeFromMappedGroups(user: XdUser) {
        val mappedGroups = authSetting.groupMappings.mapDistinct { it.group }.toList()
        user.groups.removeAll(mappedGroups)
        logger.trace { "Removed user ${user.login} from mapped groups $mappedGroups" }
    }

    /**
     * A user who is already banned keeps the ban; only a reason from getBanReasons is replaced, so
     * a ban with any other reason keeps its reason. Otherwise the user is banned only when no
     * credentials of this module remain without a failure status. For example, with two
     * credentials where one is now disabled and the other has a null status, the count is 1 and
     * there is no ban.
     */
    private fun banUser(user: XdUser, banReason: String) {
        if (user.banned) {
            if (user.banReason in getBanReasons()) {
                logger.trace { "Changing ban reason of user ${user.login} to $banReason" }
                user.banReason = banReason
            }
            logger.info { "User ${user.login} is already banned" }
            return
        }

        val credentialsFromSameModule = user.details
            .query(XdBaseUserDetails::authModule eq authSetting)
            .asSequence()
            .filterIsInstance<XdLdapUserDetails>()
            .filter { userDetails -> userDetails.userStatus !in getStatuses() }

        // The sequence is lazy, so each count() runs the query again, including the one inside the
        // log message when info logging is on.
        if (credentialsFromSameModule.count() > 0) {
            logger.info { "User ${user.login} is not banned: there are ${credentialsFromSameModule.count()} other active credentials" }
            return
        }

        user.banned = true
        user.banReason = banReason
        logger.info { "User ${user.login} was banned: $banReason" }
    }


    /**
     * Lifts only a ban whose reason comes from getBanReasons. The latest event with such a reason,
     * ordered by startedAt, must have the root service as its author; a missing event or another
     * author leaves the ban in place. At least one credential of this module must also be free of
     * a failure status. The ban reason is then reset to an empty string.
     */
    private fun unBanUser(user: XdUser) {
        if (!user.banned || user.banReason !in getBanReasons()) return

        val userEvents = XdEvent.query(XdEvent::user eq user.uuid).asSequence()
        val lastBannedEvent = userEvents
            .filter { event -> event.banReason in getBanReasons() }
            .sortedBy { it.startedAt }
            .lastOrNull() ?: return
        if (lastBannedEvent.authorUUID != XdRoots.rootService.uuid) {
            return
        }

        val credentialsFromSameModule = user.details
            .query(XdBaseUserDetails::authModule eq authSetting)
            .asSequence()
            .filterIsInstance<XdLdapUserDetails>()
            .filter { userDetails -> userDetails.userStatus !in getStatuses() }

        if (credentialsFromSameModule.count() == 0) {
            logger.info { "User ${user.login} is not unbanned: there are no active credentials" }
            return
        }

        user.banned = false
        user.banReason = ""
        logger.info { "User ${user.login} was unbanned" }
    }

    /**
     * Only the first search result is used. No result at all is recorded as LDAP_NO_SUCH_OBJECT.
     * When isSynchronization is true the password is not checked, but the status checks and
     * attribute mapping still run.
     */
    protected fun processSearchResults(username: String, password: String, filter: String, userSearchResults: NamingEnumerationCloseable<SearchResult>,
                                       domainObjAttributes: Attributes?, isSynchronization: Boolean = false) : LdapUserDetailsImpl? {
        return withNamingExceptionHandling("Read search results") {
            if (!userSearchResults.hasMoreSafe()) {
                logger.warn { "User $username was not found in the directory using filter $filter" }
                processInvalidCredentials(username, LDAP_NO_SUCH_OBJECT.status, LDAP_NO_SUCH_OBJECT.banReason)
                return@withNamingExceptionHandling null
            }
            val userSearchResult = userSearchResults.next()

            // The full DN of the entry, not the typed username, is what the subclass checks the
            // password against.
            if (!isSynchronization && !authenticateUser(userSearchResult.nameInNamespace, password, username)) {
                return@withNamingExceptionHandling null
            }

            if (!isAccountActive(userSearchResult.attributes, domainObjAttributes, username)) {
                return@withNamingExceptionHandling null
            }

            activateCredentials(username)
            retrieveAttributes(userSearchResult, username)
        }
    }

    /**
     * Declared for subclasses; this class does not call it.
     */
    abstract fun getExternalUserDetails(usernameWithDomain: String, password: String) : LdapUserDetailsImpl?

    abstract fun getGroups() : List<String>

    /**
     * The principal returned here is the one bindUser uses for the first bind, before the user's
     * own password is checked.
     */
    abstract fun getBindCredentials(username: String, password: String) : BindCredentials
    /**
     * Returning false makes processSearchResults return null without touching stored credentials
     * or bans.
     */
    abstract fun authenticateUser(userCn: String, password: String, username: String = "") : Boolean
    abstract fun logAuthenticationStart(username: String)

    /**
     * The user id comes from the configured id attribute and falls back to the typed username when
     * that attribute is missing. email and jabber take only the first value, while ldapEmails
     * keeps every value of the email attribute. rawAttributes maps each attribute id to its first
     * value, or to null when that value is not a String.
     */
    private fun retrieveAttributes(searchResult: SearchResult, username: String) : LdapUserDetailsImpl? {
        logger.info { "Retrieving attributes of user $username" }
        val userAttributes = searchResult.attributes
        logger.trace { "User attributes: $userAttributes" }
        return LdapUserDetailsImpl().let {
            it.userid = if (useOldUserIdScheme) {
                username
            } else {
                userAttributes.getSingleValue(authSetting.userIdAttributeName) ?: username
            }
            it.fullName = userAttributes.getConcatenatedValue(authSetting.fullNameAttributeName)
            it.email = userAttributes.getSingleValue(authSetting.emailAttributeName)?.let{emailStr ->
                EmailContactImpl(emailStr, true)
            }
            it.jabber = userAttributes.getSingleValue(authSetting.jabberAttributeName)?.let{jabberStr ->
                JabberContactImpl(jabberStr, true)
            }
            it.vcsName = userAttributes.getSingleValue(authSetting.vcsNameAttributeName)
            it.ldapGroupNames = userAttributes.getListValue(authSetting.groupsAttributeName)
            it.rawAttributes = Collections.list(userAttributes.all).associate { attribute ->
                attribute.id to userAttributes.getSingleValue(attribute.id)
            }
            it.ldapEmails = userAttributes.getListValue(authSetting.emailAttributeName)

            it
        }
    }

    /**
     * When domainObjAttributes is null, the account is accepted with no checks. The checks run in
     * a fixed order, first expiry, then disabled, then lockout, and the && stops at the first
     * failure. As a result, at most one status is recorded, with expiry taking priority.
     */
    private fun isAccountActive(userAttributes: Attributes, domainObjAttributes: Attributes?, username: String) : Boolean {
        if (domainObjAttributes == null) return true

        //Check that account is not expired
        val accountExpiresAttr = userAttributes.getSingleValue(authSetting.accountExpiresAttributeName)
        var isActive = !isAccountExpired(username, accountExpiresAttr)

        //Check that account is not disabled
        val accountControlAttr = userAttributes.getSingleValue(authSetting.userAccountControlAttributeName)
        isActive = isActive && !isAccountDisabled(username, accountControlAttr)

        //check that account is not locked
        val lockoutTimeAttr = userAttributes.getSingleValue(authSetting.lockoutTimeAttributeName)
        val lockoutThresholdAttr = domainObjAttributes.getSingleValue(authSetting.lockoutThresholdAttributeName)
        val lockoutDurationAttr = domainObjAttributes.getSingleValue(authSetting.lockoutDurationAttributeName)
        isActive = isActive && !isAccountLockedOut(username, lockoutTimeAttr, lockoutDurationAttr, lockoutThresholdAttr)

        return isActive
    }

    /**
     * The value is read as 100-nanosecond ticks since 1601; 0 and Long.MAX_VALUE are both treated
     * as no expiry. An expiry equal to the current tick counts as expired.
     */
    private fun isAccountExpired(username: String, accountExpiresAttr: String?) : Boolean {
        if (accountExpiresAttr != null) {
            val accountExpires = accountExpiresAttr.toLong()
            if (accountExpires != 0L && accountExpires != Long.MAX_VALUE) {
                //NTTime in 100 nanoseconds
                val now = (DateTime.now().millis + epochDiffMillis) * 10000
                if (accountExpires <= now) {
                    logger.warn { "Account of user $username has expired" }
                    processInvalidCredentials(username, AD_ACCOUNT_EXPIRED.status, AD_ACCOUNT_EXPIRED.banReason)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Only bit value 2 is tested. For example, 514 and 2 is 2, so the account is disabled, while
     * 512 and 2 is 0, so it is active.
     */
    private fun isAccountDisabled(username: String, accountControlAttr: String?) : Boolean {
        if (accountControlAttr != null) {
            val accountControl = accountControlAttr.toInt()
            // "2" is ACCOUNTDISABLE value
            if ((accountControl and 2) == 2) {
                logger.warn { "Account of user $username is disabled" }
                processInvalidCredentials(username, AD_ACCOUNT_DISABLED.status, AD_ACCOUNT_DISABLED.banReason)
                return true
            }
        }
        return false
    }

    /**
     * A lockout is considered only when the threshold is set and nonzero, the lockout time is set
     * and nonzero, and a duration is present. Long.MIN_VALUE as the duration means the account
     * stays locked until it is reset.
     */
    private fun isAccountLockedOut(username: String, lockoutTimeAttr: String?, lockoutDurationAttr: String?, lockoutThresholdAttr: String?) : Boolean {
        val lockoutThreshold = lockoutThresholdAttr?.toLong()
        val lockoutTime = lockoutTimeAttr?.toLong()
        val lockoutDuration = lockoutDurationAttr?.toLong()
        //lockout disabled
        if (lockoutThreshold != null && lockoutThreshold != 0L &&
                //account not locked
                lockoutTime != null && lockoutTime != 0L && lockoutDuration != null) {
            //account locked until reset
            if (lockoutDuration == Long.MIN_VALUE) {
                logger.warn { "Account of user $username is locked out until reset" }
                processInvalidCredentials(username, AD_ACCOUNT_LOCKED_OUT.status, AD_ACCOUNT_LOCKED_OUT.banReason)
                return true
            }

            //NTTime in 100 nanoseconds
            val now = (DateTime.now().millis + epochDiffMillis) * 10000
            // Subtracting a negative duration adds its length. For example, a lockout time T with
            // a duration of -18_000_000_000, which is 30 minutes in ticks, keeps the account
            // locked until T + 18_000_000_000.
            if (lockoutTime - lockoutDuration > now) {
                logger.warn { "Account of user $username is locked out" }
                processInvalidCredentials(username, AD_ACCOUNT_LOCKED_OUT.status, AD_ACCOUNT_LOCKED_OUT.banReason)
                return true
            }
        }
        return false
    }

    /**
     * The user is searched first, then the domain object is read. Domain attributes are returned
     * only when isSynchronization is true and the module does not ignore account status. The
     * caller owns the returned enumeration and must close it.
     */
    protected fun searchForUserAndDomainAttributes(context: DirContext, username: String,
                                                   isSynchronization: Boolean = false)
            : Pair<Attributes?, Pair<String, NamingEnumerationCloseable<SearchResult>>> {
        val rawFilter = constructUserSearchFilter(username)
        val (filter, userSearchResult) = searchUserByUsername(context, rawFilter)

        val domainObjectAttr = getDomainObjectAttributes(context, isSynchronization)

        return domainObjectAttr to (filter to userSearchResult)
    }

    /**
     * The search covers the whole subtree under searchBase. The corrected filter is returned with
     * the results so that the not-found warning shows exactly what was sent.
     */
    private fun searchUserByUsername(context: DirContext, rawFilter: String)
            : Pair<String, NamingEnumerationCloseable<SearchResult>> {
        return withNamingExceptionHandling("Search user in the Directory Tree") {
            logger.trace { "Searching user with filter $rawFilter" }
            val filter = fixLdapFilter(rawFilter)
            val cons = SearchControls().apply {
                searchScope = SearchControls.SUBTREE_SCOPE
            }
            filter to context.search(authSetting.searchBase, filter, cons).asCloseable()
        }
    }

    /**
     * The empty name reads the entry that the context itself points to. Its lockout threshold and
     * duration are used by isAccountLockedOut.
     */
    private fun getDomainObjectAttributes(context: DirContext, isSynchronization: Boolean): Attributes? {
        if (authSetting.userStatusIgnored) return null
        if (!isSynchronization) return null

        return withNamingExceptionHandling("Getting attributes stored on domain object") {
            context.getAttributes("").also { attributes ->
                logger.trace { "Domain object attributes: $attributes" }
            }
        }
    }

    /**
     * Searches one level below the context's entry for any entry that has a cn, and returns only
     * the cn attribute. The first cn value of each entry is collected; entries whose cn is missing
     * or not a String are skipped.
     */
    protected fun getGroups(context: DirContext) : List<String> {
        return withNamingExceptionHandling("Get all groups") {
            val cons = SearchControls().apply {
                searchScope = SearchControls.ONELEVEL_SCOPE
                returningAttributes = arrayOf("cn")
            }
            val groupsResults = context.search("", "(cn=*)", cons)
            val groups = mutableListOf<String>()
            while (groupsResults.hasMoreSafe()) {
                val groupName = groupsResults.next().attributes.get("cn")?.get() as? String ?: continue
                logger.trace { "Found group $groupName" }
                groups.add(groupName)
            }
            groups
        }
    }

    /**
     * Without a configured filter, the user id attribute "uid" and the username bob give
     * "uid=bob", which fixLdapFilter later wraps as "(uid=bob)". The username is escaped before
     * substitution in both branches.
     */
    private fun constructUserSearchFilter(username: String) : String {
        val filter = authSetting.filter
        val escapedUsername = escapeLdapFilterValue(username)
        return if (filter.isNullOrEmpty()) {
            authSetting.userIdAttributeName + "=" + escapedUsername
        } else {
            filter.replace(USERNAME_PLACEHOLDER, escapedUsername)
        }
    }

    /**
     * Opens a simple-bind connection to the configured URL. Referrals are followed unless the
     * module ignores them, and the connect and read timeouts are passed as strings.
     */
    protected open fun bindUser(credentials: BindCredentials, username: String = ""): CloseableDirContext? {
        return withNamingExceptionHandling("Bind user") {
            val env = Hashtable<String, Any>().apply {
                this[Context.INITIAL_CONTEXT_FACTORY] = "com.sun.jndi.ldap.LdapCtxFactory"
                this[Context.SECURITY_AUTHENTICATION] = "simple"
                this[Context.PROVIDER_URL] = authSetting.url
                this[Context.SECURITY_PRINCIPAL] = credentials.username
                this[Context.SECURITY_CREDENTIALS] = credentials.password
                this[Context.REFERRAL] = if (authSetting.referralIgnored) "ignore" else "follow"
                this["com.sun.jndi.ldap.connect.timeout"] = "${authSetting.connectionTimeout}"
                this["com.sun.jndi.ldap.read.timeout"] = "${authSetting.readTimeout}"
            }

            // The JNDI socket factory property names the holder class, and the holder is loaded
            // with this SSL context's factory before InitialDirContext connects. The close action
            // then clears the holder again.
            val sslContext = authSetting.getSSLContext()
            if (sslContext != null) {
                env["java.naming.ldap.factory.socket"] = LDAPSSLContextFactoryHolder::class.java.name
                LDAPSSLContextFactoryHolder.set(sslContext.socketFactory)
            }

            logEnvironment(env)

            InitialDirContext(env).asCloseable({
                // the socket factory is only needed while the context is open
                if (sslContext != null) {
                    LDAPSSLContextFactoryHolder.set(null)
                }
            }).also {
                logger.info { "Bound to LDAP as ${credentials.username}" }
            }
        }
    }

    /**
     * Copies the environment and masks the password, so the real credential never reaches the
     * debug log.
     */
    private fun logEnvironment(env: Hashtable<String, Any>) {
        val safeEnv = env.toMutableMap()
        if (safeEnv[Context.SECURITY_CREDENTIALS] != null) {
            safeEnv[Context.SECURITY_CREDENTIALS] = "***"
        }
        logger.debug { "LDAP environment: $safeEnv" }
    }

    /**
     * AuthenticationException is caught before NamingException, which it extends, so that a
     * rejected bind becomes bindUserInvalid. Other naming errors become the parsed exception if
     * tryParse finds one, or cantGetUser otherwise. Non-naming exceptions pass through unchanged.
     */
    private fun <T> withNamingExceptionHandling(message: String, action: () -> T): T {
        return try {
            action()
        } catch (ex: AuthenticationException) {
            logger.warn(ex) { "LDAP authentication failed" }
            throw LdapAuthenticationException.bindUserInvalid(ex)
        } catch (ex: NamingException) {
            logger.warn(ex) { "$message failed" }
            throw LdapAuthenticationException.tryParse(ex) ?: LdapAuthenticationException.cantGetUser(ex)
        }
    }


    /**
     * Delegates every DirContext call to the wrapped context. close runs the before-close actions
     * in order, then closes the context. A NamingException thrown during close is logged and not
     * rethrown.
     */
    protected class CloseableDirContext(
        private val context: DirContext,
        private vararg val beforeCloseActions: () -> Unit
    ) : DirContext by context, Closeable {
        override fun close() {
            try {
                beforeCloseActions.forEach {
                    it.invoke()
                }
                context.close()
            } catch (ex: NamingException) {
                logger.error(ex) { "Failed to close LDAP context" }
            }
        }
    }

    private fun DirContext.asCloseable(vararg beforeCloseActions: () -> Unit) = CloseableDirContext(this, *beforeCloseActions)
    /**
     * Wraps a search enumeration so that callers can release it with use, as authenticate does.
     */
    private fun <T> NamingEnumeration<T>.asCloseable() = NamingEnumerationCloseable(this)
}
