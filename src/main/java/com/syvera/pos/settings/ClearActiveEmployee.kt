/*
 * Removes both the active employee id and name from the preferences being edited, leaving all
 * other keys unchanged.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun clearActiveEmployee(
    prefs: MutablePreferences
) {
    prefs.remove(AppPreferences.Keys.ACTIVE_EMPLOYEE_ID)
    prefs.remove(AppPreferences.Keys.ACTIVE_EMPLOYEE_NAME)
}
