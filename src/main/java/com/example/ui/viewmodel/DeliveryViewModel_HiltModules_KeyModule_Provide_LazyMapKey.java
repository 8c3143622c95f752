/*
 * Holds the class name used as the lazy map key for KeyModule's entry.
 */
package com.example.ui.viewmodel;

public final class DeliveryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.example.ui.viewmodel.DeliveryViewModel";

  static DeliveryViewModel keepFieldType;
}
