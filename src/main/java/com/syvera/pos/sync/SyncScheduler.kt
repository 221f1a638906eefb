/*
 * Declares how sync work is requested: one-off triggers for all, stock or product syncs, and
 * periodic schedules whose intervals are given in minutes.
 */
package com.syvera.pos.sync

interface SyncScheduler {
    fun triggerSync(forceReplace: Boolean = false)
    fun schedulePeriodicSync(minutes: Long)
    fun schedulePeriodicStockSync(minutes: Long)
    fun scheduleTokenRefresh(minutes: Long)
    fun triggerStockSync(productIds: List<Long> = emptyList())
    fun triggerProductSync(correlationId: String)
}
