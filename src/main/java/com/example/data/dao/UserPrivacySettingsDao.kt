/*
 * Reads user_privacy_settings either as a Flow or once. Both reads see only the row with id 1, and
 * the Flow emits null while that row is absent.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.example.data.model.UserPrivacySettings
import kotlinx.coroutines.flow.Flow

@Dao
interface UserPrivacySettingsDao {
    @Query("SELECT * FROM user_privacy_settings WHERE id = 1")
    fun getPrivacySettingsFlow(): Flow<UserPrivacySettings?>

    @Query("SELECT * FROM user_privacy_settings WHERE id = 1")
    suspend fun getPrivacySettings(): UserPrivacySettings?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPrivacySettings(settings: UserPrivacySettings)
}
