/*
 * Forwards the LIMIT_CART_QTY_TO_STOCK flag for each Preferences snapshot, and treats an unset key
 * as false.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences

class LimitCartQtyCollector(
    private val downstream: kotlinx.coroutines.flow.FlowCollector<Boolean>,
) : kotlinx.coroutines.flow.FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[AppPreferences.Keys.LIMIT_CART_QTY_TO_STOCK] ?: false)
    }
}
