/*
 * Room access to delivery requests: live lists sorted newest timestamp first, optionally filtered
 * by status or assigned driver, one-shot and live lookups by local id or backendId, and insert,
 * update, delete and clear writes.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.example.data.model.DeliveryRequest

import kotlinx.coroutines.flow.Flow

@Dao
interface DeliveryDao {
    @Query("SELECT * FROM delivery_requests ORDER BY timestamp DESC")
    fun getAllRequests(): Flow<List<DeliveryRequest>>

    @Query("SELECT * FROM delivery_requests WHERE id = :id LIMIT 1")
    suspend fun getRequestById(id: Long): DeliveryRequest?

    @Query("SELECT * FROM delivery_requests WHERE id = :id LIMIT 1")
    fun getRequestByIdFlow(id: Long): Flow<DeliveryRequest?>

    /**
     * status is compared as plain text, so the argument must match the stored spelling exactly.
     */
    @Query("SELECT * FROM delivery_requests WHERE status = :status ORDER BY timestamp DESC")
    fun getRequestsByStatus(status: String): Flow<List<DeliveryRequest>>

    @Query("SELECT * FROM delivery_requests WHERE assignedDriverId = :driverId ORDER BY timestamp DESC")
    fun getRequestsForDriver(driverId: Long): Flow<List<DeliveryRequest>>

    /**
     * REPLACE overwrites a row with the same primary key instead of failing; the returned Long is
     * the row id of the inserted row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRequest(request: DeliveryRequest): Long

    /**
     * Rows are matched by primary key; if no row matches, nothing changes.
     */
    @Update
    suspend fun updateRequest(request: DeliveryRequest)

    @Delete
    suspend fun deleteRequest(request: DeliveryRequest)

    /**
     * Deletes every request, with no filter.
     */
    @Query("DELETE FROM delivery_requests")
    suspend fun clearAllRequests()

    /**
     * Both the DELIVERED and the DELIVERED_NEEDS_RATING statuses count, but only rows that already
     * carry a rating are returned.
     */
    @Query("SELECT * FROM delivery_requests WHERE assignedDriverId = :driverId AND status IN ('DELIVERED', 'DELIVERED_NEEDS_RATING') AND rating IS NOT NULL")
    suspend fun getRatedDeliveriesForDriver(driverId: Long): List<DeliveryRequest>

    @Query("SELECT * FROM delivery_requests WHERE backendId = :backendId LIMIT 1")
    suspend fun getRequestByBackendId(backendId: Long): DeliveryRequest?
}
