package com.syvera.pos.data.local.entity

/**
 * Sync state of an order or payment, stored as the constant name; the order queries count
 * exactly these four values.
 */
enum class SyncState {
    /**
     * Renaming a constant changes the stored text, so rows stored under the old name stop
     * matching.
     */
    PENDING,
    SYNCING,
    ERROR,
    SYNCED
}
