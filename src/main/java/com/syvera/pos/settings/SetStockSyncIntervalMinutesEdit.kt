/*
 * Stores the stock sync interval in minutes exactly as passed, with no clamping of zero or
 * negative values.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SetStockSyncIntervalMinutesEdit(private val minutes: Long) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) { prefs[AppPreferences.Keys.STOCK_SYNC_INTERVAL_MINUTES] = minutes }
}
