// Stand-in for androidx DataStore Preferences (no registry here serves it), written from the
// project's callers: typed keys, read-only and mutable preferences, edit, and a store kept in a file.
package androidx.datastore.preferences.core

import androidx.datastore.core.DataStore
import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class Preferences internal constructor() {
    class Key<T> internal constructor(val name: String, internal val type: Char)

    abstract operator fun <T> get(key: Key<T>): T?

    abstract fun asMap(): Map<Key<*>, Any>

    fun toMutablePreferences(): MutablePreferences = MutablePreferences(asMap().toMutableMap())
}

class MutablePreferences internal constructor(
    private val values: MutableMap<Key<*>, Any> = mutableMapOf(),
) : Preferences() {
    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: Key<T>): T? = values.entries.firstOrNull { it.key.name == key.name }?.value as T?

    override fun asMap(): Map<Key<*>, Any> = values.toMap()

    operator fun <T> set(key: Key<T>, value: T) {
        remove(key)
        values[key] = value as Any
    }

    fun <T> remove(key: Key<T>): T? = get(key).also { values.keys.removeAll { it.name == key.name } }
}

fun stringPreferencesKey(name: String): Preferences.Key<String> = Preferences.Key(name, 's')
fun longPreferencesKey(name: String): Preferences.Key<Long> = Preferences.Key(name, 'l')
fun booleanPreferencesKey(name: String): Preferences.Key<Boolean> = Preferences.Key(name, 'b')
fun doublePreferencesKey(name: String): Preferences.Key<Double> = Preferences.Key(name, 'd')

suspend fun DataStore<Preferences>.edit(transform: suspend (MutablePreferences) -> Unit): Preferences =
    updateData { it.toMutablePreferences().apply { transform(this) } }

/** Creates stores kept in a file: one "<type><name>=<value>" line a key, rewritten on each edit. */
object PreferenceDataStoreFactory {
    /**
     * Unlike the library, which requires a file ending in .preferences_pb and stores protocol
     * buffers, this stub accepts any file name and writes text lines.
     */
    fun create(produceFile: () -> File): DataStore<Preferences> = FileDataStore(produceFile())
}

private class FileDataStore(private val file: File) : DataStore<Preferences> {
    private val mutex = Mutex()
    private val state = MutableStateFlow<Preferences>(load())
    override val data: Flow<Preferences> = state

    override suspend fun updateData(transform: suspend (t: Preferences) -> Preferences): Preferences =
        mutex.withLock {
            val updated = transform(state.value)
            // The stub writes and re-emits on every call, even when transform returns unchanged
            // data, which the library skips.
            save(updated)
            state.value = updated
            updated
        }

    private fun load(): Preferences {
        val prefs = MutablePreferences()
        if (!file.exists()) return prefs
        file.readLines().filter { it.length > 1 && '=' in it }.forEach { line ->
            val name = decode(line.substring(1, line.indexOf('=')))
            val raw = decode(line.substring(line.indexOf('=') + 1))
            when (line[0]) {
                's' -> prefs[stringPreferencesKey(name)] = raw
                'l' -> raw.toLongOrNull()?.let { prefs[longPreferencesKey(name)] = it }
                'b' -> prefs[booleanPreferencesKey(name)] = raw.toBoolean()
                'd' -> raw.toDoubleOrNull()?.let { prefs[doublePreferencesKey(name)] = it }
            }
        }
        return prefs
    }

    private fun save(prefs: Preferences) {
        file.parentFile?.mkdirs()
        val text = prefs.asMap().entries.joinToString("") { (key, value) ->
            "${key.type}${encode(key.name)}=${encode(value.toString())}\n"
        }
        val tmp = File(file.path + ".tmp")
        tmp.writeText(text)
        if (!tmp.renameTo(file)) { file.writeText(text); tmp.delete() }
    }

    // Newlines and '=' in names and values are escaped so each entry stays on one line.
    private fun encode(s: String) = s.replace("%", "%25").replace("\n", "%0A").replace("\r", "%0D").replace("=", "%3D")
    private fun decode(s: String) = s.replace("%3D", "=").replace("%0D", "\r").replace("%0A", "\n").replace("%25", "%")
}
