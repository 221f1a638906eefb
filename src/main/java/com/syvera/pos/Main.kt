package com.syvera.pos

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * Starts the program: `<server URL> <database name>`, both stored in the settings. It then runs the
 * periodic sync, stock sync and token refresh at the stored intervals and prints each sync's
 * progress until stopped.
 */
fun main(args: Array<String>): Unit = runBlocking {
    val app = AppContainer()
    // Both arguments are optional; a missing one leaves the stored value in place.
    args.getOrNull(0)?.let { app.appPreferences.setBaseUrl(it) }
    args.getOrNull(1)?.let { app.appPreferences.setDbName(it) }
    // This runs before scheduling, so the first sync can already carry a token.
    app.authRepository.reauthenticateWithRememberedCredentialsIfNeeded()
    println("Syvera POS: server ${app.appPreferences.baseUrl.first()}, database ${app.appPreferences.dbName.first()}")
    val prefs = app.appPreferences
    app.syncScheduler.schedulePeriodicSync(prefs.syncIntervalMinutes.first())
    app.syncScheduler.schedulePeriodicStockSync(prefs.stockSyncIntervalMinutes.first())
    // The token refresh uses the sync interval; it has no interval setting of its own.
    app.syncScheduler.scheduleTokenRefresh(prefs.syncIntervalMinutes.first())
    // main stays here and prints progress until the flow completes or the process is stopped.
    app.syncEngine.progress.collect { println("Sync ${it.phase}: ${it.processed}/${it.total} ${it.message.orEmpty()}") }
}
