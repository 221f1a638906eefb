package com.syvera.pos.sync

import com.syvera.pos.settings.AppPreferences
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

/**
 * Connected means the server at the stored base URL accepts a connection. It is checked at once
 * and then every [intervalMillis], and emitted again when it changes.
 */
class DesktopConnectivityObserver(
    private val appPreferences: AppPreferences,
    private val intervalMillis: Long = 5_000,
) : ConnectivityObserver {
    override fun isConnected(): Flow<Boolean> = flow {
        while (true) {
            // The URL is read again on each round, so a changed setting takes effect at the next
            // check.
            emit(answers(appPreferences.baseUrl.first()))
            delay(intervalMillis)
        }
    }.distinctUntilChanged()

    private suspend fun answers(baseUrl: String?): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            // A null URL, or one with no host, throws inside runCatching and reports false.
            val uri = URI(baseUrl!!)
            val port = if (uri.port > 0) uri.port else if (uri.scheme == "https") 443 else 80
            // Two-second connect timeout. With the 5_000 default, an unreachable server gives
            // about seven seconds between checks.
            Socket().use { it.connect(InetSocketAddress(uri.host, port), 2_000) }
            true
        }.getOrDefault(false)
    }
}
