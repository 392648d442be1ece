/*
 * Stores signing key pairs as persisted enum entries, one for DSA and one for RSA, each holding
 * Base64 X.509 public and PKCS#8 private key strings plus a version counter. Each enum field's
 * initializer records the algorithm names and generates a key pair only when neither key string is
 * stored yet. Signing and verification rebuild the key objects from the stored strings on every
 * call, and signing uses the shared secure random source.
 */
@file:JvmName("XdKeyKt")

package jetbrains.jetpass.userManagement.persistence.dnq.oauth

import java.security.KeyFactory
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec

import jetbrains.exodus.entitystore.Entity
import jetbrains.jetpass.core.security.SecureRandomSingleton
import jetbrains.jetpass.dnq.SpringStoreContainer

import kotlinx.dnq.XdEnumEntity
import kotlinx.dnq.XdEnumEntityType
import kotlinx.dnq.util.isDefined
import kotlinx.dnq.xdRequiredIntProp
import kotlinx.dnq.xdRequiredStringProp

import mu.KotlinLogging

import org.apache.commons.codec.binary.Base64
import org.apache.commons.codec.binary.StringUtils

internal val logger = KotlinLogging.logger { }

class XdKey(entity: Entity) : XdEnumEntity(entity) {
    var publicKeyB64String by xdRequiredStringProp()
        private set
    var privateKeyB64String by xdRequiredStringProp()
        private set

    var version by xdRequiredIntProp()
        private set
    var keyAlgorithm by xdRequiredStringProp()
        private set
    var signatureAlgorithm by xdRequiredStringProp()
        private set

    companion object : XdEnumEntityType<XdKey>("Key", SpringStoreContainer) {
        private val RANDOM = SecureRandomSingleton.get()

        /**
         * Applies to every algorithm other than RSA, which here means the DSA entry.
         */
        const val DEFAULT_KEY_SIZE = 1024

        private const val RSA_KEY_SIZE = 2048

        val dsaKey by enumField {
            updateConstructor("DSA", "SHA1withDSA")
        }

        val rsaKey by enumField {
            updateConstructor("RSA", "SHA256withRSA")
        }
    }

    /**
     * Decodes the stored Base64 text into an X.509 spec each time, with no caching, so every
     * verify call repeats this step.
     */
    fun getPublicKey(): PublicKey {
        val kf = KeyFactory.getInstance(keyAlgorithm)
        val keySpec = X509EncodedKeySpec(Base64.decodeBase64(publicKeyB64String))
        return kf.generatePublic(keySpec)
    }

    fun getPrivateKey(): PrivateKey {
        val kf = KeyFactory.getInstance(keyAlgorithm)
        val keySpec = PKCS8EncodedKeySpec(Base64.decodeBase64(privateKeyB64String))
        return kf.generatePrivate(keySpec)
    }

    /**
     * The finally block logs elapsed time whether or not signing throws; integer division reports
     * whole seconds, so a 400 ms sign logs as 0s.
     */
    fun sign(data: ByteArray): ByteArray {
        val start = System.nanoTime()
        return try {
            val signature = Signature.getInstance(signatureAlgorithm).apply {
                initSign(getPrivateKey(), RANDOM)
                update(data)
            }
            signature.sign()
        } finally {
            logger.trace { "Token sign took: ${(System.nanoTime() - start) / 1000000000}s" }
        }
    }

    /**
     * The message is encoded as UTF-8, and verify expects the same message together with this
     * Base64 output.
     */
    fun sign(message: String): String {
        val signature = Signature.getInstance(signatureAlgorithm).apply {
            initSign(getPrivateKey(), RANDOM)
            update(message.toByteArray())
        }
        return Base64.encodeBase64String(signature.sign())
    }

    /**
     * Pairs with the string sign overload: it decodes the Base64 signature and checks it with the
     * public key.
     */
    fun verify(message: String, sign: String): Boolean {
        val signature = Signature.getInstance(signatureAlgorithm).apply {
            initVerify(getPublicKey())
            update(message.toByteArray())
        }
        return signature.verify(Base64.decodeBase64(sign))
    }

    private fun generateKeyPair(keyAlgorithm: String): KeyPair {
        val gen = KeyPairGenerator.getInstance(keyAlgorithm)
        // The case-insensitive match gives "rsa" or "RSA" 2048 bits and anything else 1024.
        val keySize = if (keyAlgorithm.equals("RSA", ignoreCase = true)) RSA_KEY_SIZE else DEFAULT_KEY_SIZE
        gen.initialize(keySize, RANDOM)
        return gen.genKeyPair()
    }

    // Keys are generated only if none have been stored yet
    internal fun updateConstructor(keyAlgorithm: String, signatureAlgorithm: String) {
        this.keyAlgorithm = keyAlgorithm
        this.signatureAlgorithm = signatureAlgorithm
        // Both strings must be undefined, so an entry that stores only one of them is left
        // unchanged.
        if (!isDefined(XdKey::privateKeyB64String) && !isDefined(XdKey::publicKeyB64String)) {
            updateKeys()
        }
    }

    fun updateKeys() {
        val pair = generateKeyPair(keyAlgorithm)
        privateKeyB64String = StringUtils.newStringUtf8(Base64.encodeBase64(pair.private.encoded))
        publicKeyB64String = StringUtils.newStringUtf8(Base64.encodeBase64(pair.public.encoded))
        // Each regeneration raises the version, so successive key pairs for the same entry get
        // distinct numbers.
        this.version++
    }
}
