/*
 * Room access to driver profiles: a live list sorted by name, a one-shot lookup by id that returns
 * null when the id is absent, and insert-or-replace and update writes.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.example.data.model.DriverProfile

import kotlinx.coroutines.flow.Flow

@Dao
interface DriverDao {
    @Query("SELECT * FROM driver_profiles ORDER BY name ASC")
    fun getAllDrivers(): Flow<List<DriverProfile>>

    @Query("SELECT * FROM driver_profiles WHERE id = :id LIMIT 1")
    suspend fun getDriverById(id: Long): DriverProfile?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDriver(driver: DriverProfile)

    /**
     * Changes only an existing row with the same key; use insertDriver to add a profile or replace
     * one.
     */
    @Update
    suspend fun updateDriver(driver: DriverProfile)
}
