/*
 * A Factory for KeyModule's boolean marker. get always returns true through provide. create
 * returns one shared instance held by InstanceHolder.
 */
package com.example.ui.viewmodel;

import dagger.internal.Factory;

public final class DeliveryViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DeliveryViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DeliveryViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * JVM class initialization creates INSTANCE once, on the first create call, with no explicit
   * locking.
   */
  private static final class InstanceHolder {
    static final DeliveryViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeliveryViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
