/*
 * Stores, changes and reads rows of the delivery_requests SQLite table through Room, converting
 * each row to a DeliveryRequest with 30 constructor arguments and back. Three write adapters are
 * built once in the constructor: an insert that replaces on conflict and turns an id of 0 into a
 * new row id, a delete keyed on id, and an update keyed on id. Suspending calls run through
 * performSuspending on the shared RoomDatabase. The observing calls run through createFlow, which
 * re-queries whenever delivery_requests changes. Every read binds its argument, looks up column
 * positions by name, steps through the rows, and closes its statement in a finally block.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.example.data.model.DeliveryRequest

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Implements DeliveryDao on top of Room. It keeps no row state of its own, only the database
 * handle and three reusable write adapters, so one instance can serve any number of calls. Every
 * method maps between the same 30 columns and the same 30 DeliveryRequest constructor arguments.
 * Adding, renaming or reordering a column therefore means changing all of these together: the
 * insert SQL, the update SQL, both bind methods, all seven column-index blocks and all seven
 * constructor calls.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class DeliveryDao_Impl(
  __db: RoomDatabase,
) : DeliveryDao {
  /**
   * The database handle shared by every method. The suspending methods pass it to
   * performSuspending and the observers pass it to createFlow. That link is what ties observer
   * re-runs to the writes Room records for delivery_requests.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insertRequest call. It owns the INSERT OR REPLACE text
   * and the mapping of all 30 entity properties to positional parameters.
   */
  private val __insertAdapterOfDeliveryRequest: EntityInsertAdapter<DeliveryRequest>

  /**
   * Used only by deleteRequest. It reads nothing from the entity except id, so the other property
   * values of the passed object play no part in which row is removed.
   */
  private val __deleteAdapterOfDeliveryRequest: EntityDeleteOrUpdateAdapter<DeliveryRequest>

  /**
   * Used only by updateRequest. It rewrites every column of the row whose id matches the entity,
   * so the stored row ends up exactly as the passed object, including any properties the caller
   * did not mean to change.
   */
  private val __updateAdapterOfDeliveryRequest: EntityDeleteOrUpdateAdapter<DeliveryRequest>
  /**
   * Assigns the database first and then builds the adapters. The adapters never read __db
   * themselves: each call hands them the connection that performSuspending opened.
   */
  init {
    this.__db = __db
    // Maps one DeliveryRequest to one row. SQLite's nullif(?, 0) turns a bound id of 0 into NULL,
    // and for an integer primary key SQLite then picks a new row id, typically one above the
    // current highest. Any other id is stored as given. With OR REPLACE, an id that already exists
    // makes SQLite delete the old row and write the new one instead of failing. Example: id 0 on a
    // table whose highest id is 41 yields row 42, while id 7 replaces row 7.
    this.__insertAdapterOfDeliveryRequest = object : EntityInsertAdapter<DeliveryRequest>() {
      // The column list and the placeholders must stay in step with bind below, because
      // placeholder n receives whatever is bound at index n. Parameter 1 is id, which is wrapped
      // in nullif, and parameter 30 is timestamp.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `delivery_requests` (`id`,`senderName`,`recipientName`,`recipientPhone`,`pickupAddress`,`dropoffAddress`,`packageWeightBracket`,`parcelType`,`deliveryOption`,`price`,`paymentMethod`,`status`,`driverId`,`driverName`,`driverPhone`,`backendId`,`driverLat`,`driverLng`,`pickupLat`,`pickupLng`,`dropoffLat`,`dropoffLng`,`courierLat`,`courierLng`,`signatureBase64`,`photoBase64`,`rating`,`review`,`scheduledPickupTime`,`timestamp`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds all 30 parameters in column-list order, counting from 1 as SQLite does. Non-null
      // properties bind directly. Nullable ones go through a local copy and bind NULL when absent,
      // so the row holds SQL NULL instead of a placeholder value such as 0 or an empty string.
      protected override fun bind(statement: SQLiteStatement, entity: DeliveryRequest) {
        // The id is bound exactly as it is. The nullif in the SQL, not this code, decides whether
        // 0 means a new row.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.senderName)
        statement.bindText(3, entity.recipientName)
        statement.bindText(4, entity.recipientPhone)
        statement.bindText(5, entity.pickupAddress)
        statement.bindText(6, entity.dropoffAddress)
        statement.bindText(7, entity.packageWeightBracket)
        statement.bindText(8, entity.parcelType)
        statement.bindText(9, entity.deliveryOption)
        // Price is written as a REAL and read back with getDouble, so a Double round-trips
        // unchanged.
        statement.bindDouble(10, entity.price)
        statement.bindText(11, entity.paymentMethod)
        statement.bindText(12, entity.status)
        // Copying the property into a local val lets Kotlin smart-cast it to Long inside the else
        // branch. The same null-or-value pattern repeats for every nullable column up to index 29.
        val _tmpDriverId: Long? = entity.driverId
        if (_tmpDriverId == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpDriverId)
        }
        val _tmpDriverName: String? = entity.driverName
        if (_tmpDriverName == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpDriverName)
        }
        val _tmpDriverPhone: String? = entity.driverPhone
        if (_tmpDriverPhone == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpDriverPhone)
        }
        // backendId may be NULL in the row. A row with NULL here can never be returned by
        // getRequestByBackendId, because NULL = ? is never true in SQL.
        val _tmpBackendId: Long? = entity.backendId
        if (_tmpBackendId == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpBackendId)
        }
        // driverLat and driverLng are non-null Float properties, widened to Double for storage
        // with no null check. Widening is exact, and the reads narrow back with toFloat, so a
        // stored Float comes back as the same Float. Example: 12.34f is stored as a REAL of about
        // 12.3400001526 and reads back as 12.34f.
        statement.bindDouble(17, entity.driverLat.toDouble())
        statement.bindDouble(18, entity.driverLng.toDouble())
        // The pickup, dropoff and courier coordinates are nullable Doubles. An unknown position
        // therefore stays NULL instead of becoming 0.0, which is itself a valid latitude and
        // longitude.
        val _tmpPickupLat: Double? = entity.pickupLat
        if (_tmpPickupLat == null) {
          statement.bindNull(19)
        } else {
          statement.bindDouble(19, _tmpPickupLat)
        }
        val _tmpPickupLng: Double? = entity.pickupLng
        if (_tmpPickupLng == null) {
          statement.bindNull(20)
        } else {
          statement.bindDouble(20, _tmpPickupLng)
        }
        val _tmpDropoffLat: Double? = entity.dropoffLat
        if (_tmpDropoffLat == null) {
          statement.bindNull(21)
        } else {
          statement.bindDouble(21, _tmpDropoffLat)
        }
        val _tmpDropoffLng: Double? = entity.dropoffLng
        if (_tmpDropoffLng == null) {
          statement.bindNull(22)
        } else {
          statement.bindDouble(22, _tmpDropoffLng)
        }
        val _tmpCourierLat: Double? = entity.courierLat
        if (_tmpCourierLat == null) {
          statement.bindNull(23)
        } else {
          statement.bindDouble(23, _tmpCourierLat)
        }
        val _tmpCourierLng: Double? = entity.courierLng
        if (_tmpCourierLng == null) {
          statement.bindNull(24)
        } else {
          statement.bindDouble(24, _tmpCourierLng)
        }
        // The signature and the photo are stored as Base64 text in ordinary columns. Their full
        // length is written on every insert and on every update, even when only some other field
        // has changed.
        val _tmpSignatureBase64: String? = entity.signatureBase64
        if (_tmpSignatureBase64 == null) {
          statement.bindNull(25)
        } else {
          statement.bindText(25, _tmpSignatureBase64)
        }
        val _tmpPhotoBase64: String? = entity.photoBase64
        if (_tmpPhotoBase64 == null) {
          statement.bindNull(26)
        } else {
          statement.bindText(26, _tmpPhotoBase64)
        }
        // rating is an Int widened to Long for the INTEGER binding, and every read reverses this
        // with getLong(...).toInt(). Because the property is non-null, an absent rating is stored
        // as whatever Int the entity holds, for example 0. getRatedDeliveriesForDriver filters
        // such rows out with rating > 0.
        statement.bindLong(27, entity.rating.toLong())
        val _tmpReview: String? = entity.review
        if (_tmpReview == null) {
          statement.bindNull(28)
        } else {
          statement.bindText(28, _tmpReview)
        }
        // scheduledPickupTime is kept as the text it was given. This code neither parses nor
        // checks it, and no query here sorts or filters by it.
        val _tmpScheduledPickupTime: String? = entity.scheduledPickupTime
        if (_tmpScheduledPickupTime == null) {
          statement.bindNull(29)
        } else {
          statement.bindText(29, _tmpScheduledPickupTime)
        }
        // timestamp is always bound, never NULL. The list observers sort on this column.
        statement.bindLong(30, entity.timestamp)
      }
    }
    // Deletes by id alone. If no row has that id, nothing is deleted and no error is raised.
    // handle returns the count of affected rows, but deleteRequest drops that count.
    this.__deleteAdapterOfDeliveryRequest = object : EntityDeleteOrUpdateAdapter<DeliveryRequest>() {
      protected override fun createQuery(): String = "DELETE FROM `delivery_requests` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: DeliveryRequest) {
        statement.bindLong(1, entity.id)
      }
    }
    // Updates by id. OR ABORT means a constraint violation, such as a duplicate value in a column
    // with a unique constraint, stops this statement and undoes its partial change. The failure
    // then surfaces as an exception from updateRequest.
    this.__updateAdapterOfDeliveryRequest = object : EntityDeleteOrUpdateAdapter<DeliveryRequest>() {
      // Placeholders 1 to 30 set the columns in the same order as the insert. Placeholder 31 is
      // the WHERE id, so the value bound there decides which row changes.
      protected override fun createQuery(): String = "UPDATE OR ABORT `delivery_requests` SET `id` = ?,`senderName` = ?,`recipientName` = ?,`recipientPhone` = ?,`pickupAddress` = ?,`dropoffAddress` = ?,`packageWeightBracket` = ?,`parcelType` = ?,`deliveryOption` = ?,`price` = ?,`paymentMethod` = ?,`status` = ?,`driverId` = ?,`driverName` = ?,`driverPhone` = ?,`backendId` = ?,`driverLat` = ?,`driverLng` = ?,`pickupLat` = ?,`pickupLng` = ?,`dropoffLat` = ?,`dropoffLng` = ?,`courierLat` = ?,`courierLng` = ?,`signatureBase64` = ?,`photoBase64` = ?,`rating` = ?,`review` = ?,`scheduledPickupTime` = ?,`timestamp` = ? WHERE `id` = ?"

      // Uses the same per-field mapping as the insert bind, plus one extra parameter at the end,
      // so the two methods must change together when a column changes. Unlike the insert, an id of
      // 0 is bound plainly here with no nullif. Updating an entity whose id is 0 therefore matches
      // no row unless a row with id 0 exists.
      protected override fun bind(statement: SQLiteStatement, entity: DeliveryRequest) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.senderName)
        statement.bindText(3, entity.recipientName)
        statement.bindText(4, entity.recipientPhone)
        statement.bindText(5, entity.pickupAddress)
        statement.bindText(6, entity.dropoffAddress)
        statement.bindText(7, entity.packageWeightBracket)
        statement.bindText(8, entity.parcelType)
        statement.bindText(9, entity.deliveryOption)
        statement.bindDouble(10, entity.price)
        statement.bindText(11, entity.paymentMethod)
        statement.bindText(12, entity.status)
        val _tmpDriverId: Long? = entity.driverId
        if (_tmpDriverId == null) {
          statement.bindNull(13)
        } else {
          statement.bindLong(13, _tmpDriverId)
        }
        val _tmpDriverName: String? = entity.driverName
        if (_tmpDriverName == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpDriverName)
        }
        val _tmpDriverPhone: String? = entity.driverPhone
        if (_tmpDriverPhone == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpDriverPhone)
        }
        val _tmpBackendId: Long? = entity.backendId
        if (_tmpBackendId == null) {
          statement.bindNull(16)
        } else {
          statement.bindLong(16, _tmpBackendId)
        }
        // The same Float-to-Double widening as in the insert, so a row rewritten by an update
        // reads back with the same Float coordinates.
        statement.bindDouble(17, entity.driverLat.toDouble())
        statement.bindDouble(18, entity.driverLng.toDouble())
        val _tmpPickupLat: Double? = entity.pickupLat
        if (_tmpPickupLat == null) {
          statement.bindNull(19)
        } else {
          statement.bindDouble(19, _tmpPickupLat)
        }
        val _tmpPickupLng: Double? = entity.pickupLng
        if (_tmpPickupLng == null) {
          statement.bindNull(20)
        } else {
          statement.bindDouble(20, _tmpPickupLng)
        }
        val _tmpDropoffLat: Double? = entity.dropoffLat
        if (_tmpDropoffLat == null) {
          statement.bindNull(21)
        } else {
          statement.bindDouble(21, _tmpDropoffLat)
        }
        val _tmpDropoffLng: Double? = entity.dropoffLng
        if (_tmpDropoffLng == null) {
          statement.bindNull(22)
        } else {
          statement.bindDouble(22, _tmpDropoffLng)
        }
        val _tmpCourierLat: Double? = entity.courierLat
        if (_tmpCourierLat == null) {
          statement.bindNull(23)
        } else {
          statement.bindDouble(23, _tmpCourierLat)
        }
        val _tmpCourierLng: Double? = entity.courierLng
        if (_tmpCourierLng == null) {
          statement.bindNull(24)
        } else {
          statement.bindDouble(24, _tmpCourierLng)
        }
        val _tmpSignatureBase64: String? = entity.signatureBase64
        if (_tmpSignatureBase64 == null) {
          statement.bindNull(25)
        } else {
          statement.bindText(25, _tmpSignatureBase64)
        }
        val _tmpPhotoBase64: String? = entity.photoBase64
        if (_tmpPhotoBase64 == null) {
          statement.bindNull(26)
        } else {
          statement.bindText(26, _tmpPhotoBase64)
        }
        // The update writes rating even when it is 0. A call that passes 0 therefore takes the row
        // out of getRatedDeliveriesForDriver results.
        statement.bindLong(27, entity.rating.toLong())
        val _tmpReview: String? = entity.review
        if (_tmpReview == null) {
          statement.bindNull(28)
        } else {
          statement.bindText(28, _tmpReview)
        }
        val _tmpScheduledPickupTime: String? = entity.scheduledPickupTime
        if (_tmpScheduledPickupTime == null) {
          statement.bindNull(29)
        } else {
          statement.bindText(29, _tmpScheduledPickupTime)
        }
        statement.bindLong(30, entity.timestamp)
        // entity.id is bound at both 1 and 31, so the matched row has its id rewritten to the same
        // value. An id cannot be changed through this adapter: a new id at 31 would look for a row
        // that holds the new id.
        statement.bindLong(31, entity.id)
      }
    }
  }

  /**
   * Runs the insert on a writable connection inside a transaction; the false and true arguments
   * select this. It returns the row id that insertAndReturnId reports. Example: inserting with id
   * 0 returns the fresh id, which the caller needs for any later update, delete or getRequestById,
   * since those all match on id.
   */
  public override suspend fun insertRequest(request: DeliveryRequest): Long = performSuspending(__db, false, true) { _connection ->
    val _result: Long = __insertAdapterOfDeliveryRequest.insertAndReturnId(_connection, request)
    _result
  }

  /**
   * Runs on a writable connection in a transaction, like insertRequest. The row is matched on
   * request.id only.
   */
  public override suspend fun deleteRequest(request: DeliveryRequest): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfDeliveryRequest.handle(_connection, request)
  }

  /**
   * Runs on a writable connection in a transaction. An OR ABORT failure leaves this suspend call
   * as an exception rather than a normal return, and the target row keeps its old values.
   */
  public override suspend fun updateRequest(request: DeliveryRequest): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfDeliveryRequest.handle(_connection, request)
  }

  /**
   * The Flow runs the query when collected and again each time Room reports a write to
   * delivery_requests, emitting a new list every time. An empty table emits an empty list, not
   * nothing, so collectors always get a first value.
   */
  public override fun getAllRequests(): Flow<List<DeliveryRequest>> {
    // Sorted by timestamp in descending order: rows stamped 100, 300 and 200 come out as 300, 200,
    // 100. Rows with equal timestamps have no fixed order between them.
    val _sql: String = "SELECT * FROM delivery_requests ORDER BY timestamp DESC"
    // The false argument runs the query outside a transaction. The table array is what ties
    // re-runs to writes, so a query that also read another table would re-run only when a table
    // listed here changes.
    return createFlow(__db, false, arrayOf("delivery_requests")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name once, before the loop. SELECT * therefore works whatever
        // order the table stores its columns in, and a column missing from the result throws here
        // instead of reading a wrong position.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfRecipientName: Int = getColumnIndexOrThrow(_stmt, "recipientName")
        val _columnIndexOfRecipientPhone: Int = getColumnIndexOrThrow(_stmt, "recipientPhone")
        val _columnIndexOfPickupAddress: Int = getColumnIndexOrThrow(_stmt, "pickupAddress")
        val _columnIndexOfDropoffAddress: Int = getColumnIndexOrThrow(_stmt, "dropoffAddress")
        val _columnIndexOfPackageWeightBracket: Int = getColumnIndexOrThrow(_stmt, "packageWeightBracket")
        val _columnIndexOfParcelType: Int = getColumnIndexOrThrow(_stmt, "parcelType")
        val _columnIndexOfDeliveryOption: Int = getColumnIndexOrThrow(_stmt, "deliveryOption")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDriverId: Int = getColumnIndexOrThrow(_stmt, "driverId")
        val _columnIndexOfDriverName: Int = getColumnIndexOrThrow(_stmt, "driverName")
        val _columnIndexOfDriverPhone: Int = getColumnIndexOrThrow(_stmt, "driverPhone")
        val _columnIndexOfBackendId: Int = getColumnIndexOrThrow(_stmt, "backendId")
        val _columnIndexOfDriverLat: Int = getColumnIndexOrThrow(_stmt, "driverLat")
        val _columnIndexOfDriverLng: Int = getColumnIndexOrThrow(_stmt, "driverLng")
        val _columnIndexOfPickupLat: Int = getColumnIndexOrThrow(_stmt, "pickupLat")
        val _columnIndexOfPickupLng: Int = getColumnIndexOrThrow(_stmt, "pickupLng")
        val _columnIndexOfDropoffLat: Int = getColumnIndexOrThrow(_stmt, "dropoffLat")
        val _columnIndexOfDropoffLng: Int = getColumnIndexOrThrow(_stmt, "dropoffLng")
        val _columnIndexOfCourierLat: Int = getColumnIndexOrThrow(_stmt, "courierLat")
        val _columnIndexOfCourierLng: Int = getColumnIndexOrThrow(_stmt, "courierLng")
        val _columnIndexOfSignatureBase64: Int = getColumnIndexOrThrow(_stmt, "signatureBase64")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfReview: Int = getColumnIndexOrThrow(_stmt, "review")
        val _columnIndexOfScheduledPickupTime: Int = getColumnIndexOrThrow(_stmt, "scheduledPickupTime")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        // A new list is built on every run, so each emission is a separate list object, and
        // changing one does not affect earlier or later emissions.
        val _result: MutableList<DeliveryRequest> = mutableListOf()
        // step() moves to the next row and returns false when none is left, which ends the loop.
        // When no rows match, the loop body never runs and the list stays empty.
        while (_stmt.step()) {
          val _item: DeliveryRequest
          val _tmpId: Long
          // Non-null columns are read directly with no isNull check. Only the nullable properties
          // below get one.
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpRecipientName: String
          _tmpRecipientName = _stmt.getText(_columnIndexOfRecipientName)
          val _tmpRecipientPhone: String
          _tmpRecipientPhone = _stmt.getText(_columnIndexOfRecipientPhone)
          val _tmpPickupAddress: String
          _tmpPickupAddress = _stmt.getText(_columnIndexOfPickupAddress)
          val _tmpDropoffAddress: String
          _tmpDropoffAddress = _stmt.getText(_columnIndexOfDropoffAddress)
          val _tmpPackageWeightBracket: String
          _tmpPackageWeightBracket = _stmt.getText(_columnIndexOfPackageWeightBracket)
          val _tmpParcelType: String
          _tmpParcelType = _stmt.getText(_columnIndexOfParcelType)
          val _tmpDeliveryOption: String
          _tmpDeliveryOption = _stmt.getText(_columnIndexOfDeliveryOption)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          // Nullable columns check isNull first. SQLite's numeric getters read NULL as 0, so
          // without this check a request with no driver would come back with driverId 0 instead of
          // null.
          val _tmpDriverId: Long?
          if (_stmt.isNull(_columnIndexOfDriverId)) {
            _tmpDriverId = null
          } else {
            _tmpDriverId = _stmt.getLong(_columnIndexOfDriverId)
          }
          val _tmpDriverName: String?
          if (_stmt.isNull(_columnIndexOfDriverName)) {
            _tmpDriverName = null
          } else {
            _tmpDriverName = _stmt.getText(_columnIndexOfDriverName)
          }
          val _tmpDriverPhone: String?
          if (_stmt.isNull(_columnIndexOfDriverPhone)) {
            _tmpDriverPhone = null
          } else {
            _tmpDriverPhone = _stmt.getText(_columnIndexOfDriverPhone)
          }
          val _tmpBackendId: Long?
          if (_stmt.isNull(_columnIndexOfBackendId)) {
            _tmpBackendId = null
          } else {
            _tmpBackendId = _stmt.getLong(_columnIndexOfBackendId)
          }
          val _tmpDriverLat: Float
          // The value is read as a Double and narrowed to Float to match the property type. Values
          // written by the adapters above come back bit for bit.
          _tmpDriverLat = _stmt.getDouble(_columnIndexOfDriverLat).toFloat()
          val _tmpDriverLng: Float
          _tmpDriverLng = _stmt.getDouble(_columnIndexOfDriverLng).toFloat()
          val _tmpPickupLat: Double?
          if (_stmt.isNull(_columnIndexOfPickupLat)) {
            _tmpPickupLat = null
          } else {
            _tmpPickupLat = _stmt.getDouble(_columnIndexOfPickupLat)
          }
          val _tmpPickupLng: Double?
          if (_stmt.isNull(_columnIndexOfPickupLng)) {
            _tmpPickupLng = null
          } else {
            _tmpPickupLng = _stmt.getDouble(_columnIndexOfPickupLng)
          }
          val _tmpDropoffLat: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLat)) {
            _tmpDropoffLat = null
          } else {
            _tmpDropoffLat = _stmt.getDouble(_columnIndexOfDropoffLat)
          }
          val _tmpDropoffLng: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLng)) {
            _tmpDropoffLng = null
          } else {
            _tmpDropoffLng = _stmt.getDouble(_columnIndexOfDropoffLng)
          }
          val _tmpCourierLat: Double?
          if (_stmt.isNull(_columnIndexOfCourierLat)) {
            _tmpCourierLat = null
          } else {
            _tmpCourierLat = _stmt.getDouble(_columnIndexOfCourierLat)
          }
          val _tmpCourierLng: Double?
          if (_stmt.isNull(_columnIndexOfCourierLng)) {
            _tmpCourierLng = null
          } else {
            _tmpCourierLng = _stmt.getDouble(_columnIndexOfCourierLng)
          }
          val _tmpSignatureBase64: String?
          if (_stmt.isNull(_columnIndexOfSignatureBase64)) {
            _tmpSignatureBase64 = null
          } else {
            _tmpSignatureBase64 = _stmt.getText(_columnIndexOfSignatureBase64)
          }
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpRating: Int
          // The INTEGER is read as a Long and narrowed with toInt. This loses nothing for values
          // that started as an Int property, as every value written by the adapters does.
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpReview: String?
          if (_stmt.isNull(_columnIndexOfReview)) {
            _tmpReview = null
          } else {
            _tmpReview = _stmt.getText(_columnIndexOfReview)
          }
          val _tmpScheduledPickupTime: String?
          if (_stmt.isNull(_columnIndexOfScheduledPickupTime)) {
            _tmpScheduledPickupTime = null
          } else {
            _tmpScheduledPickupTime = _stmt.getText(_columnIndexOfScheduledPickupTime)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          // The arguments are positional and must follow the DeliveryRequest constructor's
          // parameter order exactly. Two neighbours of the same type, such as pickupLat and
          // pickupLng or driverName and driverPhone, would still compile if swapped, but would
          // land in each other's properties.
          _item = DeliveryRequest(_tmpId,_tmpSenderName,_tmpRecipientName,_tmpRecipientPhone,_tmpPickupAddress,_tmpDropoffAddress,_tmpPackageWeightBracket,_tmpParcelType,_tmpDeliveryOption,_tmpPrice,_tmpPaymentMethod,_tmpStatus,_tmpDriverId,_tmpDriverName,_tmpDriverPhone,_tmpBackendId,_tmpDriverLat,_tmpDriverLng,_tmpPickupLat,_tmpPickupLng,_tmpDropoffLat,_tmpDropoffLng,_tmpCourierLat,_tmpCourierLng,_tmpSignatureBase64,_tmpPhotoBase64,_tmpRating,_tmpReview,_tmpScheduledPickupTime,_tmpTimestamp)
          _result.add(_item)
        }
        // The last expression of the lambda is what the flow emits. The statement is closed
        // afterwards; the list holds only plain values read from it.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes the rows that have one status value and re-runs on every write to the table, like
   * getAllRequests. The status is bound as a parameter, so any text, quotes included, is matched
   * as a value and never becomes part of the SQL. Under SQLite's default binary collation the
   * comparison is exact, case included.
   */
  public override fun getRequestsByStatus(status: String): Flow<List<DeliveryRequest>> {
    // The status filter is applied first, then the same newest-first order as getAllRequests.
    val _sql: String = "SELECT * FROM delivery_requests WHERE status = ? ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("delivery_requests")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The counter starts at 1 because SQLite parameters count from 1. With a single parameter
        // it never advances.
        var _argIndex: Int = 1
        // Because the parameter is a non-null String, the WHERE always compares against a real
        // value, never SQL NULL.
        _stmt.bindText(_argIndex, status)
        // Column positions are looked up again on every re-run. The positions match those in
        // getAllRequests because both queries select every column.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfRecipientName: Int = getColumnIndexOrThrow(_stmt, "recipientName")
        val _columnIndexOfRecipientPhone: Int = getColumnIndexOrThrow(_stmt, "recipientPhone")
        val _columnIndexOfPickupAddress: Int = getColumnIndexOrThrow(_stmt, "pickupAddress")
        val _columnIndexOfDropoffAddress: Int = getColumnIndexOrThrow(_stmt, "dropoffAddress")
        val _columnIndexOfPackageWeightBracket: Int = getColumnIndexOrThrow(_stmt, "packageWeightBracket")
        val _columnIndexOfParcelType: Int = getColumnIndexOrThrow(_stmt, "parcelType")
        val _columnIndexOfDeliveryOption: Int = getColumnIndexOrThrow(_stmt, "deliveryOption")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDriverId: Int = getColumnIndexOrThrow(_stmt, "driverId")
        val _columnIndexOfDriverName: Int = getColumnIndexOrThrow(_stmt, "driverName")
        val _columnIndexOfDriverPhone: Int = getColumnIndexOrThrow(_stmt, "driverPhone")
        val _columnIndexOfBackendId: Int = getColumnIndexOrThrow(_stmt, "backendId")
        val _columnIndexOfDriverLat: Int = getColumnIndexOrThrow(_stmt, "driverLat")
        val _columnIndexOfDriverLng: Int = getColumnIndexOrThrow(_stmt, "driverLng")
        val _columnIndexOfPickupLat: Int = getColumnIndexOrThrow(_stmt, "pickupLat")
        val _columnIndexOfPickupLng: Int = getColumnIndexOrThrow(_stmt, "pickupLng")
        val _columnIndexOfDropoffLat: Int = getColumnIndexOrThrow(_stmt, "dropoffLat")
        val _columnIndexOfDropoffLng: Int = getColumnIndexOrThrow(_stmt, "dropoffLng")
        val _columnIndexOfCourierLat: Int = getColumnIndexOrThrow(_stmt, "courierLat")
        val _columnIndexOfCourierLng: Int = getColumnIndexOrThrow(_stmt, "courierLng")
        val _columnIndexOfSignatureBase64: Int = getColumnIndexOrThrow(_stmt, "signatureBase64")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfReview: Int = getColumnIndexOrThrow(_stmt, "review")
        val _columnIndexOfScheduledPickupTime: Int = getColumnIndexOrThrow(_stmt, "scheduledPickupTime")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<DeliveryRequest> = mutableListOf()
        while (_stmt.step()) {
          val _item: DeliveryRequest
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpRecipientName: String
          _tmpRecipientName = _stmt.getText(_columnIndexOfRecipientName)
          val _tmpRecipientPhone: String
          _tmpRecipientPhone = _stmt.getText(_columnIndexOfRecipientPhone)
          val _tmpPickupAddress: String
          _tmpPickupAddress = _stmt.getText(_columnIndexOfPickupAddress)
          val _tmpDropoffAddress: String
          _tmpDropoffAddress = _stmt.getText(_columnIndexOfDropoffAddress)
          val _tmpPackageWeightBracket: String
          _tmpPackageWeightBracket = _stmt.getText(_columnIndexOfPackageWeightBracket)
          val _tmpParcelType: String
          _tmpParcelType = _stmt.getText(_columnIndexOfParcelType)
          val _tmpDeliveryOption: String
          _tmpDeliveryOption = _stmt.getText(_columnIndexOfDeliveryOption)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpStatus: String
          // Under the exact match, the status read back always equals the argument, yet it is read
          // from the row like every other column, so the construction code stays the same across
          // the queries.
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDriverId: Long?
          if (_stmt.isNull(_columnIndexOfDriverId)) {
            _tmpDriverId = null
          } else {
            _tmpDriverId = _stmt.getLong(_columnIndexOfDriverId)
          }
          val _tmpDriverName: String?
          if (_stmt.isNull(_columnIndexOfDriverName)) {
            _tmpDriverName = null
          } else {
            _tmpDriverName = _stmt.getText(_columnIndexOfDriverName)
          }
          val _tmpDriverPhone: String?
          if (_stmt.isNull(_columnIndexOfDriverPhone)) {
            _tmpDriverPhone = null
          } else {
            _tmpDriverPhone = _stmt.getText(_columnIndexOfDriverPhone)
          }
          val _tmpBackendId: Long?
          if (_stmt.isNull(_columnIndexOfBackendId)) {
            _tmpBackendId = null
          } else {
            _tmpBackendId = _stmt.getLong(_columnIndexOfBackendId)
          }
          val _tmpDriverLat: Float
          _tmpDriverLat = _stmt.getDouble(_columnIndexOfDriverLat).toFloat()
          val _tmpDriverLng: Float
          _tmpDriverLng = _stmt.getDouble(_columnIndexOfDriverLng).toFloat()
          val _tmpPickupLat: Double?
          if (_stmt.isNull(_columnIndexOfPickupLat)) {
            _tmpPickupLat = null
          } else {
            _tmpPickupLat = _stmt.getDouble(_columnIndexOfPickupLat)
          }
          val _tmpPickupLng: Double?
          if (_stmt.isNull(_columnIndexOfPickupLng)) {
            _tmpPickupLng = null
          } else {
            _tmpPickupLng = _stmt.getDouble(_columnIndexOfPickupLng)
          }
          val _tmpDropoffLat: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLat)) {
            _tmpDropoffLat = null
          } else {
            _tmpDropoffLat = _stmt.getDouble(_columnIndexOfDropoffLat)
          }
          val _tmpDropoffLng: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLng)) {
            _tmpDropoffLng = null
          } else {
            _tmpDropoffLng = _stmt.getDouble(_columnIndexOfDropoffLng)
          }
          val _tmpCourierLat: Double?
          if (_stmt.isNull(_columnIndexOfCourierLat)) {
            _tmpCourierLat = null
          } else {
            _tmpCourierLat = _stmt.getDouble(_columnIndexOfCourierLat)
          }
          val _tmpCourierLng: Double?
          if (_stmt.isNull(_columnIndexOfCourierLng)) {
            _tmpCourierLng = null
          } else {
            _tmpCourierLng = _stmt.getDouble(_columnIndexOfCourierLng)
          }
          // signatureBase64 and photoBase64 are read in full for every returned row. Each emission
          // therefore carries these texts for every matching request, even when a collector needs
          // only a few fields.
          val _tmpSignatureBase64: String?
          if (_stmt.isNull(_columnIndexOfSignatureBase64)) {
            _tmpSignatureBase64 = null
          } else {
            _tmpSignatureBase64 = _stmt.getText(_columnIndexOfSignatureBase64)
          }
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpReview: String?
          if (_stmt.isNull(_columnIndexOfReview)) {
            _tmpReview = null
          } else {
            _tmpReview = _stmt.getText(_columnIndexOfReview)
          }
          val _tmpScheduledPickupTime: String?
          if (_stmt.isNull(_columnIndexOfScheduledPickupTime)) {
            _tmpScheduledPickupTime = null
          } else {
            _tmpScheduledPickupTime = _stmt.getText(_columnIndexOfScheduledPickupTime)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          // The same 30-argument construction as in getAllRequests. A column added to the table
          // must be added in this call and in all the others.
          _item = DeliveryRequest(_tmpId,_tmpSenderName,_tmpRecipientName,_tmpRecipientPhone,_tmpPickupAddress,_tmpDropoffAddress,_tmpPackageWeightBracket,_tmpParcelType,_tmpDeliveryOption,_tmpPrice,_tmpPaymentMethod,_tmpStatus,_tmpDriverId,_tmpDriverName,_tmpDriverPhone,_tmpBackendId,_tmpDriverLat,_tmpDriverLng,_tmpPickupLat,_tmpPickupLng,_tmpDropoffLat,_tmpDropoffLng,_tmpCourierLat,_tmpCourierLng,_tmpSignatureBase64,_tmpPhotoBase64,_tmpRating,_tmpReview,_tmpScheduledPickupTime,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Observes one driver's requests. Rows whose driverId is NULL never match, because NULL = ? is
   * not true in SQL, so requests with no driver are left out whatever id is passed.
   */
  public override fun getRequestsForDriver(driverId: Long): Flow<List<DeliveryRequest>> {
    val _sql: String = "SELECT * FROM delivery_requests WHERE driverId = ? ORDER BY timestamp DESC"
    // Uses the same table list as the other observers. A write to any request, for any driver,
    // re-runs this query and emits a new list even when this driver's rows did not change.
    return createFlow(__db, false, arrayOf("delivery_requests")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // driverId is bound with bindLong, matching how both adapters write the driverId column.
        _stmt.bindLong(_argIndex, driverId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfRecipientName: Int = getColumnIndexOrThrow(_stmt, "recipientName")
        val _columnIndexOfRecipientPhone: Int = getColumnIndexOrThrow(_stmt, "recipientPhone")
        val _columnIndexOfPickupAddress: Int = getColumnIndexOrThrow(_stmt, "pickupAddress")
        val _columnIndexOfDropoffAddress: Int = getColumnIndexOrThrow(_stmt, "dropoffAddress")
        val _columnIndexOfPackageWeightBracket: Int = getColumnIndexOrThrow(_stmt, "packageWeightBracket")
        val _columnIndexOfParcelType: Int = getColumnIndexOrThrow(_stmt, "parcelType")
        val _columnIndexOfDeliveryOption: Int = getColumnIndexOrThrow(_stmt, "deliveryOption")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDriverId: Int = getColumnIndexOrThrow(_stmt, "driverId")
        val _columnIndexOfDriverName: Int = getColumnIndexOrThrow(_stmt, "driverName")
        val _columnIndexOfDriverPhone: Int = getColumnIndexOrThrow(_stmt, "driverPhone")
        val _columnIndexOfBackendId: Int = getColumnIndexOrThrow(_stmt, "backendId")
        val _columnIndexOfDriverLat: Int = getColumnIndexOrThrow(_stmt, "driverLat")
        val _columnIndexOfDriverLng: Int = getColumnIndexOrThrow(_stmt, "driverLng")
        val _columnIndexOfPickupLat: Int = getColumnIndexOrThrow(_stmt, "pickupLat")
        val _columnIndexOfPickupLng: Int = getColumnIndexOrThrow(_stmt, "pickupLng")
        val _columnIndexOfDropoffLat: Int = getColumnIndexOrThrow(_stmt, "dropoffLat")
        val _columnIndexOfDropoffLng: Int = getColumnIndexOrThrow(_stmt, "dropoffLng")
        val _columnIndexOfCourierLat: Int = getColumnIndexOrThrow(_stmt, "courierLat")
        val _columnIndexOfCourierLng: Int = getColumnIndexOrThrow(_stmt, "courierLng")
        val _columnIndexOfSignatureBase64: Int = getColumnIndexOrThrow(_stmt, "signatureBase64")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfReview: Int = getColumnIndexOrThrow(_stmt, "review")
        val _columnIndexOfScheduledPickupTime: Int = getColumnIndexOrThrow(_stmt, "scheduledPickupTime")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<DeliveryRequest> = mutableListOf()
        while (_stmt.step()) {
          val _item: DeliveryRequest
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpRecipientName: String
          _tmpRecipientName = _stmt.getText(_columnIndexOfRecipientName)
          val _tmpRecipientPhone: String
          _tmpRecipientPhone = _stmt.getText(_columnIndexOfRecipientPhone)
          val _tmpPickupAddress: String
          _tmpPickupAddress = _stmt.getText(_columnIndexOfPickupAddress)
          val _tmpDropoffAddress: String
          _tmpDropoffAddress = _stmt.getText(_columnIndexOfDropoffAddress)
          val _tmpPackageWeightBracket: String
          _tmpPackageWeightBracket = _stmt.getText(_columnIndexOfPackageWeightBracket)
          val _tmpParcelType: String
          _tmpParcelType = _stmt.getText(_columnIndexOfParcelType)
          val _tmpDeliveryOption: String
          _tmpDeliveryOption = _stmt.getText(_columnIndexOfDeliveryOption)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDriverId: Long?
          if (_stmt.isNull(_columnIndexOfDriverId)) {
            _tmpDriverId = null
          } else {
            _tmpDriverId = _stmt.getLong(_columnIndexOfDriverId)
          }
          val _tmpDriverName: String?
          if (_stmt.isNull(_columnIndexOfDriverName)) {
            _tmpDriverName = null
          } else {
            _tmpDriverName = _stmt.getText(_columnIndexOfDriverName)
          }
          val _tmpDriverPhone: String?
          if (_stmt.isNull(_columnIndexOfDriverPhone)) {
            _tmpDriverPhone = null
          } else {
            _tmpDriverPhone = _stmt.getText(_columnIndexOfDriverPhone)
          }
          val _tmpBackendId: Long?
          if (_stmt.isNull(_columnIndexOfBackendId)) {
            _tmpBackendId = null
          } else {
            _tmpBackendId = _stmt.getLong(_columnIndexOfBackendId)
          }
          val _tmpDriverLat: Float
          _tmpDriverLat = _stmt.getDouble(_columnIndexOfDriverLat).toFloat()
          val _tmpDriverLng: Float
          _tmpDriverLng = _stmt.getDouble(_columnIndexOfDriverLng).toFloat()
          val _tmpPickupLat: Double?
          if (_stmt.isNull(_columnIndexOfPickupLat)) {
            _tmpPickupLat = null
          } else {
            _tmpPickupLat = _stmt.getDouble(_columnIndexOfPickupLat)
          }
          val _tmpPickupLng: Double?
          if (_stmt.isNull(_columnIndexOfPickupLng)) {
            _tmpPickupLng = null
          } else {
            _tmpPickupLng = _stmt.getDouble(_columnIndexOfPickupLng)
          }
          val _tmpDropoffLat: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLat)) {
            _tmpDropoffLat = null
          } else {
            _tmpDropoffLat = _stmt.getDouble(_columnIndexOfDropoffLat)
          }
          val _tmpDropoffLng: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLng)) {
            _tmpDropoffLng = null
          } else {
            _tmpDropoffLng = _stmt.getDouble(_columnIndexOfDropoffLng)
          }
          val _tmpCourierLat: Double?
          if (_stmt.isNull(_columnIndexOfCourierLat)) {
            _tmpCourierLat = null
          } else {
            _tmpCourierLat = _stmt.getDouble(_columnIndexOfCourierLat)
          }
          val _tmpCourierLng: Double?
          if (_stmt.isNull(_columnIndexOfCourierLng)) {
            _tmpCourierLng = null
          } else {
            _tmpCourierLng = _stmt.getDouble(_columnIndexOfCourierLng)
          }
          val _tmpSignatureBase64: String?
          if (_stmt.isNull(_columnIndexOfSignatureBase64)) {
            _tmpSignatureBase64 = null
          } else {
            _tmpSignatureBase64 = _stmt.getText(_columnIndexOfSignatureBase64)
          }
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpReview: String?
          if (_stmt.isNull(_columnIndexOfReview)) {
            _tmpReview = null
          } else {
            _tmpReview = _stmt.getText(_columnIndexOfReview)
          }
          val _tmpScheduledPickupTime: String?
          if (_stmt.isNull(_columnIndexOfScheduledPickupTime)) {
            _tmpScheduledPickupTime = null
          } else {
            _tmpScheduledPickupTime = _stmt.getText(_columnIndexOfScheduledPickupTime)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          // The list holds every status for this driver. No status filter applies here, unlike in
          // getRatedDeliveriesForDriver.
          _item = DeliveryRequest(_tmpId,_tmpSenderName,_tmpRecipientName,_tmpRecipientPhone,_tmpPickupAddress,_tmpDropoffAddress,_tmpPackageWeightBracket,_tmpParcelType,_tmpDeliveryOption,_tmpPrice,_tmpPaymentMethod,_tmpStatus,_tmpDriverId,_tmpDriverName,_tmpDriverPhone,_tmpBackendId,_tmpDriverLat,_tmpDriverLng,_tmpPickupLat,_tmpPickupLng,_tmpDropoffLat,_tmpDropoffLng,_tmpCourierLat,_tmpCourierLng,_tmpSignatureBase64,_tmpPhotoBase64,_tmpRating,_tmpReview,_tmpScheduledPickupTime,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one row by id, once. It runs on a read-only connection outside a transaction; the
   * true and false arguments select this. Unlike getRequestByIdFlow, it returns a single result
   * and does not follow later changes.
   */
  public override suspend fun getRequestById(id: Long): DeliveryRequest? {
    // The code steps at most once, so even if several rows had this id, only the first one SQLite
    // returns would be mapped.
    val _sql: String = "SELECT * FROM delivery_requests WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The insert turns id 0 into a new id through nullif, so a lookup with 0 finds nothing
        // unless a row with id 0 exists.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfRecipientName: Int = getColumnIndexOrThrow(_stmt, "recipientName")
        val _columnIndexOfRecipientPhone: Int = getColumnIndexOrThrow(_stmt, "recipientPhone")
        val _columnIndexOfPickupAddress: Int = getColumnIndexOrThrow(_stmt, "pickupAddress")
        val _columnIndexOfDropoffAddress: Int = getColumnIndexOrThrow(_stmt, "dropoffAddress")
        val _columnIndexOfPackageWeightBracket: Int = getColumnIndexOrThrow(_stmt, "packageWeightBracket")
        val _columnIndexOfParcelType: Int = getColumnIndexOrThrow(_stmt, "parcelType")
        val _columnIndexOfDeliveryOption: Int = getColumnIndexOrThrow(_stmt, "deliveryOption")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDriverId: Int = getColumnIndexOrThrow(_stmt, "driverId")
        val _columnIndexOfDriverName: Int = getColumnIndexOrThrow(_stmt, "driverName")
        val _columnIndexOfDriverPhone: Int = getColumnIndexOrThrow(_stmt, "driverPhone")
        val _columnIndexOfBackendId: Int = getColumnIndexOrThrow(_stmt, "backendId")
        val _columnIndexOfDriverLat: Int = getColumnIndexOrThrow(_stmt, "driverLat")
        val _columnIndexOfDriverLng: Int = getColumnIndexOrThrow(_stmt, "driverLng")
        val _columnIndexOfPickupLat: Int = getColumnIndexOrThrow(_stmt, "pickupLat")
        val _columnIndexOfPickupLng: Int = getColumnIndexOrThrow(_stmt, "pickupLng")
        val _columnIndexOfDropoffLat: Int = getColumnIndexOrThrow(_stmt, "dropoffLat")
        val _columnIndexOfDropoffLng: Int = getColumnIndexOrThrow(_stmt, "dropoffLng")
        val _columnIndexOfCourierLat: Int = getColumnIndexOrThrow(_stmt, "courierLat")
        val _columnIndexOfCourierLng: Int = getColumnIndexOrThrow(_stmt, "courierLng")
        val _columnIndexOfSignatureBase64: Int = getColumnIndexOrThrow(_stmt, "signatureBase64")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfReview: Int = getColumnIndexOrThrow(_stmt, "review")
        val _columnIndexOfScheduledPickupTime: Int = getColumnIndexOrThrow(_stmt, "scheduledPickupTime")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        // The result is assigned exactly once in each branch of the if, which is why it can be a
        // val declared before the branch.
        val _result: DeliveryRequest?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpRecipientName: String
          _tmpRecipientName = _stmt.getText(_columnIndexOfRecipientName)
          val _tmpRecipientPhone: String
          _tmpRecipientPhone = _stmt.getText(_columnIndexOfRecipientPhone)
          val _tmpPickupAddress: String
          _tmpPickupAddress = _stmt.getText(_columnIndexOfPickupAddress)
          val _tmpDropoffAddress: String
          _tmpDropoffAddress = _stmt.getText(_columnIndexOfDropoffAddress)
          val _tmpPackageWeightBracket: String
          _tmpPackageWeightBracket = _stmt.getText(_columnIndexOfPackageWeightBracket)
          val _tmpParcelType: String
          _tmpParcelType = _stmt.getText(_columnIndexOfParcelType)
          val _tmpDeliveryOption: String
          _tmpDeliveryOption = _stmt.getText(_columnIndexOfDeliveryOption)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDriverId: Long?
          if (_stmt.isNull(_columnIndexOfDriverId)) {
            _tmpDriverId = null
          } else {
            _tmpDriverId = _stmt.getLong(_columnIndexOfDriverId)
          }
          val _tmpDriverName: String?
          if (_stmt.isNull(_columnIndexOfDriverName)) {
            _tmpDriverName = null
          } else {
            _tmpDriverName = _stmt.getText(_columnIndexOfDriverName)
          }
          val _tmpDriverPhone: String?
          if (_stmt.isNull(_columnIndexOfDriverPhone)) {
            _tmpDriverPhone = null
          } else {
            _tmpDriverPhone = _stmt.getText(_columnIndexOfDriverPhone)
          }
          val _tmpBackendId: Long?
          if (_stmt.isNull(_columnIndexOfBackendId)) {
            _tmpBackendId = null
          } else {
            _tmpBackendId = _stmt.getLong(_columnIndexOfBackendId)
          }
          val _tmpDriverLat: Float
          _tmpDriverLat = _stmt.getDouble(_columnIndexOfDriverLat).toFloat()
          val _tmpDriverLng: Float
          _tmpDriverLng = _stmt.getDouble(_columnIndexOfDriverLng).toFloat()
          val _tmpPickupLat: Double?
          if (_stmt.isNull(_columnIndexOfPickupLat)) {
            _tmpPickupLat = null
          } else {
            _tmpPickupLat = _stmt.getDouble(_columnIndexOfPickupLat)
          }
          val _tmpPickupLng: Double?
          if (_stmt.isNull(_columnIndexOfPickupLng)) {
            _tmpPickupLng = null
          } else {
            _tmpPickupLng = _stmt.getDouble(_columnIndexOfPickupLng)
          }
          val _tmpDropoffLat: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLat)) {
            _tmpDropoffLat = null
          } else {
            _tmpDropoffLat = _stmt.getDouble(_columnIndexOfDropoffLat)
          }
          val _tmpDropoffLng: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLng)) {
            _tmpDropoffLng = null
          } else {
            _tmpDropoffLng = _stmt.getDouble(_columnIndexOfDropoffLng)
          }
          val _tmpCourierLat: Double?
          if (_stmt.isNull(_columnIndexOfCourierLat)) {
            _tmpCourierLat = null
          } else {
            _tmpCourierLat = _stmt.getDouble(_columnIndexOfCourierLat)
          }
          val _tmpCourierLng: Double?
          if (_stmt.isNull(_columnIndexOfCourierLng)) {
            _tmpCourierLng = null
          } else {
            _tmpCourierLng = _stmt.getDouble(_columnIndexOfCourierLng)
          }
          val _tmpSignatureBase64: String?
          if (_stmt.isNull(_columnIndexOfSignatureBase64)) {
            _tmpSignatureBase64 = null
          } else {
            _tmpSignatureBase64 = _stmt.getText(_columnIndexOfSignatureBase64)
          }
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpReview: String?
          if (_stmt.isNull(_columnIndexOfReview)) {
            _tmpReview = null
          } else {
            _tmpReview = _stmt.getText(_columnIndexOfReview)
          }
          val _tmpScheduledPickupTime: String?
          if (_stmt.isNull(_columnIndexOfScheduledPickupTime)) {
            _tmpScheduledPickupTime = null
          } else {
            _tmpScheduledPickupTime = _stmt.getText(_columnIndexOfScheduledPickupTime)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          // The same constructor call as in the list queries, made once because this query expects
          // at most one row.
          _result = DeliveryRequest(_tmpId,_tmpSenderName,_tmpRecipientName,_tmpRecipientPhone,_tmpPickupAddress,_tmpDropoffAddress,_tmpPackageWeightBracket,_tmpParcelType,_tmpDeliveryOption,_tmpPrice,_tmpPaymentMethod,_tmpStatus,_tmpDriverId,_tmpDriverName,_tmpDriverPhone,_tmpBackendId,_tmpDriverLat,_tmpDriverLng,_tmpPickupLat,_tmpPickupLng,_tmpDropoffLat,_tmpDropoffLng,_tmpCourierLat,_tmpCourierLng,_tmpSignatureBase64,_tmpPhotoBase64,_tmpRating,_tmpReview,_tmpScheduledPickupTime,_tmpTimestamp)
        } else {
          // When no row has this id, the method returns null rather than throwing, so callers must
          // handle the missing case.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds a local row by its backendId column, once, read-only and outside a transaction. The
   * parameter is a non-null Long, so a search for NULL cannot be made, and rows whose backendId is
   * NULL are never returned.
   */
  public override suspend fun getRequestByBackendId(backendId: Long): DeliveryRequest? {
    // LIMIT 1 stops SQLite after the first match. With no ORDER BY, when several rows share a
    // backendId, the query does not define which one is returned.
    val _sql: String = "SELECT * FROM delivery_requests WHERE backendId = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // backendId is bound with bindLong, matching how both adapters write the backendId column.
        _stmt.bindLong(_argIndex, backendId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfRecipientName: Int = getColumnIndexOrThrow(_stmt, "recipientName")
        val _columnIndexOfRecipientPhone: Int = getColumnIndexOrThrow(_stmt, "recipientPhone")
        val _columnIndexOfPickupAddress: Int = getColumnIndexOrThrow(_stmt, "pickupAddress")
        val _columnIndexOfDropoffAddress: Int = getColumnIndexOrThrow(_stmt, "dropoffAddress")
        val _columnIndexOfPackageWeightBracket: Int = getColumnIndexOrThrow(_stmt, "packageWeightBracket")
        val _columnIndexOfParcelType: Int = getColumnIndexOrThrow(_stmt, "parcelType")
        val _columnIndexOfDeliveryOption: Int = getColumnIndexOrThrow(_stmt, "deliveryOption")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDriverId: Int = getColumnIndexOrThrow(_stmt, "driverId")
        val _columnIndexOfDriverName: Int = getColumnIndexOrThrow(_stmt, "driverName")
        val _columnIndexOfDriverPhone: Int = getColumnIndexOrThrow(_stmt, "driverPhone")
        val _columnIndexOfBackendId: Int = getColumnIndexOrThrow(_stmt, "backendId")
        val _columnIndexOfDriverLat: Int = getColumnIndexOrThrow(_stmt, "driverLat")
        val _columnIndexOfDriverLng: Int = getColumnIndexOrThrow(_stmt, "driverLng")
        val _columnIndexOfPickupLat: Int = getColumnIndexOrThrow(_stmt, "pickupLat")
        val _columnIndexOfPickupLng: Int = getColumnIndexOrThrow(_stmt, "pickupLng")
        val _columnIndexOfDropoffLat: Int = getColumnIndexOrThrow(_stmt, "dropoffLat")
        val _columnIndexOfDropoffLng: Int = getColumnIndexOrThrow(_stmt, "dropoffLng")
        val _columnIndexOfCourierLat: Int = getColumnIndexOrThrow(_stmt, "courierLat")
        val _columnIndexOfCourierLng: Int = getColumnIndexOrThrow(_stmt, "courierLng")
        val _columnIndexOfSignatureBase64: Int = getColumnIndexOrThrow(_stmt, "signatureBase64")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfReview: Int = getColumnIndexOrThrow(_stmt, "review")
        val _columnIndexOfScheduledPickupTime: Int = getColumnIndexOrThrow(_stmt, "scheduledPickupTime")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        // The same single-step pattern as getRequestById: step once, then either build the object
        // or fall back to null.
        val _result: DeliveryRequest?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpRecipientName: String
          _tmpRecipientName = _stmt.getText(_columnIndexOfRecipientName)
          val _tmpRecipientPhone: String
          _tmpRecipientPhone = _stmt.getText(_columnIndexOfRecipientPhone)
          val _tmpPickupAddress: String
          _tmpPickupAddress = _stmt.getText(_columnIndexOfPickupAddress)
          val _tmpDropoffAddress: String
          _tmpDropoffAddress = _stmt.getText(_columnIndexOfDropoffAddress)
          val _tmpPackageWeightBracket: String
          _tmpPackageWeightBracket = _stmt.getText(_columnIndexOfPackageWeightBracket)
          val _tmpParcelType: String
          _tmpParcelType = _stmt.getText(_columnIndexOfParcelType)
          val _tmpDeliveryOption: String
          _tmpDeliveryOption = _stmt.getText(_columnIndexOfDeliveryOption)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDriverId: Long?
          if (_stmt.isNull(_columnIndexOfDriverId)) {
            _tmpDriverId = null
          } else {
            _tmpDriverId = _stmt.getLong(_columnIndexOfDriverId)
          }
          val _tmpDriverName: String?
          if (_stmt.isNull(_columnIndexOfDriverName)) {
            _tmpDriverName = null
          } else {
            _tmpDriverName = _stmt.getText(_columnIndexOfDriverName)
          }
          val _tmpDriverPhone: String?
          if (_stmt.isNull(_columnIndexOfDriverPhone)) {
            _tmpDriverPhone = null
          } else {
            _tmpDriverPhone = _stmt.getText(_columnIndexOfDriverPhone)
          }
          val _tmpBackendId: Long?
          if (_stmt.isNull(_columnIndexOfBackendId)) {
            _tmpBackendId = null
          } else {
            _tmpBackendId = _stmt.getLong(_columnIndexOfBackendId)
          }
          val _tmpDriverLat: Float
          _tmpDriverLat = _stmt.getDouble(_columnIndexOfDriverLat).toFloat()
          val _tmpDriverLng: Float
          _tmpDriverLng = _stmt.getDouble(_columnIndexOfDriverLng).toFloat()
          val _tmpPickupLat: Double?
          if (_stmt.isNull(_columnIndexOfPickupLat)) {
            _tmpPickupLat = null
          } else {
            _tmpPickupLat = _stmt.getDouble(_columnIndexOfPickupLat)
          }
          val _tmpPickupLng: Double?
          if (_stmt.isNull(_columnIndexOfPickupLng)) {
            _tmpPickupLng = null
          } else {
            _tmpPickupLng = _stmt.getDouble(_columnIndexOfPickupLng)
          }
          val _tmpDropoffLat: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLat)) {
            _tmpDropoffLat = null
          } else {
            _tmpDropoffLat = _stmt.getDouble(_columnIndexOfDropoffLat)
          }
          val _tmpDropoffLng: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLng)) {
            _tmpDropoffLng = null
          } else {
            _tmpDropoffLng = _stmt.getDouble(_columnIndexOfDropoffLng)
          }
          val _tmpCourierLat: Double?
          if (_stmt.isNull(_columnIndexOfCourierLat)) {
            _tmpCourierLat = null
          } else {
            _tmpCourierLat = _stmt.getDouble(_columnIndexOfCourierLat)
          }
          val _tmpCourierLng: Double?
          if (_stmt.isNull(_columnIndexOfCourierLng)) {
            _tmpCourierLng = null
          } else {
            _tmpCourierLng = _stmt.getDouble(_columnIndexOfCourierLng)
          }
          val _tmpSignatureBase64: String?
          if (_stmt.isNull(_columnIndexOfSignatureBase64)) {
            _tmpSignatureBase64 = null
          } else {
            _tmpSignatureBase64 = _stmt.getText(_columnIndexOfSignatureBase64)
          }
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpReview: String?
          if (_stmt.isNull(_columnIndexOfReview)) {
            _tmpReview = null
          } else {
            _tmpReview = _stmt.getText(_columnIndexOfReview)
          }
          val _tmpScheduledPickupTime: String?
          if (_stmt.isNull(_columnIndexOfScheduledPickupTime)) {
            _tmpScheduledPickupTime = null
          } else {
            _tmpScheduledPickupTime = _stmt.getText(_columnIndexOfScheduledPickupTime)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _result = DeliveryRequest(_tmpId,_tmpSenderName,_tmpRecipientName,_tmpRecipientPhone,_tmpPickupAddress,_tmpDropoffAddress,_tmpPackageWeightBracket,_tmpParcelType,_tmpDeliveryOption,_tmpPrice,_tmpPaymentMethod,_tmpStatus,_tmpDriverId,_tmpDriverName,_tmpDriverPhone,_tmpBackendId,_tmpDriverLat,_tmpDriverLng,_tmpPickupLat,_tmpPickupLng,_tmpDropoffLat,_tmpDropoffLng,_tmpCourierLat,_tmpCourierLng,_tmpSignatureBase64,_tmpPhotoBase64,_tmpRating,_tmpReview,_tmpScheduledPickupTime,_tmpTimestamp)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns, once and without watching for changes, this driver's rows whose status is DELIVERED
   * and whose rating is above 0. Example: for driver 9, the rows (DELIVERED, 5), (DELIVERED, 0)
   * and (any other status, 4) give only the first one.
   */
  public override suspend fun getRatedDeliveriesForDriver(driverId: Long): List<DeliveryRequest> {
    // The status is a fixed literal in the SQL and is compared exactly, so a row whose status
    // differs in case or spelling is left out. With no ORDER BY, the list comes back in whatever
    // order SQLite produces.
    val _sql: String = "SELECT * FROM delivery_requests WHERE driverId = ? AND status = 'DELIVERED' AND rating > 0"
    // Runs read-only and outside a transaction, and returns a plain List. A driver with no rated
    // deliveries gets an empty list, never null.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Only driverId is bound. The status and the rating limit are fixed in the SQL and cannot
        // be changed by the caller.
        _stmt.bindLong(_argIndex, driverId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfRecipientName: Int = getColumnIndexOrThrow(_stmt, "recipientName")
        val _columnIndexOfRecipientPhone: Int = getColumnIndexOrThrow(_stmt, "recipientPhone")
        val _columnIndexOfPickupAddress: Int = getColumnIndexOrThrow(_stmt, "pickupAddress")
        val _columnIndexOfDropoffAddress: Int = getColumnIndexOrThrow(_stmt, "dropoffAddress")
        val _columnIndexOfPackageWeightBracket: Int = getColumnIndexOrThrow(_stmt, "packageWeightBracket")
        val _columnIndexOfParcelType: Int = getColumnIndexOrThrow(_stmt, "parcelType")
        val _columnIndexOfDeliveryOption: Int = getColumnIndexOrThrow(_stmt, "deliveryOption")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDriverId: Int = getColumnIndexOrThrow(_stmt, "driverId")
        val _columnIndexOfDriverName: Int = getColumnIndexOrThrow(_stmt, "driverName")
        val _columnIndexOfDriverPhone: Int = getColumnIndexOrThrow(_stmt, "driverPhone")
        val _columnIndexOfBackendId: Int = getColumnIndexOrThrow(_stmt, "backendId")
        val _columnIndexOfDriverLat: Int = getColumnIndexOrThrow(_stmt, "driverLat")
        val _columnIndexOfDriverLng: Int = getColumnIndexOrThrow(_stmt, "driverLng")
        val _columnIndexOfPickupLat: Int = getColumnIndexOrThrow(_stmt, "pickupLat")
        val _columnIndexOfPickupLng: Int = getColumnIndexOrThrow(_stmt, "pickupLng")
        val _columnIndexOfDropoffLat: Int = getColumnIndexOrThrow(_stmt, "dropoffLat")
        val _columnIndexOfDropoffLng: Int = getColumnIndexOrThrow(_stmt, "dropoffLng")
        val _columnIndexOfCourierLat: Int = getColumnIndexOrThrow(_stmt, "courierLat")
        val _columnIndexOfCourierLng: Int = getColumnIndexOrThrow(_stmt, "courierLng")
        val _columnIndexOfSignatureBase64: Int = getColumnIndexOrThrow(_stmt, "signatureBase64")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfReview: Int = getColumnIndexOrThrow(_stmt, "review")
        val _columnIndexOfScheduledPickupTime: Int = getColumnIndexOrThrow(_stmt, "scheduledPickupTime")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        // The list grows one item per matching row, so its size is the number of rated deliveries
        // for this driver.
        val _result: MutableList<DeliveryRequest> = mutableListOf()
        while (_stmt.step()) {
          val _item: DeliveryRequest
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpRecipientName: String
          _tmpRecipientName = _stmt.getText(_columnIndexOfRecipientName)
          val _tmpRecipientPhone: String
          _tmpRecipientPhone = _stmt.getText(_columnIndexOfRecipientPhone)
          val _tmpPickupAddress: String
          _tmpPickupAddress = _stmt.getText(_columnIndexOfPickupAddress)
          val _tmpDropoffAddress: String
          _tmpDropoffAddress = _stmt.getText(_columnIndexOfDropoffAddress)
          val _tmpPackageWeightBracket: String
          _tmpPackageWeightBracket = _stmt.getText(_columnIndexOfPackageWeightBracket)
          val _tmpParcelType: String
          _tmpParcelType = _stmt.getText(_columnIndexOfParcelType)
          val _tmpDeliveryOption: String
          _tmpDeliveryOption = _stmt.getText(_columnIndexOfDeliveryOption)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDriverId: Long?
          if (_stmt.isNull(_columnIndexOfDriverId)) {
            _tmpDriverId = null
          } else {
            _tmpDriverId = _stmt.getLong(_columnIndexOfDriverId)
          }
          val _tmpDriverName: String?
          if (_stmt.isNull(_columnIndexOfDriverName)) {
            _tmpDriverName = null
          } else {
            _tmpDriverName = _stmt.getText(_columnIndexOfDriverName)
          }
          val _tmpDriverPhone: String?
          if (_stmt.isNull(_columnIndexOfDriverPhone)) {
            _tmpDriverPhone = null
          } else {
            _tmpDriverPhone = _stmt.getText(_columnIndexOfDriverPhone)
          }
          val _tmpBackendId: Long?
          if (_stmt.isNull(_columnIndexOfBackendId)) {
            _tmpBackendId = null
          } else {
            _tmpBackendId = _stmt.getLong(_columnIndexOfBackendId)
          }
          val _tmpDriverLat: Float
          _tmpDriverLat = _stmt.getDouble(_columnIndexOfDriverLat).toFloat()
          val _tmpDriverLng: Float
          _tmpDriverLng = _stmt.getDouble(_columnIndexOfDriverLng).toFloat()
          val _tmpPickupLat: Double?
          if (_stmt.isNull(_columnIndexOfPickupLat)) {
            _tmpPickupLat = null
          } else {
            _tmpPickupLat = _stmt.getDouble(_columnIndexOfPickupLat)
          }
          val _tmpPickupLng: Double?
          if (_stmt.isNull(_columnIndexOfPickupLng)) {
            _tmpPickupLng = null
          } else {
            _tmpPickupLng = _stmt.getDouble(_columnIndexOfPickupLng)
          }
          val _tmpDropoffLat: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLat)) {
            _tmpDropoffLat = null
          } else {
            _tmpDropoffLat = _stmt.getDouble(_columnIndexOfDropoffLat)
          }
          val _tmpDropoffLng: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLng)) {
            _tmpDropoffLng = null
          } else {
            _tmpDropoffLng = _stmt.getDouble(_columnIndexOfDropoffLng)
          }
          val _tmpCourierLat: Double?
          if (_stmt.isNull(_columnIndexOfCourierLat)) {
            _tmpCourierLat = null
          } else {
            _tmpCourierLat = _stmt.getDouble(_columnIndexOfCourierLat)
          }
          val _tmpCourierLng: Double?
          if (_stmt.isNull(_columnIndexOfCourierLng)) {
            _tmpCourierLng = null
          } else {
            _tmpCourierLng = _stmt.getDouble(_columnIndexOfCourierLng)
          }
          val _tmpSignatureBase64: String?
          if (_stmt.isNull(_columnIndexOfSignatureBase64)) {
            _tmpSignatureBase64 = null
          } else {
            _tmpSignatureBase64 = _stmt.getText(_columnIndexOfSignatureBase64)
          }
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpRating: Int
          // Every row returned has a rating above 0 because the WHERE clause dropped the rest. A
          // caller can therefore average these ratings without excluding zeros: ratings 5, 3 and 4
          // average to 4.
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpReview: String?
          if (_stmt.isNull(_columnIndexOfReview)) {
            _tmpReview = null
          } else {
            _tmpReview = _stmt.getText(_columnIndexOfReview)
          }
          val _tmpScheduledPickupTime: String?
          if (_stmt.isNull(_columnIndexOfScheduledPickupTime)) {
            _tmpScheduledPickupTime = null
          } else {
            _tmpScheduledPickupTime = _stmt.getText(_columnIndexOfScheduledPickupTime)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = DeliveryRequest(_tmpId,_tmpSenderName,_tmpRecipientName,_tmpRecipientPhone,_tmpPickupAddress,_tmpDropoffAddress,_tmpPackageWeightBracket,_tmpParcelType,_tmpDeliveryOption,_tmpPrice,_tmpPaymentMethod,_tmpStatus,_tmpDriverId,_tmpDriverName,_tmpDriverPhone,_tmpBackendId,_tmpDriverLat,_tmpDriverLng,_tmpPickupLat,_tmpPickupLng,_tmpDropoffLat,_tmpDropoffLng,_tmpCourierLat,_tmpCourierLng,_tmpSignatureBase64,_tmpPhotoBase64,_tmpRating,_tmpReview,_tmpScheduledPickupTime,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The observing form of getRequestById. It emits the row for this id, or null, when collected
   * and again after every write to delivery_requests. Because writes to other rows also trigger a
   * re-run, it may emit an equal value several times.
   */
  public override fun getRequestByIdFlow(id: Long): Flow<DeliveryRequest?> {
    val _sql: String = "SELECT * FROM delivery_requests WHERE id = ?"
    // Uses the same createFlow setup as the list observers. Only the shape of the result differs:
    // one object or null instead of a list.
    return createFlow(__db, false, arrayOf("delivery_requests")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The id is bound once per run. Each re-run prepares and binds a new statement with the
        // same id.
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfSenderName: Int = getColumnIndexOrThrow(_stmt, "senderName")
        val _columnIndexOfRecipientName: Int = getColumnIndexOrThrow(_stmt, "recipientName")
        val _columnIndexOfRecipientPhone: Int = getColumnIndexOrThrow(_stmt, "recipientPhone")
        val _columnIndexOfPickupAddress: Int = getColumnIndexOrThrow(_stmt, "pickupAddress")
        val _columnIndexOfDropoffAddress: Int = getColumnIndexOrThrow(_stmt, "dropoffAddress")
        val _columnIndexOfPackageWeightBracket: Int = getColumnIndexOrThrow(_stmt, "packageWeightBracket")
        val _columnIndexOfParcelType: Int = getColumnIndexOrThrow(_stmt, "parcelType")
        val _columnIndexOfDeliveryOption: Int = getColumnIndexOrThrow(_stmt, "deliveryOption")
        val _columnIndexOfPrice: Int = getColumnIndexOrThrow(_stmt, "price")
        val _columnIndexOfPaymentMethod: Int = getColumnIndexOrThrow(_stmt, "paymentMethod")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfDriverId: Int = getColumnIndexOrThrow(_stmt, "driverId")
        val _columnIndexOfDriverName: Int = getColumnIndexOrThrow(_stmt, "driverName")
        val _columnIndexOfDriverPhone: Int = getColumnIndexOrThrow(_stmt, "driverPhone")
        val _columnIndexOfBackendId: Int = getColumnIndexOrThrow(_stmt, "backendId")
        val _columnIndexOfDriverLat: Int = getColumnIndexOrThrow(_stmt, "driverLat")
        val _columnIndexOfDriverLng: Int = getColumnIndexOrThrow(_stmt, "driverLng")
        val _columnIndexOfPickupLat: Int = getColumnIndexOrThrow(_stmt, "pickupLat")
        val _columnIndexOfPickupLng: Int = getColumnIndexOrThrow(_stmt, "pickupLng")
        val _columnIndexOfDropoffLat: Int = getColumnIndexOrThrow(_stmt, "dropoffLat")
        val _columnIndexOfDropoffLng: Int = getColumnIndexOrThrow(_stmt, "dropoffLng")
        val _columnIndexOfCourierLat: Int = getColumnIndexOrThrow(_stmt, "courierLat")
        val _columnIndexOfCourierLng: Int = getColumnIndexOrThrow(_stmt, "courierLng")
        val _columnIndexOfSignatureBase64: Int = getColumnIndexOrThrow(_stmt, "signatureBase64")
        val _columnIndexOfPhotoBase64: Int = getColumnIndexOrThrow(_stmt, "photoBase64")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfReview: Int = getColumnIndexOrThrow(_stmt, "review")
        val _columnIndexOfScheduledPickupTime: Int = getColumnIndexOrThrow(_stmt, "scheduledPickupTime")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        // Declared nullable so that a missing row is an ordinary emission rather than a failure.
        val _result: DeliveryRequest?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpSenderName: String
          _tmpSenderName = _stmt.getText(_columnIndexOfSenderName)
          val _tmpRecipientName: String
          _tmpRecipientName = _stmt.getText(_columnIndexOfRecipientName)
          val _tmpRecipientPhone: String
          _tmpRecipientPhone = _stmt.getText(_columnIndexOfRecipientPhone)
          val _tmpPickupAddress: String
          _tmpPickupAddress = _stmt.getText(_columnIndexOfPickupAddress)
          val _tmpDropoffAddress: String
          _tmpDropoffAddress = _stmt.getText(_columnIndexOfDropoffAddress)
          val _tmpPackageWeightBracket: String
          _tmpPackageWeightBracket = _stmt.getText(_columnIndexOfPackageWeightBracket)
          val _tmpParcelType: String
          _tmpParcelType = _stmt.getText(_columnIndexOfParcelType)
          val _tmpDeliveryOption: String
          _tmpDeliveryOption = _stmt.getText(_columnIndexOfDeliveryOption)
          val _tmpPrice: Double
          _tmpPrice = _stmt.getDouble(_columnIndexOfPrice)
          val _tmpPaymentMethod: String
          _tmpPaymentMethod = _stmt.getText(_columnIndexOfPaymentMethod)
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpDriverId: Long?
          if (_stmt.isNull(_columnIndexOfDriverId)) {
            _tmpDriverId = null
          } else {
            _tmpDriverId = _stmt.getLong(_columnIndexOfDriverId)
          }
          val _tmpDriverName: String?
          if (_stmt.isNull(_columnIndexOfDriverName)) {
            _tmpDriverName = null
          } else {
            _tmpDriverName = _stmt.getText(_columnIndexOfDriverName)
          }
          val _tmpDriverPhone: String?
          if (_stmt.isNull(_columnIndexOfDriverPhone)) {
            _tmpDriverPhone = null
          } else {
            _tmpDriverPhone = _stmt.getText(_columnIndexOfDriverPhone)
          }
          val _tmpBackendId: Long?
          if (_stmt.isNull(_columnIndexOfBackendId)) {
            _tmpBackendId = null
          } else {
            _tmpBackendId = _stmt.getLong(_columnIndexOfBackendId)
          }
          val _tmpDriverLat: Float
          _tmpDriverLat = _stmt.getDouble(_columnIndexOfDriverLat).toFloat()
          val _tmpDriverLng: Float
          _tmpDriverLng = _stmt.getDouble(_columnIndexOfDriverLng).toFloat()
          val _tmpPickupLat: Double?
          if (_stmt.isNull(_columnIndexOfPickupLat)) {
            _tmpPickupLat = null
          } else {
            _tmpPickupLat = _stmt.getDouble(_columnIndexOfPickupLat)
          }
          val _tmpPickupLng: Double?
          if (_stmt.isNull(_columnIndexOfPickupLng)) {
            _tmpPickupLng = null
          } else {
            _tmpPickupLng = _stmt.getDouble(_columnIndexOfPickupLng)
          }
          val _tmpDropoffLat: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLat)) {
            _tmpDropoffLat = null
          } else {
            _tmpDropoffLat = _stmt.getDouble(_columnIndexOfDropoffLat)
          }
          val _tmpDropoffLng: Double?
          if (_stmt.isNull(_columnIndexOfDropoffLng)) {
            _tmpDropoffLng = null
          } else {
            _tmpDropoffLng = _stmt.getDouble(_columnIndexOfDropoffLng)
          }
          val _tmpCourierLat: Double?
          if (_stmt.isNull(_columnIndexOfCourierLat)) {
            _tmpCourierLat = null
          } else {
            _tmpCourierLat = _stmt.getDouble(_columnIndexOfCourierLat)
          }
          val _tmpCourierLng: Double?
          if (_stmt.isNull(_columnIndexOfCourierLng)) {
            _tmpCourierLng = null
          } else {
            _tmpCourierLng = _stmt.getDouble(_columnIndexOfCourierLng)
          }
          val _tmpSignatureBase64: String?
          if (_stmt.isNull(_columnIndexOfSignatureBase64)) {
            _tmpSignatureBase64 = null
          } else {
            _tmpSignatureBase64 = _stmt.getText(_columnIndexOfSignatureBase64)
          }
          val _tmpPhotoBase64: String?
          if (_stmt.isNull(_columnIndexOfPhotoBase64)) {
            _tmpPhotoBase64 = null
          } else {
            _tmpPhotoBase64 = _stmt.getText(_columnIndexOfPhotoBase64)
          }
          val _tmpRating: Int
          _tmpRating = _stmt.getLong(_columnIndexOfRating).toInt()
          val _tmpReview: String?
          if (_stmt.isNull(_columnIndexOfReview)) {
            _tmpReview = null
          } else {
            _tmpReview = _stmt.getText(_columnIndexOfReview)
          }
          val _tmpScheduledPickupTime: String?
          if (_stmt.isNull(_columnIndexOfScheduledPickupTime)) {
            _tmpScheduledPickupTime = null
          } else {
            _tmpScheduledPickupTime = _stmt.getText(_columnIndexOfScheduledPickupTime)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _result = DeliveryRequest(_tmpId,_tmpSenderName,_tmpRecipientName,_tmpRecipientPhone,_tmpPickupAddress,_tmpDropoffAddress,_tmpPackageWeightBracket,_tmpParcelType,_tmpDeliveryOption,_tmpPrice,_tmpPaymentMethod,_tmpStatus,_tmpDriverId,_tmpDriverName,_tmpDriverPhone,_tmpBackendId,_tmpDriverLat,_tmpDriverLng,_tmpPickupLat,_tmpPickupLng,_tmpDropoffLat,_tmpDropoffLng,_tmpCourierLat,_tmpCourierLng,_tmpSignatureBase64,_tmpPhotoBase64,_tmpRating,_tmpReview,_tmpScheduledPickupTime,_tmpTimestamp)
        } else {
          // After deleteRequest removes this id, the next emission is null, which lets collectors
          // see that the row is gone.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes every row of delivery_requests in one statement, on a writable connection inside a
   * transaction. Active observers then re-run and emit empty lists, or null for
   * getRequestByIdFlow.
   */
  public override suspend fun clearAllRequests(): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM delivery_requests"
    // use closes the statement whether step finishes or throws. step runs the DELETE once; its
    // Boolean result is ignored because a DELETE returns no rows.
    _connection.prepare(_sql).use { _stmt ->
      _stmt.step()
    }
  }

  /**
   * The companion reports which type converters this DAO needs.
   */
  public companion object {
    /**
     * The list is empty because every property is stored with built-in SQLite bindings: text,
     * integer or real. Float and Int are handled by widening to Double and Long, and narrowing
     * again on read.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
