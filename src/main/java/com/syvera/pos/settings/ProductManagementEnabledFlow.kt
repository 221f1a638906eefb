/*
 * Adapts a Preferences flow into a Boolean flow of the product management flag, re-emitting
 * repeated snapshots with an unchanged flag instead of filtering them.
 */
package com.syvera.pos.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ProductManagementEnabledFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(ProductManagementEnabledCollector(collector))
    }
}
