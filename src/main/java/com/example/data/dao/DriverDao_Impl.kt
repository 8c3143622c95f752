/*
 * Implements DriverDao over the drivers table through Room. Two statement adapters are built once
 * in init and reused: they bind a DriverProfile's thirteen fields to positional parameters for
 * insert-or-replace and for update-by-id. The two read methods turn result rows back into
 * DriverProfile objects, looking up each column by name. Writes run on a writable connection
 * inside a transaction, and getDriverById reads outside one. Every path shares one field-to-column
 * mapping: booleans as 0/1 integers, the Float rating as a double, and the three optional strings
 * as SQL NULL when absent.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.example.data.model.DriverProfile
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class DriverDao_Impl(
  __db: RoomDatabase,
) : DriverDao {
  /**
   * Database handle that every method uses to get connections, run transactions and receive change
   * notifications.
   */
  private val __db: RoomDatabase

  /**
   * Created once and reused by every insertDriver call, so its SQL text and bind order stay fixed
   * for the object's lifetime.
   */
  private val __insertAdapterOfDriverProfile: EntityInsertAdapter<DriverProfile>

  /**
   * Reused by updateDriver; its statement has fourteen parameters, the thirteen columns plus the
   * id in the WHERE clause.
   */
  private val __updateAdapterOfDriverProfile: EntityDeleteOrUpdateAdapter<DriverProfile>
  init {
    this.__db = __db
    this.__insertAdapterOfDriverProfile = object : EntityInsertAdapter<DriverProfile>() {
      // With OR REPLACE, a row that breaks a primary-key or uniqueness constraint replaces the
      // clashing row instead of raising an error.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `drivers` (`id`,`name`,`phone`,`vehicleType`,`status`,`rating`,`earningsToday`,`walletBalance`,`onboarded`,`backgroundChecked`,`idPhotoBase64`,`idNumber`,`dateOfBirth`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions 1 to 13 must follow the column order in createQuery; if either side is
      // reordered, values land in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: DriverProfile) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.phone)
        statement.bindText(4, entity.vehicleType)
        statement.bindText(5, entity.status)
        // The Float rating is widened to a double for storage. For example, 4.7f is stored as
        // 4.699999809265137, and toFloat turns that back into 4.7f on read.
        statement.bindDouble(6, entity.rating.toDouble())
        statement.bindDouble(7, entity.earningsToday)
        statement.bindDouble(8, entity.walletBalance)
        // Booleans are stored as integers, true as 1 and false as 0.
        val _tmp: Int = if (entity.onboarded) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmp_1: Int = if (entity.backgroundChecked) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        // Each optional string is copied to a local so that the null check and the bind see the
        // same value; null is bound as SQL NULL, not as text.
        val _tmpIdPhotoBase64: String? = entity.idPhotoBase64
        if (_tmpIdPhotoBase64 == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpIdPhotoBase64)
        }
        val _tmpIdNumber: String? = entity.idNumber
        if (_tmpIdNumber == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpIdNumber)
        }
        val _tmpDateOfBirth: String? = entity.dateOfBirth
        if (_tmpDateOfBirth == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpDateOfBirth)
        }
      }
    }
    this.__updateAdapterOfDriverProfile = object : EntityDeleteOrUpdateAdapter<DriverProfile>() {
      // With OR ABORT, a constraint violation undoes this statement and raises an error. An id
      // that matches no row changes nothing and raises nothing.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `drivers` SET `id` = ?,`name` = ?,`phone` = ?,`vehicleType` = ?,`status` = ?,`rating` = ?,`earningsToday` = ?,`walletBalance` = ?,`onboarded` = ?,`backgroundChecked` = ?,`idPhotoBase64` = ?,`idNumber` = ?,`dateOfBirth` = ? WHERE `id` = ?"

      // Binds the same thirteen values in the same order as the insert adapter, then binds the id
      // again for the WHERE clause.
      protected override fun bind(statement: SQLiteStatement, entity: DriverProfile) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.phone)
        statement.bindText(4, entity.vehicleType)
        statement.bindText(5, entity.status)
        statement.bindDouble(6, entity.rating.toDouble())
        statement.bindDouble(7, entity.earningsToday)
        statement.bindDouble(8, entity.walletBalance)
        val _tmp: Int = if (entity.onboarded) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmp_1: Int = if (entity.backgroundChecked) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        val _tmpIdPhotoBase64: String? = entity.idPhotoBase64
        if (_tmpIdPhotoBase64 == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpIdPhotoBase64)
        }
        val _tmpIdNumber: String? = entity.idNumber
        if (_tmpIdNumber == null) {
          statement.bindNull(12)
        } else {
          statement.bindText(12, _tmpIdNumber)
        }
        val _tmpDateOfBirth: String? = entity.dateOfBirth
        if (_tmpDateOfBirth == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpDateOfBirth)
        }
        // Position 14 is the WHERE id. Position 1 sets id to the same value, so an update never
        // moves a row to a different id.
        statement.bindLong(14, entity.id)
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction; the adapter prepares, binds and executes
   * the insert on that connection.
   */
  public override suspend fun insertDriver(driver: DriverProfile): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfDriverProfile.insert(_connection, driver)
  }

  /**
   * The changed-row count from handle is dropped, so updating an id with no row finishes without
   * any signal.
   */
  public override suspend fun updateDriver(driver: DriverProfile): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfDriverProfile.handle(_connection, driver)
  }

  /**
   * The Flow depends on the drivers table: Room runs the block again after writes to that table
   * and emits a freshly built list. An empty table emits an empty list.
   */
  public override fun getAllDrivers(): Flow<List<DriverProfile>> {
    val _sql: String = "SELECT * FROM drivers ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("drivers")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Column positions are found by name, so the mapping does not depend on the column order
        // that SELECT * returns; a missing column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfVehicleType: Int = getColumnIndexOrThrow(_stmt, "vehicleType")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfEarningsToday: Int = getColumnIndexOrThrow(_stmt, "earningsToday")
        val _columnIndexOfWalletBalance: Int = getColumnIndexOrThrow(_stmt, "walletBalance")
        val _columnIndexOfOnboarded: Int = getColumnIndexOrThrow(_stmt, "onboarded")
        val _columnIndexOfBackgroundChecked: Int = getColumnIndexOrThrow(_stmt, "backgroundChecked")
        val _columnIndexOfIdPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "idPhotoBase64")
        val _columnIndexOfIdNumber: Int = getColumnIndexOrThrow(_stmt, "idNumber")
        val _columnIndexOfDateOfBirth: Int = getColumnIndexOrThrow(_stmt, "dateOfBirth")
        val _result: MutableList<DriverProfile> = mutableListOf()
        // Each step moves to the next row in name order and appends one DriverProfile; the list
        // ends when step returns false.
        while (_stmt.step()) {
          val _item: DriverProfile
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpVehicleType: String
          _tmpVehicleType = _stmt.getText(_columnIndexOfVehicleType)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRating: Float
          _tmpRating = _stmt.getDouble(_columnIndexOfRating).toFloat()
          val _tmpEarningsToday: Double
          _tmpEarningsToday = _stmt.getDouble(_columnIndexOfEarningsToday)
          val _tmpWalletBalance: Double
          _tmpWalletBalance = _stmt.getDouble(_columnIndexOfWalletBalance)
          val _tmpOnboarded: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfOnboarded).toInt()
          // Any nonzero integer reads as true, not only 1.
          _tmpOnboarded = _tmp != 0
          val _tmpBackgroundChecked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfBackgroundChecked).toInt()
          _tmpBackgroundChecked = _tmp_1 != 0
          // Each nullable column is checked with isNull first, so SQL NULL becomes Kotlin null
          // instead of being read as text.
          val _tmpIdPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfIdPhotoBase64)) {
            _tmpIdPhotoBase64 = null
          } else {
            _tmpIdPhotoBase64 = _stmt.getText(_columnIndexOfIdPhotoBase64)
          }
          val _tmpIdNumber: String?
          if (_stmt.isNull(_columnIndexOfIdNumber)) {
            _tmpIdNumber = null
          } else {
            _tmpIdNumber = _stmt.getText(_columnIndexOfIdNumber)
          }
          val _tmpDateOfBirth: String?
          if (_stmt.isNull(_columnIndexOfDateOfBirth)) {
            _tmpDateOfBirth = null
          } else {
            _tmpDateOfBirth = _stmt.getText(_columnIndexOfDateOfBirth)
          }
          // The constructor arguments are positional and must follow DriverProfile's parameter
          // order.
          _item = DriverProfile(_tmpId,_tmpName,_tmpPhone,_tmpVehicleType,_tmpStatus,_tmpRating,_tmpEarningsToday,_tmpWalletBalance,_tmpOnboarded,_tmpBackgroundChecked,_tmpIdPhotoBase64,_tmpIdNumber,_tmpDateOfBirth)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }

  }

  /**
   * Uses a read-only connection without a transaction and returns null when no row has the given
   * id.
   */
  public override suspend fun getDriverById(id: Long): DriverProfile? {
    val _sql: String = "SELECT * FROM drivers WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfPhone: Int = getColumnIndexOrThrow(_stmt, "phone")
        val _columnIndexOfVehicleType: Int = getColumnIndexOrThrow(_stmt, "vehicleType")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfEarningsToday: Int = getColumnIndexOrThrow(_stmt, "earningsToday")
        val _columnIndexOfWalletBalance: Int = getColumnIndexOrThrow(_stmt, "walletBalance")
        val _columnIndexOfOnboarded: Int = getColumnIndexOrThrow(_stmt, "onboarded")
        val _columnIndexOfBackgroundChecked: Int = getColumnIndexOrThrow(_stmt, "backgroundChecked")
        val _columnIndexOfIdPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "idPhotoBase64")
        val _columnIndexOfIdNumber: Int = getColumnIndexOrThrow(_stmt, "idNumber")
        val _columnIndexOfDateOfBirth: Int = getColumnIndexOrThrow(_stmt, "dateOfBirth")
        val _result: DriverProfile?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpPhone: String
          _tmpPhone = _stmt.getText(_columnIndexOfPhone)
          val _tmpVehicleType: String
          _tmpVehicleType = _stmt.getText(_columnIndexOfVehicleType)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpRating: Float
          _tmpRating = _stmt.getDouble(_columnIndexOfRating).toFloat()
          val _tmpEarningsToday: Double
          _tmpEarningsToday = _stmt.getDouble(_columnIndexOfEarningsToday)
          val _tmpWalletBalance: Double
          _tmpWalletBalance = _stmt.getDouble(_columnIndexOfWalletBalance)
          val _tmpOnboarded: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfOnboarded).toInt()
          _tmpOnboarded = _tmp != 0
          val _tmpBackgroundChecked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfBackgroundChecked).toInt()
          _tmpBackgroundChecked = _tmp_1 != 0
          val _tmpIdPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfIdPhotoBase64)) {
            _tmpIdPhotoBase64 = null
          } else {
            _tmpIdPhotoBase64 = _stmt.getText(_columnIndexOfIdPhotoBase64)
          }
          val _tmpIdNumber: String?
          if (_stmt.isNull(_columnIndexOfIdNumber)) {
            _tmpIdNumber = null
          } else {
            _tmpIdNumber = _stmt.getText(_columnIndexOfIdNumber)
          }
          val _tmpDateOfBirth: String?
          if (_stmt.isNull(_columnIndexOfDateOfBirth)) {
            _tmpDateOfBirth = null
          } else {
            _tmpDateOfBirth = _stmt.getText(_columnIndexOfDateOfBirth)
          }
          _result = DriverProfile(_tmpId,_tmpName,_tmpPhone,_tmpVehicleType,_tmpStatus,_tmpRating,_tmpEarningsToday,_tmpWalletBalance,_tmpOnboarded,_tmpBackgroundChecked,_tmpIdPhotoBase64,_tmpIdNumber,_tmpDateOfBirth)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * The list is empty because every field binds directly as a Long, Double or String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
