/*
 * Stores the active employee id and name together; clearActiveEmployee removes the same pair of
 * keys.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun setActiveEmployee(
    id: Long,
    name: String,
    prefs: MutablePreferences
) {
    prefs[AppPreferences.Keys.ACTIVE_EMPLOYEE_ID] = id
    prefs[AppPreferences.Keys.ACTIVE_EMPLOYEE_NAME] = name
}
