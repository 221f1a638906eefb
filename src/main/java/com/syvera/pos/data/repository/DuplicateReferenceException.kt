/*
 * Exception whose message names the clashing internal reference and the existing product that
 * already uses it.
 */
package com.syvera.pos.data.repository

class DuplicateReferenceException(
    internalReference: String,
    existingProductName: String
) : Exception("La référence « $internalReference » est déjà utilisée par « $existingProductName »")
