/*
 * The snapshot SyncEngine publishes; message holds the current operation type, NETWORK_ERROR, or
 * the count of failed rows.
 */
package com.syvera.pos.sync

data class SyncProgress(
    val phase: SyncPhase = SyncPhase.IDLE,
    val processed: Int = 0,
    val total: Int = 0,
    val message: String? = null,
)
