/*
 * Turns a Preferences flow into a cold flow of the active employee id, with one value per upstream
 * snapshot.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences

class ActiveEmployeeIdFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<Preferences>,
) : kotlinx.coroutines.flow.Flow<Long?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Long?>) {
        upstream.collect(ActiveEmployeeIdCollector(collector))
    }
}
