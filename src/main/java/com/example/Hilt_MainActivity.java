package com.example;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.ViewModelProvider;

/**
 * Base class of MainActivity in the shape Hilt generates: its view models come from the
 * application's component.
 */
public abstract class Hilt_MainActivity extends ComponentActivity {
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return ((DeliveryApplication) getApplication()).getComponent().viewModelFactory();
  }
}
