/*
 * Suspend edit function that writes the stock alerts flag into mutable preferences, replacing any
 * earlier value.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences

internal class SetStockAlertsEnabledEdit(private val enabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(prefs: MutablePreferences) { prefs[AppPreferences.Keys.STOCK_ALERTS_ENABLED] = enabled }
}
