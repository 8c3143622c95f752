/*
 * Stores and reads the chat messages of each delivery in the chat_messages table through Room's
 * connection API. Inserts go through one adapter whose bind fills the seven placeholders in column
 * order. Reads prepare a statement, bind an id, step through the rows and close the statement in
 * finally. getChatMessages returns a Flow that reruns its query after writes to chat_messages, so
 * a message added by insertChatMessage reaches its collectors without extra wiring. maxRemoteId
 * and hasRemoteMessage look only at the nullable remoteId column.
 */
package com.example.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.ChatMessage

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ChatDao_Impl(
  __db: RoomDatabase,
) : ChatDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfChatMessage: EntityInsertAdapter<ChatMessage>
  init {
    this.__db = __db
    this.__insertAdapterOfChatMessage = object : EntityInsertAdapter<ChatMessage>() {
      // nullif(?, 0) lets SQLite assign the id of a message built with id 0.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `chat_messages` (`id`,`deliveryId`,`senderType`,`senderName`,`text`,`timestamp`,`remoteId`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ChatMessage) {
        // Slot 1 feeds nullif, and the statement is INSERT OR REPLACE, so a nonzero id overwrites
        // the row that already holds that id instead of adding a new one.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.deliveryId)
        statement.bindText(3, entity.senderType)
        statement.bindText(4, entity.senderName)
        statement.bindText(5, entity.text)
        statement.bindLong(6, entity.timestamp)
        val _tmpRemoteId: Long? = entity.remoteId
        if (_tmpRemoteId == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpRemoteId)
        }
      }
    }
  }

  /**
   * Runs as a write inside a transaction and returns the row id SQLite used, so a message passed
   * with id 0 comes back with its assigned id.
   */
  public override suspend fun insertChatMessage(message: ChatMessage): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfChatMessage.insertAndReturnId(_connection, message)
    _result
  }

  public override fun getChatMessages(deliveryId: Long): Flow<List<ChatMessage>> {
    // Ties on timestamp fall back to id, so two messages with the same timestamp always come out
    // in the same order, lowest id first.
    val _sql: String = "SELECT * FROM chat_messages WHERE deliveryId = ? ORDER BY timestamp ASC, id ASC"
    // The flow watches the chat_messages table and reruns this whole block after each write to it,
    // emitting the full list again.
    return createFlow(__db, false, arrayOf("chat_messages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, deliveryId)
        // Columns are looked up by name because SELECT * fixes no positions; a missing column
        // throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfDeliveryId: Int = getColumnIndexOrThrow(_stmt, "deliveryId")
        val _columnIndexOfSenderType: Int = getColumnIndexOrThrow(_stmt, "senderType")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfText: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfRemoteId: Int = getColumnIndexOrThrow(_stmt, "remoteId")
        val _result: MutableList<ChatMessage> = mutableListOf()
        while (_stmt.step()) {
          val _tmpRemoteId: Long?
          if (_stmt.isNull(_columnIndexOfRemoteId)) {
            _tmpRemoteId = null
          } else {
            _tmpRemoteId = _stmt.getLong(_columnIndexOfRemoteId)
          }
          // The arguments are positional and follow ChatMessage's field order: id, deliveryId,
          // senderType, senderName, text, timestamp, remoteId.
          _result.add(ChatMessage(_stmt.getLong(_columnIndexOfId),_stmt.getLong(_columnIndexOfDeliveryId),_stmt.getText(_columnIndexOfSenderType),_stmt.getText(_columnIndexOfSenderName),_stmt.getText(_columnIndexOfText),_stmt.getLong(_columnIndexOfTimestamp),_tmpRemoteId))
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun maxRemoteId(deliveryId: Long): Long? {
    // MAX ignores NULLs, and with no matching rows it still returns one row holding NULL. Example:
    // remote ids 4 and 9 give 9, while only local messages give null.
    val _sql: String = "SELECT MAX(remoteId) FROM chat_messages WHERE deliveryId = ? AND remoteId IS NOT NULL"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, deliveryId)
        val _result: Long?
        if (_stmt.step() && !_stmt.isNull(0)) {
          _result = _stmt.getLong(0)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun hasRemoteMessage(remoteId: Long): Boolean {
    // Not limited to one delivery: a remoteId on any delivery's message counts. EXISTS always
    // yields one row holding 1 or 0.
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM chat_messages WHERE remoteId = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, remoteId)
        return@performSuspending _stmt.step() && _stmt.getLong(0) != 0L
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
