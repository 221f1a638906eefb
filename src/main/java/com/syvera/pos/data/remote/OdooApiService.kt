/*
 * Declares the mobile POS backend's HTTP endpoints as Retrofit suspend functions. They cover
 * authentication, the POS session lifecycle, the product and lot catalogue, suppliers and purchase
 * orders, reference data, order sync, employees, payment methods and customer credit. Every call
 * returns an ApiEnvelope wrapping a typed payload, so callers unwrap that envelope instead of
 * reading raw bodies. Paths are relative, so Retrofit resolves them against the base URL of
 * whatever instance is built from this interface. Session calls take a session id in their path,
 * and order status is keyed by a client UUID string rather than by a numeric id.
 */
package com.syvera.pos.data.remote

import com.syvera.pos.data.remote.dto.ApiEnvelope
import com.syvera.pos.data.remote.dto.BulkLotsResponse
import com.syvera.pos.data.remote.dto.CategoriesResponse
import com.syvera.pos.data.remote.dto.CloseSessionRequest
import com.syvera.pos.data.remote.dto.CloseSessionResponseData
import com.syvera.pos.data.remote.dto.CreateCustomerRequest
import com.syvera.pos.data.remote.dto.CreatePurchaseOrderRequest
import com.syvera.pos.data.remote.dto.CreateSupplierRequest
import com.syvera.pos.data.remote.dto.CreditPaymentsResponse
import com.syvera.pos.data.remote.dto.CustomerDetailDto
import com.syvera.pos.data.remote.dto.CustomerOrdersResponse
import com.syvera.pos.data.remote.dto.CustomersResponse
import com.syvera.pos.data.remote.dto.EmployeesResponse
import com.syvera.pos.data.remote.dto.LoginRequest
import com.syvera.pos.data.remote.dto.LoginResponseData
import com.syvera.pos.data.remote.dto.LotResponse
import com.syvera.pos.data.remote.dto.LotsResponse
import com.syvera.pos.data.remote.dto.OpenSessionRequest
import com.syvera.pos.data.remote.dto.OpenSessionResponseData
import com.syvera.pos.data.remote.dto.OrderSyncRequest
import com.syvera.pos.data.remote.dto.OrderSyncResponseData
import com.syvera.pos.data.remote.dto.PaymentMethodsResponse
import com.syvera.pos.data.remote.dto.PosConfigsResponse
import com.syvera.pos.data.remote.dto.ProductDto
import com.syvera.pos.data.remote.dto.ProductUpsertRequest
import com.syvera.pos.data.remote.dto.ProductsResponse
import com.syvera.pos.data.remote.dto.PurchaseOrderDto
import com.syvera.pos.data.remote.dto.PurchasesResponse
import com.syvera.pos.data.remote.dto.ReceivePurchaseOrderRequest
import com.syvera.pos.data.remote.dto.ReceiveStockRequest
import com.syvera.pos.data.remote.dto.RefreshResponseData
import com.syvera.pos.data.remote.dto.RegisterCreditPaymentRequest
import com.syvera.pos.data.remote.dto.RegisterCreditPaymentResponseData
import com.syvera.pos.data.remote.dto.RemoteOrdersResponse
import com.syvera.pos.data.remote.dto.SessionSummaryResponseData
import com.syvera.pos.data.remote.dto.SupplierDto
import com.syvera.pos.data.remote.dto.SuppliersResponse
import com.syvera.pos.data.remote.dto.SyncStatusResponseData
import com.syvera.pos.data.remote.dto.TaxesResponse
import com.syvera.pos.data.remote.dto.UpdateLotRequest
import com.syvera.pos.data.remote.dto.UpdatePurchaseOrderRequest
import com.syvera.pos.data.remote.dto.UpdateReceiptRequest
import com.syvera.pos.data.remote.dto.VerifyPinRequest
import com.syvera.pos.data.remote.dto.VerifyPinResponseData

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit generates the implementation at runtime. Because the return types are plain envelopes
 * rather than Response wrappers, a non-2xx status or a transport failure surfaces as an exception
 * thrown from the suspending call, not as an envelope.
 */
interface OdooApiService {
    @POST("api/mobile/auth/login")
    suspend fun login(@Body request: LoginRequest): ApiEnvelope<LoginResponseData>

