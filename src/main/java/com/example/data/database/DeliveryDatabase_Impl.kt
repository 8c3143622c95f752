/*
 * Provides the Room-backed SQLite database for the delivery app, with six tables: delivery
 * requests, admin settings, drivers, chat messages, user privacy settings and notification alerts.
 * Room calls createOpenDelegate to get the callbacks that create, drop, open and validate the
 * schema. It calls createInvalidationTracker so that queries on those six tables can be observed
 * for changes. The DAO accessors at the end each build their implementation on first use, handing
 * it this database, and return that same instance afterwards. The same six table names appear in
 * createAllTables, dropAllTables, onValidateSchema, the invalidation tracker and clearAllTables,
 * so adding or renaming a table means changing all five.
 */
package com.example.data.database

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

import com.example.data.dao.AdminSettingsDao
import com.example.data.dao.AdminSettingsDao_Impl
import com.example.data.dao.ChatDao
import com.example.data.dao.ChatDao_Impl
import com.example.data.dao.DeliveryDao
import com.example.data.dao.DeliveryDao_Impl
import com.example.data.dao.DriverDao
import com.example.data.dao.DriverDao_Impl
import com.example.data.dao.NotificationDao
import com.example.data.dao.NotificationDao_Impl
import com.example.data.dao.UserPrivacySettingsDao
import com.example.data.dao.UserPrivacySettingsDao_Impl

import kotlin.reflect.KClass

