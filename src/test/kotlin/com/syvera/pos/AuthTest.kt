/*
 * Tests online and offline login, token refresh by call and by the scheduler, silent re-login from
 * remembered credentials, POS session reuse and closing, and employee PIN checks. Each test runs
 * through the repositories, preferences and token store of a new TestEnv's app, against its
 * backend. Several tests stop that backend part way through to drive the offline paths. The code
 * helpers cast a failure to read its error code, so a result of the wrong kind fails the test with
 * a cast error rather than an assertion message.
 */
package com.syvera.pos

import com.syvera.pos.data.local.entity.SyncState
import com.syvera.pos.data.remote.dto.ApiException
import com.syvera.pos.data.remote.dto.CloseSessionRequest
import com.syvera.pos.data.remote.dto.OpenSessionRequest
import com.syvera.pos.data.repository.AuthResult
import kotlin.test.AfterTest
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Test

class AuthTest {
    private val env = TestEnv()
    private val app = env.app
    private val prefs = app.appPreferences
    private val store = app.secureTokenStore

    /**
     * Runs after every test, including those that already stopped the backend themselves.
     */
    @AfterTest
    fun stop() = env.backend.stop()

    private suspend fun login(password: String = TestEnv.PASSWORD, user: String = TestEnv.USER) =
        app.authRepository.login(user, password, "test")

    /**
     * Casting a Success to Failure throws, so this only reads a code from a failed login.
     */
    private fun AuthResult.code() = (this as AuthResult.Failure).code

    /**
     * On success, exceptionOrNull is null and the cast throws, so a successful Result fails the
     * test here.
     */
    private fun Result<*>.code() = (exceptionOrNull() as ApiException).code

    /**
     * Turns the remember flag on and stores TestEnv's login and password, the state the silent
     * re-login tests start from.
     */
    private suspend fun rememberPassword() {
        prefs.setRememberPassword(true)
        prefs.setRememberedLogin(TestEnv.USER)
        store.saveRememberedPassword(TestEnv.PASSWORD)
    }

    /** The start's token job gets a new token with no manual login; the sale's session then opens on the server and the sync sends the sale. */
    private suspend fun tokenJobThenSync(orderId: String) {
        // The token is read before scheduling, so the wait below ends only on a non-null token
        // that differs from it.
        val before = store.getTokenOrNull()
        // The repeat job runs once as soon as it is launched and then waits 60 minutes, so only
        // that first run can change the token within the 10-second timeout.
        app.syncScheduler.scheduleTokenRefresh(60)
        withTimeout(10_000) { store.token.first { it != null && it != before } }
        // Opens a server session directly and stores its id on local session s1. This is the step
        // the helper's description calls the sale's session opening on the server.
        val serverSession = app.api.openSession(OpenSessionRequest(1)).data!!.session_id
        app.database.sessionDao().upsert(app.database.sessionDao().getById("s1")!!.copy(odooSessionId = serverSession))
        app.syncEngine.syncAll()
        assertEquals(SyncState.SYNCED, app.database.orderDao().getById(orderId)!!.syncState)
        // Both sides are checked: the local order is SYNCED and the server reports it as paid.
        assertEquals("paid", app.api.orderStatus(orderId).data!!["state"])
    }

    @Test
    fun `an online login stores the token, user, employee and offline credential, and loads a new server's data`() = runBlocking {
        // A first login on this server also loads the catalog and the employees counted below: 3
        // products and 2 employees.
        assertEquals(AuthResult.Success, login())
        assertNotNull(store.getTokenOrNull())
        // The two values are compared as a pair: user 2 and employee 1.
        assertEquals(2L to 1L, prefs.userId.first() to prefs.activeEmployeeId.first())
        assertEquals(TestEnv.USER, store.getOfflineLoginOrNull())
        assertEquals(listOf(TestEnv.USER), prefs.knownLogins.first())
        assertEquals(prefs.currentProfileKey(), prefs.lastAuthProfileKey.first())
        assertEquals(3, app.database.productDao().getAll().size)
        assertEquals(2, app.employeeRepository.employees.first().size)
    }

    @Test
    fun `with the server unreachable a login is checked against the offline credential`() = runBlocking {
        login()
        // The backend is stopped before logout, so logout and the next login both run without a
        // server.
        env.backend.stop()
        app.authRepository.logout()
        assertEquals(AuthResult.Success, login())
        assertEquals(2L to 1L, prefs.userId.first() to prefs.activeEmployeeId.first())
        assertEquals("INVALID_CREDENTIALS", login("wrong").code())
        // An unknown login fails with NETWORK_ERROR rather than INVALID_CREDENTIALS.
        assertEquals("NETWORK_ERROR", login(user = "someone").code())
        // A zero-hour window makes the earlier online login too old for an offline one.
        prefs.setOfflineAuthMaxHours(0)
        assertEquals("OFFLINE_WINDOW_EXPIRED", login().code())
    }

