/*
 * Builds DeliveryViewModel instances for Dagger from an Application provider and a
 * DeliveryRepository provider. create only stores the providers; get resolves both and delegates
 * to newInstance, which calls the view model constructor.
 */
package com.example.ui.viewmodel;

import android.app.Application;

import com.example.data.repository.DeliveryRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class DeliveryViewModel_Factory implements Factory<DeliveryViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<DeliveryRepository> repositoryProvider;

  private DeliveryViewModel_Factory(Provider<Application> applicationProvider,
      Provider<DeliveryRepository> repositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public DeliveryViewModel get() {
    // Both providers are resolved on each call, so each get yields a new view model.
    return newInstance(applicationProvider.get(), repositoryProvider.get());
  }

  public static DeliveryViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<DeliveryRepository> repositoryProvider) {
    return new DeliveryViewModel_Factory(applicationProvider, repositoryProvider);
  }

  /**
   * Static path for callers that already hold the application and repository.
   */
  public static DeliveryViewModel newInstance(Application application,
      DeliveryRepository repository) {
    return new DeliveryViewModel(application, repository);
  }
}
