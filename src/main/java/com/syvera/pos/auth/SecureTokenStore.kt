/*
 * Keeps a POS device's login material in a SecureKeyValueStore: the bearer token and its expiry, a
 * remembered password, PBKDF2 hashes for offline logins, employee PINs and a settings password.
 * The token and remembered password are mirrored in StateFlows, which are seeded from the store at
 * construction and updated only after each store write returns. Offline credentials are kept as
 * one JSON map under a single key, addressed by server key plus login. A separate last-used
 * pointer is set by saves and successful verifies, and touchOfflineWindow reads it. Every secret
 * goes through pbkdf2, with a fresh random salt on save and the stored salt on verify.
 */
package com.syvera.pos.auth

import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlin.io.encoding.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class SecureTokenStore(private val store: SecureKeyValueStore) {

    /**
     * Read once here; afterwards this flow changes only through saveToken and clear, never by
     * re-reading the store.
     */
    private val _token = MutableStateFlow(store.getString(KEY_TOKEN))
    val token = _token.asStateFlow()
    private val _rememberedPassword = MutableStateFlow(store.getString(KEY_REMEMBERED_PASSWORD))
    val rememberedPassword = _rememberedPassword.asStateFlow()

    /**
     * Token and expiry go into one edit block, and the flow is published only after that block
     * returns, so a throwing write leaves the flow unchanged.
     */
    suspend fun saveToken(token: String, expiresAtMillis: Long) {
        withContext(Dispatchers.IO) {
            store.edit {
                putString(KEY_TOKEN, token)
                putLong(KEY_TOKEN_EXPIRES_AT, expiresAtMillis)
            }
        }
        _token.value = token
    }

    /**
     * Answers from the cached flow value rather than the store, unlike getTokenExpiresAtOrNull.
     */
    fun getTokenOrNull(): String? = _token.value

    /** Absolute UTC epoch (millis) when the stored token expires, or null if not set. */
    fun getTokenExpiresAtOrNull(): Long? = store.getLong(KEY_TOKEN_EXPIRES_AT)

    suspend fun saveRememberedPassword(password: String) {
        withContext(Dispatchers.IO) { store.edit { putString(KEY_REMEMBERED_PASSWORD, password) } }
        _rememberedPassword.value = password
    }

    suspend fun clearRememberedPassword() {
        withContext(Dispatchers.IO) { store.edit { remove(KEY_REMEMBERED_PASSWORD) } }
        _rememberedPassword.value = null
    }

    /**
     * Removes only the token and its expiry; the remembered password, offline credentials, PINs
     * and settings password stay.
     */
    suspend fun clear() {
        withContext(Dispatchers.IO) { store.edit { remove(KEY_TOKEN); remove(KEY_TOKEN_EXPIRES_AT) } }
        _token.value = null
    }

    /**
     * Drops the whole credential map together with the last-used pointer, so every offline profile
     * is forgotten at once.
     */
    suspend fun clearOfflineCredential() {
        withContext(Dispatchers.IO) {
            store.edit {
                remove(KEY_OFFLINE_CREDENTIALS)
                remove(KEY_OFFLINE_LOGIN)
                remove(KEY_OFFLINE_SERVER_KEY)
            }
        }
    }

    suspend fun saveOfflineCredential(
        login: String,
        password: String,
        serverKey: String,
        userId: Long,
        userName: String,
        employeeId: Long? = null,
        employeeName: String? = null,
    ) {
        // A 16-byte salt and a 256-bit (32-byte) hash encode to 24 and 44 Base64 characters.
        val salt = ByteArray(SALT_LENGTH_BYTES).also { SecureRandom().nextBytes(it) }
        val hash = pbkdf2(password.toCharArray(), salt)
        val entry = OfflineCredentialEntry(
            login = login,
            serverKey = serverKey,
            userId = userId,
            userName = userName,
            salt = Base64.Default.encode(salt),
            hash = Base64.Default.encode(hash),
            lastOnlineAuthAt = nowMillis(),
            employeeId = employeeId,
            employeeName = employeeName,
        )
        withContext(Dispatchers.IO) {
            val current = readOfflineCredentials()
            // Map plus replaces an entry with the same key, so saving the same server and login
            // again keeps the size unchanged.
            val updated = current + (offlineCredentialKey(serverKey, login) to entry)
            // With 12 entries stored, a 13th new key makes 13; sorting by lastOnlineAuthAt
            // descending and taking 12 evicts the entry that has the oldest timestamp.
            val capped = if (updated.size > MAX_OFFLINE_CREDENTIALS) {
                updated.entries
                    .sortedByDescending { it.value.lastOnlineAuthAt }
                    .take(MAX_OFFLINE_CREDENTIALS)
                    .associate { it.key to it.value }
            } else {
                updated
            }
            store.edit {
                putString(KEY_OFFLINE_CREDENTIALS, Json.encodeToString(capped))
                // Remember the most recently saved profile as the last-used one.
                putString(KEY_OFFLINE_LOGIN, login)
                putString(KEY_OFFLINE_SERVER_KEY, serverKey)
            }
        }
    }

    /**
     * Returns only the login half of the last-used pointer.
     */
    fun getOfflineLoginOrNull(): String? = store.getString(KEY_OFFLINE_LOGIN)

    /**
     * Verifies an offline credential. If valid, also updates the last-used
     * offline credential pointer (login + server key).
     */
    fun verifyOfflineCredential(
        login: String,
        password: String,
        serverKey: String,
    ): OfflineCredentialResult {
        val credentials = readOfflineCredentials()
        val entry = credentials[offlineCredentialKey(serverKey, login)]
            ?: return OfflineCredentialResult.NoMatch
        // Rejects an entry whose stored login or server key differs from the pair used to build
        // its lookup key.
        if (entry.login != login || entry.serverKey != serverKey) return OfflineCredentialResult.NoMatch
        val saltBytes = Base64.Default.decode(entry.salt)
        val hashBytes = Base64.Default.decode(entry.hash)
        val computed = pbkdf2(password.toCharArray(), saltBytes)
        // A wrong password leaves the pointer untouched; NoMatch means no such profile, while
        // InvalidPassword means the profile exists.
        if (!computed.contentEquals(hashBytes)) return OfflineCredentialResult.InvalidPassword
        // Remember this profile as the last-used one.
        store.edit {
            putString(KEY_OFFLINE_LOGIN, login)
            putString(KEY_OFFLINE_SERVER_KEY, serverKey)
        }
        return OfflineCredentialResult.Valid(
            userId = entry.userId,
            userName = entry.userName,
            lastOnlineAuthAt = entry.lastOnlineAuthAt,
            employeeId = entry.employeeId,
            employeeName = entry.employeeName,
        )
    }

    /**
     * Returns silently if either pointer half is missing or the entry is gone, for example after
     * capping evicted it. The new timestamp also moves the entry to the front of the capping
     * order.
     */
    fun touchOfflineWindow() {
        // Refreshes the timestamp of the last-used credential pointer
        // (the same one verifyOfflineCredential touches).
        val login = store.getString(KEY_OFFLINE_LOGIN) ?: return
        val serverKey = store.getString(KEY_OFFLINE_SERVER_KEY) ?: return
        val key = offlineCredentialKey(serverKey, login)
        val credentials = readOfflineCredentials()
        val entry = credentials[key] ?: return
        store.edit {
            putString(
                KEY_OFFLINE_CREDENTIALS,
                Json.encodeToString(credentials + (key to entry.copy(lastOnlineAuthAt = nowMillis()))),
            )
        }
    }

    /**
     * A missing or unparsable value yields an empty map, so the next save writes a map that holds
     * only its own entry.
     */
    private fun readOfflineCredentials(): Map<String, OfflineCredentialEntry> {
        val raw = store.getString(KEY_OFFLINE_CREDENTIALS) ?: return emptyMap()
        return try {
            Json.decodeFromString<Map<String, OfflineCredentialEntry>>(raw)
        } catch (_: Exception) {
            emptyMap()
        }
    }

    /**
     * For example, server "s1" and login "cashier1" become "s1", the separator character, then
     * "cashier1".
     */
    private fun offlineCredentialKey(serverKey: String, login: String): String =
        "$serverKey\u001F$login"

    suspend fun saveEmployeePinHash(employeeId: Long, pin: String) {
        val salt = ByteArray(SALT_LENGTH_BYTES).also { SecureRandom().nextBytes(it) }
        val hash = pbkdf2(pin.toCharArray(), salt)
        withContext(Dispatchers.IO) {
            // Keys are the decimal form of the id, so employee 42 is stored under "42"; saving
            // again replaces that employee's earlier PIN.
            val current = readEmployeePinHashes().toMutableMap()
            current[employeeId.toString()] = EmployeePinHash(
                salt = Base64.Default.encode(salt),
                hash = Base64.Default.encode(hash),
            )
            store.edit { putString(KEY_EMPLOYEE_PINS, Json.encodeToString(current)) }
        }
    }

    fun verifyEmployeePinHash(employeeId: Long, pin: String): Boolean {
        val current = readEmployeePinHashes()
        // An employee without a saved PIN always fails verification.
        val entry = current[employeeId.toString()] ?: return false
        val saltBytes = Base64.Default.decode(entry.salt)
        val hashBytes = Base64.Default.decode(entry.hash)
        val computed = pbkdf2(pin.toCharArray(), saltBytes)
        return computed.contentEquals(hashBytes)
    }

    /**
     * Checks only the hash key, not the salt key that verifySettingsPassword also needs.
     */
    fun hasSettingsPassword(): Boolean =
        store.contains(KEY_SETTINGS_PASSWORD_HASH)

    /**
     * Overwrites any earlier settings password; no check of the old one is made here.
     */
    suspend fun saveSettingsPassword(password: String) {
        val salt = ByteArray(SALT_LENGTH_BYTES).also { SecureRandom().nextBytes(it) }
        val hash = pbkdf2(password.toCharArray(), salt)
        withContext(Dispatchers.IO) {
            store.edit {
                putString(KEY_SETTINGS_PASSWORD_SALT, Base64.Default.encode(salt))
                putString(KEY_SETTINGS_PASSWORD_HASH, Base64.Default.encode(hash))
            }
        }
    }

    fun verifySettingsPassword(password: String): Boolean {
        // If either value is absent, no password can match.
        val saltB64 = store.getString(KEY_SETTINGS_PASSWORD_SALT) ?: return false
        val hashB64 = store.getString(KEY_SETTINGS_PASSWORD_HASH) ?: return false
        val saltBytes = Base64.Default.decode(saltB64)
        val hashBytes = Base64.Default.decode(hashB64)
        val computed = pbkdf2(password.toCharArray(), saltBytes)
        return computed.contentEquals(hashBytes)
    }

    /**
     * Like readOfflineCredentials, corrupt JSON is treated as no PINs at all.
     */
    private fun readEmployeePinHashes(): Map<String, EmployeePinHash> {
        val raw = store.getString(KEY_EMPLOYEE_PINS) ?: return emptyMap()
        return try {
            Json.decodeFromString<Map<String, EmployeePinHash>>(raw)
        } catch (_: Exception) {
            emptyMap()
        }
    }

    /**
     * Save and verify must use the same iteration count and key length; changing either constant
     * makes every stored hash stop matching.
     */
    private fun pbkdf2(password: CharArray, salt: ByteArray): ByteArray {
        val spec = PBEKeySpec(password, salt, PBKDF2_ITERATIONS, PBKDF2_KEY_LENGTH_BITS)
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        return try {
            factory.generateSecret(spec).encoded
        } finally {
            // Wipes the spec's internal copy of the password even when key generation throws.
            spec.clearPassword()
        }
    }

    private companion object {
        /**
         * These strings are persisted key names; renaming one orphans the data already saved under
         * the old name.
         */
        internal const val KEY_TOKEN = "bearer_token"
        // Absolute UTC epoch (millis) of the stored token's expiry.
        internal const val KEY_TOKEN_EXPIRES_AT = "bearer_token_expires_at"
        internal const val KEY_REMEMBERED_PASSWORD = "remembered_password"
        internal const val KEY_OFFLINE_LOGIN = "offline_login"
        internal const val KEY_OFFLINE_SERVER_KEY = "offline_server_key"
        internal const val KEY_OFFLINE_CREDENTIALS = "offline_credentials"
        internal const val KEY_EMPLOYEE_PINS = "employee_pins"
        internal const val KEY_SETTINGS_PASSWORD_SALT = "settings_password_salt"
        internal const val KEY_SETTINGS_PASSWORD_HASH = "settings_password_hash"
        internal const val SALT_LENGTH_BYTES = 16
        internal const val PBKDF2_KEY_LENGTH_BITS = 256
        internal const val PBKDF2_ITERATIONS = 210_000
        internal const val MAX_OFFLINE_CREDENTIALS = 12
    }
}

/**
 * Wall-clock time, so lastOnlineAuthAt moves if the device clock is changed.
 */
internal fun nowMillis(): Long = System.currentTimeMillis()
