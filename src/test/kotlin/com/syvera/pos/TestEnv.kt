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
    var backend = StandInBackend(0).start()
    private val port = backend.port
    val app = AppContainer()
    val baseUrl = "http://127.0.0.1:$port/"

    init {
        runBlocking {
            app.appPreferences.setBaseUrl(baseUrl)
            app.appPreferences.setDbName("pharmacy")
        }
    }

    /** The server answers again after a stop, on the same port, with its state new from the seed. */
    fun restartBackend() {
        backend = StandInBackend(port).start()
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
