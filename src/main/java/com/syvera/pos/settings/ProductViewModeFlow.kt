/*
 * Maps each upstream Preferences snapshot to a ProductViewMode by decoding the stored default view
 * mode.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

private class ProductViewModeFlow(
    private val upstream: Flow<Preferences>,
) : Flow<ProductViewMode> {

    override suspend fun collect(collector: FlowCollector<ProductViewMode>) {
        // An unset key passes null to fromStorageValue, so that function must handle the missing
        // case itself.
        upstream.collect { prefs ->
            collector.emit(
                ProductViewMode.fromStorageValue(
                    prefs[AppPreferences.Keys.DEFAULT_PRODUCT_VIEW_MODE],
                ),
            )
        }
    }
}
