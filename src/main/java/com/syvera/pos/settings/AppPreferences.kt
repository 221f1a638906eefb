/*
 * Keeps the point-of-sale app's settings and login state in one Preferences DataStore. Each value
 * is read as a Flow mapped from the store's data stream and written through its own edit
 * transaction. When a key is absent, readers fall back to a default, either a companion constant
 * or a literal such as true, false or 0.0, so removing a key brings its default back. Blocked
 * product ids and known logins are each packed into one string and unpacked by the same decoder in
 * both the Flow and the read-modify-write edit. clearSession removes the session keys together and
 * leaves the other settings as they are.
 */
package com.syvera.pos.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The class holds no cached copies of any value. Every Flow and getter reads the injected
 * DataStore, and every setter writes to it, so a one-shot read always reflects the latest
 * committed edit.
 */
class AppPreferences(private val dataStore: DataStore<Preferences>) {

    companion object {
        const val DEFAULT_SYNC_INTERVAL_MINUTES = 5L
        const val DEFAULT_ORDER_RETENTION_DAYS = 30L
        const val DEFAULT_STOCK_SYNC_INTERVAL_MINUTES = 60L
        const val DEFAULT_OFFLINE_AUTH_MAX_HOURS = 72L
        const val DEFAULT_LOCK_TIMEOUT_SECONDS = 30L
        /** Login history cap. */
        const val MAX_KNOWN_LOGINS = 8
        /**
         * decodeLogins splits on this character. A login that contained it would come back as two
         * separate entries.
         */
        private const val KNOWN_LOGINS_SEPARATOR = "\u001F"  // unit separator
    }

    /**
     * These string names are the identifiers stored on disk. If one is renamed, values saved under
     * the old name are no longer read, and the matching Flow falls back to its default.
     */
    internal object Keys {
        val BASE_URL = stringPreferencesKey("base_url")
        val DB_NAME = stringPreferencesKey("db_name")
        val USER_ID = longPreferencesKey("user_id")
        val USER_NAME = stringPreferencesKey("user_name")
        val POS_CONFIG_ID = longPreferencesKey("pos_config_id")
        val SESSION_LOCAL_ID = stringPreferencesKey("session_local_id")
        val REMEMBERED_LOGIN = stringPreferencesKey("remembered_login")
        val REMEMBER_LOGIN = booleanPreferencesKey("remember_login")
        val REMEMBER_PASSWORD = booleanPreferencesKey("remember_password")
        val DEFAULT_PRODUCT_VIEW_MODE = stringPreferencesKey("default_product_view_mode")
        val SYNC_INTERVAL_MINUTES = longPreferencesKey("sync_interval_minutes")
        val ORDER_RETENTION_DAYS = longPreferencesKey("order_retention_days")
        val STOCK_SYNC_INTERVAL_MINUTES = longPreferencesKey("stock_sync_interval_minutes")
        val LIMIT_CART_QTY_TO_STOCK = booleanPreferencesKey("limit_cart_qty_to_stock")
        val STOCK_ALERTS_ENABLED = booleanPreferencesKey("stock_alerts_enabled")
        /**
         * This key holds an opaque JSON string. Nothing in this class parses or checks it.
         */
        val CUSTOMERS_CACHE = stringPreferencesKey("customers_cache_json")
        // Comma-separated IDs of products blocked from the POS.
        val BLOCKED_PRODUCT_IDS = stringPreferencesKey("blocked_product_ids")
        // Temps max (en heures) de fonctionnement hors-ligne.
        val OFFLINE_AUTH_MAX_HOURS = longPreferencesKey("offline_auth_max_hours")
        // Employé actuellement actif (changement par PIN).
        val ACTIVE_EMPLOYEE_ID = longPreferencesKey("active_employee_id")
        val ACTIVE_EMPLOYEE_NAME = stringPreferencesKey("active_employee_name")
        val PIN_SWITCH_ACTIVE = booleanPreferencesKey("pin_switch_active")
        // Inactivité en secondes avant verrouillage.
        val LOCK_TIMEOUT_SECONDS = longPreferencesKey("lock_timeout_seconds")
        // Interrupteur général du verrouillage PIN.
        val LOCK_ENABLED = booleanPreferencesKey("lock_enabled")
        // Active la zone Gestion produits.
        val PRODUCT_MANAGEMENT_ENABLED = booleanPreferencesKey("product_management_enabled")
        // Montant d'ouverture (fond de caisse) d'une session hors-ligne en attente.
        val PENDING_OFFLINE_SESSION_OPENING_BALANCE =
            doublePreferencesKey("pending_offline_session_opening_balance")
        // Protection par mot de passe des routes Gestion produits.
        val PRODUCT_MANAGEMENT_PASSWORD_PROTECTED =
            booleanPreferencesKey("product_management_password_protected")
        // Profil (baseUrl + dbName) de la dernière auth acceptée.
        val LAST_AUTH_PROFILE_KEY = stringPreferencesKey("last_auth_profile_key")
        // Historique des logins, séparés par U+001F.
        val KNOWN_LOGINS = stringPreferencesKey("known_logins")
    }

