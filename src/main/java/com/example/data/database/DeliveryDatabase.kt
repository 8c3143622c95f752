/*
 * Declares the Room database that holds delivery requests, chat messages, admin settings, driver
 * profiles, privacy settings and notification alerts at schema version 13, and hands out one DAO
 * per entity group. getDatabase builds a single shared instance lazily, guarded by double-checked
 * locking, and registers the migration chain from version 6 upward. Stored databases at versions 1
 * to 5 are dropped and recreated instead, losing their data.
 */
package com.example.data.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.example.data.dao.AdminSettingsDao
import com.example.data.dao.ChatDao
import com.example.data.dao.DeliveryDao
import com.example.data.dao.DriverDao
import com.example.data.dao.NotificationDao
import com.example.data.dao.UserPrivacySettingsDao
import com.example.data.model.AdminSettings
import com.example.data.model.ChatMessage
import com.example.data.model.DeliveryRequest
import com.example.data.model.DriverProfile
import com.example.data.model.NotificationAlert
import com.example.data.model.UserPrivacySettings

/**
 * Raising version requires a Migration in MIGRATIONS that ends at the new number; otherwise
 * existing installs at version 6 or later have no path and cannot be opened. exportSchema = true
 * asks Room to export the schema of each version.
 */
@Database(
    entities = [
        DeliveryRequest::class,
        ChatMessage::class,
        AdminSettings::class,
        DriverProfile::class,
        UserPrivacySettings::class,
        NotificationAlert::class
    ],
    version = 13,
    exportSchema = true
)
abstract class DeliveryDatabase : RoomDatabase() {
    abstract fun deliveryDao(): DeliveryDao
    abstract fun driverDao(): DriverDao
    abstract fun userPrivacySettingsDao(): UserPrivacySettingsDao
    abstract fun adminSettingsDao(): AdminSettingsDao
    abstract fun chatDao(): ChatDao
    abstract fun notificationDao(): NotificationDao

    companion object {
        /**
         * Databases at these versions are wiped rather than migrated; version 6 is the oldest that
         * keeps its data.
         */
        private val LEGACY_PRERELEASE_VERSIONS = intArrayOf(1, 2, 3, 4, 5)

        // Migration 6 to 7: Added parcelType and driver idPhotoBase64
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(connection: SQLiteConnection) {
                // SQLite only allows adding a NOT NULL column when it has a default, so existing
                // deliveries get parcelType 'ENVELOPE', while existing drivers get a NULL
                // idPhotoBase64.
                connection.execSQL("ALTER TABLE delivery_requests ADD COLUMN parcelType TEXT NOT NULL DEFAULT 'ENVELOPE'")
                connection.execSQL("ALTER TABLE drivers ADD COLUMN idPhotoBase64 TEXT")
            }
        }

        // Migration 7 to 8: Added driver idNumber, dateOfBirth and privacy settings registeredCourierId
        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(connection: SQLiteConnection) {
                connection.execSQL("ALTER TABLE drivers ADD COLUMN idNumber TEXT")
                connection.execSQL("ALTER TABLE drivers ADD COLUMN dateOfBirth TEXT")
                // The column is nullable, so privacy settings saved before version 8 read back
                // with a null registeredCourierId.
                connection.execSQL("ALTER TABLE user_privacy_settings ADD COLUMN registeredCourierId INTEGER")
            }
        }

        // Migration 8 to 9: Adds backendId column to delivery_requests
        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(connection: SQLiteConnection) {
                connection.execSQL("ALTER TABLE delivery_requests ADD COLUMN backendId INTEGER")
            }
        }

        // Migration 9 to 10: Adds pickup, dropoff and courier coordinates to delivery_requests
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(connection: SQLiteConnection) {
                // All six coordinates are nullable REAL columns, so rows created before version 10
                // read as having no coordinates.
                connection.execSQL("ALTER TABLE delivery_requests ADD COLUMN pickupLat REAL")
                connection.execSQL("ALTER TABLE delivery_requests ADD COLUMN pickupLng REAL")
                connection.execSQL("ALTER TABLE delivery_requests ADD COLUMN dropoffLat REAL")
                connection.execSQL("ALTER TABLE delivery_requests ADD COLUMN dropoffLng REAL")
                connection.execSQL("ALTER TABLE delivery_requests ADD COLUMN courierLat REAL")
                connection.execSQL("ALTER TABLE delivery_requests ADD COLUMN courierLng REAL")
            }
        }

        // Migration 10 to 11: Adds remoteId column to chat_messages
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(connection: SQLiteConnection) {
                connection.execSQL("ALTER TABLE chat_messages ADD COLUMN remoteId INTEGER")
            }
        }

        // Migration 11 to 12: Adds includedKm column to admin_settings
        private val MIGRATION_11_12 = object : Migration(11, 12) {
            override fun migrate(connection: SQLiteConnection) {
                // Existing admin_settings rows receive 0.0 here from the column default, and the
                // next migration gives them an areaRadiusKm of 15.0 the same way.
                connection.execSQL("ALTER TABLE admin_settings ADD COLUMN includedKm REAL NOT NULL DEFAULT 0.0")
            }
        }

        // Migration 12 to 13: Adds areaRadiusKm column to admin_settings
        private val MIGRATION_12_13 = object : Migration(12, 13) {
            override fun migrate(connection: SQLiteConnection) {
                connection.execSQL("ALTER TABLE admin_settings ADD COLUMN areaRadiusKm REAL NOT NULL DEFAULT 15.0")
            }
        }

        /**
         * Room chains these by start and end version, so a database at version 9 runs 9 to 10, 10
         * to 11, 11 to 12 and 12 to 13 in order before opening.
         */
        val MIGRATIONS = arrayOf(
            MIGRATION_6_7,
            MIGRATION_7_8,
            MIGRATION_8_9,
            MIGRATION_9_10,
            MIGRATION_10_11,
            MIGRATION_11_12,
            MIGRATION_12_13
        )

        /**
         * Volatile makes an instance written inside the lock visible to threads that read INSTANCE
         * without locking.
         */
        @Volatile
        private var INSTANCE: DeliveryDatabase? = null

        /**
         * Returns the cached instance without locking when it is present. The second null check
         * inside synchronized stops two threads that both saw null from building two databases.
         */
        fun getDatabase(context: Context): DeliveryDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    // The application context is used so the singleton does not hold on to the
                    // Activity or Service that called getDatabase.
                    val instance = Room.databaseBuilder(
                        context.applicationContext,
                        DeliveryDatabase::class.java,
                        "delivro_delivery_database"
                    )
                        .addMigrations(*MIGRATIONS)
                        .fallbackToDestructiveMigrationFrom(true, *LEGACY_PRERELEASE_VERSIONS)
                        .build()
                    INSTANCE = instance
                    instance
                }
            }
        }
    }
}
