/*
 * Emits the sync interval in minutes, as a Long, for each upstream Preferences snapshot.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class SyncIntervalMinutesFlow(
    private val upstream: Flow<Preferences>,
) : Flow<Long> {

    override suspend fun collect(collector: FlowCollector<Long>) {
        // Nothing is deduplicated here: every snapshot emits, and an absent key yields the app
        // default.
        upstream.collect { prefs ->
            collector.emit(prefs[AppPreferences.Keys.SYNC_INTERVAL_MINUTES] ?: AppPreferences.DEFAULT_SYNC_INTERVAL_MINUTES)
        }
    }
}
