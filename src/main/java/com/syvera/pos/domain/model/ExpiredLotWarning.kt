/*
 * Names a product and lot; the expiration date may be absent.
 */
package com.syvera.pos.domain.model

data class ExpiredLotWarning(
    val productId: Long,
    val productName: String,
    val lotName: String,
    val expirationDate: String?,
)
