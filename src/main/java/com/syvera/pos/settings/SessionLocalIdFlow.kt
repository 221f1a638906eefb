/*
 * Turns each preferences snapshot from the source flow into the stored session local id.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class SessionLocalIdFlow(
    private val source: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Emits null when absent; unchanged values are emitted again.
        source.collect { prefs -> collector.emit(prefs[AppPreferences.Keys.SESSION_LOCAL_ID]) }
    }
}
