/*
 * Stores the customers cache as a JSON string, as given, in the preferences.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setCustomersCacheJson(
    json: String,
    prefs: MutablePreferences
) {
    prefs[AppPreferences.Keys.CUSTOMERS_CACHE] = json
}
