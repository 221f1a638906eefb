package com.syvera.pos.data.local.dao

/** Number of non-archived lots of one product, as LotDao.observeLotCounts returns it. */
data class LotCount(
    val productId: Long,
    val count: Int,
)
