/*
 * Builds a RoomDeliveryRepository for Dagger from six DAO providers. create stores the providers
 * without resolving them. Each get call resolves all six in a fixed order (delivery, admin
 * settings, driver, chat, privacy settings, notification) and hands the results to newInstance,
 * which calls the repository constructor directly. Whether the same DAO object is reused across
 * calls depends on the providers passed in, not on this class.
 */
package com.example.data.repository;

import com.example.data.dao.AdminSettingsDao;
import com.example.data.dao.ChatDao;
import com.example.data.dao.DeliveryDao;
import com.example.data.dao.DriverDao;
import com.example.data.dao.NotificationDao;
import com.example.data.dao.UserPrivacySettingsDao;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RoomDeliveryRepository_Factory implements Factory<RoomDeliveryRepository> {
  private final Provider<DeliveryDao> deliveryDaoProvider;

  private final Provider<AdminSettingsDao> adminSettingsDaoProvider;

  private final Provider<DriverDao> driverDaoProvider;

  private final Provider<ChatDao> chatDaoProvider;

  private final Provider<UserPrivacySettingsDao> userPrivacySettingsDaoProvider;

  private final Provider<NotificationDao> notificationDaoProvider;

  /**
   * Private, so instances are obtained only through create.
   */
  private RoomDeliveryRepository_Factory(Provider<DeliveryDao> deliveryDaoProvider,
      Provider<AdminSettingsDao> adminSettingsDaoProvider, Provider<DriverDao> driverDaoProvider,
      Provider<ChatDao> chatDaoProvider,
      Provider<UserPrivacySettingsDao> userPrivacySettingsDaoProvider,
      Provider<NotificationDao> notificationDaoProvider) {
    this.deliveryDaoProvider = deliveryDaoProvider;
    this.adminSettingsDaoProvider = adminSettingsDaoProvider;
    this.driverDaoProvider = driverDaoProvider;
    this.chatDaoProvider = chatDaoProvider;
    this.userPrivacySettingsDaoProvider = userPrivacySettingsDaoProvider;
    this.notificationDaoProvider = notificationDaoProvider;
  }

  @Override
  public RoomDeliveryRepository get() {
    // Every call resolves all six providers and builds a new repository. The argument order must
    // match the RoomDeliveryRepository constructor's parameter order, or types will mismatch at
    // compile time.
    return newInstance(deliveryDaoProvider.get(), adminSettingsDaoProvider.get(), driverDaoProvider.get(), chatDaoProvider.get(), userPrivacySettingsDaoProvider.get(), notificationDaoProvider.get());
  }

  public static RoomDeliveryRepository_Factory create(
      Provider<DeliveryDao> deliveryDaoProvider,
      Provider<AdminSettingsDao> adminSettingsDaoProvider,
      Provider<DriverDao> driverDaoProvider, Provider<ChatDao> chatDaoProvider,
      Provider<UserPrivacySettingsDao> userPrivacySettingsDaoProvider,
      Provider<NotificationDao> notificationDaoProvider) {
    return new RoomDeliveryRepository_Factory(deliveryDaoProvider, adminSettingsDaoProvider, driverDaoProvider, chatDaoProvider, userPrivacySettingsDaoProvider, notificationDaoProvider);
  }

  /**
   * Lets callers that already hold the DAO instances build the repository without going through
   * providers.
   */
  public static RoomDeliveryRepository newInstance(DeliveryDao deliveryDao,
      AdminSettingsDao adminSettingsDao, DriverDao driverDao, ChatDao chatDao,
      UserPrivacySettingsDao userPrivacySettingsDao, NotificationDao notificationDao) {
    return new RoomDeliveryRepository(deliveryDao, adminSettingsDao, driverDao, chatDao, userPrivacySettingsDao, notificationDao);
  }
}
