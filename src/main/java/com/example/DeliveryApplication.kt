package com.example

import android.app.Application
import com.example.di.AppComponent
import com.example.pairing.PairingManager
import dagger.hilt.android.HiltAndroidApp

/**
 * The Application class: it owns the app's singleton component.
 */
@HiltAndroidApp
class DeliveryApplication : Application() {
    val component: AppComponent by lazy { AppComponent.create(this) }

    override fun onCreate() {
        super.onCreate()
        PairingManager.init(this)
    }
}
