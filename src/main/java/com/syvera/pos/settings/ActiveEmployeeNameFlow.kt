/*
 * Wraps a Preferences flow so that each collection subscribes upstream once and re-emits every
 * snapshot as the active employee name.
 */
package com.syvera.pos.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ActiveEmployeeNameFlow(private val upstream: Flow<Preferences>) : Flow<String?> {
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(ActiveEmployeeNameCollector(collector))
    }
}
