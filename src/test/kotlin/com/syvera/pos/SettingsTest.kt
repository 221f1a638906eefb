/*
 * Checks the settings layer through fresh AppContainer instances, each built after tempHome has
 * pointed user.home at a new temporary folder, so every test starts on empty storage. The
 * preferences object keeps the server address, database name and sync interval, a history of login
 * names and a set of blocked product ids, and clears session data on demand. The secure token
 * store checks offline credentials, a settings password and employee PINs. Tests of persistence
 * build a second container over the same folder, so values must reach disk before the first
 * container's setters return.
 */
package com.syvera.pos

import com.syvera.pos.auth.OfflineCredentialResult
import java.io.File
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test

class SettingsTest {
    @Test
    fun `a stored setting is read back by a new composition root over the same folder`() = runBlocking {
        tempHome()
        AppContainer().appPreferences.apply {
            setBaseUrl("http://127.0.0.1:8069/")
            setDbName("pharma")
            setSyncIntervalMinutes(12)
        }
        val prefs = AppContainer().appPreferences
        // The key is built from the values the second container loaded, so it shows that both
        // setters were written to disk and not only held in memory.
        assertEquals("http://127.0.0.1:8069/|pharma", prefs.currentProfileKey())
        assertEquals(12L, prefs.syncIntervalMinutes.first())
    }

    @Test
    fun `known logins are most recent first, deduplicated ignoring case, capped and never blank`() = runBlocking {
        tempHome()
        val prefs = AppContainer().appPreferences
        (1..9).forEach { prefs.recordKnownLogin("user$it") }
        prefs.recordKnownLogin("  ")
        prefs.recordKnownLogin("USER5")
        // Trace: nine logins give user9 down to user1, newest first. The blank login is dropped.
        // USER5 replaces user5 and moves to the front. The list is then cut to eight, so user1,
        // the oldest, falls off.
        assertEquals(listOf("USER5", "user9", "user8", "user7", "user6", "user4", "user3", "user2"), prefs.knownLogins.first())
    }

    @Test
    fun `blocked ids decode leniently and clearSession keeps server settings and login history`() = runBlocking {
        val home = tempHome()
        File(home, ".syvera-pos").mkdirs()
        // The leading s marks a string key in the file store's line format, so the ids arrive as
        // the single string "3, x,,7".
        File(home, ".syvera-pos/settings.preferences").writeText("sblocked_product_ids=3, x,,7\n")
        val prefs = AppContainer().appPreferences
        // Of the parts 3, " x", an empty part and 7, only the numbers survive, giving {3, 7}
        // without an exception.
        assertEquals(setOf(3L, 7L), prefs.getBlockedProductIds())

        prefs.setBaseUrl("http://127.0.0.1:8069/")
        prefs.recordKnownLogin("alice")
        prefs.setUser(4, "Alice")
        prefs.setActiveEmployee(2, "Bob")
        prefs.setPinSwitchActive(true)
        // clearSession removes the user, the active employee and the PIN-switch flag. As the
        // asserts below check, it keeps the base URL and the known logins.
        prefs.clearSession()
        assertNull(prefs.userId.first())
        assertNull(prefs.activeEmployeeId.first())
        assertFalse(prefs.pinSwitchActive.first())
        assertEquals("http://127.0.0.1:8069/", prefs.baseUrl.first())
        assertEquals(listOf("alice"), prefs.knownLogins.first())
    }

    @Test
    fun `secure store checks offline credentials, the settings password and employee PINs`() = runBlocking {
        tempHome()
        val store = AppContainer().secureTokenStore
        store.saveOfflineCredential("alice", "secret", "srv|db", 4, "Alice")
        assertIs<OfflineCredentialResult.Valid>(store.verifyOfflineCredential("alice", "secret", "srv|db"))
        assertEquals(OfflineCredentialResult.InvalidPassword, store.verifyOfflineCredential("alice", "wrong", "srv|db"))
        // The credential was saved under profile key "srv|db", so the right password checked
        // against another profile gives NoMatch, not InvalidPassword.
        assertEquals(OfflineCredentialResult.NoMatch, store.verifyOfflineCredential("alice", "secret", "other|db"))

        // With no password saved, verification fails. After saving, the check is case-sensitive.
        assertFalse(store.verifySettingsPassword("admin"))
        store.saveSettingsPassword("admin")
        assertTrue(store.verifySettingsPassword("admin"))
        assertFalse(store.verifySettingsPassword("Admin"))

        // PIN hashes are kept per employee id, here 2.
        store.saveEmployeePinHash(2, "1234")
        assertTrue(store.verifyEmployeePinHash(2, "1234"))
        assertFalse(store.verifyEmployeePinHash(2, "4321"))
    }
}
