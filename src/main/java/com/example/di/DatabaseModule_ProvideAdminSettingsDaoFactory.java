/*
 * Supplies an AdminSettingsDao by passing a DeliveryDatabase, resolved from dbProvider on each get
 * call, to the singleton DatabaseModule.
 */
package com.example.di;

import com.example.data.dao.AdminSettingsDao;
import com.example.data.database.DeliveryDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideAdminSettingsDaoFactory implements Factory<AdminSettingsDao> {
  private final Provider<DeliveryDatabase> dbProvider;

  private DatabaseModule_ProvideAdminSettingsDaoFactory(Provider<DeliveryDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public AdminSettingsDao get() {
    return provideAdminSettingsDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideAdminSettingsDaoFactory create(
      Provider<DeliveryDatabase> dbProvider) {
    return new DatabaseModule_ProvideAdminSettingsDaoFactory(dbProvider);
  }

  public static AdminSettingsDao provideAdminSettingsDao(DeliveryDatabase db) {
    // checkNotNullFromProvides throws if the module method returns null, so a missing DAO fails at
    // injection time rather than at first use.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideAdminSettingsDao(db));
  }
}
