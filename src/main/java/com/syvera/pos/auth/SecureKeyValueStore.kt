/*
 * Reads values by key; the interface exposes writes only through edit, whose block receives a
 * SecureKvEditor.
 */
package com.syvera.pos.auth

/**
 * Минимальный key-value-интерфейс поверх защищённого хранилища.
 */
interface SecureKeyValueStore {
    fun getString(key: String): String?
    fun getLong(key: String): Long?
    fun contains(key: String): Boolean
    fun edit(block: SecureKvEditor.() -> Unit)
}
