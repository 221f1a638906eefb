/*
 * Room row in the employees table: an odooId primary key and a name.
 */
package com.syvera.pos.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "employees")
data class EmployeeEntity(
    @PrimaryKey val odooId: Long,
    val name: String
)
