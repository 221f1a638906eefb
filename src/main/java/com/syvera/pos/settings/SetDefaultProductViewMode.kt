/*
 * Persists the default product view mode as its name string rather than the mode itself.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setDefaultProductViewMode(
    mode: ProductViewMode,
    prefs: MutablePreferences
) {
    prefs[AppPreferences.Keys.DEFAULT_PRODUCT_VIEW_MODE] = mode.name
}
