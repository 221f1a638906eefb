/*
 * Exposes the lock-enabled flag as a cold flow, where each collect call starts a fresh upstream
 * collection through LockEnabledCollector.
 */
package com.syvera.pos.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class LockEnabledFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(LockEnabledCollector(collector))
    }
}
