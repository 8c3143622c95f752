/*
 * Declares the Room queries on notification_alerts: a newest-first Flow for observers, plus
 * suspend writes that insert, mark as read, or delete either one row by id or all rows.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.NotificationAlert
import kotlinx.coroutines.flow.Flow

@Dao
interface NotificationDao {
    @Query("SELECT * FROM notification_alerts ORDER BY timestamp DESC")
    fun getAllNotifications(): Flow<List<NotificationAlert>>

    /**
     * Returns the row id of the inserted row; REPLACE overwrites a clashing row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertNotification(notification: NotificationAlert): Long

    /**
     * An id with no matching row updates nothing.
     */
    @Query("UPDATE notification_alerts SET isRead = 1 WHERE id = :id")
    suspend fun markAsRead(id: Long)

    @Query("UPDATE notification_alerts SET isRead = 1")
    suspend fun markAllAsRead()

    @Query("DELETE FROM notification_alerts WHERE id = :id")
    suspend fun deleteNotification(id: Long)

    @Query("DELETE FROM notification_alerts")
    suspend fun clearAllNotifications()
}
