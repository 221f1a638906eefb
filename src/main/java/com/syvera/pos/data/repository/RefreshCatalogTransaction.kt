/*
 * Replaces the cached catalog with a server snapshot. Products and categories are rewritten, and
 * blocked product ids are recomputed from the server list plus previously blocked ids that still
 * have pending local changes.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.remote.dto.CategoryDto
import com.syvera.pos.data.remote.dto.ProductDto

internal class RefreshCatalogTransaction(
    private val repository: CatalogRepository,
    private val products: List<ProductDto>,
    private val categories: List<CategoryDto>,
    private val taxRateById: Map<Long, Double>,
    private val pendingIds: Set<Long>
) {
    suspend fun execute() {
        repository.productDao.clearSynced()
        repository.productDao.upsertAll(products.map { it.toEntity(taxRateById) })
        // Blocked ids come from the server, but ids with pending local changes are kept
        repository.appPreferences.updateBlockedProductIds { previous ->
            val fromServer = products.filter { it.blocked }.map { it.id }.toSet()
            // For example, server-blocked {1}, previously blocked {2, 3} and pending {3} give {1,
            // 3}.
            fromServer + previous.filter { pendingIds.contains(it) }
        }
        repository.categoryDao.clear()
        repository.categoryDao.upsertAll(categories.map { it.toEntity() })
    }
}
