/*
 * Removes only the pending offline session opening balance from the preferences under edit.
 */
package com.syvera.pos.settings

import androidx.datastore.preferences.core.MutablePreferences

internal suspend fun clearPendingOfflineSessionOpeningBalance(
    prefs: MutablePreferences
) {
    prefs.remove(AppPreferences.Keys.PENDING_OFFLINE_SESSION_OPENING_BALANCE)
}
