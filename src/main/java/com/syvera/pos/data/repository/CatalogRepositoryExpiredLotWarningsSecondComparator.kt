/*
 * Uses the same ordering as the first comparator: ascending expiration text, with a null date
 * compared as the far-future placeholder.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.local.entity.LotEntity

class CatalogRepositoryExpiredLotWarningsSecondComparator : Comparator<LotEntity> {
    override fun compare(a: LotEntity, b: LotEntity): Int =
        compareValues(a.expirationDate ?: "9999-12-31", b.expirationDate ?: "9999-12-31")
}
