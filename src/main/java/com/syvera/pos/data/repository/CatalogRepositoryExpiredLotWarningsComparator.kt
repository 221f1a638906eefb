/*
 * Sorts lots by expirationDate text in ascending order, placing a missing date at the far-future
 * end.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.LotEntity

class CatalogRepositoryExpiredLotWarningsComparator : Comparator<LotEntity> {
    override fun compare(a: LotEntity, b: LotEntity): Int =
        compareValues(a.expirationDate ?: "9999-12-31", b.expirationDate ?: "9999-12-31")
}
