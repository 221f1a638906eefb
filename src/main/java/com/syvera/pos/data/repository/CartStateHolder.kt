package com.syvera.pos.data.repository

import com.syvera.pos.domain.model.Cart
import com.syvera.pos.domain.model.CartLine
import com.syvera.pos.domain.model.Customer
import com.syvera.pos.domain.model.Product
import com.syvera.pos.settings.AppPreferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds the in-memory cart and the selected customer.
 */
class CartStateHolder(private val appPreferences: AppPreferences) {

    private val _cart = MutableStateFlow(Cart())
    val cart: StateFlow<Cart> = _cart

    private val _selectedCustomer = MutableStateFlow<Customer?>(null)
    val selectedCustomer: StateFlow<Customer?> = _selectedCustomer

    /**
     * SupervisorJob keeps one failed collector from cancelling the other.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // Cached policy flags, kept up to date via collect so add()/updateQty() can read them
    // synchronously.
    @Volatile private var limitToStock = false
    @Volatile private var blockedIds: Set<Long> = emptySet()

    /**
     * Until each preference first emits, adds are uncapped and nothing counts as blocked.
     */
    init {
        scope.launch { appPreferences.limitCartQtyToStock.collect { limitToStock = it } }
        scope.launch { appPreferences.blockedProductIds.collect { blockedIds = it } }
    }

    fun selectCustomer(customer: Customer?) {
        _selectedCustomer.value = customer
    }

    /**
     * Adds one unit of [product] to the cart, or increments an existing line with the
     * same product AND the same [lotName] (different lots of one product stay separate
     * lines). Returns false only when the product is blocked by policy; otherwise
     * (including stock-capped adds) returns true.
     */
    fun add(product: Product, lotName: String? = null): Boolean {
        if (product.odooId in blockedIds) return false
        val current = _cart.value
        // Lines are keyed by product id plus lot name, so a null lot only matches lines without a
        // lot.
        val existing = current.lines.find { it.product.odooId == product.odooId && it.lotName == lotName }
        val requestedQty = (existing?.qty ?: 0.0) + 1
        val cappedQty = if (limitToStock) requestedQty.coerceAtMost(product.qtyAvailable) else requestedQty
        // At-limit adds are no-ops, not failures: only blocked-policy adds return false.
        if (limitToStock && cappedQty <= (existing?.qty ?: 0.0)) return true
        _cart.value = if (existing != null) {
            current.copy(
                lines = current.lines.map {
                    if (it.product.odooId == product.odooId && it.lotName == lotName) it.copy(qty = cappedQty) else it
                },
            )
        } else {
            current.copy(lines = current.lines + CartLine(product = product, qty = cappedQty, lotName = lotName))
        }
        return true
    }

    fun updateQty(productId: Long, lotName: String?, qty: Double) {
        val current = _cart.value
        // Unknown product and lot pairs are ignored.
        val line = current.lines.find { it.product.odooId == productId && it.lotName == lotName } ?: return
        val capped = if (limitToStock) qty.coerceAtMost(line.product.qtyAvailable) else qty
        // Zero or negative quantities delete the line. With the stock limit on and qtyAvailable at
        // or below zero, every update therefore removes the line.
        _cart.value = if (capped <= 0) {
            current.copy(lines = current.lines.filterNot { it.product.odooId == productId && it.lotName == lotName })
        } else {
            current.copy(
                lines = current.lines.map {
                    if (it.product.odooId == productId && it.lotName == lotName) it.copy(qty = capped) else it
                },
            )
        }
    }

    fun remove(productId: Long, lotName: String?) {
        val current = _cart.value
        _cart.value = current.copy(lines = current.lines.filterNot { it.product.odooId == productId && it.lotName == lotName })
    }

    /**
     * Clearing also drops the selected customer.
     */
    fun clear() {
        _cart.value = Cart()
        _selectedCustomer.value = null
    }
}