/**
 * Silences compiler warnings for the unchecked casts and deprecated or soon-removed Room APIs that
 * this class overrides or calls.
 */
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class DeliveryDatabase_Impl : DeliveryDatabase() {
  /**
   * Kotlin's default lazy is synchronized, so threads racing on the first deliveryDao() call still
   * get a single DeliveryDao_Impl. Every later call returns that cached object, and the five
   * lazies below follow the same pattern.
   */
  private val _deliveryDao: Lazy<DeliveryDao> = lazy {
    DeliveryDao_Impl(this)
  }

  private val _adminSettingsDao: Lazy<AdminSettingsDao> = lazy {
    AdminSettingsDao_Impl(this)
  }

  private val _driverDao: Lazy<DriverDao> = lazy {
    DriverDao_Impl(this)
  }

  private val _chatDao: Lazy<ChatDao> = lazy {
    ChatDao_Impl(this)
  }

  private val _userPrivacySettingsDao: Lazy<UserPrivacySettingsDao> = lazy {
    UserPrivacySettingsDao_Impl(this)
  }

  private val _notificationDao: Lazy<NotificationDao> = lazy {
    NotificationDao_Impl(this)
  }

  /**
   * The delegate's first argument is the schema version, 13. The first hash is the identity hash
   * that createAllTables stores in room_master_table, and the second is the legacy form Room also
   * accepts. On open, Room compares the stored hash with these, so a schema change made without a
   * new hash is detected.
   */
  override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(13,
        "91075981c79d09c520482e613fbcfc03", "b11f4f4f90f38042ad76ee3fa41cdc32") {
      // Runs only when the database file is first created. IF NOT EXISTS makes each statement
      // harmless if a table with that name is already present.
      override fun createAllTables(connection: SQLiteConnection) {
        // AUTOINCREMENT means SQLite never reuses the id of a deleted row, and inserting with id 0
        // or null lets SQLite assign the next id. The driver fields, backendId and the pickup,
        // dropoff and courier coordinates may be NULL. driverLat and driverLng are NOT NULL, so
        // every row needs a value for them even when no driver is set.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `delivery_requests` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `senderName` TEXT NOT NULL, `recipientName` TEXT NOT NULL, `recipientPhone` TEXT NOT NULL, `pickupAddress` TEXT NOT NULL, `dropoffAddress` TEXT NOT NULL, `packageWeightBracket` TEXT NOT NULL, `parcelType` TEXT NOT NULL, `deliveryOption` TEXT NOT NULL, `price` REAL NOT NULL, `paymentMethod` TEXT NOT NULL, `status` TEXT NOT NULL, `driverId` INTEGER, `driverName` TEXT, `driverPhone` TEXT, `backendId` INTEGER, `driverLat` REAL NOT NULL, `driverLng` REAL NOT NULL, `pickupLat` REAL, `pickupLng` REAL, `dropoffLat` REAL, `dropoffLng` REAL, `courierLat` REAL, `courierLng` REAL, `signatureBase64` TEXT, `photoBase64` TEXT, `rating` INTEGER NOT NULL, `review` TEXT, `scheduledPickupTime` TEXT, `timestamp` INTEGER NOT NULL)")
        // The id here has no AUTOINCREMENT, so callers supply it, and a second insert with an
        // existing id hits the primary-key constraint unless the DAO's conflict strategy replaces
        // the row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `admin_settings` (`id` INTEGER NOT NULL, `basePrice` REAL NOT NULL, `pricePerKm` REAL NOT NULL, `includedKm` REAL NOT NULL, `areaRadiusKm` REAL NOT NULL, `multiplierUnder1kg` REAL NOT NULL, `multiplier1to5kg` REAL NOT NULL, `multiplier5to10kg` REAL NOT NULL, `multiplierOver10kg` REAL NOT NULL, `brandName` TEXT NOT NULL, `primaryColorHex` TEXT NOT NULL, `secondaryColorHex` TEXT NOT NULL, `adminPin` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // Like admin_settings, drivers uses a caller-supplied integer id. Here rating is REAL,
        // while delivery_requests stores its rating as INTEGER.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `drivers` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `phone` TEXT NOT NULL, `vehicleType` TEXT NOT NULL, `status` TEXT NOT NULL, `rating` REAL NOT NULL, `earningsToday` REAL NOT NULL, `walletBalance` REAL NOT NULL, `onboarded` INTEGER NOT NULL, `backgroundChecked` INTEGER NOT NULL, `idPhotoBase64` TEXT, `idNumber` TEXT, `dateOfBirth` TEXT, PRIMARY KEY(`id`))")
        // deliveryId is a plain NOT NULL integer with no REFERENCES clause, so SQLite does not tie
        // a message to an existing delivery row or remove messages when a delivery is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `chat_messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deliveryId` INTEGER NOT NULL, `senderType` TEXT NOT NULL, `senderName` TEXT NOT NULL, `text` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `remoteId` INTEGER)")
        // Every column except registeredCourierId is NOT NULL, so a row can only be written with
        // all the permission and visibility fields set.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `user_privacy_settings` (`id` INTEGER NOT NULL, `allowLocationPermission` INTEGER NOT NULL, `allowCameraPermission` INTEGER NOT NULL, `allowNotificationPermission` INTEGER NOT NULL, `allowRideTelemetryTracking` INTEGER NOT NULL, `showPhoneNumberToCourier` INTEGER NOT NULL, `showRealNameToCourier` INTEGER NOT NULL, `profileVisibilityMode` TEXT NOT NULL, `language` TEXT NOT NULL, `registeredCourierId` INTEGER, PRIMARY KEY(`id`))")
        // Rows get SQLite-assigned ids; isRead and type are required on every insert.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `notification_alerts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT NOT NULL, `message` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `isRead` INTEGER NOT NULL, `type` TEXT NOT NULL)")
        // Room's bookkeeping table: it holds the identity hash that the open step checks against
        // the delegate.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps this table at one row, overwriting any earlier
        // hash instead of adding a second entry.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '91075981c79d09c520482e613fbcfc03')")
      }

      // Drops only the six data tables and leaves room_master_table in place. No table declares a
      // foreign key, so the drop order does not matter.
      override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `delivery_requests`")
        connection.execSQL("DROP TABLE IF EXISTS `admin_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `drivers`")
        connection.execSQL("DROP TABLE IF EXISTS `chat_messages`")
        connection.execSQL("DROP TABLE IF EXISTS `user_privacy_settings`")
        connection.execSQL("DROP TABLE IF EXISTS `notification_alerts`")
      }

      // Hooks the invalidation tracker to this connection so that writes to the tracked tables can
      // notify observers; without it, observed queries would not refresh.
      override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Removes Room's full-text-search sync triggers before migrations change tables, so that no
      // trigger refers to a table that is being altered.
      override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Left empty because none of the six tables is a full-text table whose triggers would need
      // recreating after a migration.
      override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // For each table in turn, this builds the expected shape from the entity definition, reads
      // the real shape from the open file and compares the two. It returns at the first mismatch,
      // so later tables are not checked in that pass. It returns a valid result only when all six
      // match.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        val _columnsDeliveryRequests: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, declared type, not-null flag, primary-key position, default
        // value and where the definition came from. Position 1 marks id as the first and only key
        // column, and 0 marks a column outside the key.
        _columnsDeliveryRequests.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("senderName", TableInfo.Column("senderName", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("recipientName", TableInfo.Column("recipientName", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("recipientPhone", TableInfo.Column("recipientPhone", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("pickupAddress", TableInfo.Column("pickupAddress", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("dropoffAddress", TableInfo.Column("dropoffAddress", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("packageWeightBracket",
            TableInfo.Column("packageWeightBracket", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("parcelType", TableInfo.Column("parcelType", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("deliveryOption", TableInfo.Column("deliveryOption", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("price", TableInfo.Column("price", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("paymentMethod", TableInfo.Column("paymentMethod", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The not-null flag false must match the nullable driverId in the CREATE statement. If a
        // migration declared this column NOT NULL, the flags would differ and validation would
        // fail.
        _columnsDeliveryRequests.put("driverId", TableInfo.Column("driverId", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("driverName", TableInfo.Column("driverName", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("driverPhone", TableInfo.Column("driverPhone", "TEXT", false,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("backendId", TableInfo.Column("backendId", "INTEGER", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // driverLat and driverLng are flagged not-null here, matching the NOT NULL in the CREATE
        // statement, while the coordinate columns below are flagged nullable.
        _columnsDeliveryRequests.put("driverLat", TableInfo.Column("driverLat", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("driverLng", TableInfo.Column("driverLng", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("pickupLat", TableInfo.Column("pickupLat", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("pickupLng", TableInfo.Column("pickupLng", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("dropoffLat", TableInfo.Column("dropoffLat", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("dropoffLng", TableInfo.Column("dropoffLng", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("courierLat", TableInfo.Column("courierLat", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("courierLng", TableInfo.Column("courierLng", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("signatureBase64", TableInfo.Column("signatureBase64", "TEXT",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("photoBase64", TableInfo.Column("photoBase64", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // rating is expected as INTEGER here, so a migration that stored it as REAL would change
        // its type affinity and fail the comparison.
        _columnsDeliveryRequests.put("rating", TableInfo.Column("rating", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("review", TableInfo.Column("review", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("scheduledPickupTime",
            TableInfo.Column("scheduledPickupTime", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDeliveryRequests.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // The empty foreign-key and index sets are compared as well, so a table that gained an
        // index or a foreign key through a migration alone would no longer match.
        val _foreignKeysDeliveryRequests: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDeliveryRequests: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDeliveryRequests: TableInfo = TableInfo("delivery_requests",
            _columnsDeliveryRequests, _foreignKeysDeliveryRequests, _indicesDeliveryRequests)
        // Reads the live columns, foreign keys and indices of the table from the open connection.
        val _existingDeliveryRequests: TableInfo = read(connection, "delivery_requests")
        // The comparison covers the table name, every column and the key and index sets. For
        // example, a migration that made pickupLat NOT NULL flips its not-null flag, the maps
        // differ, and the method returns here without checking the five remaining tables.
        if (!_infoDeliveryRequests.equals(_existingDeliveryRequests)) {
          // The message names the table and its entity class and prints both the expected and the
          // found shapes; Room puts it in the error it raises when validation fails.
          return ValidationResult(false,
              "delivery_requests(com.example.data.model.DeliveryRequest).\n Expected:\n${_infoDeliveryRequests}\n Found:\n${_existingDeliveryRequests}")
        }
        // admin_settings is checked only after delivery_requests has matched; its id has key
        // position 1 and every column is required.
        val _columnsAdminSettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAdminSettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminSettings.put("basePrice", TableInfo.Column("basePrice", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminSettings.put("pricePerKm", TableInfo.Column("pricePerKm", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminSettings.put("includedKm", TableInfo.Column("includedKm", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminSettings.put("areaRadiusKm", TableInfo.Column("areaRadiusKm", "REAL", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminSettings.put("multiplierUnder1kg",
            TableInfo.Column("multiplierUnder1kg", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminSettings.put("multiplier1to5kg", TableInfo.Column("multiplier1to5kg", "REAL",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminSettings.put("multiplier5to10kg", TableInfo.Column("multiplier5to10kg", "REAL",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminSettings.put("multiplierOver10kg", TableInfo.Column("multiplierOver10kg",
            "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminSettings.put("brandName", TableInfo.Column("brandName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminSettings.put("primaryColorHex", TableInfo.Column("primaryColorHex", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminSettings.put("secondaryColorHex", TableInfo.Column("secondaryColorHex", "TEXT",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAdminSettings.put("adminPin", TableInfo.Column("adminPin", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // As with delivery_requests, the expected shape has no foreign keys or indices, so the
        // live table must have none either.
        val _foreignKeysAdminSettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesAdminSettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoAdminSettings: TableInfo = TableInfo("admin_settings", _columnsAdminSettings,
            _foreignKeysAdminSettings, _indicesAdminSettings)
        val _existingAdminSettings: TableInfo = read(connection, "admin_settings")
        if (!_infoAdminSettings.equals(_existingAdminSettings)) {
          return ValidationResult(false,
              "admin_settings(com.example.data.model.AdminSettings).\n Expected:\n${_infoAdminSettings}\n Found:\n${_existingAdminSettings}")
        }
        // drivers holds three nullable columns, idPhotoBase64, idNumber and dateOfBirth; every
        // other column must be stored as NOT NULL to match.
        val _columnsDrivers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDrivers.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrivers.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrivers.put("phone", TableInfo.Column("phone", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrivers.put("vehicleType", TableInfo.Column("vehicleType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrivers.put("status", TableInfo.Column("status", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrivers.put("rating", TableInfo.Column("rating", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrivers.put("earningsToday", TableInfo.Column("earningsToday", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrivers.put("walletBalance", TableInfo.Column("walletBalance", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrivers.put("onboarded", TableInfo.Column("onboarded", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrivers.put("backgroundChecked", TableInfo.Column("backgroundChecked", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDrivers.put("idPhotoBase64", TableInfo.Column("idPhotoBase64", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsDrivers.put("idNumber", TableInfo.Column("idNumber", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDrivers.put("dateOfBirth", TableInfo.Column("dateOfBirth", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDrivers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesDrivers: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDrivers: TableInfo = TableInfo("drivers", _columnsDrivers, _foreignKeysDrivers,
            _indicesDrivers)
        val _existingDrivers: TableInfo = read(connection, "drivers")
        if (!_infoDrivers.equals(_existingDrivers)) {
          return ValidationResult(false,
              "drivers(com.example.data.model.DriverProfile).\n Expected:\n${_infoDrivers}\n Found:\n${_existingDrivers}")
        }
        // chat_messages allows only remoteId to be null, and its empty foreign-key set matches the
        // CREATE statement, which has no REFERENCES clause.
        val _columnsChatMessages: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsChatMessages.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("deliveryId", TableInfo.Column("deliveryId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("senderType", TableInfo.Column("senderType", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("senderName", TableInfo.Column("senderName", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("text", TableInfo.Column("text", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsChatMessages.put("remoteId", TableInfo.Column("remoteId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysChatMessages: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesChatMessages: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoChatMessages: TableInfo = TableInfo("chat_messages", _columnsChatMessages,
            _foreignKeysChatMessages, _indicesChatMessages)
        val _existingChatMessages: TableInfo = read(connection, "chat_messages")
        if (!_infoChatMessages.equals(_existingChatMessages)) {
          return ValidationResult(false,
              "chat_messages(com.example.data.model.ChatMessage).\n Expected:\n${_infoChatMessages}\n Found:\n${_existingChatMessages}")
        }
        // The eight flag and text columns must all be NOT NULL, with registeredCourierId the only
        // nullable column.
        val _columnsUserPrivacySettings: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUserPrivacySettings.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserPrivacySettings.put("allowLocationPermission",
            TableInfo.Column("allowLocationPermission", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserPrivacySettings.put("allowCameraPermission",
            TableInfo.Column("allowCameraPermission", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserPrivacySettings.put("allowNotificationPermission",
            TableInfo.Column("allowNotificationPermission", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserPrivacySettings.put("allowRideTelemetryTracking",
            TableInfo.Column("allowRideTelemetryTracking", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserPrivacySettings.put("showPhoneNumberToCourier",
            TableInfo.Column("showPhoneNumberToCourier", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserPrivacySettings.put("showRealNameToCourier",
            TableInfo.Column("showRealNameToCourier", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserPrivacySettings.put("profileVisibilityMode",
            TableInfo.Column("profileVisibilityMode", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUserPrivacySettings.put("language", TableInfo.Column("language", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUserPrivacySettings.put("registeredCourierId",
            TableInfo.Column("registeredCourierId", "INTEGER", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUserPrivacySettings: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUserPrivacySettings: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoUserPrivacySettings: TableInfo = TableInfo("user_privacy_settings",
            _columnsUserPrivacySettings, _foreignKeysUserPrivacySettings,
            _indicesUserPrivacySettings)
        val _existingUserPrivacySettings: TableInfo = read(connection, "user_privacy_settings")
        if (!_infoUserPrivacySettings.equals(_existingUserPrivacySettings)) {
          return ValidationResult(false,
              "user_privacy_settings(com.example.data.model.UserPrivacySettings).\n Expected:\n${_infoUserPrivacySettings}\n Found:\n${_existingUserPrivacySettings}")
        }
        // notification_alerts is checked last, so a mismatch here is reported only when the other
        // five tables have already passed.
        val _columnsNotificationAlerts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsNotificationAlerts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationAlerts.put("title", TableInfo.Column("title", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationAlerts.put("message", TableInfo.Column("message", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationAlerts.put("timestamp", TableInfo.Column("timestamp", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationAlerts.put("isRead", TableInfo.Column("isRead", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsNotificationAlerts.put("type", TableInfo.Column("type", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysNotificationAlerts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesNotificationAlerts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoNotificationAlerts: TableInfo = TableInfo("notification_alerts",
            _columnsNotificationAlerts, _foreignKeysNotificationAlerts,
            _indicesNotificationAlerts)
        val _existingNotificationAlerts: TableInfo = read(connection, "notification_alerts")
        if (!_infoNotificationAlerts.equals(_existingNotificationAlerts)) {
          return ValidationResult(false,
              "notification_alerts(com.example.data.model.NotificationAlert).\n Expected:\n${_infoNotificationAlerts}\n Found:\n${_existingNotificationAlerts}")
        }
        // Reached only when every one of the six tables matched its expected shape.
        return ValidationResult(true, null)
      }

      // Nothing is inserted when the database is first created, so every table starts empty,
      // including admin_settings and user_privacy_settings.
      override fun onCreate(connection: SQLiteConnection) {
      }
    }
    return _openDelegate
  }

  /**
   * The shadow-table map is empty because no table here is a full-text table, and the view map is
   * empty because no views are declared. Only the six listed tables can trigger change
   * notifications.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "delivery_requests",
        "admin_settings", "drivers", "chat_messages", "user_privacy_settings",
        "notification_alerts")
  }

  /**
   * Deletes every row from the six tables but keeps the tables themselves. The false argument says
   * the schema has no foreign keys, so no constraint handling is needed during the delete. Room
   * rejects this call on the main thread.
   */
  public override fun clearAllTables() {
    super.performClear(false, "delivery_requests", "admin_settings", "drivers", "chat_messages",
        "user_privacy_settings", "notification_alerts")
  }

  /**
   * Maps each DAO interface to the type converters its implementation reports needing, so that
   * Room can check at build time that every such converter was supplied.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(DeliveryDao::class, DeliveryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AdminSettingsDao::class, AdminSettingsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(DriverDao::class, DriverDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ChatDao::class, ChatDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(UserPrivacySettingsDao::class,
        UserPrivacySettingsDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(NotificationDao::class, NotificationDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * The empty set means no automatic migration needs a spec class, so Room has nothing of that
   * kind to instantiate.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns no migrations, so any upgrade to version 13 depends on migrations or a destructive
   * fallback given to the database builder; the spec map passed in is not read.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Returns the instance cached by _deliveryDao, so every caller shares one DeliveryDao bound to
   * this database; the five accessors below do the same for their DAOs.
   */
  public override fun deliveryDao(): DeliveryDao = _deliveryDao.value

  public override fun adminSettingsDao(): AdminSettingsDao = _adminSettingsDao.value

  public override fun driverDao(): DriverDao = _driverDao.value

  public override fun chatDao(): ChatDao = _chatDao.value

  public override fun userPrivacySettingsDao(): UserPrivacySettingsDao = _userPrivacySettingsDao.value

  public override fun notificationDao(): NotificationDao = _notificationDao.value
}
