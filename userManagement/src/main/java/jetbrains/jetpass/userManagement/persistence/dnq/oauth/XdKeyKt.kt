@file:JvmName("XdKeyKt")

package jetbrains.jetpass.userManagement.persistence.dnq.oauth

import mu.KotlinLogging

internal val logger = KotlinLogging.logger { }
