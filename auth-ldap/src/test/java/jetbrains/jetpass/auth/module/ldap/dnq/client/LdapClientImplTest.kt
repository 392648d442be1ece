/*
 * Runs the LDAP client against an in-memory UnboundID directory on loopback, with a fresh
 * user-management app in a temporary folder. Each test builds an auth module in a transaction,
 * then signs in or looks up users. It checks the returned details, the stored statuses and bans,
 * and the group list. The server's sockets are counted, so a test can prove that every connection
 * it opened was closed.
 */
package jetbrains.jetpass.auth.module.ldap.dnq.client

import com.unboundid.ldap.listener.InMemoryDirectoryServer
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig
import com.unboundid.ldap.listener.InMemoryListenerConfig
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor
import com.unboundid.ldap.sdk.LDAPException
import com.unboundid.ldap.sdk.ResultCode
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Path
import java.util.concurrent.atomic.AtomicInteger
import javax.net.ServerSocketFactory
import jetbrains.jetpass.auth.module.ldap.dnq.xd.XdLdapAuthModule
import jetbrains.jetpass.auth.module.ldap.dnq.xd.XdLdapUserDetails
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.userManagement.UserManagementApp
import jetbrains.jetpass.userManagement.persistence.dnq.XdUser
import jetbrains.jetpass.userManagement.persistence.dnq.event.XdEvent
import kotlinx.dnq.query.eq
import kotlinx.dnq.query.firstOrNull
import kotlinx.dnq.query.query
import kotlinx.dnq.query.toList
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class LdapClientImplTest {
    @TempDir
    lateinit var dir: Path
    /**
     * Started on the temporary folder in each test, so no test sees another's stored users or
     * modules.
     */
    private lateinit var app: UserManagementApp
    private val loopback = InetAddress.getLoopbackAddress()
    /** Counts the connections the server has accepted and not yet closed. */
    private val openConnections = AtomicInteger()
    /**
     * Every overload binds to loopback, and the sockets it accepts keep the open-connection
     * counter up to date.
     */
    private val countingSockets = object : ServerSocketFactory() {
        // 50 is the same backlog a ServerSocket uses by default.
        override fun createServerSocket(port: Int) = createServerSocket(port, 50, loopback)
        override fun createServerSocket(port: Int, backlog: Int) = createServerSocket(port, backlog, loopback)
        override fun createServerSocket(port: Int, backlog: Int, address: InetAddress?): ServerSocket =
            object : ServerSocket(port, backlog, address) {
                // implAccept fills in this subclass socket, so its close hook runs; the counter
                // rises only after the accept succeeds.
                override fun accept(): Socket = object : Socket() {
                    // Synchronized together with the isClosed check, so a socket closed twice is
                    // counted down only once.
                    @Synchronized override fun close() {
                        if (!isClosed) openConnections.decrementAndGet()
                        super.close()
                    }
                }.also { implAccept(it); openConnections.incrementAndGet() }
            }
    }
    /**
     * The base DN; every entry added below has to fall under it.
     */
    private val ldap = InMemoryDirectoryServer(InMemoryDirectoryServerConfig("dc=example,dc=com").apply {
        // With no schema, entries can carry any attribute, such as lockout values on the domain or
        // memberOf on a person.
        schema = null
        // Port 0 lets the system pick a free port, read back later as listenPort; no SSL factories
        // are given.
        setListenerConfigs(InMemoryListenerConfig("ldap", loopback, 0, countingSockets, null, null))
        // pw is the attribute checked on binds, so each person binds with "pw-" followed by its
        // uid.
        setPasswordAttributes("pw")
        // The bind account the signIn module uses.
        addAdditionalBindCredentials("cn=admin", "secret")
        addInMemoryOperationInterceptor(object : InMemoryOperationInterceptor() {
            // Active Directory's answer for a disabled account
            override fun processSimpleBindRequest(request: InMemoryInterceptedSimpleBindRequest) {
                // Only DNs starting with uid=refused fail. The message's data code 533 maps to a
                // disabled account.
                if (request.request.bindDN.startsWith("uid=refused"))
                    throw LDAPException(ResultCode.INVALID_CREDENTIALS, "AcceptSecurityContext error, data 533, v3839")
            }
        })
    })

    /**
     * Adds a person under ou=people with its uid and password set; extra attribute lines are
     * appended as given.
     */
    private fun person(uid: String, vararg attributes: String) =
        ldap.add("dn: uid=$uid,ou=people,dc=example,dc=com", "objectClass: person", "uid: $uid", "pw: pw-$uid", *attributes)

    /**
     * JUnit builds a new test instance for each test, so each test has its own server and fills an
     * empty directory.
     */
    @BeforeEach
    fun start() {
        // The entry the module URL points at, holding the lockout attributes that the
        // accountStatus module names.
        ldap.add("dn: dc=example,dc=com", "objectClass: domain", "lockoutThreshold: 5",
            "lockoutDuration: ${Long.MIN_VALUE}")
        ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit")
        ldap.add("dn: cn=devs,dc=example,dc=com", "objectClass: groupOfNames", "cn: devs")
        ldap.add("dn: cn=ops,dc=example,dc=com", "objectClass: groupOfNames", "cn: ops")
        // Two cn values, two groups, an employee number and a binary photo, covering joined names,
        // group lists and unreadable raw values.
        person("jdoe", "cn: John Doe", "cn: Johnny", "mail: jdoe@example.com", "memberOf: devs",
            "memberOf: ops", "employeeNumber: 42", "jpegPhoto:: /9j/4AA=")
        // Each of the next three people carries one status attribute that the accountStatus test
        // expects to be refused.
        person("disabled", "userAccountControl: 514")
        person("expired", "accountExpires: 1")
        person("locked", "lockoutTime: 1")
        person("refused")
        // Same status attribute as disabled, but its user is already banned for its own reason.
        person("other", "userAccountControl: 514")
        ldap.startListening()
        // The listen port is known only once listening has started, so modules are built after
        // this point.
        app = UserManagementApp.start("--data=$dir")
    }

    @AfterEach
    fun stop() {
        app.close()
        // true also closes connections that are still open.
        ldap.shutDown(true)
    }

    /**
     * Builds a module in its own transaction, with the shared URL, the search base and uid as the
     * id attribute. init runs last, so a test can override any of them.
     */
    private fun module(init: XdLdapAuthModule.() -> Unit = {}) = legacyTransactional {
        XdLdapAuthModule.new {
            initUUID()
            name = "LDAP"
            // The part after the port is the base DN, which the search base is relative to.
            url = "ldap://${loopback.hostAddress}:${ldap.listenPort}/dc=example,dc=com"
            searchBase = "ou=people"
            userIdAttributeName = "uid"
            init()
        }
    }

    @Test
    fun signIn() {
        // Searches run as cn=admin, and the filter's %u takes the login.
        val module = module {
            bindUserName = "cn=admin"
            bindPassword = "secret"
            filter = "(&(objectClass=person)(uid=%u))"
            userIdAttributeName = "employeeNumber"
            fullNameAttributeName = "cn"
            emailAttributeName = "mail"
            groupsAttributeName = "memberOf"
        }
        val client = LdapClientImpl(module)
        // The test expects the domain prefix to be ignored, so CORP\jdoe finds jdoe.
        val details = client.authenticate("CORP\\jdoe", "pw-jdoe")!!
        assertEquals("42", details.userid)
        // Both cn values, joined with a comma and a space.
        assertEquals("John Doe, Johnny", details.fullName)
        assertEquals("jdoe@example.com", details.email!!.email)
        assertEquals(listOf("devs", "ops"), details.ldapGroupNames)
        // Raw attributes also keep values beyond the mapped ones, keyed by attribute name.
        assertEquals("42", details.rawAttributes!!["employeeNumber"])
        // getValue throws on a missing key, so this proves the photo key is present with a null
        // value.
        assertNull(details.rawAttributes!!.getValue("jpegPhoto"))
        // The older id scheme returns the login, not the employee number.
        assertEquals("jdoe", LdapClientImpl(module, true).authenticate("jdoe", "pw-jdoe")!!.userid)
        // A wrong password throws rather than returning null.
        assertThrows<LdapAuthenticationException> { client.authenticate("jdoe", "wrong") }
        // unescaped, "j*" would find jdoe
        assertNull(client.authenticate("j*", "pw-jdoe"))
        // every sign-in, failed or not, closes the connections it opened
        repeat(50) { if (openConnections.get() > 0) Thread.sleep(100) }
        // Checked only after the wait above, which polls up to 50 times at 100 ms, about five
        // seconds, for closes to reach the server.
        assertEquals(0, openConnections.get())
    }

    @Test
    fun accountStatus() {
        // No filter and no bind account, so searches run anonymously by uid, with all five status
        // attributes set.
        val module = module {
            accountExpiresAttributeName = "accountExpires"
            userAccountControlAttributeName = "userAccountControl"
            lockoutTimeAttributeName = "lockoutTime"
            lockoutThresholdAttributeName = "lockoutThreshold"
            lockoutDurationAttributeName = "lockoutDuration"
        }
        // gone has no directory entry at all; refused exists but fails its own bind.
        val logins = listOf("disabled", "expired", "locked", "gone", "refused", "other")
        legacyTransactional {
            // Each login gets a stored LDAP login, linked to a new user with the same login.
            for (uid in logins) XdLdapUserDetails.new {
                initUUID()
                username = uid
                authModule = module
                // other starts out banned for spam, to show that an existing reason is kept.
                user = XdUser.new { initUUID(); login = uid; if (uid == "other") { banned = true; banReason = "spam" } }
            }
        }
        val client = LdapClientImpl(module)
        // A lookup binds only as the module's account, never as the user, so refused is left out:
        // its interceptor would not fire here.
        for (login in logins - "refused") assertNull(client.getExternalUserDetails(login))
        // Only a real bind as refused reaches the interceptor, and code 533 turns the message into
        // the disabled reason.
        val refused = assertThrows<LdapAuthenticationException> { client.authenticate("refused", "pw-refused") }
        assertEquals(AD_ACCOUNT_DISABLED.banReason, refused.message)

        // A null expected status means the account is accepted. The reason defaults to the
        // expected status's reason.
        fun assertStatus(login: String, expected: LdapBanReason?, banReason: String? = expected?.banReason) =
            legacyTransactional {
                // firstOrNull followed by !! fails the test if the login was never stored.
                val details = XdLdapUserDetails.query(XdLdapUserDetails::username eq login).firstOrNull()!!
                assertEquals(expected?.status, details.userStatus, login)
                assertEquals(banReason, details.user.banReason, login)
                // The empty string stands for an unbanned user, so banned must be false exactly
                // when the expected reason is empty.
                assertEquals(banReason != "", details.user.banned, login)
                // A banned user's latest event must carry the same reason.
                if (expected != null) assertEquals(banReason,
                    XdEvent.query(XdEvent::user eq details.user.uuid).toList().last().banReason, login)
            }
        assertStatus("disabled", AD_ACCOUNT_DISABLED)
        assertStatus("expired", AD_ACCOUNT_EXPIRED)
        assertStatus("locked", AD_ACCOUNT_LOCKED_OUT)
        assertStatus("gone", LDAP_NO_SUCH_OBJECT)
        // refused gets the same status as disabled, here through its bind's data code.
        assertStatus("refused", AD_ACCOUNT_DISABLED)
        // other gets the status, but keeps the reason it was first banned for.
        assertStatus("other", AD_ACCOUNT_DISABLED, "spam")

        // an active login linked after the ban does not keep it
        legacyTransactional {
            // The second login has no entry in the directory.
            XdLdapUserDetails.new { initUUID(); username = "second"; authModule = module; user = XdUser.query(XdUser::login eq "disabled").firstOrNull()!! }
        }
        // Sign-in succeeds for disabled even though its lookup was refused. The asserts below show
        // it clears both the stored status and the ban.
        client.authenticate("disabled", "pw-disabled")!!
        // other signs in too; its status clears, but its spam ban stays.
        client.authenticate("other", "pw-other")!!
        assertStatus("disabled", null, "")
        assertStatus("other", null, "spam")
    }

    @Test
    fun groups() {
        // Anonymous bind; the two groupOfNames entries come back, compared as a set so their order
        // does not matter.
        assertEquals(setOf("devs", "ops"), LdapClientImpl(module()).getGroups().toSet())
    }
}
