/*
 * Builds the program's stores, HTTP API, database and repositories, and hands the same
 * preferences, token store, database and Json instance to each repository that takes them. Plain
 * properties are created in declaration order while the container is constructed. Properties under
 * by lazy are built on their first read, so the repositories, sync engine and scheduler can name
 * one another and only the ones actually used get created. The two stock-refresh callbacks and the
 * token-refresh lambda are resolved only when called, which keeps construction from looping
 * through these references.
 */
package com.syvera.pos

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.room.Room
import com.syvera.pos.auth.DesktopDeviceInfoProvider
import com.syvera.pos.auth.DesktopSecureKeyValueStore
import com.syvera.pos.auth.SecureTokenStore
import com.syvera.pos.data.local.PosDatabase
import com.syvera.pos.data.local.PosDatabase_Impl
import com.syvera.pos.data.remote.OdooApiService
import com.syvera.pos.data.repository.CartStateHolder
import com.syvera.pos.data.repository.AuthRepository
import com.syvera.pos.data.repository.CatalogRepository
import com.syvera.pos.data.repository.CustomerRepository
import com.syvera.pos.data.repository.EmployeeRepository
import com.syvera.pos.data.repository.OrderRepository
import com.syvera.pos.data.repository.PurchaseRepository
import com.syvera.pos.settings.AppPreferences
import com.syvera.pos.sync.DesktopConnectivityObserver
import com.syvera.pos.sync.DesktopSyncScheduler
import com.syvera.pos.sync.SyncEngine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory
import java.io.File

/**
 * The composition root: creates the program's real classes and joins them. Its files live in
 * ~/.syvera-pos under user.home, the folder DesktopSecureKeyValueStore uses.
 */
class AppContainer {
    /**
     * mkdirs creates the folder and any missing parents and does nothing if it already exists, so
     * the settings and database files below get their parent folder.
     */
    val dir = File(System.getProperty("user.home"), ".syvera-pos").apply { mkdirs() }
    val appPreferences = AppPreferences(PreferenceDataStoreFactory.create { File(dir, "settings.preferences") })
    val secureTokenStore = SecureTokenStore(DesktopSecureKeyValueStore())
    val deviceInfoProvider = DesktopDeviceInfoProvider()
    val database: PosDatabase = Room.databaseBuilder(File(dir, "syvera_pos.db")) { PosDatabase_Impl() }.build()
    /**
     * Keys in server replies that the target classes do not declare are skipped instead of failing
     * decoding; this one instance is shared by the API converter, the repositories and the sync
     * engine.
     */
    val json = Json { ignoreUnknownKeys = true }

    /** Each request goes to the base URL stored at that moment, with the bearer token while one is held. */
    val api: OdooApiService = Retrofit.Builder()
        .baseUrl("http://localhost/")
        .client(OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            // The stored base URL is read again on every request, so a changed setting applies to
            // the next call without rebuilding Retrofit; an unset or unparseable value leaves base
            // null.
            val base = runBlocking { appPreferences.baseUrl.first() }?.toHttpUrlOrNull()
            // The path Retrofit built on the placeholder loses its prefix and is resolved against
            // the stored base, keeping any query string. A base ending in a slash gets the path
            // appended, while one without a trailing slash has its last segment replaced; with no
            // base the request goes to the placeholder unchanged.
            val url = base?.resolve(request.url.toString().removePrefix("http://localhost/")) ?: request.url
            val token = secureTokenStore.getTokenOrNull()
            // header replaces any Authorization value the request already carried; with no token
            // the request is sent without one.
            chain.proceed(request.newBuilder().url(url).apply { if (token != null) header("Authorization", "Bearer $token") }.build())
        }.build())
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build().create(OdooApiService::class.java)
    val employeeRepository by lazy { EmployeeRepository(api, database.employeeDao(), secureTokenStore, appPreferences) }
    val authRepository by lazy {
        AuthRepository(
            api, secureTokenStore, appPreferences, database.sessionDao(), catalogRepository, employeeRepository, deviceInfoProvider,
        )
    }
    val purchaseRepository by lazy {
        PurchaseRepository(
            database, api, database.purchaseOrderDao(), database.purchaseOrderLineDao(), database.supplierDao(),
            database.syncQueueDao(), json, appPreferences,
        )
    }
    val catalogRepository: CatalogRepository by lazy {
        CatalogRepository(
            database, api, database.productDao(), database.categoryDao(), database.lotDao(), database.paymentMethodDao(),
            connectivityObserver, database.syncQueueDao(), json, appPreferences, syncScheduler,
        )
    }
    val cartStateHolder by lazy { CartStateHolder(appPreferences) }
    val orderRepository by lazy {
        OrderRepository(
            database, database.orderDao(), database.orderLineDao(), database.paymentDao(), database.syncQueueDao(),
            json, api, syncScheduler, appPreferences,
        )
    }
    val customerRepository by lazy { CustomerRepository(api, appPreferences, connectivityObserver) }
    /**
     * Built eagerly although declared after the lazy repositories that take it; they find it set
     * because none of them is read before the constructor has finished.
     */
    val connectivityObserver = DesktopConnectivityObserver(appPreferences)
    val syncEngine: SyncEngine by lazy { SyncEngine(database, api, appPreferences, json, ::refreshStock) }
    /**
     * The token-refresh lambda reads authRepository only when a refresh runs; reading it here
     * would start building catalogRepository, whose arguments include this scheduler.
     */
    val syncScheduler: DesktopSyncScheduler by lazy {
        DesktopSyncScheduler(
            syncEngine, database.productDao(), appPreferences, ::refreshStock,
            // The silent re-login gets a token once the server answers after a start made offline.
            refreshToken = { authRepository.run { reauthenticateWithRememberedCredentialsIfNeeded(); refreshTokenIfNeeded() } },
            purgeOldSyncedOrders = { orderRepository.purgeOldSyncedOrders(it) },
        )
    }

    // The stock refresh of the sync engine and the scheduler; the catalog part joins it here.
    private suspend fun refreshStock(productIds: List<Long>) = catalogRepository.refreshStockForProducts(productIds)
}
