/*
 * Emits the stock sync interval in minutes for each upstream Preferences snapshot.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class StockSyncIntervalMinutesFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long> {

    override suspend fun collect(collector: FlowCollector<Long>) {
        // Every snapshot re-emits, even when the interval is unchanged, and an absent key yields
        // the app default.
        upstream.collect { prefs ->
            collector.emit(
                prefs[AppPreferences.Keys.STOCK_SYNC_INTERVAL_MINUTES] ?: AppPreferences.DEFAULT_STOCK_SYNC_INTERVAL_MINUTES,
            )
        }
    }
}