    @Test
    fun `the lock screen password, the token refresh (also by the scheduler) and the logout`() = runBlocking {
        val auth = app.authRepository
        // False before any login, true for the right password after one.
        assertFalse(auth.verifyCurrentUserPassword(TestEnv.PASSWORD))
        login()
        assertTrue(auth.verifyCurrentUserPassword(TestEnv.PASSWORD))
        assertFalse(auth.verifyCurrentUserPassword("wrong"))
        // A freshly issued token is not refreshed, so this returns false.
        assertFalse(auth.refreshTokenIfNeeded())
        val first = store.getTokenOrNull()!!
        // Saves the same token again with its expiry an hour from now. The scheduler's first run
        // is then expected to replace it, which the wait checks.
        store.saveToken(first, System.currentTimeMillis() + 3_600_000)
        app.syncScheduler.scheduleTokenRefresh(60)
        withTimeout(10_000) { store.token.first { it != first } }
        // forceRefreshToken succeeds while signed in and returns false after logout has cleared
        // the token and user.
        assertTrue(auth.forceRefreshToken())
        auth.logout()
        assertNull(store.getTokenOrNull())
        assertNull(prefs.userId.first())
        assertFalse(auth.forceRefreshToken())
    }

    @Test
    fun `the silent re-login from remembered credentials restores a PIN-switched employee`() = runBlocking {
        login()
        rememberPassword()
        // False while a valid token is still stored.
        assertFalse(app.authRepository.reauthenticateWithRememberedCredentialsIfNeeded())
        // The switch to employee 2 happens before the token is cleared. After the silent re-login,
        // both that employee and the pin-switch flag are still set.
        app.employeeRepository.verifyPin(2, "5678").getOrThrow()
        store.clear()
        assertTrue(app.authRepository.reauthenticateWithRememberedCredentialsIfNeeded())
        assertNotNull(store.getTokenOrNull())
        assertEquals(2L to true, prefs.activeEmployeeId.first() to prefs.pinSwitchActive.first())
    }

    @Test
    fun `the token job renews a token that expired while the program was closed`() = runBlocking {
        // A negative lifetime makes the issued token already expired. The lifetime is restored
        // before any later token is issued.
        env.backend.tokenTtlMs = -1
        login()
        env.backend.tokenTtlMs = 3_600_000
        rememberPassword()
        // Returns false even though the token has expired, so the renewal checked next must come
        // from the token job.
        assertFalse(app.authRepository.reauthenticateWithRememberedCredentialsIfNeeded())
        tokenJobThenSync(env.cashSale(null).localId)
    }

    @Test
    fun `after a start made offline the token job logs in once the server answers`() = runBlocking {
        login()
        rememberPassword()
        store.clear()
        env.backend.stop()
        // With no token and the server down, this still returns true but stores no token, as the
        // next assertion shows.
        assertTrue(app.authRepository.reauthenticateWithRememberedCredentialsIfNeeded())
        assertNull(store.getTokenOrNull())
        val order = env.cashSale(null).localId
        // The sale was made while offline. The token job must log in once the restarted server
        // answers, before the sync can send that sale.
        env.restartBackend()
        tokenJobThenSync(order)
    }

    @Test
    fun `a POS session is reused, closed on the server and locally, and an already closed one closes locally`() = runBlocking {
        val auth = app.authRepository
        val sessions = app.database.sessionDao()
        login()
        val s = auth.ensureSession(1).getOrThrow()
        // A second ensureSession for config 1 returns an equal session, so the open one is reused.
        assertEquals(s, auth.ensureSession(1).getOrThrow())
        assertEquals("closed", auth.closeCurrentSession(100.0, null).getOrThrow().state)
        assertEquals("closed", sessions.getById(s.localId)!!.state)
        val s2 = auth.ensureSession(1).getOrThrow()
        // After the close, a new session is opened on the server with a different id.
        assertNotEquals(s.odooSessionId, s2.odooSessionId)
        // The session is closed on the server directly first. The local close must still succeed
        // and mark the row closed.
        app.api.closeSession(s2.odooSessionId!!, CloseSessionRequest(0.0))
        assertTrue(auth.closeCurrentSession(0.0, null).isSuccess)
        assertEquals("closed", sessions.getById(s2.localId)!!.state)
    }

    @Test
    fun `the employees refresh, and the PIN check online and offline`() = runBlocking {
        val employees = app.employeeRepository
        env.signIn()
        employees.refreshEmployees()
        assertEquals(listOf("Amina Benali", "Karim Haddad"), employees.employees.first().map { it.name })
        // A wrong PIN for an existing employee is refused with INVALID_PIN.
        assertEquals("INVALID_PIN", employees.verifyPin(2, "0000").code())
        assertEquals("Karim Haddad", employees.verifyPin(2, "5678").getOrThrow().name)
        employees.verifyPin(1, "1234").getOrThrow()
        // A successful PIN check makes that employee active and sets pinSwitchActive.
        assertEquals(1L to true, prefs.activeEmployeeId.first() to prefs.pinSwitchActive.first())
        // With the backend down, the PIN accepted earlier for employee 2 still works, and a wrong
        // PIN for employee 1 is still refused.
        env.backend.stop()
        employees.verifyPin(2, "5678").getOrThrow()
        assertEquals(2L, prefs.activeEmployeeId.first())
        assertEquals("INVALID_PIN", employees.verifyPin(1, "0000").code())
    }
}
