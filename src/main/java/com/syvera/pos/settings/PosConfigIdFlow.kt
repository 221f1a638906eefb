/*
 * Turns each preferences snapshot from the source flow into the stored POS config id.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class PosConfigIdFlow(
    private val source: Flow<Preferences>
) : Flow<Long?> {
    override suspend fun collect(collector: FlowCollector<Long?>) {
        // Null when unset; repeated equal values are still emitted.
        source.collect { prefs -> collector.emit(prefs[AppPreferences.Keys.POS_CONFIG_ID]) }
    }
}
