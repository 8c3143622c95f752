/*
 * Supplies a DriverDao from the singleton DatabaseModule, given a DeliveryDatabase resolved from a
 * provider on each get call.
 */
package com.example.di;

import com.example.data.dao.DriverDao;
import com.example.data.database.DeliveryDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DatabaseModule_ProvideDriverDaoFactory implements Factory<DriverDao> {
  private final Provider<DeliveryDatabase> dbProvider;

  private DatabaseModule_ProvideDriverDaoFactory(Provider<DeliveryDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public DriverDao get() {
    return provideDriverDao(dbProvider.get());
  }

  /**
   * The only way to obtain the factory, since the constructor is private. The database provider
   * stays unresolved until get runs.
   */
  public static DatabaseModule_ProvideDriverDaoFactory create(Provider<DeliveryDatabase> dbProvider) {
    return new DatabaseModule_ProvideDriverDaoFactory(dbProvider);
  }

  public static DriverDao provideDriverDao(DeliveryDatabase db) {
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideDriverDao(db));
  }
}
