/*
 * Reads the blocked product id entry from each preference snapshot, decodes it through
 * AppPreferences and forwards the resulting set.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences

import kotlinx.coroutines.flow.FlowCollector

class BlockedProductIdsFlowCollector(
    private val collector: FlowCollector<Set<Long>>,
    private val preferences: AppPreferences
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An absent key reaches decodeIds as null.
        collector.emit(preferences.decodeIds(value[AppPreferences.Keys.BLOCKED_PRODUCT_IDS]))
    }
}
