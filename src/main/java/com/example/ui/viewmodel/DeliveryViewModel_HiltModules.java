/*
 * Registers DeliveryViewModel in two Dagger multibinding maps under the same lazily resolved class
 * key. BindsModule maps the key to the view model as a ViewModel, and KeyModule maps it to a true
 * marker.
 */
package com.example.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DeliveryViewModel_HiltModules {
  private DeliveryViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the concrete view model as ViewModel without a method body; Dagger supplies the
     * instance.
     */
    @Binds
    @IntoMap
    @LazyClassKey(DeliveryViewModel.class)
    public abstract ViewModel binds(DeliveryViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(DeliveryViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
