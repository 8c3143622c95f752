/*
 * Supplies a DeliveryDao by asking the singleton DatabaseModule for it, using a DeliveryDatabase
 * resolved from a provider.
 */
package com.example.di;

import com.example.data.dao.DeliveryDao;
import com.example.data.database.DeliveryDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideDeliveryDaoFactory implements Factory<DeliveryDao> {
  private final Provider<DeliveryDatabase> dbProvider;

  private DatabaseModule_ProvideDeliveryDaoFactory(Provider<DeliveryDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public DeliveryDao get() {
    // The database is fetched on every call. The static provideDeliveryDao does the null check, so
    // direct callers get the same guarantee.
    return provideDeliveryDao(dbProvider.get());
  }

  public static DatabaseModule_ProvideDeliveryDaoFactory create(
      Provider<DeliveryDatabase> dbProvider) {
    return new DatabaseModule_ProvideDeliveryDaoFactory(dbProvider);
  }

  public static DeliveryDao provideDeliveryDao(DeliveryDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDeliveryDao(db));
  }
}
