/*
 * Tests the app's API client against a StandInBackend directly, without the repositories. A call
 * without a token gets the UNAUTHORIZED code, a login's token saved in the store is carried on the
 * next call, and a failed envelope turns into an ApiException with the same code. The backend is
 * created with 0, and its port is read back from backend.port to build the base URL.
 */
package com.syvera.pos

import backend.StandInBackend
import com.syvera.pos.data.remote.dto.LoginRequest
import com.syvera.pos.data.remote.dto.VerifyPinRequest
import com.syvera.pos.data.repository.toException
import kotlin.test.AfterTest
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test

class BackendTest {
    private val backend = StandInBackend(0).start()
    /**
     * tempHome() is called before the container is built, and the base URL is saved before any
     * test makes a call.
     */
    private val app = tempHome().let { AppContainer() }
        .also { runBlocking { it.appPreferences.setBaseUrl("http://127.0.0.1:${backend.port}/") } }

    @AfterTest
    fun stop() = backend.stop()

    private suspend fun signIn() {
        val data = app.api.login(LoginRequest(TestEnv.USER, TestEnv.PASSWORD)).data!!
        app.secureTokenStore.saveToken(data.token, data.expires_at)
    }

    @Test
    fun `a login answers a token that the next call carries`() = runBlocking {
        assertEquals("UNAUTHORIZED", app.api.employees().error?.code)
        signIn()
        assertEquals(listOf(1L, 2L), app.api.employees().data!!.employees.map { it.id })
    }

    @Test
    fun `a failed call's envelope turns into an ApiException with the server's code`() = runBlocking {
        signIn()
        val envelope = app.api.verifyEmployeePin(VerifyPinRequest(1, "0000"))
        assertFalse(envelope.success)
        assertEquals("INVALID_PIN", envelope.toException().code)
    }
}
