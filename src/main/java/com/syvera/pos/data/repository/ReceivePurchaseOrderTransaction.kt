/*
 * Wraps ReceivePurchaseOrderBody in a Room immediate transaction so that the stock, lot, order,
 * line and sync-queue writes are committed together or not at all. Callers build it with the
 * prepared lines and payload, then invoke it with a Transactor.
 */
package com.syvera.pos.data.repository

import androidx.room.Transactor
import androidx.room.immediateTransaction

import com.syvera.pos.data.local.entity.PurchaseOrderLineEntity
import com.syvera.pos.data.remote.dto.QueuedReceivePurchaseOrderRequest
import com.syvera.pos.domain.model.PurchaseOrder

/**
 * Runs the receipt of a purchase order inside one immediate transaction.
 */
internal class ReceivePurchaseOrderTransaction(
    private val repository: PurchaseRepository,
    private val updatedLines: List<PurchaseOrderLineEntity>,
    private val order: PurchaseOrder,
    private val fullyReceived: Boolean,
    private val payload: QueuedReceivePurchaseOrderRequest,
    private val now: Long,
    private val lines: List<ReceiveLine>,
    private val receivedNowByLine: Map<Long, Double>,
) {
    /**
     * immediateTransaction takes the write lock at the start, and the body's result, the sync
     * queue row id, is returned to the caller.
     */
    suspend operator fun invoke(transactor: Transactor): Long = transactor.immediateTransaction {
        ReceivePurchaseOrderBody(
            repository = repository,
            updatedLines = updatedLines,
            order = order,
            fullyReceived = fullyReceived,
            payload = payload,
            now = now,
            lines = lines,
            receivedNowByLine = receivedNowByLine,
        ).run { execute() }
    }
}
