/*
 * Loads the key-value map once, at construction, and keeps it in memory, so reads never touch
 * disk. Each edit block changes that map and then rewrites the whole file. Property order matters:
 * secretKey must be set up before cache, because loadData decrypts with it during initialization.
 */
package com.syvera.pos.auth

import java.io.File
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * JVM implementation of [SecureKeyValueStore] backed by an AES/GCM-encrypted JSON file.
 *
 * - The data is stored at `~/.syvera-pos/secure_prefs.enc` and encrypted with a 256-bit
 *   AES key generated on first use and stored in `~/.syvera-pos/secure.key`.
 * - In-memory cache mirrors decrypted data after first load. All writes re-encrypt.
 */
class DesktopSecureKeyValueStore : SecureKeyValueStore {

    private val dir = File(System.getProperty("user.home"), ".syvera-pos").apply { mkdirs() }
    private val keyFile = File(dir, "secure.key")
    private val dataFile = File(dir, "secure_prefs.enc")

    private val secretKey = SecretKeySpec(loadOrCreateKeyBytes(), "AES")
    private val cache: MutableMap<String, String> = loadData().toMutableMap()

    private fun loadOrCreateKeyBytes(): ByteArray {
        if (!keyFile.exists()) {
            val keyBytes = ByteArray(32) // 256 bits
            SecureRandom().nextBytes(keyBytes)
            keyFile.writeBytes(keyBytes)
            // Best effort: lock permissions to owner read/write only (may not be supported on all FS).
            runCatching {
                // Clears read and write access for everyone, then grants both back to the owner
                // only; the returned booleans are ignored.
                keyFile.setReadable(false, false)
                keyFile.setWritable(false, false)
                keyFile.setReadable(true, true)
                keyFile.setWritable(true, true)
            }
        }
        // An existing key file is reused as it is, so data written in earlier runs still decrypts.
        return keyFile.readBytes()
    }

    private fun loadData(): Map<String, String> {
        if (!dataFile.exists()) return emptyMap()
        // Any failure yields an empty map, so the next edit overwrites the old file: a file
        // shorter than 12 bytes, a wrong key, a tag mismatch or bad JSON.
        return runCatching {
            val bytes = dataFile.readBytes()
            // The file layout is a 12-byte nonce followed by the ciphertext, with the 16-byte GCM
            // tag appended.
            val iv = bytes.copyOfRange(0, IV_LENGTH_BYTES)
            val ct = bytes.copyOfRange(IV_LENGTH_BYTES, bytes.size)
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(GCM_TAG_BITS, iv))
            val plain = cipher.doFinal(ct).decodeToString()
            Json.decodeFromString(
                MapSerializer(String.serializer(), String.serializer()),
                plain
            )
        }.getOrDefault(emptyMap())
    }

    private fun persist() {
        val json = Json.encodeToString(
            MapSerializer(String.serializer(), String.serializer()),
            cache.toMap()
        )
        val plain = json.encodeToByteArray()
        // A new random nonce is drawn for every write, because GCM needs a unique nonce for each
        // encryption under one key.
        val iv = ByteArray(IV_LENGTH_BYTES).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, GCMParameterSpec(GCM_TAG_BITS, iv))
        val ct = cipher.doFinal(plain)
        dataFile.writeBytes(iv + ct)
    }

    override fun getString(key: String): String? = cache[key]

    /**
     * A value that isn't a valid long reads as null, for example "abc" stored with putString.
     */
    override fun getLong(key: String): Long? = cache[key]?.toLongOrNull()

    override fun contains(key: String): Boolean = cache.containsKey(key)

    override fun edit(block: SecureKvEditor.() -> Unit) {
        val editor = object : SecureKvEditor {
            override fun putString(key: String, value: String) {
                cache[key] = value
            }

            override fun putLong(key: String, value: Long) {
                cache[key] = value.toString()
            }

            override fun remove(key: String) {
                cache.remove(key)
            }
        }
        editor.block()
        // This runs once after the whole block, even if nothing changed. If the block throws, the
        // cache keeps the partial changes but nothing is written.
        persist()
    }

    private companion object {
        const val IV_LENGTH_BYTES = 12  // recommended for GCM
        const val GCM_TAG_BITS = 128
    }
}
