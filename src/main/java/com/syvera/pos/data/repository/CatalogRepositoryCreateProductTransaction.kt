package com.syvera.pos.data.repository

import androidx.room.Transactor
import androidx.room.immediateTransaction

import com.syvera.pos.data.local.entity.ProductEntity
import com.syvera.pos.data.remote.dto.ProductUpsertRequest

/**
 * Inserta el producto local y su operación de sincronización en una transacción.
 */
internal suspend fun CatalogRepository.createProductTransaction(
    transactor: Transactor,
    entity: ProductEntity,
    payload: ProductUpsertRequest,
    now: Long,
    localId: Long,
): Long = transactor.immediateTransaction {
    // Runs in an immediate transaction, so the product row and its queue entry are committed
    // together or not at all; returns the queue row id.
    createProductRows(entity, payload, now, localId)
}
