package com.example

import android.app.Application
import com.example.di.AppComponent
import dagger.hilt.android.HiltAndroidApp

/**
 * The Application class: it owns the app's singleton component.
 */
@HiltAndroidApp
class DeliveryApplication : Application() {
    val component: AppComponent by lazy { AppComponent.create(this) }
}
