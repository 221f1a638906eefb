package com.syvera.pos

import backend.StandInBackend
import com.syvera.pos.data.remote.dto.LoginRequest
import kotlinx.coroutines.runBlocking

/**
 * A program start against the stand-in backend on a free loopback port: user.home in a temporary
 * folder, a new AppContainer, and the backend's URL and database name stored as the program does.
 */
class TestEnv {
    val home = tempHome()
    val backend = StandInBackend(0).start()
    val app = AppContainer()
    val baseUrl = "http://127.0.0.1:${backend.port}/"

    init {
        runBlocking {
            app.appPreferences.setBaseUrl(baseUrl)
            app.appPreferences.setDbName("pharmacy")
        }
    }

    /** Signs in through the API alone and keeps the token, for tests of parts other than auth. */
    suspend fun signIn() {
        val data = app.api.login(LoginRequest(USER, PASSWORD, "test")).data!!
        app.secureTokenStore.saveToken(data.token, data.expires_at)
    }

    companion object {
        const val USER = "admin"
        const val PASSWORD = "admin123"
    }
}
