/*
 * Exposes a Preferences flow as a Boolean flow of the cart-quantity limit flag, collected lazily
 * through LimitCartQtyCollector.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences

class LimitCartQtyFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<Preferences>,
) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
        upstream.collect(LimitCartQtyCollector(collector))
    }
}
