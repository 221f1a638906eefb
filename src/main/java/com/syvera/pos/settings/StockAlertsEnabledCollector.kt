/*
 * Forwards the STOCK_ALERTS_ENABLED flag for each Preferences snapshot; an unset key reads as
 * true, so alerts default to on.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences

class StockAlertsEnabledCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<Boolean>,
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[AppPreferences.Keys.STOCK_ALERTS_ENABLED] ?: true)
    }
}
