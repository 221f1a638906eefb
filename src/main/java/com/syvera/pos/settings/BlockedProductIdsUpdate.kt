/*
 * Decodes the blocked product ids from a preferences edit, applies the given transform and writes
 * the result back.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences

private class BlockedProductIdsUpdate(
    private val transform: (Set<Long>) -> Set<Long>,
    private val appPreferences: AppPreferences
) {
    suspend operator fun invoke(prefs: MutablePreferences) {
        val current = appPreferences.decodeIds(prefs[AppPreferences.Keys.BLOCKED_PRODUCT_IDS])
        // An empty result set is stored as an empty string.
        val updated = transform(current)
        // Stored as a comma-separated list of ids.
        prefs[AppPreferences.Keys.BLOCKED_PRODUCT_IDS] = updated.joinToString(",")
    }
}
