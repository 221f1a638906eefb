/*
 * Orders customer DTOs by name, ignoring letter case, by comparing the lowercased names.
 */
package com.syvera.pos.data.repository

import com.syvera.pos.data.remote.dto.CustomerDto

private class CustomerNameComparator : Comparator<CustomerDto> {
    override fun compare(a: CustomerDto, b: CustomerDto): Int = compareValues(
        a.name.lowercase(),
        b.name.lowercase()
    )
}
