/*
 * Reads the order retention day count from each upstream Preferences snapshot and re-emits it as a
 * Long.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class OrderRetentionDaysFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long> {

    override suspend fun collect(collector: FlowCollector<Long>) {
        // An absent key falls back to the app default.
        upstream.collect { prefs ->
            collector.emit(prefs[AppPreferences.Keys.ORDER_RETENTION_DAYS] ?: AppPreferences.DEFAULT_ORDER_RETENTION_DAYS)
        }
    }
}
