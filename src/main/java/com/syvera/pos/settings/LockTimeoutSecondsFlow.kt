/*
 * Adapts a Preferences flow into a Long flow of lock timeout seconds by routing every upstream
 * snapshot through LockTimeoutSecondsCollector.
 */
package com.syvera.pos.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class LockTimeoutSecondsFlow(private val upstream: Flow<Preferences>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(LockTimeoutSecondsCollector(collector))
    }
}