    /**
     * Because no distinct filter is applied, this Flow emits again whenever any key in the store
     * changes, not only the blocked-ids key.
     */
    val blockedProductIds: Flow<Set<Long>> = dataStore.data.map {
        decodeIds(it[Keys.BLOCKED_PRODUCT_IDS])
    }

    /**
     * Returns null until setCustomersCacheJson has been called at least once.
     */
    suspend fun getCustomersCacheJson(): String? =
        dataStore.data.first()[Keys.CUSTOMERS_CACHE]

    suspend fun setCustomersCacheJson(json: String) {
        dataStore.edit { it[Keys.CUSTOMERS_CACHE] = json }
    }

    /**
     * Takes a single snapshot of the Flow above and then stops collecting.
     */
    suspend fun getBlockedProductIds(): Set<Long> = blockedProductIds.first()

    /**
     * The decode, transform and encode all run inside one edit, so DataStore applies concurrent
     * updates one after another and none overwrites another. For example, stored "3,7" with a
     * transform of { it + 9 } becomes "3,7,9". An empty result is stored as a blank string, which
     * decodes back to an empty set.
     */
    suspend fun updateBlockedProductIds(transform: (Set<Long>) -> Set<Long>) {
        dataStore.edit { prefs ->
            val current = decodeIds(prefs[Keys.BLOCKED_PRODUCT_IDS])
            prefs[Keys.BLOCKED_PRODUCT_IDS] = transform(current)
                .joinToString(",")
        }
    }

    /**
     * Entries that do not parse as numbers are skipped rather than failing, and duplicates
     * collapse into one. For example, " 4, x,,12,4" splits into " 4", " x", "", "12" and "4",
     * which gives {4, 12}. A null value decodes to an empty set.
     */
    internal fun decodeIds(raw: String?): Set<Long> =
        raw.orEmpty()
            .split(",")
            .mapNotNull { it.trim().toLongOrNull() }
            .toSet()

    val knownLogins: Flow<List<String>> = dataStore.data.map { prefs ->
        decodeLogins(prefs[Keys.KNOWN_LOGINS])
    }

    /**
     * Null input gives an empty list. Blank entries are dropped, but duplicates are kept here;
     * recordKnownLogin is what removes them.
     */
    internal fun decodeLogins(raw: String?): List<String> =
        raw.orEmpty()
            .split(KNOWN_LOGINS_SEPARATOR)
            .map { it.trim() }
            .filter { it.isNotEmpty() }

    /**
     * Puts the trimmed login first, drops any earlier entry that matches it ignoring case, and
     * keeps at most MAX_KNOWN_LOGINS entries. For example, [bob, Alice, carl] plus "alice" becomes
     * [alice, bob, carl], so the new casing replaces the old one. With eight entries already
     * stored, adding a new login drops the oldest.
     */
    suspend fun recordKnownLogin(login: String) {
        val trimmed = login.trim()
        // Returns before any edit, so a blank login neither writes anything nor reorders the list.
        if (trimmed.isEmpty()) return
        dataStore.edit { prefs ->
            val current = decodeLogins(prefs[Keys.KNOWN_LOGINS])
            val updated = (listOf(trimmed) + current.filterNot { it.equals(trimmed, ignoreCase = true) })
                .take(MAX_KNOWN_LOGINS)
            prefs[Keys.KNOWN_LOGINS] = updated.joinToString(KNOWN_LOGINS_SEPARATOR)
        }
    }

