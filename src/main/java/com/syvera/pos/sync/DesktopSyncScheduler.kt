package com.syvera.pos.sync

import com.syvera.pos.data.local.dao.ProductDao
import com.syvera.pos.settings.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Runs the sync jobs on coroutines: triggers start a run now, schedules repeat one every given
 * number of minutes. Repository calls come in as functions, so the scheduler can be created before
 * the repositories that need it.
 */
class DesktopSyncScheduler(
    private val engine: SyncEngine,
    private val productDao: ProductDao,
    private val appPreferences: AppPreferences,
    private val refreshStock: suspend (List<Long>) -> Unit,
    private val refreshToken: suspend () -> Unit,
    private val purgeOldSyncedOrders: suspend (retentionDays: Long) -> Unit,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
) : SyncScheduler {
    private var running: Job? = null
    private val periodic = mutableMapOf<String, Job>()

    /**
     * Guards running. Without forceReplace an active run is kept. With it, the old run is
     * cancelled and the new one joins it first, so two syncAll calls never overlap.
     */
    @Synchronized
    override fun triggerSync(forceReplace: Boolean) {
        val current = running
        if (current?.isActive == true && !forceReplace) return
        current?.cancel()
        running = scope.launch {
            current?.join()
            runCatching { engine.syncAll() }
        }
    }

    override fun triggerProductSync(correlationId: String) {
        // Not tracked in running, so this can run alongside a triggered full sync.
        scope.launch { runCatching { engine.syncCatalog() } }
    }

    override fun triggerStockSync(productIds: List<Long>) {
        // An empty list means every locally stored product.
        scope.launch { runCatching { refreshStock(productIds.ifEmpty { productDao.getAll().map { it.odooId } }) } }
    }

    override fun schedulePeriodicSync(minutes: Long) = repeat("sync", minutes) {
        engine.syncAll()
        // Skipped for a round in which syncAll throws, because the exception leaves the block
        // before the purge.
        purgeOldSyncedOrders(appPreferences.orderRetentionDays.first())
    }

    override fun schedulePeriodicStockSync(minutes: Long) = repeat("stock", minutes) {
        refreshStock(productDao.getAll().map { it.odooId })
    }

    override fun scheduleTokenRefresh(minutes: Long) = repeat("token", minutes) { refreshToken() }

    /** A new schedule of the same job replaces the earlier one. */
    @Synchronized
    private fun repeat(name: String, minutes: Long, job: suspend () -> Unit) {
        // put returns the job previously stored under this name, and that job is cancelled.
        periodic.put(name, scope.launch {
            while (isActive) {
                runCatching { job() }
                // The delay starts after the job ends, so rounds are job time plus the interval
                // apart. Example: 15 minutes gives 900_000 ms.
                delay(minutes * 60_000)
            }
        })?.cancel()
    }
}
