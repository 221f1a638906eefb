/*
 * Clears the signed-in session from the preferences under edit: user, POS config, local session,
 * active employee and PIN switch flag. Keys not listed here, such as the base URL, stay.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun clearSession(
    prefs: MutablePreferences
) {
    prefs.remove(AppPreferences.Keys.USER_ID)
    prefs.remove(AppPreferences.Keys.USER_NAME)
    prefs.remove(AppPreferences.Keys.POS_CONFIG_ID)
    prefs.remove(AppPreferences.Keys.SESSION_LOCAL_ID)
    prefs.remove(AppPreferences.Keys.ACTIVE_EMPLOYEE_ID)
    prefs.remove(AppPreferences.Keys.ACTIVE_EMPLOYEE_NAME)
    prefs.remove(AppPreferences.Keys.PIN_SWITCH_ACTIVE)
}