    /**
     * The argument is compared as given, without trimming, against stored entries that are already
     * trimmed, ignoring case. Removing the last entry stores a blank string, which decodes to an
     * empty list.
     */
    suspend fun removeKnownLogin(login: String) {
        dataStore.edit { prefs ->
            val updated = decodeLogins(prefs[Keys.KNOWN_LOGINS])
                .filterNot { it.equals(login, ignoreCase = true) }
            prefs[Keys.KNOWN_LOGINS] = updated.joinToString(KNOWN_LOGINS_SEPARATOR)
        }
    }

    val baseUrl: Flow<String?> = dataStore.data.map { it[Keys.BASE_URL] }
    val dbName: Flow<String?> = dataStore.data.map { it[Keys.DB_NAME] }
    val userName: Flow<String?> = dataStore.data.map { it[Keys.USER_NAME] }
    val userId: Flow<Long?> = dataStore.data.map { it[Keys.USER_ID] }
    val posConfigId: Flow<Long?> = dataStore.data.map { it[Keys.POS_CONFIG_ID] }
    val sessionLocalId: Flow<String?> = dataStore.data.map { it[Keys.SESSION_LOCAL_ID] }
    val rememberedLogin: Flow<String?> = dataStore.data.map { it[Keys.REMEMBERED_LOGIN] }
    /**
     * When nothing has been stored yet, remembering the login defaults to on while remembering the
     * password defaults to off.
     */
    val rememberLogin: Flow<Boolean> = dataStore.data.map { it[Keys.REMEMBER_LOGIN] ?: true }
    val rememberPassword: Flow<Boolean> = dataStore.data.map { it[Keys.REMEMBER_PASSWORD] ?: false }
    /**
     * setDefaultProductViewMode writes the enum's name, and this reads it back through
     * ProductViewMode.fromStorageValue.
     */
    val defaultProductViewMode: Flow<ProductViewMode> = dataStore.data.map {
        ProductViewMode.fromStorageValue(it[Keys.DEFAULT_PRODUCT_VIEW_MODE])
    }
    /**
     * These values are not checked for range on read or write, so whatever number was last set,
     * zero or negative included, is emitted as stored.
     */
    val syncIntervalMinutes: Flow<Long> = dataStore.data.map {
        it[Keys.SYNC_INTERVAL_MINUTES] ?: DEFAULT_SYNC_INTERVAL_MINUTES
    }
    val orderRetentionDays: Flow<Long> = dataStore.data.map {
        it[Keys.ORDER_RETENTION_DAYS] ?: DEFAULT_ORDER_RETENTION_DAYS
    }
    val stockSyncIntervalMinutes: Flow<Long> = dataStore.data.map {
        it[Keys.STOCK_SYNC_INTERVAL_MINUTES] ?: DEFAULT_STOCK_SYNC_INTERVAL_MINUTES
    }
    val limitCartQtyToStock: Flow<Boolean> = dataStore.data.map {
        it[Keys.LIMIT_CART_QTY_TO_STOCK] ?: false
    }
    val stockAlertsEnabled: Flow<Boolean> = dataStore.data.map {
        it[Keys.STOCK_ALERTS_ENABLED] ?: true
    }
    val offlineAuthMaxHours: Flow<Long> = dataStore.data.map {
        it[Keys.OFFLINE_AUTH_MAX_HOURS] ?: DEFAULT_OFFLINE_AUTH_MAX_HOURS
    }
    val activeEmployeeId: Flow<Long?> = dataStore.data.map { it[Keys.ACTIVE_EMPLOYEE_ID] }
    val activeEmployeeName: Flow<String?> = dataStore.data.map { it[Keys.ACTIVE_EMPLOYEE_NAME] }
    /**
     * pinSwitchActive defaults to false, which is also the value clearSession writes.
     */
    val pinSwitchActive: Flow<Boolean> = dataStore.data.map { it[Keys.PIN_SWITCH_ACTIVE] ?: false }
    val lockTimeoutSeconds: Flow<Long> = dataStore.data.map {
        it[Keys.LOCK_TIMEOUT_SECONDS] ?: DEFAULT_LOCK_TIMEOUT_SECONDS
    }
    // Interrupteur général du verrouillage PIN.
    val lockEnabled: Flow<Boolean> = dataStore.data.map { it[Keys.LOCK_ENABLED] ?: false }
    // Zone Gestion produits.
    val productManagementEnabled: Flow<Boolean> =
        dataStore.data.map { it[Keys.PRODUCT_MANAGEMENT_ENABLED] ?: true }
    val productManagementPasswordProtected: Flow<Boolean> =
        dataStore.data.map { it[Keys.PRODUCT_MANAGEMENT_PASSWORD_PROTECTED] ?: false }
    /**
     * Emits null after clearLastAuthProfileKey and before the first call to setLastAuthProfileKey.
     */
    val lastAuthProfileKey: Flow<String?> = dataStore.data.map { it[Keys.LAST_AUTH_PROFILE_KEY] }
    // Montant d'ouverture en attente.
    val pendingOfflineSessionOpeningBalance: Flow<Double> =
        dataStore.data.map { it[Keys.PENDING_OFFLINE_SESSION_OPENING_BALANCE] ?: 0.0 }

