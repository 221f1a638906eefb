package com.syvera.pos.settings

import androidx.datastore.preferences.core.Preferences

/**
 * The maximum number of hours offline authentication stays valid.
 *
 * Falls back to **72 hours** when the preference has not been set.
 */
class OfflineAuthMaxHoursFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<Preferences>,
) : kotlinx.coroutines.flow.Flow<Long> {
    /**
     * Each snapshot yields one value; an unset key gives 72, never null, so downstream always gets
     * a number.
     */
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Long>) {
        upstream.collect(OfflineAuthMaxHoursCollector(collector))
    }
}
