package com.syvera.pos.data.repository

import androidx.room.Transactor
import androidx.room.immediateTransaction

import com.syvera.pos.data.remote.dto.PurchaseOrderDto

/**
 * Stores the server copy of the order inside an immediate write transaction.
 */
internal suspend fun PurchaseRepository.updateReceivedLotsTransaction(transactor: Transactor, data: PurchaseOrderDto) {
    // An immediate transaction takes the write lock at the start, so the order and its lines are
    // written as one unit.
    transactor.immediateTransaction<Unit> {
        upsertFromServer(data)
    }
}
