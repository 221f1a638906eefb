/*
 * Builds the absolute thumbnail image URL for a product, sized 128 by default.
 */
package com.syvera.pos.data.remote

object ProductImageUrls {

    fun thumbnail(productId: Long, size: Int = 128): String =
        "https://pos-backend.example/api/mobile/products/$productId/image?size=$size"
}
