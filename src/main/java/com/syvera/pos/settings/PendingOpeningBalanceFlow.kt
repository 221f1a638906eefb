/*
 * Exposes the pending opening balance as a flow of nullable doubles; each collect subscribes
 * upstream through a fresh collector.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PendingOpeningBalanceFlow(private val upstream: Flow<Preferences>) : Flow<Double?> {
    override suspend fun collect(collector: FlowCollector<Double?>) {
        upstream.collect(PendingOpeningBalanceCollector(collector))
    }
}
