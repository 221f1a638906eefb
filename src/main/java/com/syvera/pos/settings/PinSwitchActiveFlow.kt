/*
 * Presents the PIN switch flag as a Boolean flow, where collecting it collects upstream and
 * converts each snapshot through PinSwitchActiveCollector.
 */
package com.syvera.pos.settings

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class PinSwitchActiveFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(PinSwitchActiveCollector(collector))
    }
}
