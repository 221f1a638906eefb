/*
 * Emits the product management flag for every Preferences snapshot it receives, so an unset key is
 * emitted as false.
 */
package com.syvera.pos.settings

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class ProductManagementEnabledCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        downstream.emit(value[AppPreferences.Keys.PRODUCT_MANAGEMENT_ENABLED] ?: false)
    }
}