    @POST("api/mobile/auth/logout")
    suspend fun logout(): ApiEnvelope<Unit>

    @POST("api/mobile/auth/refresh")
    suspend fun refresh(): ApiEnvelope<RefreshResponseData>

    @GET("api/mobile/pos/config")
    suspend fun posConfig(): ApiEnvelope<PosConfigsResponse>

    /**
     * The summary and close calls below take the numeric session id in their path, so a caller
     * needs that id before it can use either one.
     */
    @POST("api/mobile/pos/session/open")
    suspend fun openSession(@Body request: OpenSessionRequest): ApiEnvelope<OpenSessionResponseData>

    @GET("api/mobile/pos/session/{sessionId}/summary")
    suspend fun sessionSummary(@Path("sessionId") sessionId: Long): ApiEnvelope<SessionSummaryResponseData>

    @POST("api/mobile/pos/session/{sessionId}/close")
    suspend fun closeSession(
        @Path("sessionId") sessionId: Long,
        @Body request: CloseSessionRequest,
    ): ApiEnvelope<CloseSessionResponseData>

    /**
     * Both filters are optional, and Retrofit omits a query parameter whose value is null, so a
     * bare call sends no filters at all. productIds is a single string, so callers must join
     * several ids themselves before passing them.
     */
    @GET("api/mobile/products")
    suspend fun products(
        @Query("updated_since") updatedSince: String? = null,
        @Query("product_ids") productIds: String? = null,
    ): ApiEnvelope<ProductsResponse>

    @GET("api/mobile/products/{productId}/lots")
    suspend fun productLots(@Path("productId") productId: Long): ApiEnvelope<LotsResponse>

    /**
     * Bulk form of productLots that fetches lots for many products in one request instead of one
     * request per id. A null product_ids sends no filter.
     */
    @GET("api/mobile/products/lots")
    suspend fun productLotsBulk(@Query("product_ids") productIds: String? = null): ApiEnvelope<BulkLotsResponse>

    @POST("api/mobile/pos/products")
    suspend fun createProduct(@Body request: ProductUpsertRequest): ApiEnvelope<ProductDto>

    @PUT("api/mobile/pos/products/{productId}")
    suspend fun updateProduct(
        @Path("productId") productId: Long,
        @Body request: ProductUpsertRequest,
    ): ApiEnvelope<ProductDto>

    /**
     * The delete still returns a product payload, and restoreProduct below takes the same product
     * id to reverse it.
     */
    @DELETE("api/mobile/pos/products/{productId}")
    suspend fun deleteProduct(@Path("productId") productId: Long): ApiEnvelope<ProductDto>

    @POST("api/mobile/pos/products/{productId}/restore")
    suspend fun restoreProduct(@Path("productId") productId: Long): ApiEnvelope<ProductDto>

    @POST("api/mobile/pos/products/{productId}/receive_stock")
    suspend fun receiveStock(
        @Path("productId") productId: Long,
        @Body request: ReceiveStockRequest,
    ): ApiEnvelope<ProductDto>

    /**
     * Editing a lot uses POST, not PUT, and the path needs both the owning product id and the lot
     * id.
     */
    @POST("api/mobile/pos/products/{productId}/lots/{lotId}")
    suspend fun updateLot(
        @Path("productId") productId: Long,
        @Path("lotId") lotId: Long,
        @Body request: UpdateLotRequest,
    ): ApiEnvelope<LotResponse>

    @GET("api/mobile/suppliers")
    suspend fun suppliers(): ApiEnvelope<SuppliersResponse>

    @POST("api/mobile/suppliers")
    suspend fun createSupplier(@Body request: CreateSupplierRequest): ApiEnvelope<SupplierDto>

    @GET("api/mobile/pos/purchases")
    suspend fun purchases(): ApiEnvelope<PurchasesResponse>

    @GET("api/mobile/pos/purchases/{orderId}")
    suspend fun purchase(@Path("orderId") orderId: Long): ApiEnvelope<PurchaseOrderDto>

    @POST("api/mobile/pos/purchases")
    suspend fun createPurchase(@Body request: CreatePurchaseOrderRequest): ApiEnvelope<PurchaseOrderDto>

    @PUT("api/mobile/pos/purchases/{orderId}")
    suspend fun updatePurchase(
        @Path("orderId") orderId: Long,
        @Body request: UpdatePurchaseOrderRequest,
    ): ApiEnvelope<PurchaseOrderDto>

