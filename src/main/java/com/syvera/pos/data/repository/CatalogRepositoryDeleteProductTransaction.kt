package com.syvera.pos.data.repository

import androidx.room.Transactor
import androidx.room.immediateTransaction

import com.syvera.pos.data.local.entity.ProductEntity

/**
 * Borra localmente o encola la eliminación remota de forma atómica.
 */
internal suspend fun CatalogRepository.deleteProductTransaction(
    transactor: Transactor,
    odooId: Long,
    existing: ProductEntity,
    now: Long,
): Any = transactor.immediateTransaction {
    // Either branch of deleteProductRows is applied atomically; the result is Unit or the new
    // queue row id.
    deleteProductRows(odooId, existing, now)
}
