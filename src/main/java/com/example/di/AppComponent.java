/*
 * Builds the app's object graph by hand: one database, one repository over six DAOs, and view
 * models on request. The constructor only wires providers, so nothing is built until some get is
 * called. DoubleCheck then keeps the first database and repository it builds. Each create call
 * yields a separate component, so these single instances are shared only inside one component.
 */
package com.example.di;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.example.data.database.DeliveryDatabase;
import com.example.data.repository.DeliveryRepository;
import com.example.data.repository.RoomDeliveryRepository_Factory;
import com.example.ui.viewmodel.DeliveryViewModel;
import com.example.ui.viewmodel.DeliveryViewModel_Factory;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Provider;

/**
 * The application's singleton component, written in the shape Dagger generates: it wires the
 * module and factory classes (DatabaseModule, DatabaseModule_Provide*Factory,
 * RoomDeliveryRepository_Factory, DeliveryViewModel_Factory). The database and the repository are
 * singletons; DeliveryRepository is bound to RoomDeliveryRepository.
 */
public final class AppComponent {
  private final Provider<DeliveryRepository> deliveryRepositoryProvider;

  private final Provider<DeliveryViewModel> deliveryViewModelProvider;

  private AppComponent(Application application) {
    Provider<Application> applicationProvider = InstanceFactory.create(application);
    // DoubleCheck builds the database on the first get and returns that same instance afterwards,
    // so all six DAO providers below read from one database.
    Provider<DeliveryDatabase> deliveryDatabaseProvider = DoubleCheck.provider(
        () -> DatabaseModule.INSTANCE.provideDatabase(application));
    // The raw Provider cast turns the factory's concrete repository type into
    // Provider<DeliveryRepository>. The DAO arguments must follow the order of the factory's
    // create parameters.
    this.deliveryRepositoryProvider = DoubleCheck.provider((Provider) RoomDeliveryRepository_Factory.create(
        DatabaseModule_ProvideDeliveryDaoFactory.create(deliveryDatabaseProvider),
        DatabaseModule_ProvideAdminSettingsDaoFactory.create(deliveryDatabaseProvider),
        DatabaseModule_ProvideDriverDaoFactory.create(deliveryDatabaseProvider),
        () -> DatabaseModule.INSTANCE.provideChatDao(deliveryDatabaseProvider.get()),
        DatabaseModule_ProvideUserPrivacySettingsDaoFactory.create(deliveryDatabaseProvider),
        () -> DatabaseModule.INSTANCE.provideNotificationDao(deliveryDatabaseProvider.get())));
    // This provider has no DoubleCheck, so each get builds a new DeliveryViewModel that shares the
    // single repository.
    this.deliveryViewModelProvider = DeliveryViewModel_Factory.create(applicationProvider, deliveryRepositoryProvider);
  }

  public static AppComponent create(Application application) {
    return new AppComponent(application);
  }

  public DeliveryRepository deliveryRepository() {
    return deliveryRepositoryProvider.get();
  }

  /** The factory that the activities' view models come from. */
  public ViewModelProvider.Factory viewModelFactory() {
    return new ViewModelProvider.Factory() {
      @Override
      @SuppressWarnings("unchecked")
      public <T extends ViewModel> T create(Class<T> modelClass) {
        // Only DeliveryViewModel is known here; any other class throws IllegalArgumentException.
        if (modelClass == DeliveryViewModel.class) {
          return (T) deliveryViewModelProvider.get();
        }
        throw new IllegalArgumentException("Unknown view model " + modelClass.getName());
      }
    };
  }
}
