/*
 * Room access to the admin settings table: a live read and a one-shot read of the same row, plus
 * an insert that overwrites an existing row with the same key.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.example.data.model.AdminSettings

import kotlinx.coroutines.flow.Flow

// Settings are stored as a single row with id 1.
@Dao
interface AdminSettingsDao {
    @Query("SELECT * FROM admin_settings WHERE id = 1")
    fun getSettingsFlow(): Flow<AdminSettings?>

    /**
     * Only the row with id 1 is read back, so an inserted settings object must carry id 1 to be
     * seen by either read.
     */
    @Query("SELECT * FROM admin_settings WHERE id = 1")
    suspend fun getSettings(): AdminSettings?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSettings(settings: AdminSettings)
}
