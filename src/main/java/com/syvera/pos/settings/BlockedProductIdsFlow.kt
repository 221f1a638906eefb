/*
 * Exposes blocked product ids as a flow built on a flow of preference snapshots, decoding each
 * snapshot as it arrives.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class BlockedProductIdsFlow(
    private val flow: Flow<Preferences>,
    private val preferences: AppPreferences
) : Flow<Set<Long>> {
    override suspend fun collect(collector: FlowCollector<Set<Long>>) {
        // Each collect call starts a new upstream collection, so every collector gets its own
        // decoded stream.
        flow.collect(BlockedProductIdsFlowCollector(collector, preferences))
    }
}
