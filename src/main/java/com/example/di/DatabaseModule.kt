/*
 * Tells Hilt how to build the app's database and each DAO in the singleton component. The database
 * is scoped, so one instance is shared. Each DAO provider just asks that database for its DAO.
 * AppComponent also calls these methods directly through INSTANCE.
 */
package com.example.di

import android.content.Context
import com.example.data.dao.AdminSettingsDao
import com.example.data.dao.ChatDao
import com.example.data.dao.DeliveryDao
import com.example.data.dao.DriverDao
import com.example.data.dao.NotificationDao
import com.example.data.dao.UserPrivacySettingsDao
import com.example.data.database.DeliveryDatabase
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * One database for the whole app; every DAO comes from it.
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): DeliveryDatabase =
        DeliveryDatabase.getDatabase(context)

    /**
     * This provider has no scope, so each injection calls deliveryDao() again. The other DAO
     * providers below work the same way.
     */
    @Provides
    fun provideDeliveryDao(db: DeliveryDatabase): DeliveryDao = db.deliveryDao()

    @Provides
    fun provideDriverDao(db: DeliveryDatabase): DriverDao = db.driverDao()

    @Provides
    fun provideUserPrivacySettingsDao(db: DeliveryDatabase): UserPrivacySettingsDao = db.userPrivacySettingsDao()

    @Provides
    fun provideAdminSettingsDao(db: DeliveryDatabase): AdminSettingsDao = db.adminSettingsDao()

    @Provides
    fun provideChatDao(db: DeliveryDatabase): ChatDao = db.chatDao()

    @Provides
    fun provideNotificationDao(db: DeliveryDatabase): NotificationDao = db.notificationDao()
}
