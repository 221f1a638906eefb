package com.syvera.pos.data.repository

import com.syvera.pos.auth.DeviceInfoProvider
import com.syvera.pos.auth.OfflineCredentialResult
import com.syvera.pos.auth.SecureTokenStore
import com.syvera.pos.data.local.dao.SessionDao
import com.syvera.pos.data.local.entity.SessionEntity
import com.syvera.pos.data.remote.OdooApiService
import com.syvera.pos.data.remote.dto.ApiException
import com.syvera.pos.data.remote.dto.CloseSessionRequest
import com.syvera.pos.data.remote.dto.CloseSessionResponseData
import com.syvera.pos.data.remote.dto.LoginRequest
import com.syvera.pos.data.remote.dto.OpenSessionRequest
import com.syvera.pos.settings.AppPreferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import java.util.UUID

/** Refresh threshold of 2 h, in milliseconds. */
private const val REFRESH_THRESHOLD_MS = 7_200_000L

/**
 * Handles login / logout / POS session opening and closing.
 *
 * If the server cannot be reached during login, the offline credential stored
 * on this device is checked instead. If none is recorded for the login, or the
 * password does not match, the failure is reported as `NETWORK_ERROR` or
 * `INVALID_CREDENTIALS` respectively.
 */
class AuthRepository(
    private val api: OdooApiService,
    private val tokenStore: SecureTokenStore,
    private val appPreferences: AppPreferences,
    private val sessionDao: SessionDao,
    private val catalogRepository: CatalogRepository,
    private val employeeRepository: EmployeeRepository,
    private val deviceInfoProvider: DeviceInfoProvider,
) {

    // Reactive boolean: changes when the stored token changes
    val isLoggedIn: Flow<Boolean> = tokenStore.token.map { it != null }

    suspend fun login(login: String, password: String, deviceInfo: String): AuthResult {
        // The profile key is read once, before the request, so the online path and the offline
        // fallback both use the same server profile.
        val serverKey = appPreferences.currentProfileKey()
        return try {
            val env = api.login(LoginRequest(login, password, deviceInfo))
            val data = env.data
            if (!env.success || data == null) {
                AuthResult.Failure(env.error?.code ?: "UNKNOWN", env.error?.message ?: "Login failed")
            } else {
                // Online login succeeded — store API token, offline credential,
                // and the server's user / employee context.
                tokenStore.saveToken(data.token, data.expires_at)
                appPreferences.setUser(data.user.id, data.user.name)
                data.employee?.let {
                    appPreferences.setActiveEmployee(it.id, it.name)
                } ?: appPreferences.clearActiveEmployee()
                // A full login always starts without a PIN switch. The remembered re-login
                // restores it afterwards.
                appPreferences.setPinSwitchActive(false)
                // The offline credential is tied to this server profile and stores the server's
                // user and employee. Offline logins later restore these without a network call.
                tokenStore.saveOfflineCredential(
                    login = login,
                    password = password,
                    serverKey = serverKey,
                    userId = data.user.id,
                    userName = data.user.name,
                    employeeId = data.employee?.id,
                    employeeName = data.employee?.name,
                )
                appPreferences.recordKnownLogin(login)
                // Populate local data only when the server profile changed.
                // A same-server login does not download the catalog again.
                refreshLocalDataIfServerChanged(serverKey)
                AuthResult.Success
            }
        } catch (e: Exception) {
            // Any failure (server unreachable, timeout, ...) falls back to
            // the offline credential stored on this device.
            offlineLoginFallback(login, password, serverKey, e)
        }
    }

    private suspend fun refreshLocalDataIfServerChanged(profileKey: String) {
        val lastCatalogProfile = appPreferences.lastAuthProfileKey.first()
        // The profile is recorded only after both refreshes succeed. A failed sync therefore
        // retries on the next login to this profile.
        if (lastCatalogProfile == profileKey) return
        try {
            catalogRepository.refreshCatalog()
            employeeRepository.refreshEmployees()
            appPreferences.setLastAuthProfileKey(profileKey)
        } catch (_: Exception) {
            // Auth already succeeded; a failed sync does not fail the login.
        }
    }

    private suspend fun offlineLoginFallback(
        login: String,
        password: String,
        serverKey: String,
        cause: Exception,
    ): AuthResult {
        // A wrong password for a known login is reported as invalid credentials. An unknown login
        // on this profile is reported as a network error that includes the original cause.
        return when (val credential = tokenStore.verifyOfflineCredential(login, password, serverKey)) {
            is OfflineCredentialResult.Valid -> {
                val maxHours = appPreferences.offlineAuthMaxHours.first()
                // The window starts at the last successful online login. For example, with 24
                // hours allowed, the limit is lastOnlineAuthAt + 86,400,000 ms. The Long literal
                // keeps the product in Long arithmetic.
                val oldestAllowed = credential.lastOnlineAuthAt + maxHours * 3_600_000L
                if (System.currentTimeMillis() > oldestAllowed) {
                    AuthResult.Failure(
                        code = "OFFLINE_WINDOW_EXPIRED",
                        message = "Offline session expired ($maxHours h max) — please reconnect to the internet",
                    )
                } else {
                    appPreferences.setUser(credential.userId, credential.userName)
                    // A null employee clears the active employee, as in the online path. A missing
                    // name becomes an empty string.
                    credential.employeeId?.let { employeeId ->
                        appPreferences.setActiveEmployee(employeeId, credential.employeeName.orEmpty())
                    } ?: appPreferences.clearActiveEmployee()
                    appPreferences.setPinSwitchActive(false)
                    appPreferences.recordKnownLogin(login)
                    AuthResult.Success
                }
            }
            OfflineCredentialResult.InvalidPassword -> AuthResult.Failure(
                code = "INVALID_CREDENTIALS",
                message = "Invalid login or password",
            )
            OfflineCredentialResult.NoMatch -> AuthResult.Failure(
                code = "NETWORK_ERROR",
                message = "Connexion au serveur impossible et aucune connexion hors ligne " +
                    "enregistrée pour \u00AB $login \u00BB sur ce poste (une connexion en " +
                    "ligne réussie est requise au moins une fois). Détail : " +
                    (cause.message ?: "erreur réseau"),
            )
        }
    }

    /**
     * Verifies that [password] matches the offline credential stored for the
     * current offline login on the current server profile.
     */
    suspend fun verifyCurrentUserPassword(password: String): Boolean {
        // Returns false when no offline login is recorded, so the check cannot pass without a
        // prior online login.
        val login = tokenStore.getOfflineLoginOrNull() ?: return false
        val serverKey = appPreferences.currentProfileKey()
        return when (tokenStore.verifyOfflineCredential(login, password, serverKey)) {
            is OfflineCredentialResult.Valid -> true
            else -> false
        }
    }

    /**
     * Refresh the API token when it is close to expiry (≤ 2h).
     * Returns true if a refresh succeeded, false if skipped or failed.
     */
    suspend fun refreshTokenIfNeeded(): Boolean {
        val exp = tokenStore.getTokenExpiresAtOrNull() ?: return false
        // A refresh happens when two hours or less remain. This includes an already expired token,
        // where the difference is negative.
        if (exp - System.currentTimeMillis() > REFRESH_THRESHOLD_MS) return false
        return forceRefreshToken()
    }

    suspend fun forceRefreshToken(): Boolean {
        // Without a current token there is nothing to refresh, so the server is not called.
        tokenStore.getTokenOrNull() ?: return false
        return try {
            val env = api.refresh()
            val data = env.data
            // A failed response keeps the existing token unchanged.
            if (!env.success || data == null) return false
            tokenStore.saveToken(data.token, data.expires_at)
            true
        } catch (_: Exception) { false }
    }

    /**
     * If the API token is missing but the device remembers the login and
     * password, re-authenticate silently.
     * If the prior session used a POS PIN switch, the employee context and active
     * PIN-switch state are restored after the login.
     *
     * Returns true only when the login succeeded.
     */
    suspend fun reauthenticateWithRememberedCredentialsIfNeeded(): Boolean {
        // Silent re-login runs only when no token is stored and remember-password is enabled. It
        // also needs both the login and the password to be present.
        if (tokenStore.getTokenOrNull() != null) return false
        if (!appPreferences.rememberPassword.first()) return false
        val login = appPreferences.rememberedLogin.first() ?: return false
        val password = tokenStore.rememberedPassword.first() ?: return false
        // The PIN-switch state and employee are read before login(), because login() overwrites
        // the employee and resets the PIN switch to false.
        val pinSwitchActive = appPreferences.pinSwitchActive.first()
        val switchedEmployeeId = appPreferences.activeEmployeeId.first()
        val switchedEmployeeName = appPreferences.activeEmployeeName.first()
        val result = try {
            // login() catches its own errors, but the offline fallback can still throw. Any
            // exception here counts as not re-authenticated.
            login(login, password, deviceInfo = deviceInfoProvider.describe())
        } catch (_: Exception) {
            return false
        }
        // The switched employee and PIN state are written back whatever the login result was. The
        // return value still depends only on the result.
        if (pinSwitchActive && switchedEmployeeId != null) {
            return try {
                appPreferences.setActiveEmployee(switchedEmployeeId, switchedEmployeeName.orEmpty())
                appPreferences.setPinSwitchActive(true)
                result is AuthResult.Success
            } catch (_: Exception) {
                false
            }
        }
        return result is AuthResult.Success
    }

    suspend fun logout() {
        // A server logout failure does not stop the local token and session from being cleared.
        try { api.logout() } catch (_: Exception) { /* network — clear locally anyway */ }
        tokenStore.clear()
        appPreferences.clearSession()
    }

    /**
     * Returns the currently open session if it belongs to [configId]; otherwise
     * opens a new POS session on the server and stores it locally.
     */
    suspend fun ensureSession(
        configId: Long,
        openingBalance: Double = 0.0,
        openingNotes: String? = null,
    ): Result<SessionEntity> {
        val profileKey = appPreferences.currentProfileKey()
        // The lookup accepts any candidate key for the current server. A new session is always
        // stored under the single current key.
        val activeProfileKeys = appPreferences.currentProfileKeyCandidates()
        // Check a currently opened session for this configured server only.
        val existing = sessionDao.getCurrentOpenSession(activeProfileKeys)
        // An open session for a different config is not reused, and a new server session is opened
        // instead.
        if (existing != null && existing.configId == configId) {
            return Result.success(existing)
        }
        return try {
            val env = api.openSession(OpenSessionRequest(configId, openingBalance, openingNotes))
            val data = env.data
            if (!env.success || data == null) {
                Result.failure(ApiException(env.error?.code ?: "UNKNOWN_ERROR", env.error?.message ?: "Unable to open session"))
            } else {
                // The local id is a fresh UUID and is independent of the server session id.
                val entity = SessionEntity(
                    localId = UUID.randomUUID().toString(),
                    odooSessionId = data.session_id,
                    configId = configId,
                    state = "opened",
                    openedAt = System.currentTimeMillis(),
                    serverKey = profileKey,
                )
                sessionDao.upsert(entity)
                // The preferences now point to the session just stored, so later lookups use it.
                appPreferences.setPosConfigId(configId)
                appPreferences.setSessionLocalId(entity.localId)
                Result.success(entity)
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    /**
     * Closes the open session on the server and marks it as closed in the local DB.
     * A session the server reports as already closed is closed locally as well.
     */
    suspend fun closeCurrentSession(
        countedCash: Double,
        notes: String?,
    ): Result<CloseSessionResponseData> {
        val activeProfileKeys = appPreferences.currentProfileKeyCandidates()
        val session = sessionDao.getCurrentOpenSession(activeProfileKeys)
            ?: return Result.failure(IllegalStateException("Aucune session de caisse ouverte"))
        // A session without a server id cannot be closed remotely and is left untouched.
        val sessionId = session.odooSessionId
            ?: return Result.failure(IllegalStateException("Session sans identifiant serveur"))
        // The active employee, possibly null, is sent along with the close.
        val employeeId = appPreferences.activeEmployeeId.first()
        return try {
            val env = api.closeSession(sessionId, CloseSessionRequest(countedCash, notes, employeeId))
            val data = env.data
            if (env.success && data != null) {
                sessionDao.markClosed(session.localId, System.currentTimeMillis())
                appPreferences.clearSession()
                Result.success(data)
            } else if (env.error?.code == "SESSION_ALREADY_CLOSED") {
                sessionDao.markClosed(session.localId, System.currentTimeMillis())
                appPreferences.clearSession()
                Result.success(CloseSessionResponseData(sessionId, "closed", 0.0, 0.0, countedCash, 0.0))
            } else {
                // On other errors the local session stays open, so the close can be retried.
                Result.failure(Exception(env.error?.message ?: "Unable to close session"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
