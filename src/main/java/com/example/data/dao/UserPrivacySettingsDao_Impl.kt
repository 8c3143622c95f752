/*
 * Maps UserPrivacySettings objects to and from the user_privacy_settings table through Room's
 * SQLite connection API. Writes go through one insert adapter that binds the ten entity fields in
 * column order. The one-shot read and the observable read both run the same single-row query for
 * id 1 and map columns back by name. Booleans are stored as 1 or 0 and the nullable courier id as
 * NULL, so the read path reverses the conversions the write path applies. Statements prepared by
 * the read paths are closed in a finally block before the callback returns.
 */
package com.example.`data`.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.`data`.model.UserPrivacySettings
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
internal class UserPrivacySettingsDao_Impl(
  __db: RoomDatabase,
) : UserPrivacySettingsDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insert. Its query and its bind order must stay
   * aligned, since placeholder N receives the value bound at index N.
   */
  private val __insertAdapterOfUserPrivacySettings: EntityInsertAdapter<UserPrivacySettings>
  init {
    this.__db = __db
    this.__insertAdapterOfUserPrivacySettings = object : EntityInsertAdapter<UserPrivacySettings>()
        {
      // OR REPLACE turns a write into an upsert: when the new row conflicts on a uniqueness
      // constraint, SQLite deletes the old row and inserts this one, so repeated saves of the same
      // settings do not fail.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `user_privacy_settings` (`id`,`allowLocationPermission`,`allowCameraPermission`,`allowNotificationPermission`,`allowRideTelemetryTracking`,`showPhoneNumberToCourier`,`showRealNameToCourier`,`profileVisibilityMode`,`language`,`registeredCourierId`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Bind indices are 1-based and follow the column list of createQuery; for example, index 8
      // fills profileVisibilityMode and index 10 fills registeredCourierId. Reordering either side
      // without the other stores values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: UserPrivacySettings) {
        statement.bindLong(1, entity.id.toLong())
        // Each Boolean is stored as an integer, true as 1 and false as 0, matching the non-zero
        // test used when reading.
        val _tmp: Int = if (entity.allowLocationPermission) 1 else 0
        statement.bindLong(2, _tmp.toLong())
        val _tmp_1: Int = if (entity.allowCameraPermission) 1 else 0
        statement.bindLong(3, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.allowNotificationPermission) 1 else 0
        statement.bindLong(4, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.allowRideTelemetryTracking) 1 else 0
        statement.bindLong(5, _tmp_3.toLong())
        val _tmp_4: Int = if (entity.showPhoneNumberToCourier) 1 else 0
        statement.bindLong(6, _tmp_4.toLong())
        val _tmp_5: Int = if (entity.showRealNameToCourier) 1 else 0
        statement.bindLong(7, _tmp_5.toLong())
        statement.bindText(8, entity.profileVisibilityMode)
        statement.bindText(9, entity.language)
        // Copied into a local so the null check and the bind see the same value; a null courier id
        // is stored as SQL NULL rather than as a number.
        val _tmpRegisteredCourierId: Long? = entity.registeredCourierId
        if (_tmpRegisteredCourierId == null) {
          statement.bindNull(10)
        } else {
          statement.bindLong(10, _tmpRegisteredCourierId)
        }
      }
    }
  }

  /**
   * Runs the insert on a writable connection inside a transaction (read-only false, in-transaction
   * true), suspending the caller until the write finishes.
   */
  public override suspend fun insertPrivacySettings(settings: UserPrivacySettings): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUserPrivacySettings.insert(_connection, settings)
  }

  /**
   * Returns a Flow that runs the query when collected and again whenever Room's invalidation
   * tracking reports a change to user_privacy_settings, for example after insertPrivacySettings.
   * It emits null while no row with id 1 exists.
   */
  public override fun getPrivacySettingsFlow(): Flow<UserPrivacySettings?> {
    // Only the row with id 1 is read, so settings saved under any other id never reach this flow
    // or getPrivacySettings.
    val _sql: String = "SELECT * FROM user_privacy_settings WHERE id = 1"
    return createFlow(__db, false, arrayOf("user_privacy_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name rather than by position, so SELECT * still maps correctly
        // whatever the table's column order. A missing column throws here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAllowLocationPermission: Int = getColumnIndexOrThrow(_stmt, "allowLocationPermission")
        val _columnIndexOfAllowCameraPermission: Int = getColumnIndexOrThrow(_stmt, "allowCameraPermission")
        val _columnIndexOfAllowNotificationPermission: Int = getColumnIndexOrThrow(_stmt, "allowNotificationPermission")
        val _columnIndexOfAllowRideTelemetryTracking: Int = getColumnIndexOrThrow(_stmt, "allowRideTelemetryTracking")
        val _columnIndexOfShowPhoneNumberToCourier: Int = getColumnIndexOrThrow(_stmt, "showPhoneNumberToCourier")
        val _columnIndexOfShowRealNameToCourier: Int = getColumnIndexOrThrow(_stmt, "showRealNameToCourier")
        val _columnIndexOfProfileVisibilityMode: Int = getColumnIndexOrThrow(_stmt, "profileVisibilityMode")
        val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
        val _columnIndexOfRegisteredCourierId: Int = getColumnIndexOrThrow(_stmt, "registeredCourierId")
        val _result: UserPrivacySettings?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpAllowLocationPermission: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAllowLocationPermission).toInt()
          // Any non-zero stored value reads as true, so 1 maps to true and 0 maps to false.
          _tmpAllowLocationPermission = _tmp != 0
          val _tmpAllowCameraPermission: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfAllowCameraPermission).toInt()
          _tmpAllowCameraPermission = _tmp_1 != 0
          val _tmpAllowNotificationPermission: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfAllowNotificationPermission).toInt()
          _tmpAllowNotificationPermission = _tmp_2 != 0
          val _tmpAllowRideTelemetryTracking: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfAllowRideTelemetryTracking).toInt()
          _tmpAllowRideTelemetryTracking = _tmp_3 != 0
          val _tmpShowPhoneNumberToCourier: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfShowPhoneNumberToCourier).toInt()
          _tmpShowPhoneNumberToCourier = _tmp_4 != 0
          val _tmpShowRealNameToCourier: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfShowRealNameToCourier).toInt()
          _tmpShowRealNameToCourier = _tmp_5 != 0
          val _tmpProfileVisibilityMode: String
          _tmpProfileVisibilityMode = _stmt.getText(_columnIndexOfProfileVisibilityMode)
          val _tmpLanguage: String
          _tmpLanguage = _stmt.getText(_columnIndexOfLanguage)
          val _tmpRegisteredCourierId: Long?
          if (_stmt.isNull(_columnIndexOfRegisteredCourierId)) {
            _tmpRegisteredCourierId = null
          } else {
            _tmpRegisteredCourierId = _stmt.getLong(_columnIndexOfRegisteredCourierId)
          }
          // Constructor arguments are positional, so their order must match the
          // UserPrivacySettings parameters. The six Booleans would accept each other's values
          // without a compile error.
          _result = UserPrivacySettings(_tmpId,_tmpAllowLocationPermission,_tmpAllowCameraPermission,_tmpAllowNotificationPermission,_tmpAllowRideTelemetryTracking,_tmpShowPhoneNumberToCourier,_tmpShowRealNameToCourier,_tmpProfileVisibilityMode,_tmpLanguage,_tmpRegisteredCourierId)
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        // Closed in finally so the prepared statement is released even if a column lookup or the
        // mapping throws.
        _stmt.close()
      }
    }
  }

  /**
   * Reads the same row once instead of observing it. It runs on a read-only connection outside a
   * transaction and returns null when no row with id 1 exists.
   */
  public override suspend fun getPrivacySettings(): UserPrivacySettings? {
    val _sql: String = "SELECT * FROM user_privacy_settings WHERE id = 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Uses the same by-name lookup and mapping as the flow query, so a change to column
        // handling has to be made in both places to keep the two reads consistent.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAllowLocationPermission: Int = getColumnIndexOrThrow(_stmt, "allowLocationPermission")
        val _columnIndexOfAllowCameraPermission: Int = getColumnIndexOrThrow(_stmt, "allowCameraPermission")
        val _columnIndexOfAllowNotificationPermission: Int = getColumnIndexOrThrow(_stmt, "allowNotificationPermission")
        val _columnIndexOfAllowRideTelemetryTracking: Int = getColumnIndexOrThrow(_stmt, "allowRideTelemetryTracking")
        val _columnIndexOfShowPhoneNumberToCourier: Int = getColumnIndexOrThrow(_stmt, "showPhoneNumberToCourier")
        val _columnIndexOfShowRealNameToCourier: Int = getColumnIndexOrThrow(_stmt, "showRealNameToCourier")
        val _columnIndexOfProfileVisibilityMode: Int = getColumnIndexOrThrow(_stmt, "profileVisibilityMode")
        val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
        val _columnIndexOfRegisteredCourierId: Int = getColumnIndexOrThrow(_stmt, "registeredCourierId")
        val _result: UserPrivacySettings?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpAllowLocationPermission: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfAllowLocationPermission).toInt()
          _tmpAllowLocationPermission = _tmp != 0
          val _tmpAllowCameraPermission: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfAllowCameraPermission).toInt()
          _tmpAllowCameraPermission = _tmp_1 != 0
          val _tmpAllowNotificationPermission: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfAllowNotificationPermission).toInt()
          _tmpAllowNotificationPermission = _tmp_2 != 0
          val _tmpAllowRideTelemetryTracking: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfAllowRideTelemetryTracking).toInt()
          _tmpAllowRideTelemetryTracking = _tmp_3 != 0
          val _tmpShowPhoneNumberToCourier: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfShowPhoneNumberToCourier).toInt()
          _tmpShowPhoneNumberToCourier = _tmp_4 != 0
          val _tmpShowRealNameToCourier: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfShowRealNameToCourier).toInt()
          _tmpShowRealNameToCourier = _tmp_5 != 0
          val _tmpProfileVisibilityMode: String
          _tmpProfileVisibilityMode = _stmt.getText(_columnIndexOfProfileVisibilityMode)
          val _tmpLanguage: String
          _tmpLanguage = _stmt.getText(_columnIndexOfLanguage)
          val _tmpRegisteredCourierId: Long?
          if (_stmt.isNull(_columnIndexOfRegisteredCourierId)) {
            _tmpRegisteredCourierId = null
          } else {
            _tmpRegisteredCourierId = _stmt.getLong(_columnIndexOfRegisteredCourierId)
          }
          _result = UserPrivacySettings(_tmpId,_tmpAllowLocationPermission,_tmpAllowCameraPermission,_tmpAllowNotificationPermission,_tmpAllowRideTelemetryTracking,_tmpShowPhoneNumberToCourier,_tmpShowRealNameToCourier,_tmpProfileVisibilityMode,_tmpLanguage,_tmpRegisteredCourierId)
        } else {
          _result = null
        }
        return@performSuspending _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * Returns an empty list because every field is an Int, Boolean, String or Long, and each binds
     * directly without a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
