/*
 * Creates two service providers and checks that each pattern works only on its own property. The
 * exact value matches and is returned, the value of another property of the same entity does not
 * match, and a prefix suggests just that value under the Service Providers group with no icon.
 */
package jetbrains.jetpass.saml.impl.query

import java.io.File
import jetbrains.gap.filter.query.context.NameOption
import jetbrains.jetpass.dnq.legacyTransactional
import jetbrains.jetpass.saml.impl.xd.XdServiceProviderMetadata
import jetbrains.jetpass.userManagement.UserManagementApp
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ServiceProviderPatternsTest {
    @TempDir
    lateinit var dir: File

    @Test
    fun `service provider patterns match and suggest their own property`() = UserManagementApp.start("--data=$dir").use {
        legacyTransactional {
            listOf("Alpha", "Beta").forEach { n ->
                XdServiceProviderMetadata.new { name = n; samlEntityID = "urn:$n"; assertionConsumerUrl = "http://$n/acs" }
            }
            mapOf(
                serviceProviderNameQueryFieldValuePattern to listOf("Alpha", "urn:Alpha", "al"),
                serviceProviderEntityIdQueryFieldValuePattern to listOf("urn:Alpha", "Alpha", "urn:a"),
                assertionConsumerUrlQueryFieldValuePattern to listOf("http://Alpha/acs", "Alpha", "http://a"),
            ).forEach { (pattern, values) ->
                val (value, other, prefix) = values
                pattern.matcher(value).let { assertTrue(it.matched); assertEquals(value, it.value) }
                assertFalse(pattern.matcher(other).matched)
                // Each prefix starts only Alpha's value, so exactly one option is expected.
                assertEquals(listOf(NameOption(value, "Service Providers")), pattern.suggest(prefix).toList())
            }
        }
    }
}