    /**
     * Profil courant borné au couple baseUrl + dbName.
     */
    suspend fun currentProfileKey(): String =
        "${baseUrl.first().orEmpty()}|${dbName.first().orEmpty()}"

    // Clé exacte (baseUrl|dbName), puis clé basée sur la seule baseUrl.
    suspend fun currentProfileKeyCandidates(): List<String> {
        val url = baseUrl.first().orEmpty()
        val db = dbName.first().orEmpty()
        // The exact key comes first and the URL-only key second. For example, url "srv" with db
        // "prod" gives ["srv|prod", "srv"].
        return listOf("$url|$db", url)
    }

    /**
     * The base URL and the database name are written in separate edits, so an observer can see one
     * changed before the other.
     */
    suspend fun setBaseUrl(url: String) {
        dataStore.edit { it[Keys.BASE_URL] = url }
    }

    suspend fun setDbName(dbName: String) {
        dataStore.edit { it[Keys.DB_NAME] = dbName }
    }

    /**
     * The id and the name are written in one transaction, so any single snapshot holds both new
     * values together.
     */
    suspend fun setUser(userId: Long, userName: String) {
        dataStore.edit {
            it[Keys.USER_ID] = userId
            it[Keys.USER_NAME] = userName
        }
    }

    suspend fun setPosConfigId(id: Long) {
        dataStore.edit { it[Keys.POS_CONFIG_ID] = id }
    }

    suspend fun setSessionLocalId(id: String) {
        dataStore.edit { it[Keys.SESSION_LOCAL_ID] = id }
    }

    suspend fun setRememberedLogin(login: String?) {
        dataStore.edit {
            // A null or blank login removes the key instead of storing it, so rememberedLogin then
            // emits null and rememberLogin false.
            if (login.isNullOrBlank()) it.remove(Keys.REMEMBERED_LOGIN) else it[Keys.REMEMBERED_LOGIN] = login
            it[Keys.REMEMBER_LOGIN] = !login.isNullOrBlank()
        }
    }

    suspend fun setRememberPassword(remember: Boolean) {
        dataStore.edit {
            it[Keys.REMEMBER_PASSWORD] = remember
        }
    }

    /**
     * Only the enum constant's name is stored, so renaming a constant changes what is read back.
     */
    suspend fun setDefaultProductViewMode(mode: ProductViewMode) {
        dataStore.edit {
            it[Keys.DEFAULT_PRODUCT_VIEW_MODE] = mode.name
        }
    }

    /**
     * This writes only the stored value. Anything already running at the old interval is not
     * notified here; it has to observe syncIntervalMinutes itself.
     */
    suspend fun setSyncIntervalMinutes(minutes: Long) {
        dataStore.edit {
            it[Keys.SYNC_INTERVAL_MINUTES] = minutes
        }
    }

    suspend fun setOrderRetentionDays(days: Long) {
        dataStore.edit {
            it[Keys.ORDER_RETENTION_DAYS] = days
        }
    }

    suspend fun setStockSyncIntervalMinutes(minutes: Long) {
        dataStore.edit {
            it[Keys.STOCK_SYNC_INTERVAL_MINUTES] = minutes
        }
    }

