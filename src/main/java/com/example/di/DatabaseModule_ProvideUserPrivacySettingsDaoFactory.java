/*
 * Supplies a UserPrivacySettingsDao by resolving a DeliveryDatabase from dbProvider and passing it
 * to the singleton DatabaseModule's provider method.
 */
package com.example.di;

import com.example.data.dao.UserPrivacySettingsDao;
import com.example.data.database.DeliveryDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideUserPrivacySettingsDaoFactory implements Factory<UserPrivacySettingsDao> {
  private final Provider<DeliveryDatabase> dbProvider;

  private DatabaseModule_ProvideUserPrivacySettingsDaoFactory(Provider<DeliveryDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public UserPrivacySettingsDao get() {
    return provideUserPrivacySettingsDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideUserPrivacySettingsDaoFactory create(
      Provider<DeliveryDatabase> dbProvider) {
    return new DatabaseModule_ProvideUserPrivacySettingsDaoFactory(dbProvider);
  }

  public static UserPrivacySettingsDao provideUserPrivacySettingsDao(DeliveryDatabase db) {
    // A null result from the module raises an exception here, so injection never hands out a null
    // privacy settings DAO.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideUserPrivacySettingsDao(db));
  }
}