    /**
     * Receiving and amending a receipt are separate POST actions on the same order, apart from the
     * PUT that edits the order itself. Each of them returns the resulting purchase order.
     */
    @POST("api/mobile/pos/purchases/{orderId}/receive")
    suspend fun receivePurchase(
        @Path("orderId") orderId: Long,
        @Body request: ReceivePurchaseOrderRequest,
    ): ApiEnvelope<PurchaseOrderDto>

    @POST("api/mobile/pos/purchases/{orderId}/update_receipt")
    suspend fun updateReceipt(
        @Path("orderId") orderId: Long,
        @Body request: UpdateReceiptRequest,
    ): ApiEnvelope<PurchaseOrderDto>

    @GET("api/mobile/categories")
    suspend fun categories(): ApiEnvelope<CategoriesResponse>

    /**
     * A null use sends no filter.
     */
    @GET("api/mobile/taxes")
    suspend fun taxes(@Query("use") use: String? = null): ApiEnvelope<TaxesResponse>

    @POST("api/mobile/pos/orders/sync")
    suspend fun syncOrder(@Body request: OrderSyncRequest): ApiEnvelope<OrderSyncResponseData>

    /**
     * Keyed by the client-side UUID string, while cancelOrder below takes a numeric id, so a
     * caller that does both must keep both identifiers. The payload is an untyped string map, not
     * a DTO.
     */
    @GET("api/mobile/pos/orders/{clientUuid}/status")
    suspend fun orderStatus(@Path("clientUuid") clientUuid: String): ApiEnvelope<Map<String, String>>

    @GET("api/mobile/sync/status")
    suspend fun syncStatus(): ApiEnvelope<SyncStatusResponseData>

    /**
     * Both bounds are required strings and are sent exactly as the caller formats them.
     */
    @GET("api/mobile/pos/orders")
    suspend fun ordersByDate(
        @Query("start") start: String,
        @Query("end") end: String,
    ): ApiEnvelope<RemoteOrdersResponse>

    @POST("api/mobile/pos/orders/{odooId}/cancel")
    suspend fun cancelOrder(@Path("odooId") odooId: Long): ApiEnvelope<Map<String, String>>

    @GET("api/mobile/pos/employees")
    suspend fun employees(): ApiEnvelope<EmployeesResponse>

    @POST("api/mobile/pos/employees/verify_pin")
    suspend fun verifyEmployeePin(@Body request: VerifyPinRequest): ApiEnvelope<VerifyPinResponseData>

    @GET("api/mobile/payment_methods")
    suspend fun paymentMethods(): ApiEnvelope<PaymentMethodsResponse>

    /**
     * All three filters are nullable and dropped when null, so a bare call sends no parameters.
     * Boolean values are sent as their text form, true or false.
     */
    @GET("api/mobile/customers")
    suspend fun searchCustomers(
        @Query("query") query: String? = null,
        @Query("only_debtors") onlyDebtors: Boolean? = null,
        @Query("all") all: Boolean? = null,
    ): ApiEnvelope<CustomersResponse>

    @POST("api/mobile/customers")
    suspend fun createCustomer(@Body request: CreateCustomerRequest): ApiEnvelope<CustomerDetailDto>

    @GET("api/mobile/customers/{customerId}")
    suspend fun customerDetail(@Path("customerId") customerId: Long): ApiEnvelope<CustomerDetailDto>

    @GET("api/mobile/customers/{customerId}/orders")
    suspend fun customerOrders(@Path("customerId") customerId: Long): ApiEnvelope<CustomerOrdersResponse>

    @GET("api/mobile/customers/{customerId}/credit_payments")
    suspend fun customerCreditPayments(@Path("customerId") customerId: Long): ApiEnvelope<CreditPaymentsResponse>

    /**
     * Registering a payment posts to the singular credit_payment path, while the listing above
     * reads from the plural credit_payments path.
     */
    @POST("api/mobile/customers/{customerId}/credit_payment")
    suspend fun registerCreditPayment(
        @Path("customerId") customerId: Long,
        @Body request: RegisterCreditPaymentRequest,
    ): ApiEnvelope<RegisterCreditPaymentResponseData>
}
