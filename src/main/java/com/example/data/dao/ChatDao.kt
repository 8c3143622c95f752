/*
 * Room queries for the chat messages of one delivery: an ordered live list, an insert that
 * replaces on key conflict and returns the row id, and lookups on remoteId that give the highest
 * stored remoteId and whether a given remoteId is present.
 */
package com.example.data.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.example.data.model.ChatMessage

import kotlinx.coroutines.flow.Flow

@Dao
interface ChatDao {
    /**
     * Sorting by id as well keeps messages with equal timestamps in a stable order.
     */
    @Query("SELECT * FROM chat_messages WHERE deliveryId = :deliveryId ORDER BY timestamp ASC, id ASC")
    fun getChatMessages(deliveryId: Long): Flow<List<ChatMessage>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertChatMessage(message: ChatMessage): Long

    /**
     * Returns null when the delivery has no message with a remoteId, because MAX over no rows is
     * NULL.
     */
    @Query("SELECT MAX(remoteId) FROM chat_messages WHERE deliveryId = :deliveryId AND remoteId IS NOT NULL")
    suspend fun maxRemoteId(deliveryId: Long): Long?

    @Query("SELECT EXISTS(SELECT 1 FROM chat_messages WHERE remoteId = :remoteId)")
    suspend fun hasRemoteMessage(remoteId: Long): Boolean
}
