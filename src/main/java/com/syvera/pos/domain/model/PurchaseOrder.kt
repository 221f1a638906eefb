/*
 * Holds a purchase order with its lines and sync flags, and derives a display label and whether
 * the order can still be received or edited.
 */
package com.syvera.pos.domain.model

data class PurchaseOrder(
    val odooId: Long,
    val clientUuid: String,
    val name: String,
    val state: String,
    val partnerId: Long,
    val partnerName: String,
    val dateOrder: String,
    val amountTotal: Double,
    val received: Boolean,
    val pendingSync: Boolean,
    val receivePending: Boolean = false,
    val updatePending: Boolean = false,
    val lines: List<PurchaseOrderLine> = emptyList()
) {
    val displayName: String
        get() = name.ifBlank { "Commande en attente de synchronisation" }

    val isCancelled: Boolean
        get() = state == "cancel"

    /**
     * False once received, while a receipt awaits sync, or when state is "cancel"; editing uses
     * this same gate.
     */
    val canReceive: Boolean
        get() = !received && !receivePending && !isCancelled

    val canEdit: Boolean
        get() = canReceive
}
