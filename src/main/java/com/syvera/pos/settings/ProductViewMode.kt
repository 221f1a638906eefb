/*
 * Defines the list and grid product views and parses stored names.
 */
package com.syvera.pos.settings

enum class ProductViewMode {
    LIST,
    GRID;

    companion object {
        val DEFAULT = LIST

        fun fromStorageValue(value: String?): ProductViewMode {
            // Null or unknown names give DEFAULT.
            return entries.firstOrNull { it.name == value } ?: DEFAULT
        }
    }
}
