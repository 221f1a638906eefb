/*
 * Receiver of the SecureKeyValueStore.edit block, supplying write and remove operations.
 */
package com.syvera.pos.auth

interface SecureKvEditor {
    fun putString(key: String, value: String)
    fun putLong(key: String, value: Long)
    fun remove(key: String)
}