    suspend fun setLimitCartQtyToStock(limit: Boolean) {
        dataStore.edit {
            it[Keys.LIMIT_CART_QTY_TO_STOCK] = limit
        }
    }

    suspend fun setStockAlertsEnabled(enabled: Boolean) {
        dataStore.edit {
            it[Keys.STOCK_ALERTS_ENABLED] = enabled
        }
    }

    suspend fun setOfflineAuthMaxHours(hours: Long) {
        dataStore.edit {
            it[Keys.OFFLINE_AUTH_MAX_HOURS] = hours
        }
    }

    /**
     * The id and the name are written in one transaction, matching clearActiveEmployee, which
     * removes both together.
     */
    suspend fun setActiveEmployee(id: Long, name: String) {
        dataStore.edit {
            it[Keys.ACTIVE_EMPLOYEE_ID] = id
            it[Keys.ACTIVE_EMPLOYEE_NAME] = name
        }
    }

    /**
     * After this, activeEmployeeId and activeEmployeeName both emit null. pinSwitchActive is left
     * unchanged.
     */
    suspend fun clearActiveEmployee() {
        dataStore.edit {
            it.remove(Keys.ACTIVE_EMPLOYEE_ID)
            it.remove(Keys.ACTIVE_EMPLOYEE_NAME)
        }
    }

    suspend fun setPinSwitchActive(active: Boolean) {
        dataStore.edit {
            it[Keys.PIN_SWITCH_ACTIVE] = active
        }
    }

    suspend fun setLockTimeoutSeconds(seconds: Long) {
        dataStore.edit {
            it[Keys.LOCK_TIMEOUT_SECONDS] = seconds
        }
    }

    suspend fun setLockEnabled(enabled: Boolean) {
        dataStore.edit {
            it[Keys.LOCK_ENABLED] = enabled
        }
    }

    suspend fun setProductManagementEnabled(enabled: Boolean) {
        dataStore.edit {
            it[Keys.PRODUCT_MANAGEMENT_ENABLED] = enabled
        }
    }

    suspend fun setProductManagementPasswordProtected(passwordProtected: Boolean) {
        dataStore.edit {
            it[Keys.PRODUCT_MANAGEMENT_PASSWORD_PROTECTED] = passwordProtected
        }
    }

    suspend fun setLastAuthProfileKey(key: String) {
        dataStore.edit {
            it[Keys.LAST_AUTH_PROFILE_KEY] = key
        }
    }

    /**
     * Removes the key, so lastAuthProfileKey then emits null.
     */
    suspend fun clearLastAuthProfileKey() {
        dataStore.edit {
            it.remove(Keys.LAST_AUTH_PROFILE_KEY)
        }
    }

    // Mémorise le montant d'ouverture en attente.
    suspend fun setPendingOfflineSessionOpeningBalance(balance: Double) {
        // Readers see 0.0 when the key is absent, so storing 0.0 and clearing the value look the
        // same through pendingOfflineSessionOpeningBalance.
        dataStore.edit {
            it[Keys.PENDING_OFFLINE_SESSION_OPENING_BALANCE] = balance
        }
    }

    // Efface le montant d'ouverture en attente.
    suspend fun clearPendingOfflineSessionOpeningBalance() {
        dataStore.edit {
            it.remove(Keys.PENDING_OFFLINE_SESSION_OPENING_BALANCE)
        }
    }

    /**
     * Efface la session utilisateur (utilisateur, employé actif, session
     * locale) tout en gardant baseUrl/dbName/préférences.
     */
    suspend fun clearSession() {
        // All removals happen in one transaction. The pending opening balance, the last auth
        // profile key, the known logins, the remembered login and the customers cache are not
        // touched.
        dataStore.edit {
            it.remove(Keys.USER_ID)
            it.remove(Keys.USER_NAME)
            it.remove(Keys.POS_CONFIG_ID)
            it.remove(Keys.SESSION_LOCAL_ID)
            it.remove(Keys.ACTIVE_EMPLOYEE_ID)
            it.remove(Keys.ACTIVE_EMPLOYEE_NAME)
            // This writes false explicitly rather than removing the key. Readers see false either
            // way, because false is also the default.
            it[Keys.PIN_SWITCH_ACTIVE] = false
        }
    }
}
