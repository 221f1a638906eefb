package com.syvera.pos.data.local.entity

/**
 * Stored as the constant name; SyncQueueDao's queries filter on these names as literals.
 */
enum class SyncQueueStatus {
    PENDING,
    /**
     * Skipped by the pending queries but still counted as waiting and outstanding.
     */
    IN_PROGRESS,
    SYNCED,
    FAILED,
    CANCELLED
}
