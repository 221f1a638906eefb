package com.syvera.pos

import backend.StandInBackend
import com.syvera.pos.data.local.entity.OrderEntity
import com.syvera.pos.data.local.entity.SessionEntity
import com.syvera.pos.data.remote.dto.LoginRequest
import com.syvera.pos.data.repository.CartPayment
import com.syvera.pos.domain.model.Cart
import com.syvera.pos.domain.model.CartLine
import com.syvera.pos.domain.model.Product
import kotlinx.coroutines.runBlocking

/**
 * A program start against the stand-in backend on a free loopback port: user.home in a temporary
 * folder, a new AppContainer, and the backend's URL and database name stored as the program does.
 */
class TestEnv {
    /**
     * Runs first: user.home must point at the temporary folder before AppContainer is built below.
     */
    val home = tempHome()
    var backend = StandInBackend(0).start()
    /**
     * Kept apart from backend, so restartBackend binds the same port and baseUrl stays valid.
     */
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
        // The old server must be stopped first; otherwise binding the same port fails.
        backend = StandInBackend(port).start()
    }

    /** Sells one Paracétamol for cash in local session s1 on this server, tied to server session [odooSessionId]. */
    suspend fun cashSale(odooSessionId: Long?): OrderEntity {
        app.database.sessionDao().upsert(
            SessionEntity("s1", odooSessionId, 1, "opened", System.currentTimeMillis(), app.appPreferences.currentProfileKey()),
        )
        val product = Product(odooId = 10, name = "Paracétamol", internalReference = "", barcode = "", listPrice = 120.0, categoryId = 1, taxIds = listOf(1), imageUrl = null)
        // The cash payment of 120.0 equals the single line, 1 × 120.0.
        return app.orderRepository.checkoutCart(Cart(listOf(CartLine(product, 1.0))), "s1", odooSessionId, 2, null, null, listOf(CartPayment(120.0, "Espèces", 1)))
    }

    /** Signs in through the API alone and keeps the token, for tests of parts other than auth. */
    suspend fun signIn() {
        // Throws if the login fails, since the reply then carries no data.
        val data = app.api.login(LoginRequest(USER, PASSWORD, "test")).data!!
        app.secureTokenStore.saveToken(data.token, data.expires_at)
    }

    companion object {
        const val USER = "admin"
        const val PASSWORD = "admin123"
    }
}
