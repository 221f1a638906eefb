/*
 * Maps each preference snapshot to the remember-login flag, handing the per-snapshot work to
 * RememberLoginFlowCollector on each collection.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class RememberLoginFlow(
    private val flow: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        flow.collect(RememberLoginFlowCollector(collector))
    }
}
