package com.syvera.pos.data.local.entity

/**
 * Stored as the constant name; SyncQueueDao's queries filter on these names as literals.
 */
enum class SyncOperationType {
    /**
     * Only CREATE_ORDER is left out of the catalog filters in SyncQueueDao.
     */
    CREATE_ORDER,
    CREATE_PRODUCT,
    UPDATE_PRODUCT,
    DELETE_PRODUCT,
    RESTORE_PRODUCT,
    RECEIVE_STOCK,
    UPDATE_LOT,
    CREATE_PURCHASE_ORDER,
    RECEIVE_PURCHASE_ORDER,
    CREATE_SUPPLIER,
    UPDATE_PURCHASE_ORDER
}
