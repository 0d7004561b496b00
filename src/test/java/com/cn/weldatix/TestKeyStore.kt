/*
 * Lets code that asks for the Android Keystore run under Robolectric. TestApplication.onCreate
 * registers a JCA provider named AndroidKeyStore. Its Generator serves KeyGenerator AES: init with
 * a KeyGenParameterSpec supplies the alias, and engineGenerateKey makes an ordinary 256-bit AES
 * key and files it under that alias in the shared keys map. Store returns keys by alias from the
 * same map. Its load does nothing, and every other keystore operation throws
 * UnsupportedOperationException.
 */
package com.cn.weldatix

import android.app.Application
import android.security.keystore.KeyGenParameterSpec
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/** The tests' app (robolectric.properties): Robolectric has no Android Keystore, so it adds TestKeyStore. */
class TestApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        // addProvider appends this provider at the lowest priority, so it is chosen by its name,
        // AndroidKeyStore, and not for AES in general.
        Security.addProvider(TestKeyStore())
    }
}

/** The Android Keystore is a device service; for the tests it keeps AES keys in memory. */
class TestKeyStore : Provider("AndroidKeyStore", 1.0, "Android Keystore for tests") {
    init {
        // The JCA creates these nested classes by reflection from their names. They need public
        // no-argument constructors, which Kotlin gives them.
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", Generator::class.java.name)
    }

    class Generator : KeyGeneratorSpi() {
        private var alias = ""
        /**
         * Init without a spec keeps the previous alias; before any spec that alias is empty.
         */
        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) {
            // The cast is unchecked, so any other parameter type throws ClassCastException.
            alias = (params as KeyGenParameterSpec).keystoreAlias
        }
        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES").run { init(256); generateKey() }.also { keys[alias] = it }
    }

    /** Holds the keys that Generator makes; the main code only loads it and gets a key. */
    class Store : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
        override fun engineContainsAlias(alias: String?) = throw UnsupportedOperationException()
        override fun engineIsKeyEntry(alias: String?) = throw UnsupportedOperationException()
        override fun engineDeleteEntry(alias: String?) = throw UnsupportedOperationException()
        override fun engineAliases() = throw UnsupportedOperationException()
        override fun engineSize() = throw UnsupportedOperationException()
        override fun engineGetCertificateChain(alias: String?) = throw UnsupportedOperationException()
        override fun engineGetCertificate(alias: String?) = throw UnsupportedOperationException()
        override fun engineGetCertificateAlias(cert: Certificate?) = throw UnsupportedOperationException()
        override fun engineIsCertificateEntry(alias: String?) = throw UnsupportedOperationException()
        override fun engineGetCreationDate(alias: String?) = throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String?, key: Key?, password: CharArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) =
            throw UnsupportedOperationException()
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = throw UnsupportedOperationException()
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw UnsupportedOperationException()
    }

    companion object {
        /**
         * Shared by every Generator and Store and never cleared, so keys survive from one test to
         * the next in the same JVM.
         */
        val keys = HashMap<String, SecretKey>()
    }
}
