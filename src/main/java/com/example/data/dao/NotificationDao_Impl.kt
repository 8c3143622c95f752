/*
 * Keeps the app's notification alerts in the notification_alerts table and hands them out newest
 * first. insertNotification writes through one prepared insert adapter. The update and delete
 * methods each run a single statement inside a write transaction and close it through use. Because
 * getAllNotifications is a Flow over that table, each insert, read mark or delete makes its
 * collectors receive the whole list again.
 */
package com.example.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.NotificationAlert

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class NotificationDao_Impl(
  __db: RoomDatabase,
) : NotificationDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfNotificationAlert: EntityInsertAdapter<NotificationAlert>
  init {
    this.__db = __db
    this.__insertAdapterOfNotificationAlert = object : EntityInsertAdapter<NotificationAlert>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `notification_alerts` (`id`,`title`,`message`,`timestamp`,`isRead`,`type`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: NotificationAlert) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.title)
        statement.bindText(3, entity.message)
        statement.bindLong(4, entity.timestamp)
        // isRead is kept as an integer, 1 for read and 0 for unread. The read below maps any
        // nonzero value back to true.
        statement.bindLong(5, if (entity.isRead) 1L else 0L)
        statement.bindText(6, entity.type)
      }
    }
  }

  public override suspend fun insertNotification(notification: NotificationAlert): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfNotificationAlert.insertAndReturnId(_connection, notification)
    _result
  }

  public override fun getAllNotifications(): Flow<List<NotificationAlert>> {
    // Only timestamp orders the rows, so alerts with equal timestamps come out in no fixed order.
    val _sql: String = "SELECT * FROM notification_alerts ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("notification_alerts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfMessage: Int = getColumnIndexOrThrow(_stmt, "message")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _result: MutableList<NotificationAlert> = mutableListOf()
        while (_stmt.step()) {
          _result.add(NotificationAlert(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfTitle),_stmt.getText(_columnIndexOfMessage),_stmt.getLong(_columnIndexOfTimestamp),_stmt.getLong(_columnIndexOfIsRead).toInt() != 0,_stmt.getText(_columnIndexOfType)))
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An id that matches no row changes nothing and raises no error. The same holds for
   * deleteNotification.
   */
  public override suspend fun markAsRead(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE notification_alerts SET isRead = 1 WHERE id = ?").use { _stmt ->
      _stmt.bindLong(1, id)
      _stmt.step()
    }
  }

  /**
   * Marks every row in one statement, including rows that are already read.
   */
  public override suspend fun markAllAsRead(): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("UPDATE notification_alerts SET isRead = 1").use { _stmt ->
      _stmt.step()
    }
  }

  public override suspend fun deleteNotification(id: Long): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("DELETE FROM notification_alerts WHERE id = ?").use { _stmt ->
      _stmt.bindLong(1, id)
      _stmt.step()
    }
  }

  /**
   * Empties the table, so the flow above then emits an empty list.
   */
  public override suspend fun clearAllNotifications(): Unit = performSuspending(__db, false, true) { _connection ->
    _connection.prepare("DELETE FROM notification_alerts").use { _stmt ->
      _stmt.step()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
