/*
 * Turns each preferences snapshot from the source flow into the remembered login string.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class RememberedLoginFlow(
    private val source: Flow<Preferences>
) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        // Emits null when none is stored, once per upstream snapshot.
        source.collect { prefs -> collector.emit(prefs[AppPreferences.Keys.REMEMBERED_LOGIN]) }
    }
}
