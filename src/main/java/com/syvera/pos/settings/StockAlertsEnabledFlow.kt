/*
 * Exposes a Preferences flow as a Boolean flow of the stock-alerts flag, doing no work until
 * collect wraps the caller's collector.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences

class StockAlertsEnabledFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<Preferences>,
) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
        upstream.collect(StockAlertsEnabledCollector(collector))
    }
}
