/*
 * Implements AdminSettingsDao on a Room database. Inserts go through a prepared INSERT OR REPLACE
 * adapter. Both reads run the same id-1 query and map at most one row into an AdminSettings,
 * finding each column index by name. getSettingsFlow runs the query again whenever Room reports a
 * write to admin_settings, while getSettings runs it once inside a suspending read. When no row
 * exists, both reads yield null.
 */
package com.example.data.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.example.data.model.AdminSettings

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

/**
 * Keeps the database it was built with; every insert and query in this class runs on that
 * instance's connections.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AdminSettingsDao_Impl(
  __db: RoomDatabase,
) : AdminSettingsDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertSettings call; its column list and its bind order
   * must stay in step, column for column.
   */
  private val __insertAdapterOfAdminSettings: EntityInsertAdapter<AdminSettings>
  init {
    this.__db = __db
    this.__insertAdapterOfAdminSettings = object : EntityInsertAdapter<AdminSettings>() {
      // With INSERT OR REPLACE, an insert whose id already exists overwrites that row instead of
      // failing, so the same call both creates and updates settings.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `admin_settings` (`id`,`basePrice`,`pricePerKm`,`includedKm`,`areaRadiusKm`,`multiplierUnder1kg`,`multiplier1to5kg`,`multiplier5to10kg`,`multiplierOver10kg`,`brandName`,`primaryColorHex`,`secondaryColorHex`,`adminPin`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // SQLite parameters are 1-based, so index 1 is id and index 13 is adminPin, matching the
      // column order in createQuery. The four strings are bound with bindText and no null branch,
      // so they are treated as non-null.
      protected override fun bind(statement: SQLiteStatement, entity: AdminSettings) {
        // id is widened to Long because SQLiteStatement binds integers only as Long.
        statement.bindLong(1, entity.id.toLong())
        statement.bindDouble(2, entity.basePrice)
        statement.bindDouble(3, entity.pricePerKm)
        statement.bindDouble(4, entity.includedKm)
        statement.bindDouble(5, entity.areaRadiusKm)
        statement.bindDouble(6, entity.multiplierUnder1kg)
        statement.bindDouble(7, entity.multiplier1to5kg)
        statement.bindDouble(8, entity.multiplier5to10kg)
        statement.bindDouble(9, entity.multiplierOver10kg)
        statement.bindText(10, entity.brandName)
        statement.bindText(11, entity.primaryColorHex)
        statement.bindText(12, entity.secondaryColorHex)
        statement.bindText(13, entity.adminPin)
      }
    }
  }

  /**
   * The flags ask for a writable connection inside a transaction, so the replace is applied as one
   * unit.
   */
  public override suspend fun insertSettings(settings: AdminSettings): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfAdminSettings.insert(_connection, settings)
  }

  public override fun getSettingsFlow(): Flow<AdminSettings?> {
    val _sql: String = "SELECT * FROM admin_settings WHERE id = 1"
    // Room emits a first result and then runs this block again after each write that touches
    // admin_settings; collectors see the new settings, or null, without asking again.
    return createFlow(__db, false, arrayOf("admin_settings")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are found by name rather than by position, so a change in table column order
        // still maps correctly; a missing column throws here instead of filling the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBasePrice: Int = getColumnIndexOrThrow(_stmt, "basePrice")
        val _columnIndexOfPricePerKm: Int = getColumnIndexOrThrow(_stmt, "pricePerKm")
        val _columnIndexOfIncludedKm: Int = getColumnIndexOrThrow(_stmt, "includedKm")
        val _columnIndexOfAreaRadiusKm: Int = getColumnIndexOrThrow(_stmt, "areaRadiusKm")
        val _columnIndexOfMultiplierUnder1kg: Int = getColumnIndexOrThrow(_stmt, "multiplierUnder1kg")
        val _columnIndexOfMultiplier1to5kg: Int = getColumnIndexOrThrow(_stmt, "multiplier1to5kg")
        val _columnIndexOfMultiplier5to10kg: Int = getColumnIndexOrThrow(_stmt, "multiplier5to10kg")
        val _columnIndexOfMultiplierOver10kg: Int = getColumnIndexOrThrow(_stmt, "multiplierOver10kg")
        val _columnIndexOfBrandName: Int = getColumnIndexOrThrow(_stmt, "brandName")
        val _columnIndexOfPrimaryColorHex: Int = getColumnIndexOrThrow(_stmt, "primaryColorHex")
        val _columnIndexOfSecondaryColorHex: Int = getColumnIndexOrThrow(_stmt, "secondaryColorHex")
        val _columnIndexOfAdminPin: Int = getColumnIndexOrThrow(_stmt, "adminPin")
        val _result: AdminSettings?
        if (_stmt.step()) {
          val _tmpId: Int
          // The integer is read as a 64-bit Long and narrowed to Int to fit AdminSettings.id.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpBasePrice: Double
          _tmpBasePrice = _stmt.getDouble(_columnIndexOfBasePrice)
          val _tmpPricePerKm: Double
          _tmpPricePerKm = _stmt.getDouble(_columnIndexOfPricePerKm)
          val _tmpIncludedKm: Double
          _tmpIncludedKm = _stmt.getDouble(_columnIndexOfIncludedKm)
          val _tmpAreaRadiusKm: Double
          _tmpAreaRadiusKm = _stmt.getDouble(_columnIndexOfAreaRadiusKm)
          val _tmpMultiplierUnder1kg: Double
          _tmpMultiplierUnder1kg = _stmt.getDouble(_columnIndexOfMultiplierUnder1kg)
          val _tmpMultiplier1to5kg: Double
          _tmpMultiplier1to5kg = _stmt.getDouble(_columnIndexOfMultiplier1to5kg)
          val _tmpMultiplier5to10kg: Double
          _tmpMultiplier5to10kg = _stmt.getDouble(_columnIndexOfMultiplier5to10kg)
          val _tmpMultiplierOver10kg: Double
          _tmpMultiplierOver10kg = _stmt.getDouble(_columnIndexOfMultiplierOver10kg)
          val _tmpBrandName: String
          _tmpBrandName = _stmt.getText(_columnIndexOfBrandName)
          val _tmpPrimaryColorHex: String
          _tmpPrimaryColorHex = _stmt.getText(_columnIndexOfPrimaryColorHex)
          val _tmpSecondaryColorHex: String
          _tmpSecondaryColorHex = _stmt.getText(_columnIndexOfSecondaryColorHex)
          val _tmpAdminPin: String
          _tmpAdminPin = _stmt.getText(_columnIndexOfAdminPin)
          // The constructor arguments are positional, so this order must match the parameter order
          // of AdminSettings.
          _result = AdminSettings(_tmpId,_tmpBasePrice,_tmpPricePerKm,_tmpIncludedKm,_tmpAreaRadiusKm,_tmpMultiplierUnder1kg,_tmpMultiplier1to5kg,_tmpMultiplier5to10kg,_tmpMultiplierOver10kg,_tmpBrandName,_tmpPrimaryColorHex,_tmpSecondaryColorHex,_tmpAdminPin)
        } else {
          // Before the first insertSettings there is no row with id 1, so callers get null rather
          // than default values.
          _result = null
        }
        return@createFlow _result
      } finally {
        // Closing in finally frees the statement even when a column lookup or a read throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getSettings(): AdminSettings? {
    val _sql: String = "SELECT * FROM admin_settings WHERE id = 1"
    // The flags ask for a read-only connection without a transaction; the result is a single
    // snapshot that does not update later.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfBasePrice: Int = getColumnIndexOrThrow(_stmt, "basePrice")
        val _columnIndexOfPricePerKm: Int = getColumnIndexOrThrow(_stmt, "pricePerKm")
        val _columnIndexOfIncludedKm: Int = getColumnIndexOrThrow(_stmt, "includedKm")
        val _columnIndexOfAreaRadiusKm: Int = getColumnIndexOrThrow(_stmt, "areaRadiusKm")
        val _columnIndexOfMultiplierUnder1kg: Int = getColumnIndexOrThrow(_stmt, "multiplierUnder1kg")
        val _columnIndexOfMultiplier1to5kg: Int = getColumnIndexOrThrow(_stmt, "multiplier1to5kg")
        val _columnIndexOfMultiplier5to10kg: Int = getColumnIndexOrThrow(_stmt, "multiplier5to10kg")
        val _columnIndexOfMultiplierOver10kg: Int = getColumnIndexOrThrow(_stmt, "multiplierOver10kg")
        val _columnIndexOfBrandName: Int = getColumnIndexOrThrow(_stmt, "brandName")
        val _columnIndexOfPrimaryColorHex: Int = getColumnIndexOrThrow(_stmt, "primaryColorHex")
        val _columnIndexOfSecondaryColorHex: Int = getColumnIndexOrThrow(_stmt, "secondaryColorHex")
        val _columnIndexOfAdminPin: Int = getColumnIndexOrThrow(_stmt, "adminPin")
        val _result: AdminSettings?
        if (_stmt.step()) {
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpBasePrice: Double
          _tmpBasePrice = _stmt.getDouble(_columnIndexOfBasePrice)
          val _tmpPricePerKm: Double
          _tmpPricePerKm = _stmt.getDouble(_columnIndexOfPricePerKm)
          val _tmpIncludedKm: Double
          _tmpIncludedKm = _stmt.getDouble(_columnIndexOfIncludedKm)
          val _tmpAreaRadiusKm: Double
          _tmpAreaRadiusKm = _stmt.getDouble(_columnIndexOfAreaRadiusKm)
          val _tmpMultiplierUnder1kg: Double
          _tmpMultiplierUnder1kg = _stmt.getDouble(_columnIndexOfMultiplierUnder1kg)
          val _tmpMultiplier1to5kg: Double
          _tmpMultiplier1to5kg = _stmt.getDouble(_columnIndexOfMultiplier1to5kg)
          val _tmpMultiplier5to10kg: Double
          _tmpMultiplier5to10kg = _stmt.getDouble(_columnIndexOfMultiplier5to10kg)
          val _tmpMultiplierOver10kg: Double
          _tmpMultiplierOver10kg = _stmt.getDouble(_columnIndexOfMultiplierOver10kg)
          val _tmpBrandName: String
          _tmpBrandName = _stmt.getText(_columnIndexOfBrandName)
          val _tmpPrimaryColorHex: String
          _tmpPrimaryColorHex = _stmt.getText(_columnIndexOfPrimaryColorHex)
          val _tmpSecondaryColorHex: String
          _tmpSecondaryColorHex = _stmt.getText(_columnIndexOfSecondaryColorHex)
          val _tmpAdminPin: String
          _tmpAdminPin = _stmt.getText(_columnIndexOfAdminPin)
          // Same positional mapping as in getSettingsFlow; any change to the columns must be made
          // in both reads and in the insert adapter.
          _result = AdminSettings(_tmpId,_tmpBasePrice,_tmpPricePerKm,_tmpIncludedKm,_tmpAreaRadiusKm,_tmpMultiplierUnder1kg,_tmpMultiplier1to5kg,_tmpMultiplier5to10kg,_tmpMultiplierOver10kg,_tmpBrandName,_tmpPrimaryColorHex,_tmpSecondaryColorHex,_tmpAdminPin)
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
     * Returns an empty list because every column maps straight to a Long, Double or String, so no
     * type converters are needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
